package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.MD5Utils;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;

import org.apache.http.HttpResponse;

/**
 * Request builder for Auth rest api methods.
 */
public class AuthRequestBuilder extends RequestBuilder {

    public AuthRequestBuilder(RequestExecutor requestExecutor, Context context, AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    /**
     * Execute auth request.
     *
     * @param urlPart    sub-url of the method.
     * @param httpMethod http method (GET/POST/PUT/...).
     * @param params     request parameters.
     * @return http response.
     * @throws ForsharedSdkException if any rest/parsing error occurred.
     */
    protected HttpResponse executeAuthRequest(final String urlPart, final RequestExecutor.Method httpMethod,
                                              final HttpParameters params) throws ForsharedSdkException {

        final String url = getRootApiUrl(urlPart);
        final Sdk4Request request = createRequest(url, httpMethod, params);
        request.setAuthRequest(true);
        return getRequestExecutor().execute(request);
    }

    /**
     * Obtain user token by auth data.
     *
     * @param username user login.
     * @param password user password.
     * @return user token
     * @throws ForsharedSdkException if any rest/parsing error occurred.
     */
    public String token(final String username, final String password) throws ForsharedSdkException {
        getAuthenticationHolder().setAuthUpdating(true);
        try {
            setAuthToken(null);
            final HttpParameters httpParameters = new HttpParameters();
            httpParameters.put("sauth_login", username);
            httpParameters.put("sauth_password", MD5Utils.getPasswordMD5(password));
            final HttpResponse response = executeAuthRequest("oauth/token", RequestExecutor.Method.GET, httpParameters);
            final String authToken = getStringResponse(response);
            setAuthToken(authToken);
            return authToken;
        } finally {
            getAuthenticationHolder().setAuthUpdating(false);
        }

    }

    private String tokenSoc(final String service, final String tokenSoc) throws ForsharedSdkException {
        getAuthenticationHolder().setAuthUpdating(true);
        try {
            setAuthToken(null);
            HttpParameters httpParameters = new HttpParameters();
            httpParameters.put("sauth_service", service);
            httpParameters.put("sauth_token", tokenSoc);
            HttpResponse response = executeAuthRequest("oauth/token", RequestExecutor.Method.GET, httpParameters);
            String authToken = getStringResponse(response);
            setAuthToken(authToken);
            return authToken;
        } finally {
            getAuthenticationHolder().setAuthUpdating(false);
        }
    }


    /**
     * Obtain user token by google token.
     *
     * @param tokenGoogle google token.
     * @return user token
     * @throws ForsharedSdkException if any rest/parsing error occurred.
     */

    public String tokenByGoogle(final String tokenGoogle) throws ForsharedSdkException {

        return tokenSoc("Google", tokenGoogle);
    }


    /**
     * Obtain user token by facebook token.
     *
     * @param tokenFacebook facebook token.
     * @return user token
     * @throws ForsharedSdkException if any rest/parsing error occurred.
     */
    public String tokenByFacebook(final String tokenFacebook) throws ForsharedSdkException {
        return tokenSoc("Facebook", tokenFacebook);
    }

}
