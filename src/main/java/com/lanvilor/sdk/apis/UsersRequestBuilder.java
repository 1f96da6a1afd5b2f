/*
 * Makes account calls that address users by email or id: registration by POST to "users", a
 * password reset by POST to a path that carries the email, and a lookup of one user by id through
 * the USER path helper.
 */
package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4User;

public class UsersRequestBuilder extends RequestBuilder {
    /**
     * Example: USER("42") gives "users/42"; the id is inserted unchanged.
     */
    public static String USER(String id) {
        return String.format("users/%s", id);
    }

    public UsersRequestBuilder(RequestExecutor requestExecutor, Context context,
            AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    public Sdk4User register(String email, String password, String firstName, String lastName) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("email", email);
        httpParameters.put("password", password);
        httpParameters.put("firstName", firstName);
        httpParameters.put("lastName", lastName);

        String url = getRequestApiUrl("users");
        // Registration passes null where signed-in calls pass the authentication holder. Like
        // resetPassword, it sets the restart-on-unauthorized flag to false.
        Sdk4Request request = new Sdk4Request(url, RequestExecutor.Method.POST, null);
        request.setHttpParameters(httpParameters);
        request.setRestartOnUnauthorized(false);

        return execute(request, Sdk4User.class);
    }

    public void resetPassword(String email) throws ForsharedSdkException {
        String subUrl = String.format("users/%s/reset_password", email);
        String url = getRequestApiUrl(subUrl);
        Sdk4Request request = new Sdk4Request(url, RequestExecutor.Method.POST, null);
        request.setRestartOnUnauthorized(false);
        execute(request);
    }

    public Sdk4User get(String id) throws ForsharedSdkException {
        return execute(USER(id), RequestExecutor.Method.GET, null, Sdk4User.class);
    }
}
