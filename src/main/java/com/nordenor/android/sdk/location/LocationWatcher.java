/*
 * Lists the location providers that are enabled at the moment of each call, asking the system
 * location service afresh every time instead of caching.
 */
package com.nordenor.android.sdk.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.Collection;
import java.util.Collections;

/**
 * Tells which location providers are on, for networks that target by location.
 */
public class LocationWatcher {

    private final Context context;

    public LocationWatcher(Context context) {
        this.context = context;
    }

    public Collection<String> getProviders() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service gives an empty list, not null; getProviders(true) keeps only
        // enabled providers.
        return manager == null ? Collections.<String>emptyList() : manager.getProviders(true);
    }
}
