/*
 * Keeps one pending retry per download source id and, three seconds after each addInfo, hands the
 * stored entry to the registered callback on the main thread. addInfo counts repeated failures per
 * id and stops scheduling once the count would reach 3. removeInfo and clearInfos cancel a pending
 * retry, because the delayed task only fires if the entry is still in the map. A callback must be
 * set before addInfo; otherwise the failure is only logged and not recorded.
 */
package com.lanvilor.sdk.wrapper.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;

public class DownloadRetryInfoHolder {

    /**
     * Static, so every holder instance shares this one lock even though each has its own map.
     */
    private static final Object mLock = new Object();
    private LinkedHashMap<String, DownloadRetryInfo> mDownloadRetryInfo;
    private IDownloadRetryCallback mDownloadRetryCallback;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DownloadRetryInfoHolder() {
        mDownloadRetryInfo = new LinkedHashMap<String, DownloadRetryInfo>();

    }


    public void addInfo(final String sourceId, String destination) {
        synchronized (mLock) {
            if (mDownloadRetryCallback == null) {
                Log.i("DownloadRetryInfoHolder", "No callback to process retry");
            } else {
                int retryCount = 0;

                if (mDownloadRetryInfo.containsKey(sourceId)) {
                    // Trace for one id: calls 1 to 3 store counts 0, 1 and 2; call 4 computes 3,
                    // drops the entry and schedules nothing, so call 5 starts again at 0.
                    retryCount = mDownloadRetryInfo.get(sourceId).mRetryCount + 1;
                    mDownloadRetryInfo.remove(sourceId);
                }
                if (retryCount < 3) {
                    mDownloadRetryInfo.put(sourceId, new DownloadRetryInfo(sourceId, destination, retryCount));
                    mHandler.postDelayed(new Runnable() {
                        final String id = sourceId;

                        @Override
                        public void run() {
                            DownloadRetryInfo info;
                            // Looked up when the task fires, so an entry removed during the delay
                            // yields no retry; the callback then runs outside the lock.
                            synchronized (mLock) {
                                info = mDownloadRetryInfo.get(id);
                            }
                            if (info != null) {
                                doRetry(info);
                            }
                        }
                    }, 3000);
                }
            }
        }
    }

    public void removeInfo(String sourceId) {
        synchronized (mLock) {
            mDownloadRetryInfo.remove(sourceId);
        }
    }

    public void clearInfos() {
        synchronized (mLock) {
            mDownloadRetryInfo.clear();
        }
    }

    public void doRetry(DownloadRetryInfo info) {
        if (mDownloadRetryCallback != null) {
            mDownloadRetryCallback.onRetry(info);
        }
    }

    public void setDownloadRetryCallback(IDownloadRetryCallback callback) {
        mDownloadRetryCallback = callback;
    }

    public interface IDownloadRetryCallback {
        public void onRetry(DownloadRetryInfo info);
    }

    public class DownloadRetryInfo {

        String mSourceId;
        String mDestination;
        int mRetryCount;

        public DownloadRetryInfo(String sourceId, String destination, int retryCount) {
            mSourceId = sourceId;
            mDestination = destination;
            mRetryCount = retryCount;
        }

        public String getSourceId() {
            return mSourceId;
        }

        public String getDestination() {
            return mDestination;
        }

        public void setDestination(String destination) {
            mDestination = destination;
        }
    }
}
