// Stand-in for Ogury's io.presage.Presage, the SDK singleton. Nothing is fetched or drawn:
// adToServe answers on the main thread, found when the SDK was started with an API key and the ad
// type is "interstitial", not found otherwise.
package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.presage.utils.IADHandler;

public class Presage {

    private static final Presage instance = new Presage();

    private Context context;
    private String apiKey;
    private boolean started;

    public static Presage getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void start() {
        started = context != null && !TextUtils.isEmpty(apiKey);
    }

    public void adToServe(final String type, final IADHandler handler) {
        final boolean found = started && "interstitial".equals(type);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (found) {
                handler.onAdFound();
            } else {
                handler.onAdNotFound();
            }
        });
    }
}
