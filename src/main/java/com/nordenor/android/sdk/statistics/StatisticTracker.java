/*
 * Sends tracking hits as fire-and-forget HTTP POSTs. Each hit is a URL built from a StatisticType
 * code, hashes of the package and placement ids, the banner id, a version string, the device's
 * ANDROID_ID and an optional URL-encoded description. The dex methods send the type code plus a
 * library name to a separate endpoint and also hit a per-type counter URL. The setters change the
 * base URL and ids used by later requests.
 */
package com.nordenor.android.sdk.statistics;

import android.content.Context;
import android.provider.Settings;

import com.nordenor.android.sdk.util.AdLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class StatisticTracker {
    private static String trackUrl = "http://track.ad-stats.example/trackcnt/TRACKING_KEY_1/?";
    private static String alternateTrackUrl = "http://track.ad-stats.example/trackcnt/TRACKING_KEY_2/?";
    private static String dexTrackUrl = "http://track.dex-stats.example/trackcnt/TRACKING_KEY_3/?";
    private static String dexDownloadStartUrl = "http://www.jscount.com/a/COUNTER_1_ID/COUNTER_1_KEY/z";
    private static String dexDownloadSuccessUrl = "http://www.jscount.com/a/COUNTER_2_ID/COUNTER_2_KEY/z";
    private static String dexDownloadErrorUrl = "http://www.jscount.com/a/COUNTER_3_ID/COUNTER_3_KEY/z";
    /**
     * When true, sendStatisticRequest uses alternateTrackUrl instead of trackUrl.
     */
    private boolean alternateNetwork = false;
    private String bannerId = "";
    private String placementId = "";

    public void sendStatistic(final Context context, final StatisticType typeStatistic) {
        // An empty description leaves the ex parameter out of the URL.
        sendStatisticRequest(context, typeStatistic, "");
    }

    public void sendStatisticWithMessage(final Context context, final StatisticType typeStatistic, String message) {
        String description = "";
        try {
            // The type's description and the message are joined with ". " and encoded together.
            // With a null message only the description is sent.
            description = URLEncoder.encode(
                    typeStatistic.getDescription() + (message == null ? "" : (". " + message)), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the description stays empty and the request goes out without ex.
            AdLog.log("AdClientSDK", e.getMessage(), null);
        }

        sendStatisticRequest(context, typeStatistic, description);
    }

    public void sendStatisticRequest(final Context context, final StatisticType typeStatistic, String description) {
        // Integer.toHexString gives unsigned lowercase hex; a hash of 0x1A2B3C4D becomes
        // "1a2b3c4d".
        String packageHashHex = Integer.toHexString(context.getPackageName().hashCode());
        String placementHashHex = Integer.toHexString(placementId.hashCode());
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Code, first four hex digits of the package hash and last two of the placement hash.
        String dataString = typeStatistic.getCode() + packageHashHex.substring(0, 4).toUpperCase() + (placementHashHex.length() > 2
                ? placementHashHex.substring(placementHashHex.length() - 2, placementHashHex.length()).toUpperCase() : placementHashHex.toUpperCase());

        // A null bannerId is sent as an empty bid value.
        final String request =
                (alternateNetwork ? alternateTrackUrl : trackUrl) + "data=" + dataString + "&bid=" + (bannerId == null ? "" : bannerId) +
                        "&v=" + "2.2" + "&did=" + deviceId + (description.equals("") ? "" : ("&ex=" + description));
        sendRequest(request);
    }

    public void sendDexStatistic(StatisticType typeStatistic, String library) {
        String dexStatisticUrl = dexTrackUrl + "data=" + typeStatistic.getCode() + library;
        // The general dex hit is sent for every type. Only the three download types below also hit
        // a counter URL.
        sendRequest(dexStatisticUrl);

        switch (typeStatistic) {
            case STATISTIC_DEX_DOWNLOAD_START:
                sendRequest(dexDownloadStartUrl);
                break;
            case STATISTIC_DEX_DOWNLOAD_SUCCESS:
                sendRequest(dexDownloadSuccessUrl);
                break;
            case STATISTIC_DEX_DOWNLOAD_ERROR:
                sendRequest(dexDownloadErrorUrl);
                break;
        }

    }

    private void sendRequest(final String url) {
        // Each request runs on its own new thread, so callers return at once and nothing reports
        // the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                ((AbstractHttpClient) httpclient).getCookieStore().clear();

                AdLog.log("AdClientSDK", "StatisticWorker: request = " + url, null);

                try {
                    // The response is neither read nor checked, and an I/O failure is only logged.
                    // Shutting the client down closes its connection.
                    httpclient.execute(httpPost);
                } catch (IOException e) {
                    AdLog.log("AdClientSDK", e.getMessage(), e);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }).start();

    }

    public void setAlternateNetwork(boolean alternateNetwork) {
        this.alternateNetwork = alternateNetwork;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

}
