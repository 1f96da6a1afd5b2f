package com.pribetro.jscount;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.pribetro.ApplicationPrefs_;
import com.sun.net.httpserver.HttpContext;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class JSCountServiceTest {

    @Test
    public void updateCounterIsSentWhenDueAndNotAgainWithinItsInterval() throws Exception {
        // The counter host named in JSCountService is mapped to this machine's :80.
        ApiServer.start();
        ApiServer.mapHost("www.jscount.com");
        final List<String> hits = new CopyOnWriteArrayList<>();
        HttpContext counter = ApiServer.plainServer().createContext("/a/", exchange -> {
            hits.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        try {
            Intent update = new Intent("com.lanvilor.jscount.ACTION_JS_COUNT_UPDATE");
            JSCountService_ service = Robolectric.buildIntentService(JSCountService_.class, update).create().get();
            service.onHandleIntent(update);
            service.onHandleIntent(update);
            assertEquals(Collections.singletonList("www.jscount.com/a/UPDATE_COUNTER_ID/UPDATE_COUNTER_KEY/z"), hits);

            long interval = new Properties_(service).jsCountFrequency().get();
            new ApplicationPrefs_(service).lastTimeUpdateJsCount().put(System.currentTimeMillis() - interval);
            service.onHandleIntent(update);
            assertEquals(2, hits.size());
        } finally {
            ApiServer.plainServer().removeContext(counter);
        }
    }
}
