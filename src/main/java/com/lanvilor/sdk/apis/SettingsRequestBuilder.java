/*
 * Fetches application settings from the "settings" endpoint, keyed by the running app's version
 * name. get first asks for settings for that version. Only when the returned list is empty does it
 * ask again with the query "default".
 */
package com.lanvilor.sdk.apis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4Settings;

public class SettingsRequestBuilder extends RequestBuilder {
    public SettingsRequestBuilder(RequestExecutor requestExecutor, Context context,
            AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    public Sdk4Settings get() throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        String packageVersion = getVersionName(getContext());
        httpParameters.put("query", packageVersion);
        Sdk4Settings versionSettings = execute("settings", RequestExecutor.Method.GET, httpParameters, Sdk4Settings.class);
        // An empty list triggers the fallback, which reuses the same parameters object with query
        // put again as "default", so get makes at most two GET requests.
        if (versionSettings.applicationSettingsResponseList.length == 0) {
            httpParameters.put("query", "default");
            versionSettings = execute("settings", RequestExecutor.Method.GET, httpParameters, Sdk4Settings.class);
        }

        return versionSettings;
    }

    /* get the application version id: ex. 1.2.3 */
    public static String getVersionName(Context context) {
        // Starts as an empty string, which is returned as is when the package lookup throws
        // NameNotFoundException.
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            // The assert runs only when Java assertions are enabled, so in ordinary runs it does
            // not guard the next call.
            assert manager != null;
            PackageInfo pi = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionName = versionName.trim();
        } catch (PackageManager.NameNotFoundException ignore) {
            // ignore
        }
        return versionName;
    }
}
