package com.lanvilor.sdk.client;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * Signs with the server's clock: timestampDiffMs is local minus server time in ms.
 */
public class TimestampFixingHttpOAuthConsumer extends CommonsHttpOAuthConsumer {

    private final long timestampDiffMs;

    public TimestampFixingHttpOAuthConsumer(String consumerKey, String consumerSecret, long timestampDiffMs) {
        super(consumerKey, consumerSecret);
        this.timestampDiffMs = timestampDiffMs;
    }

    @Override
    protected String generateTimestamp() {
        return Long.toString((System.currentTimeMillis() - timestampDiffMs) / 1000);
    }
}
