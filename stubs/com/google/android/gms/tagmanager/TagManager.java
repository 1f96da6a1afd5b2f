package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Tag Manager's TagManager (Play Services, not served by Maven Central).
 * There is no tag manager service here, so every load gives at once a container with no values,
 * as the real one does when nothing was published.
 */
public class TagManager {

    private static TagManager instance;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        final ContainerHolder holder = new ContainerHolder(new Container(Collections.<String, String>emptyMap()));
        return new PendingResult<ContainerHolder>() {
            @Override
            public ContainerHolder await(long time, TimeUnit unit) {
                return holder;
            }
        };
    }
}
