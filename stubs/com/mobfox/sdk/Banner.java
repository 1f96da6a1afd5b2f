// Stand-in for MobFox's com.mobfox.sdk.Banner: a plain banner view of the given size. No ad is
// fetched: load answers on the main thread, loaded when an inventory hash is set, an error otherwise.
package com.mobfox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.mobfox.sdk.bannerads.BannerListener;

public class Banner extends View {

    private String inventoryHash;
    private BannerListener listener;

    public Banner(Context context, int width, int height) {
        super(context);
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(inventoryHash)) {
                listener.onBannerError(this, new IllegalStateException("No inventory hash"));
            } else {
                listener.onBannerLoaded(this);
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        listener = null;
    }
}
