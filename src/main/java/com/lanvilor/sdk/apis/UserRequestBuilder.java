/*
 * Handles the signed-in user's own account: profile reads and updates, password change, email
 * verification, per-device push subscription and a search over the user's files. The constructor
 * also builds a shares builder and a trash builder from the same executor, context and
 * authentication holder. shares() and trash() return those same instances on every call. Profile
 * and password changes both PUT to "user", each with its own parameter set. Push calls send the
 * fixed type "ANDROID" with the device id and return the subscribed flag from a nested holder.
 */
package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.models.Sdk4FileArray;
import com.lanvilor.sdk.models.Sdk4User;

public class UserRequestBuilder extends RequestBuilder {
    private final SharesRequestBuilder mSharesRequestBuilder;
    private final TrashRequestBuilder mTrashRequestBuilder;

    public UserRequestBuilder(RequestExecutor requestExecutor, Context context,
            AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
        // Created once here, so repeated shares() and trash() calls reuse one builder each, built
        // from this builder's executor, context and authentication holder.
        mSharesRequestBuilder = new SharesRequestBuilder(requestExecutor, context,
                authenticationHolder);
        mTrashRequestBuilder = new TrashRequestBuilder(requestExecutor, context,
                authenticationHolder);
    }

    public Sdk4User get() throws ForsharedSdkException {
        return execute("user", RequestExecutor.Method.GET, null, Sdk4User.class);
    }

    /**
     * Sends first name, last name, description and email from the given object; the password is
     * not among them and is changed through updatePassword.
     */
    public Sdk4User update(Sdk4User user) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("firstName", user.getFirstName());
        httpParameters.put("lastName", user.getLastName());
        httpParameters.put("description", user.getDescription());
        httpParameters.put("email", user.getEmail());
        return execute("user", RequestExecutor.Method.PUT, httpParameters, Sdk4User.class);
    }

    /**
     * Get push notifications subscription status for a specific device
     *
     * @param deviceId push notifications device identifier
     * @return current subscription status
     * @throws com.lanvilor.sdk.exceptions.ForsharedSdkException
     */
    public boolean isSubscribedForPush(final String deviceId) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("type", "ANDROID");
        httpParameters.put("deviceId", deviceId);
        // The GET result is read into the private holder class, and its subscribed field is
        // returned as the current status.
        Sdk4PushSubscription sdk4PushSubscription = execute("user/pushSubscription", RequestExecutor.Method.GET,
                httpParameters, Sdk4PushSubscription.class);

        return sdk4PushSubscription.subscribed;
    }

    /**
     * Change push notifications subscription status for a specific device identified by its
     * deviceId parameter
     *
     * @param deviceId   push notifications device identifier
     * @param subscribed new subscription status
     * @return resulting subscription status
     * @throws com.lanvilor.sdk.exceptions.ForsharedSdkException
     */
    public boolean subscribeForPush(final String deviceId, boolean subscribed) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("type", "ANDROID");
        httpParameters.put("deviceId", deviceId);
        // The requested state picks the path suffix, "on" or "off". The returned value comes from
        // the response, not from the argument, so callers see the status the server reports after
        // the change.
        Sdk4PushSubscription sdk4PushSubscription = execute(subscribed
                ? "user/pushSubscription/on"
                : "user/pushSubscription/off", RequestExecutor.Method.PUT, httpParameters, Sdk4PushSubscription.class);

        return sdk4PushSubscription.subscribed;
    }

    public Sdk4User updateTimeZone(String timeZone) throws ForsharedSdkException {
        throw new UnsupportedOperationException();
    }

    public Sdk4User updateProfileImage(String filePath) throws ForsharedSdkException {
        throw new UnsupportedOperationException();
    }

    public void verifyEmail() throws ForsharedSdkException {
        final String url = getRequestApiUrl("user/verify");
        // The POST is built through createRequest with a null third argument, and whatever execute
        // returns is discarded.
        Sdk4Request request = createRequest(url, RequestExecutor.Method.POST, null);
        execute(request);
    }

    /**
     * Uses the same "user" PUT as update but with only the password parameter, and returns the
     * user object from the response.
     */
    public Sdk4User updatePassword(String password) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("password", password);
        return execute("user", RequestExecutor.Method.PUT, httpParameters, Sdk4User.class);
    }

    public SharesRequestBuilder shares() {
        return mSharesRequestBuilder;
    }

    public TrashRequestBuilder trash() {
        return mTrashRequestBuilder;
    }

    /**
     * Uses the same paging helper as the public search but targets "user/files". It passes the
     * authentication holder and leaves the restart-on-unauthorized flag unset, while the public
     * search sets it to false.
     */
    public Sdk4File[] search(String query, int offset, int limit) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        addLimitOffsetToParams(httpParameters, limit, offset);
        httpParameters.put("query", query);

        String url = getRequestApiUrl("user/files");
        Sdk4Request request = new Sdk4Request(url, RequestExecutor.Method.GET, getAuthenticationHolder());
        request.setHttpParameters(httpParameters);
        return execute(request, Sdk4FileArray.class).getFiles();
    }

    private static class Sdk4PushSubscription {
        boolean subscribed;
    }
}
