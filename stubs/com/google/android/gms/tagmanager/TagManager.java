package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.api.PendingResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Tag Manager's TagManager (Play Services, not served by Maven Central).
 * There is no tag manager service here, so a load gives at once the default container: the raw
 * resource read as a JSON object of string values ({"key": "value", ...}), or no values if it
 * cannot be read.
 */
public class TagManager {

    private final Context context;

    private TagManager(Context context) {
        this.context = context;
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context.getApplicationContext());
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        final ContainerHolder holder = new ContainerHolder(new Container(readDefaultContainer(defaultContainerResourceId)));
        return new PendingResult<ContainerHolder>() {
            @Override
            public ContainerHolder await(long time, TimeUnit unit) {
                return holder;
            }
        };
    }

    private Map<String, String> readDefaultContainer(int resourceId) {
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(resourceId), "UTF-8")) {
            Map<String, String> values = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
            if (values != null) {
                return values;
            }
        } catch (Resources.NotFoundException | IOException | JsonParseException e) {
            // no default container: no values
        }
        return Collections.emptyMap();
    }
}
