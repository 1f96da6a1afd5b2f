/*
 * Runs public file searches and query suggestions as GET requests. Each public search method ends
 * up in the five-argument searchBase. searchBase turns the query, category, optional file type and
 * paging values into request parameters, sends them to the "files" endpoint and unwraps the file
 * array. suggestions builds a similar request for "suggestions". It reads the result through a
 * nested holder class. Both requests pass null where other builders pass the authentication
 * holder, and both set the restart-on-unauthorized flag to false.
 */
package com.lanvilor.sdk.apis;

import android.content.Context;
import android.text.TextUtils;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.models.Sdk4FileArray;
import com.lanvilor.sdk.models.Sdk4Suggestion;

public class SearchRequestBuilder extends RequestBuilder {
    public SearchRequestBuilder(RequestExecutor requestExecutor, Context context, AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    private static String SEARCH() {
        return "files";
    }

    /**
     * Category codes sent as the "category" parameter. searchBase rejects USER, whose code is
     * empty, and omits the parameter for NONE, so only the codes "1" through "8" are ever sent.
     */
    public enum CategorySearch {
        USER(""),
        NONE("0"),
        MUSIC("1"),
        VIDEO("2"),
        PHOTO("3"),
        ARCHIVES("4"),
        BOOKS_OFFICE("5"),
        PROGRAMS("6"),
        WEB("7"),
        MOBILE("8");

        private String mValue;

        CategorySearch(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Passes a null file type, which the TextUtils.isEmpty check treats like an empty one, so no
     * "type" parameter is sent.
     */
    private Sdk4File[] searchBase(String query, CategorySearch category, int offset, int limit) throws ForsharedSdkException {
        return searchBase(query, category, null, offset, limit);
    }

    private Sdk4File[] searchBase(String query, CategorySearch category, String fileType, int offset, int limit) throws ForsharedSdkException {
        // USER is refused before any request is built; the IllegalArgumentException is unchecked
        // and not wrapped in ForsharedSdkException.
        if (category == CategorySearch.USER) {
            throw new IllegalArgumentException("USER category cannot be used for request");
        }

        HttpParameters httpParameters = new HttpParameters();
        // The helper takes limit before offset, the reverse of this method's parameter order, so
        // swapping these arguments would silently change paging.
        addLimitOffsetToParams(httpParameters, limit, offset);
        httpParameters.put("query", query);
        // Example: searchCategory("cat", MUSIC, "mp3", 0, 20) sends query=cat, category=1 and
        // type=mp3, while search("cat", 0, 20) sends only the query and paging values.
        if (category != CategorySearch.NONE) {
            httpParameters.put("category", category.getValue());
        }
        if (!TextUtils.isEmpty(fileType)) {
            httpParameters.put("type", fileType);
        }

        String url = getRequestApiUrl(SEARCH());
        Sdk4Request request = new Sdk4Request(url, RequestExecutor.Method.GET, null);
        request.setHttpParameters(httpParameters);
        request.setRestartOnUnauthorized(false);
        return execute(request, Sdk4FileArray.class).getFiles();
    }

    public Sdk4File[] search(String query, int offset, int limit) throws ForsharedSdkException {
        return searchBase(query, CategorySearch.NONE, offset, limit);
    }

    public Sdk4File[] searchCategory(String query, CategorySearch category, int offset, int limit) throws ForsharedSdkException {
        return searchBase(query, category, offset, limit);
    }

    public Sdk4File[] searchCategory(String query, CategorySearch category, String fileType, int offset, int limit) throws ForsharedSdkException {
        return searchBase(query, category, fileType, offset, limit);
    }

    public Sdk4Suggestion[] suggestions(String query, int offset, int limit) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        addLimitOffsetToParams(httpParameters, limit, offset);
        httpParameters.put("query", query);

        String url = getRequestApiUrl("suggestions");
        Sdk4Request request = new Sdk4Request(url, RequestExecutor.Method.GET, null);
        request.setHttpParameters(httpParameters);
        request.setRestartOnUnauthorized(false);
        // Unlike the search request, this one also asks for a keep-alive connection through the
        // Connection header.
        request.getHttpHeaders().put(Sdk4Request.HEADER_CONNECTION, Sdk4Request.HEADER_CONNECTION_KEEP_ALIVE);
        return execute(request, Sdk4SuggestionsArray.class).suggestions;
    }

    /**
     * execute returns an instance of this holder, and suggestions returns its array field.
     */
    protected static class Sdk4SuggestionsArray {
        Sdk4Suggestion[] suggestions;
    }
}
