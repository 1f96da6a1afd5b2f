// Stand-in for AdMarvel's com.admarvel.android.ads.AdMarvelInterstitialAds. Nothing is fetched or
// drawn: requestNewInterstitialAd answers on the main thread, received (with the ad) when a
// partner and a site id are given, failed with SITE_ID_OR_PARTNER_ID_NOT_PRESENT otherwise;
// displayInterstitial of the received ad reports it displayed.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

/**
 * Unlike the AdMarvel SDK, this stub makes no network request: both Context arguments and the
 * targeting map are ignored, and it holds only one ad, which each request replaces and a matching
 * display clears.
 */
public class AdMarvelInterstitialAds {

    public interface AdMarvelInterstitialAdListener {

        void onReceiveInterstitialAd(boolean admarvelAd, AdMarvelAd ad, AdMarvelUtils.SDKAdNetwork adNetwork, boolean isInterstitialAdAvailable);

        void onFailedToReceiveInterstitialAd(boolean admarvelAd, AdMarvelUtils.SDKAdNetwork adNetwork, AdMarvelUtils.ErrorReason errorReason);

        void onCloseInterstitialAd(boolean admarvelAd, AdMarvelUtils.SDKAdNetwork adNetwork);

        void onClickInterstitialAd(boolean admarvelAd, AdMarvelUtils.SDKAdNetwork adNetwork);

        void onInterstitialDisplayed(boolean admarvelAd, AdMarvelUtils.SDKAdNetwork adNetwork);

        void onAdmarvelActivityLaunched(AdMarvelActivity activity);

        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity);
    }

    private AdMarvelInterstitialAdListener listener;
    private AdMarvelAd ad;

    public AdMarvelInterstitialAds(Context context) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, final String partnerId, final String siteId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(siteId) ? null : new AdMarvelAd(partnerId, siteId);
            if (listener == null) {
                return;
            }
            if (ad != null) {
                listener.onReceiveInterstitialAd(true, ad, AdMarvelUtils.SDKAdNetwork.ADMARVEL, true);
            } else {
                listener.onFailedToReceiveInterstitialAd(true, AdMarvelUtils.SDKAdNetwork.ADMARVEL,
                        AdMarvelUtils.ErrorReason.SITE_ID_OR_PARTNER_ID_NOT_PRESENT);
            }
        });
    }

    public boolean isInterstitialAdAvailable() {
        return ad != null;
    }

    public boolean displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork adNetwork, AdMarvelAd adMarvelAd) {
        if (ad == null || adMarvelAd != ad) {
            return false;
        }
        ad = null;
        if (listener != null) {
            listener.onInterstitialDisplayed(true, adNetwork);
        }
        return true;
    }
}
