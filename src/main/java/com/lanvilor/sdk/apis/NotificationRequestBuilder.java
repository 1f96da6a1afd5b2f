package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.models.Sdk4FileArray;
import com.lanvilor.sdk.models.Sdk4Folder;
import com.lanvilor.sdk.models.Sdk4FolderArray;
import com.lanvilor.sdk.models.Sdk4Notification;
import com.lanvilor.sdk.models.Sdk4NotificationArray;
import com.lanvilor.sdk.models.Sdk4NotificationsStatus;

/**
 * Reads a user's notifications, the files and folders attached to one, marks them seen and accepts
 * their actions.
 */
public class NotificationRequestBuilder extends RequestBuilder {

    // Relative path for single notification request
    private static String NOTIFICATION(String msgId) {
        return String.format("user/notifications/%s", msgId);
    }

    // Relative path for notifications list request
    private static String NOTIFICATIONS() {
        return "user/notifications";
    }

    // Relative path for notifications status request
    private static String NOTIFICATIONS_STATUS() {
        return "user/notifications/status";
    }

    // Relative path for marking notifications as seen
    private static String NOTIFICATIONS_MARK_AS_SEEN() {
        return "user/notifications/markasseen";
    }

    // Relative path for accepting a notification action
    private static String NOTIFICATION_ACCEPT(String msgId) {
        // This gives the same path as NOTIFICATION. get and acceptAction differ only by GET versus
        // POST.
        return String.format("user/notifications/%s", msgId);
    }

    // Relative path for files of a notification
    private static String NOTIFICATION_FILES(String msgId) {
        return String.format("user/notifications/%s/files", msgId);
    }

    // Relative path for folders of a notification
    private static String NOTIFICATION_FOLDERS(String msgId) {
        return String.format("user/notifications/%s/folders", msgId);
    }

    public NotificationRequestBuilder(RequestExecutor requestExecutor, Context context, AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    /**
     * Get the notification.
     *
     * @param   msgId notification id
     * @return  information about the notification
     * @throws  ForsharedSdkException
     */
    public Sdk4Notification get(String msgId) throws ForsharedSdkException {
        return execute(NOTIFICATION(msgId), RequestExecutor.Method.GET, null, Sdk4Notification.class);
    }

    /**
     * List notifications.
     *
     * @param   limit       limit
     * @param   offset      offset
     * @return  list of notifications
     * @throws  ForsharedSdkException
     */
    public Sdk4Notification[] list(int limit, int offset) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // Here the arguments already come as (limit, offset). limit must be 1..100 and offset
        // non-negative, or IllegalArgumentException is thrown before any request.
        addLimitOffsetToParams(httpParameters, limit, offset);
        return execute(NOTIFICATIONS(), RequestExecutor.Method.GET, httpParameters, Sdk4NotificationArray.class).getNotifications();
    }

    /**
     * List files with notification.
     *
     * @param   msgId id of a notification
     * @return  list of files
     * @throws  ForsharedSdkException
     */
    public Sdk4File[] listFiles(String msgId) throws ForsharedSdkException {
        return execute(NOTIFICATION_FILES(msgId), RequestExecutor.Method.GET, null, Sdk4FileArray.class).getFiles();
    }

    /**
     * List folders with notification.
     *
     * @param   msgId id of a notification
     * @return  list of folders
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder[] listFolders(String msgId) throws ForsharedSdkException {
        return execute(NOTIFICATION_FOLDERS(msgId), RequestExecutor.Method.GET, null, Sdk4FolderArray.class).getFolders();
    }

    /**
     * Get the notifications status.
     *
     * @return  the notifications status
     * @throws  ForsharedSdkException
     */
    public Sdk4NotificationsStatus getStatus() throws ForsharedSdkException {
        return execute(NOTIFICATIONS_STATUS(), RequestExecutor.Method.GET, null, Sdk4NotificationsStatus.class);
    }

    /**
     * Marks notifications as seen, starting from the given id.
     *
     * @param   msgId startFromId
     * @return  the list of seen notifications
     * @throws  ForsharedSdkException
     */
    public Sdk4Notification[] markAsSeen(String msgId) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // The id is sent as a POST parameter "id" and is not part of the path.
        httpParameters.put("id", msgId);
        return execute(NOTIFICATIONS_MARK_AS_SEEN(), RequestExecutor.Method.POST, httpParameters, Sdk4NotificationArray.class).getNotifications();
    }

    /**
     * Accepts the action of the notification.
     *
     * @param   msgId accepted notification id
     * @return  the updated notification
     * @throws  ForsharedSdkException
     */
    public Sdk4Notification acceptAction(String msgId) throws ForsharedSdkException {
        // POST with no parameters. The path alone identifies the notification.
        return execute(NOTIFICATION_ACCEPT(msgId), RequestExecutor.Method.POST, null, Sdk4Notification.class);
    }
}
