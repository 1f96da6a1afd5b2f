/*
 * Sends counting GET requests in the background for three intent actions, but only while the
 * jsCount switch in Properties_ is on. The update action is rate-limited: checkUpdate compares the
 * last send time kept in prefs with a frequency from Properties_, stores the new time, and then
 * sends. The banner and interstitial actions each also need their own flag. Every request goes
 * through getHttpURLConnection and only waits for the status code, so checkUpdate needs prefs,
 * which JSCountService_ assigns in onCreate.
 */
package com.pribetro.jscount;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.pribetro.ApplicationPrefs_;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class JSCountService extends IntentService {

    /**
     * Not assigned in this class; checkUpdate dereferences it, so the service must run as
     * JSCountService_, whose onCreate sets it.
     */
    ApplicationPrefs_ prefs;

    public JSCountService() {
        // IntentService uses this name for its worker thread.
        super(JSCountService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without an action cannot match any branch below, so it is dropped before
        // preferences are read.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        Properties_ properties = new Properties_(getApplicationContext());
        // Master switch: when false, no action sends anything, whatever the banner and
        // interstitial flags say.
        boolean enabled = properties.jsCountEnabled().get();
        if (enabled) {
            // Actions are matched exactly; any other action string falls through all branches and
            // does nothing.
            if (TextUtils.equals(intent.getAction(), "com.lanvilor.jscount.ACTION_JS_COUNT_UPDATE")) {
                checkUpdate();
            } else if (TextUtils.equals(intent.getAction(), "com.lanvilor.jscount.ACTION_JS_COUNT_BANNER_SHOW")) {
                boolean bannerEnabled = properties.jsCountBannerEnabled().get();
                if (bannerEnabled) {
                    sendRequest("http://www.jscount.com/a/BANNER_COUNTER_ID/BANNER_COUNTER_KEY/z");
                }
            } else if (TextUtils.equals(intent.getAction(), "com.lanvilor.jscount.ACTION_JS_COUNT_INTERSTITIAL_SHOW")) {
                boolean interstitialEnabled = properties.jsCountInterstitialEnabled().get();
                if (interstitialEnabled) {
                    sendRequest("http://www.jscount.com/a/INTERSTITIAL_COUNTER_ID/INTERSTITIAL_COUNTER_KEY/z");
                }
            }
        }
    }

    private void checkUpdate() {
        long frequency = getFrequency();
        long lastTimeUpdate = prefs.lastTimeUpdateJsCount().get();
        // Example: with a frequency of 3600000 ms, a last send 1000 ms ago is skipped and one
        // 3600000 ms ago is sent; a stored 0 means never sent, so it always sends.
        if (System.currentTimeMillis() - lastTimeUpdate >= frequency || lastTimeUpdate == 0) {
            // The time is stored before the request, so a failed request still starts a new
            // interval.
            updateLastTimeJsCount();

            sendRequest("http://www.jscount.com/a/UPDATE_COUNTER_ID/UPDATE_COUNTER_KEY/z");
        }
    }

    private void updateLastTimeJsCount() {
        prefs.lastTimeUpdateJsCount().put(System.currentTimeMillis());
    }

    /**
     * Read again on each call, so a changed frequency applies to the next update check.
     */
    private long getFrequency() {
        Properties_ properties = new Properties_(getApplicationContext());
        return properties.jsCountFrequency().get();
    }

    void sendRequest(String urlString) {
        try {
            Log.d(JSCountService.class.getSimpleName(), urlString);
            HttpURLConnection connection = getHttpURLConnection(urlString);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // Asking for the status code makes the request actually go out and waits for the
            // reply; the body is never read.
            connection.getResponseCode();
            connection.disconnect();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (MalformedURLException e) {
            // Network and URL failures are only printed; the caller never learns the ping failed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void setSSLSocketFactoryTLS(HttpsURLConnection conn) {
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            // Null arguments make the context use the default key managers, trust managers and
            // random source.
            context.init(null, null, null);

            conn.setSSLSocketFactory(context.getSocketFactory());

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // If setup fails, the connection keeps its default socket factory and the request
            // still proceeds.
            Log.e(JSCountService.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * A bad URL string throws MalformedURLException, which sendRequest catches as its own case.
     */
    public HttpURLConnection getHttpURLConnection(final String url) throws IOException {
        URL urlx = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlx.openConnection();
        if (connection instanceof HttpsURLConnection) {
            // use a default TLS socket factory for HTTPS connections
            setSSLSocketFactoryTLS((HttpsURLConnection) connection);
        }
        connection.addRequestProperty("Connection", "keep-alive");

        return connection;
    }
}
