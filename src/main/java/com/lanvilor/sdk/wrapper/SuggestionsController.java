/*
 * Runs one background suggestion search at a time through the support LoaderManager.
 * loadSuggestions packs query, offset and limit into a Bundle and starts or restarts the loader
 * under a fixed id. onCreateLoader unpacks that Bundle into a SuggestionsLoader, and
 * onLoadFinished passes non-null results to the callback given at construction.
 */
package com.lanvilor.sdk.wrapper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.List;

public class SuggestionsController implements LoaderManager.LoaderCallbacks<List<String>> {
    /**
     * One fixed id means one suggestion load per LoaderManager, so a new request replaces the one
     * before it.
     */
    private static final int SUGGESTION_LOADER = 2000;

    private final Context context;
    private final Api api;
    private final SuggestionsLoadedCallback suggestionsLoadedCallback;

    public SuggestionsController(Context context, Api api, SuggestionsLoadedCallback suggestionsLoadedCallback) {
        this.context = context;
        this.api = api;
        this.suggestionsLoadedCallback = suggestionsLoadedCallback;
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        // loadSuggestions always passes a Bundle, so this branch only matters for callers that
        // start the loader another way.
        if (args == null) {
            return null;
        }

        final String query = args.getString("query");
        final int offset = args.getInt("offset");
        final int limit = args.getInt("limit");

        return new SuggestionsLoader(context, api, query, offset, limit);
    }

    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> suggestions) {
        // A null list is what SuggestionsLoader returns after an SDK error, so the callback is not
        // told about failures.
        if (suggestions != null) {
            if (suggestionsLoadedCallback != null) {
                suggestionsLoadedCallback.onSuggestionsLoaded(suggestions);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<String>> loader) {
    }

    public void loadSuggestions(LoaderManager loaderManager, String query, int offset, int limit) {
        Bundle args = new Bundle(3);
        args.putString("query", query);
        args.putInt("limit", limit);
        args.putInt("offset", offset);

        // A later query must use restartLoader, because initLoader would keep the existing loader
        // with its old arguments.
        if (loaderManager.getLoader(SUGGESTION_LOADER) == null) {
            loaderManager.initLoader(SUGGESTION_LOADER, args, this);
        } else {
            loaderManager.restartLoader(SUGGESTION_LOADER, args, this);
        }
    }

    /**
     * Destroying the loader under the shared id stops any result from reaching onLoadFinished.
     */
    public void cancelLoading(LoaderManager loaderManager) {
        loaderManager.destroyLoader(SUGGESTION_LOADER);
    }

    public interface SuggestionsLoadedCallback {
        void onSuggestionsLoaded(List<String> suggestions);
    }
}
