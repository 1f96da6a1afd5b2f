/*
 * Fetches search suggestions off the main thread for the query, offset and limit fixed at
 * construction. It asks the api's search for suggestions and keeps only the text of each one.
 */
package com.lanvilor.sdk.wrapper;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4Suggestion;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsLoader extends AsyncTaskLoader<List<String>> {
    private final Api api;
    private final String query;
    private final int offset;
    private final int limit;

    public SuggestionsLoader(Context context, Api api, String query, int offset, int limit) {
        super(context);
        this.api = api;
        this.query = query;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public List<String> loadInBackground() {
        List<String> result = null;
        // On a ForsharedSdkException the error is logged and null is returned instead of a partial
        // list.
        try {
            Sdk4Suggestion[] suggestions = api.search().suggestions(query, offset, limit);
            result = new ArrayList<String>(suggestions.length);
            for (Sdk4Suggestion suggestion : suggestions) {
                result.add(suggestion.getSuggestion());
            }
        } catch (ForsharedSdkException e) {
            Log.e(SuggestionsLoader.class.getSimpleName(), e.getMessage(), e);
            result = null;
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so each start runs the search again.
        forceLoad();
    }
}
