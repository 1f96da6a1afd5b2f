package com.lanvilor.sdk.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {

    /**
     * Gson for response bodies; Date fields are read from ISO-8601 ("2024-05-01T12:00:00.000Z").
     */
    public static Gson createGson() {
        return new GsonBuilder().create();
    }
}
