package com.lanvilor.sdk.client;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    public static String getBodyString(final HttpResponse httpResponse) throws IOException {
        String result;

        final HttpEntity httpEntity = httpResponse.getEntity();
        // A response without an entity yields an empty string rather than null.
        if (httpEntity == null) {
            result = "";
        } else {
            final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
            // Only a Content-Encoding of gzip, in any letter case, is decompressed; any other
            // encoding falls through to plain UTF-8 decoding of the entity.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {

                byte[] gzipContent = EntityUtils.toByteArray(httpResponse.getEntity());

                final InputStream gis = new GZIPInputStream(new ByteArrayInputStream(gzipContent));

                final BufferedReader reader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));

                final StringBuilder outStr = new StringBuilder();

                int c;
                while((c = reader.read()) != -1) {
                    outStr.append((char) c);
                }

                return outStr.toString();
            }
            result = EntityUtils.toString(httpEntity, "UTF-8");
        }
        return result;
    }

    public static void checkUrl( final String url) {
        // A null url throws NullPointerException, since startsWith is called on it directly.
        if (! startsWithHttpPrefix(url)) {
            throw new IllegalArgumentException("Incorrect url: " + url );
        }
    }

    public static void checkSubUrl( final String subUrl) {
        if (startsWithHttpPrefix(subUrl)) {
            throw new IllegalArgumentException("Incorrect subUrl: " + subUrl );
        }
    }

    private static boolean startsWithHttpPrefix( final String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static String[] resolveIpsByHost(String host) throws UnknownHostException {
        // getAllByName throws UnknownHostException when the host cannot be resolved; otherwise
        // each address is turned into its textual form, in the order returned.
        InetAddress[] inetAddresses = InetAddress.getAllByName(host);
        String[] ips = new String[inetAddresses.length];
        for (int i = 0; i < inetAddresses.length; i++) {
            ips[i] = inetAddresses[i].getHostAddress();
        }
        return ips;
    }

    public static String resolveIpByHost(String url) throws UnknownHostException {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);

                // Only the first address from getByName is used.
                String ip = InetAddress.getByName(uri.getHost()).getHostAddress();

                Uri.Builder uriBuilder = uri.buildUpon();
                uriBuilder.authority(uri.getPort() == -1 ? ip : ip + ":" + uri.getPort());
                uriBuilder.scheme("http");

                url = uriBuilder.build().toString();
            } catch (UnknownHostException e) {
                Log.e(HttpUtils.class.getSimpleName(), e.getMessage(), e);
            }
        }

        return url;
    }
}
