package com.lanvilor.sdk.wrapper;

import android.content.Context;

import com.lanvilor.lib.account.R;
import com.lanvilor.sdk.wrapper.utils.IConfigProvider;

/**
 * Default config of the base Api: the consumer key pair from resources, SSL and GZip on, and the
 * default base domain.
 */
public class CustomConfigProvider implements IConfigProvider {

    private final Context context;

    public CustomConfigProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getConsumerKey() {
        return context.getString(R.string.rest_consumer_key);
    }

    @Override
    public String getConsumerSecret() {
        return context.getString(R.string.rest_consumer_key_secret);
    }

    @Override
    public boolean isSslEnabled() {
        return true;
    }

    @Override
    public boolean isGzipEnabled() {
        return true;
    }

    @Override
    public String getBaseDomain() {
        return null;
    }
}
