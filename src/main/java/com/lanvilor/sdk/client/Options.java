/*
 * Client connection settings: proxy details, whether to use SSL and gzip, and the domain used for
 * API URLs. prepareURL rewrites a URL's scheme to https or http according to useSSL and, once a
 * domain override is set, swaps the base domain in its host for that override, except for hosts
 * starting with dc. The base domain is static and shared by all instances, while the override
 * belongs to each instance.
 */
package com.lanvilor.sdk.client;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.sdk.models.Sdk4Object;

public class Options extends Sdk4Object {
	public static final String URL_PROTOCOL_DELIM = "://";
	public static final String URL_PATH_DELIM = "/";
	public static final String URL_DOT_DELIM = ".";
	public static final String PREFIX_HTTPS = "https";
	public static final String PREFIX_HTTP = "http";
	public static final String DATA_CENTER_PREFIX = "dc";

    public boolean isUseProxy() {
        return mProxySettings.isUseProxy();
    }

    public ProxySettings getProxySettings() {
        return mProxySettings;
    }

    private ProxySettings mProxySettings = new ProxySettings();

    public class ProxySettings extends Sdk4Object {
        public boolean isUseProxy() {
            // A proxy counts as enabled only when the flag is set and a server name is given.
            return useProxy && !TextUtils.isEmpty(server);
        }

        public String getServer() {
            return server;
        }

        public int getPort() {
            return port;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }

        private boolean useProxy = false;
        private String server;
        private int port = 8888;
        private String user;
        private String password;

        public void setUseProxy(boolean useProxy) {
            this.useProxy = useProxy;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isUseAuth() {
            // Authentication applies only when it is enabled and a user name is present.
            return useAuth && !TextUtils.isEmpty(user);
        }

        private boolean useAuth = false;

        public void setUseAuth(boolean useAuth) {
            this.useAuth = useAuth;
        }
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public boolean isUseGZip() {
        return useGZip;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public void setUseGZip(boolean useGZip) {
        this.useGZip = useGZip;
    }

    private boolean useSSL = true;
    private boolean useGZip = true;

    
    public String prepareURL(String url) {
        Log.i("Options", "Preparing url:" + url);
        Log.i("Options", "Domain:" + domain);

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);

            String scheme = useSSL ? PREFIX_HTTPS : PREFIX_HTTP;
            String lastHost = uri.getHost();
            Uri.Builder uriBuilder = uri.buildUpon();
            uriBuilder.scheme(scheme);
            // Rewrites only hosts under the base domain that do not begin with dc; e.g. with base
            // a.com and domain b.net, api.a.com:443 becomes api.b.net:443 while dc1.a.com stays.
            // replace changes every occurrence of the base domain in the authority string.
            if (domain != null && lastHost.endsWith(getBaseDomain())
                    && !lastHost.startsWith(DATA_CENTER_PREFIX)) {
                uriBuilder.authority(uri.getAuthority().replace(getBaseDomain(), domain));
            }
            url = uriBuilder.toString();
        }

        return url;
    }

    private String domain;

    public String getDomain() {
        // Falls back to the shared base domain while no override has been set.
        return domain == null ? getBaseDomain() : domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    private static String baseDomain = "4shared.com";

    public static String getBaseDomain() {
        return baseDomain;
    }

    public static void setBaseDomain(String value) {
        // Null or empty values are ignored, keeping the previous base domain; a change affects
        // every Options instance because the field is static.
        if (!TextUtils.isEmpty(value)) {
            Options.baseDomain = value;
        }
    }
}
