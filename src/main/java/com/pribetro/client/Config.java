/*
 * Builds server URLs from string resources. The SOAP root can be overridden by the "HOST_URL"
 * preference, while the REST root always uses the resource host forced to https.
 */
package com.pribetro.client;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lanvilor.lib.account.R;

public class Config {
    public static String getSoapRootUrl(Context context) {
        String serverPath = context.getString(R.string.api_soap_sub_path);
        return getRootUrl(context) + serverPath;
    }

    public static String getRestRootUrl(Context context) {
        String serverPath = context.getString(R.string.api_rest_sub_path);
        String host = context.getString(R.string.api_host);
        String restRoot = useSecureProtocol(host);
        return restRoot + serverPath;
    }

    /**
     * Falls back to the api_host resource when no "HOST_URL" preference is stored.
     */
    public static String getRootUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("HOST_URL", context.getString(R.string.api_host));
    }

    /**
     * Keeps host and path and replaces only the scheme.
     */
    public static String useSecureProtocol(String url) {
        return Uri.parse(url)
                .buildUpon()
                .scheme("https")    // set secure protocol
                .build()
                .toString();
    }
}
