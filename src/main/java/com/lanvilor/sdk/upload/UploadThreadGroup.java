package com.lanvilor.sdk.upload;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread group of the upload threads; a subgroup per upload type, named by the type. An upload
 * counts in its own group and in every UploadThreadGroup above it, so the root holds the total.
 */
public class UploadThreadGroup extends ThreadGroup {

    private final AtomicInteger mActiveUploads = new AtomicInteger();

    public UploadThreadGroup(String name) {
        super(name);
    }

    public UploadThreadGroup(ThreadGroup parent, String name) {
        super(parent, name);
    }

    public void startUpload() {
        mActiveUploads.incrementAndGet();
        if (getParent() instanceof UploadThreadGroup) {
            ((UploadThreadGroup) getParent()).startUpload();
        }
    }

    public void endUpload() {
        mActiveUploads.decrementAndGet();
        if (getParent() instanceof UploadThreadGroup) {
            ((UploadThreadGroup) getParent()).endUpload();
        }
    }

    public int getActiveUploadsCount() {
        return mActiveUploads.get();
    }
}
