package com.lanvilor.music.activities;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lanvilor.music.core.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Headless fragment, kept across configuration changes, that rescans external storage for
 * UploadPlaylistActivity: it walks the tree, hands the mp3 files to the media scanner and reports
 * the progress (percent of the files scanned) to the host activity.
 */
public class ScanFragment extends Fragment implements MediaScannerConnection.OnScanCompletedListener {

    public interface ScanProgressCallbacks {
        void updateProgressNum(int progressNum);

        void updateProgressText(String progressText);

        void updateDebugMessages(String debugMessages);

        void updateTotalProgress(int totalProgress);

        void updateStartButtonEnabled(boolean startButtonEnabled);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScanProgressCallbacks mCallbacks;
    /** Bumped by each start and stop; a walk or scan of an older number is dropped. */
    private volatile int mScanId;
    private final Set<String> mPending = new HashSet<String>();
    private int mTotal;
    private int mProgressNum;
    private String mProgressText = "";
    private String mDebugMessages = "";
    private boolean mStartButtonEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (ScanProgressCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public int getProgressNum() {
        return mProgressNum;
    }

    public String getProgressText() {
        return mProgressText;
    }

    public String getDebugMessages() {
        return mDebugMessages;
    }

    /**
     * True while no scan runs.
     */
    public boolean getStartButtonEnabled() {
        return mStartButtonEnabled;
    }

    public void startScan(final File root) {
        if (!mStartButtonEnabled) {
            return;
        }
        final int scanId = ++mScanId;
        final Context context = getActivity().getApplicationContext();
        mPending.clear();
        mProgressNum = 0;
        mProgressText = "";
        mDebugMessages = "";
        mStartButtonEnabled = false;
        if (mCallbacks != null) {
            mCallbacks.updateStartButtonEnabled(false);
        }
        new Thread("ScanFragment") {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<String>();
                collectAudioFiles(root, paths, scanId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanId != mScanId) {
                            return;
                        }
                        mPending.addAll(paths);
                        mTotal = paths.size();
                        if (mCallbacks != null) {
                            mCallbacks.updateTotalProgress(mTotal);
                        }
                        if (paths.isEmpty()) {
                            finishScan();
                        } else {
                            MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null,
                                    ScanFragment.this);
                        }
                    }
                });
            }
        }.start();
    }

    public void stopScan() {
        mScanId++;
        mPending.clear();
        finishScan();
    }

    /**
     * Called by the media scanner, on its own thread, for each file handed to it.
     */
    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPending.remove(path)) {
                    return;
                }
                if (uri == null) {
                    mDebugMessages += "Not scanned: " + path + "\n";
                }
                mProgressText = path;
                mProgressNum = (mTotal - mPending.size()) * 100 / mTotal;
                if (mCallbacks != null) {
                    mCallbacks.updateProgressText(mProgressText);
                    mCallbacks.updateDebugMessages(mDebugMessages);
                    mCallbacks.updateProgressNum(mProgressNum);
                }
                if (mPending.isEmpty()) {
                    finishScan();
                }
            }
        });
    }

    private void finishScan() {
        mStartButtonEnabled = true;
        if (mCallbacks != null) {
            mCallbacks.updateStartButtonEnabled(true);
        }
    }

    /**
     * The mp3 files under dir, hidden files and folders left out.
     */
    private void collectAudioFiles(File dir, List<String> into, int scanId) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (scanId != mScanId) {
                return;
            }
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collectAudioFiles(file, into, scanId);
            } else if (Utils.fileGetExtension(file.getName()).equalsIgnoreCase("mp3")) {
                into.add(file.getAbsolutePath());
            }
        }
    }
}
