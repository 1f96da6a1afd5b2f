package com.nordenor.android.sdk.view;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.nordenor.android.sdk.AdClientSdkActivity;
import com.nordenor.android.sdk.config.AdResponseConfig;
import com.nordenor.android.sdk.install.localization.LocalizedStrings;

/**
 * An interstitial ad view. A network's interstitial is shown by its SDK; the ad server's own HTML
 * interstitial is shown by AdClientSdkActivity, in an AdClientInterstitial of display type
 * "activity" that holds the HTML as its template.
 */
public class AdClientInterstitial extends AbstractAdClientView {

    private static final String DISPLAY_IN_ACTIVITY = "activity";

    private String templateData;
    private String displayType;
    private boolean handedOver;
    private boolean inAppUrlLanding;
    private boolean directFileDownload;
    // Kept as the ad server sent them for this ad.
    private String htmlTarget;
    private boolean autoExpand;
    private String installActionSubId;
    private AdResponseConfig epomAppNetwork;

    public AdClientInterstitial(Context context) {
        super(context);
    }

    @Override
    public boolean isInterstitial() {
        return true;
    }

    public void setTemplateData(String templateData) {
        this.templateData = templateData;
    }

    public String getTemplateData() {
        return templateData;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setHtmlTarget(String htmlTarget) {
        this.htmlTarget = htmlTarget;
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    /** Links of the ad are downloaded rather than opened. */
    public void setDirectFileDownload(boolean directFileDownload, String installActionSubId) {
        this.directFileDownload = directFileDownload;
        this.installActionSubId = installActionSubId;
    }

    /** Links of the ad open in the ad itself. */
    public void setInAppUrlLanding(boolean inAppUrlLanding) {
        this.inAppUrlLanding = inAppUrlLanding;
    }

    public void setEpomAppNetwork(AdResponseConfig epomAppNetwork) {
        this.epomAppNetwork = epomAppNetwork;
    }

    /** Makes the view, added at no size, fill its parent. */
    public void expandForAdApiNetworkOrLocalFile() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In AdClientSdkActivity the ad is already here: its HTML is the template.
        if (DISPLAY_IN_ACTIVITY.equals(displayType) && !handedOver) {
            handedOver = true;
            loadingEnded(templateData != null);
        }
    }

    @Override
    protected void showHtmlAd(String html) {
        templateData = html;
        if (AdClientSdkActivity.start(getContext(), html, getParamParser().getParams(), getResponse(), getAppNetwork())) {
            onNetworkAdReceived();
        } else {
            onNetworkAdFailed("the interstitial activity did not start");
        }
    }

    @Override
    protected boolean openLink(String url) {
        if (inAppUrlLanding) {
            return false;
        }
        if (!directFileDownload) {
            return super.openLink(url);
        }
        LocalizedStrings strings = new LocalizedStrings();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(strings.getString("install_download_title"))
                .setDescription(strings.getString("install_download_description"));
        ((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        return true;
    }
}
