package com.lanvilor.sdk.apis;

import android.content.Context;
import android.text.TextUtils;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.models.Sdk4FileArray;
import com.lanvilor.sdk.models.Sdk4Folder;
import com.lanvilor.sdk.models.Sdk4FolderArray;
import com.lanvilor.sdk.models.Sdk4Member;
import com.lanvilor.sdk.models.Sdk4MemberArray;

/**
 * This class is used for interacting with folders in a user's account.
 *
 */
public class FoldersRequestBuilder extends RequestBuilder {

    // Relative folder path for common folder request
    private static String FOLDER(String folderId) {
        return String.format("folders/%s", folderId);
    }

    // Relative folder path for folder children request
    private static String FOLDER_CHILDREN(String folderId) {
        return String.format("folders/%s/children", folderId);
    }

    // Relative folder path for get files in folder request
    private static String FOLDER_FILES(String folderId) {
        return String.format("folders/%s/files", folderId);
    }

    // Relative folder path for copy request
    private static String FOLDER_COPY(String folderId) {
        return String.format("folders/%s/copy", folderId);
    }

    // Relative folder path for move request
    private static String FOLDER_MOVE(String folderId) {
        return String.format("folders/%s/move", folderId);
    }

    // Relative folder path for trash request
    private static String FOLDER_TRASH(String folderId) {
        return String.format("folders/%s/trash", folderId);
    }

    // Relative folder path for untrash request
    private static String FOLDER_UNTRASH(String folderId) {
        return String.format("folders/%s/untrash", folderId);
    }

    // Relative folder path for get or create folder members request
    private static String FOLDER_MEMBERS(String folderId) {
        return String.format("folders/%s/members", folderId);
    }

    // Relative folder path for get, update or delete folder member request
    private static String FOLDER_MEMBER(String folderId, String memberId) {
        // Used for get, update and delete of one member. Members are addressed under their folder.
        return String.format("folders/%s/members/%s", folderId, memberId);
    }

    public FoldersRequestBuilder(RequestExecutor requestExecutor, Context context, AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    /**
     * Get information about a folder. The returned folder is based on the folderId.
     *
     * @param   folderId folder id
     * @return  information about the folder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder get(String folderId) throws ForsharedSdkException {
        // get, update and delete share the FOLDER path and differ only by HTTP method.
        return execute(FOLDER(folderId), RequestExecutor.Method.GET, null, Sdk4Folder.class);
    }

    /**
     * List the folders in this folder.
     *
     * @param   folderId    folder id
     * @param   offset      offset
     * @param   limit       limit
     * @param   query       search query for folder names, not sent when empty
     * @return  array of folders that folderId contains
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder[] getChildren(String folderId, int offset, int limit, String query) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // The method takes (offset, limit) but the helper takes (limit, offset). The helper throws
        // IllegalArgumentException before any request if limit is outside 1..100 or offset is
        // negative.
        addLimitOffsetToParams(httpParameters, limit, offset);
        // TextUtils.isEmpty treats null and "" alike, so neither sends a query parameter.
        if (!TextUtils.isEmpty(query)) {
            httpParameters.put("query", query);
        }
        // The response is parsed as a wrapper object and only its folder array is returned.
        return execute(FOLDER_CHILDREN(folderId), RequestExecutor.Method.GET, httpParameters, Sdk4FolderArray.class).getFolders();
    }

    /**
     * List the files contained in this folder.
     *
     * @param   folderId    folder id
     * @param   offset      offset
     * @param   limit       limit
     * @param   query       search query for file names, not sent when empty
     * @return  array of files that folderId contains
     * @throws  ForsharedSdkException
     */
    public Sdk4File[] getFiles(String folderId, int offset, int limit, String query) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // Same argument-order swap and range check as in getChildren.
        addLimitOffsetToParams(httpParameters, limit, offset);
        if (!TextUtils.isEmpty(query)) {
            httpParameters.put("query", query);
        }
        return execute(FOLDER_FILES(folderId), RequestExecutor.Method.GET, httpParameters, Sdk4FileArray.class).getFiles();
    }

    /**
     * Update the name, description, access and permissions of a folder.
     *
     * @param   sdk4Folder  information about the folder which should be updated
     * @return  information about the updated folder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder update(Sdk4Folder sdk4Folder) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // All four fields are sent from the given object, so whatever it holds for each replaces
        // the folder's values. Pass a folder loaded with get, not a partly filled one.
        httpParameters.put("name", sdk4Folder.getName());
        httpParameters.put("description", sdk4Folder.getDescription());
        httpParameters.put("access", sdk4Folder.getAccess());
        httpParameters.put("permissions", sdk4Folder.getPermissions());
        return execute(FOLDER(sdk4Folder.getId()), RequestExecutor.Method.PUT, httpParameters, Sdk4Folder.class);
    }

    /**
     * Creates a new folder.
     *
     * @param   parentFolderId      the id of the folder that will be the parent of the new folder
     * @param   name                new folder name
     * @param   description         description for this folder
     * @return  information about the new folder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder create(String parentFolderId, String name, String description) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // The parent id goes under "folderId", the same key copy and move use for the destination.
        httpParameters.put("folderId", parentFolderId);
        httpParameters.put("name", name);
        httpParameters.put("description", description);
        // Creation posts to the collection path "folders", which has no id segment.
        return execute("folders", RequestExecutor.Method.POST, httpParameters, Sdk4Folder.class);
    }

    /**
     * Creates a copy of the specified folder.
     *
     * @param   folderId        id of the folder to copy
     * @param   destFolderId    destination folder id
     * @param   name            folder name, not sent when null or empty
     * @return  information about the new folder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder copy(String folderId, String destFolderId, String name) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // The source folder is in the path and the destination goes under "folderId".
        httpParameters.put("folderId", destFolderId);
        // A null or empty name is not sent at all.
        if(!TextUtils.isEmpty(name)) {
            httpParameters.put("name", name);
        }
        return execute(FOLDER_COPY(folderId), RequestExecutor.Method.POST, httpParameters, Sdk4Folder.class);
    }

    /**
     * Creates a copy of the specified folder.
     *
     * @param   folderId        id of the folder to copy
     * @param   parentFolderId  destination folder id
     * @return  information about the new folder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder copy(String folderId, String parentFolderId) throws ForsharedSdkException {
        // parentFolderId is passed on as the destination folder id.
        return copy(folderId, parentFolderId, null);
    }

    /**
     * Moves the specified folder into another parent folder. You can optionally provide a new name.
     *
     * @param   folderId        id of the folder to move
     * @param   destFolderId    destination folder id
     * @param   name            new name, not sent when null or empty
     * @return  information about moved subfolder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder move(String folderId, String destFolderId, String name) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("folderId", destFolderId);
        // A null or empty name is not sent at all.
        if(!TextUtils.isEmpty(name)) {
            httpParameters.put("name", name);
        }
        return execute(FOLDER_MOVE(folderId), RequestExecutor.Method.POST, httpParameters, Sdk4Folder.class);
    }

    /**
     * Moves the specified folder into another parent folder.
     *
     * @param   folderId        id of the folder to move
     * @param   destFolderId    destination folder id
     * @return  information about moved subfolder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder move(String folderId, String destFolderId) throws ForsharedSdkException {
        return move(folderId, destFolderId, null);
    }

    /**
     * Moves the specified folder to the trash.
     *
     * @param   folderId
     * @return  information about trashed folder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder trash(String folderId) throws ForsharedSdkException {
        return execute(FOLDER_TRASH(folderId), RequestExecutor.Method.POST, null, Sdk4Folder.class);
    }

    /**
     * Untrash a folder previously placed into the trash.
     *
     * @param   folderId
     * @param   newName     new folder name, not sent when null or empty
     * @return  information about untrashed folder
     * @throws  ForsharedSdkException
     */
    public Sdk4Folder untrash(String folderId, String newName) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // With no new name an empty parameter set is posted.
        if(!TextUtils.isEmpty(newName)) {
            httpParameters.put("name", newName);
        }
        return execute(FOLDER_UNTRASH(folderId), RequestExecutor.Method.POST, httpParameters, Sdk4Folder.class);
    }

    /**
     * Deletes the specified folder.
     *
     * @param   folderId
     * @throws  ForsharedSdkException
     */
    public void delete(String folderId) throws ForsharedSdkException {
        // The response is not read. Failure is reported only by an exception from execute.
        execute(FOLDER(folderId), RequestExecutor.Method.DELETE, null);
    }

    /**
     * Get folder members.
     *
     * @param   folderId    folder id
     * @param   offset      offset
     * @param   limit       limit
     * @param   query       search query, not sent when empty
     * @return  array of members of the folder
     * @throws  ForsharedSdkException
     */
    public Sdk4Member[] getMembers(String folderId, int offset, int limit, String query) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // Same argument-order swap and range check as in getChildren.
        addLimitOffsetToParams(httpParameters, limit, offset);
        if (!TextUtils.isEmpty(query)) {
            httpParameters.put("query", query);
        }
        return execute(FOLDER_MEMBERS(folderId), RequestExecutor.Method.GET, httpParameters, Sdk4MemberArray.class).getMembers();
    }

    /**
     * Get a specific member in the folder
     *
     * @param   folderId    folder id
     * @param   memberId    member id
     * @throws  ForsharedSdkException
     */
    public Sdk4Member getMember(String folderId, String memberId) throws ForsharedSdkException {
        return execute(FOLDER_MEMBER(folderId, memberId), RequestExecutor.Method.GET, null, Sdk4Member.class);
    }

    /**
     * Delete a specific member for the folder
     *
     * @param   folderId    folder id
     * @param   memberId    member id
     * @throws  ForsharedSdkException
     */
    public void deleteMember(String folderId, String memberId) throws ForsharedSdkException {
        execute(FOLDER_MEMBER(folderId, memberId), RequestExecutor.Method.DELETE, null);
    }

    /**
     * Add a member to a folder.
     *
     * @param   folderId    folder id
     * @param   email       email
     * @param   type        type (read, write)
     * @throws  ForsharedSdkException
     */
    public void createMember(String folderId, String email, permissionType type) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // "type" is always the literal "email"; the address itself goes under "value".
        httpParameters.put("type", "email");
        httpParameters.put("value", email);
        // The enum constant's name is sent as is, so renaming a constant changes the value sent.
        httpParameters.put("permissions", type.name());
        execute(FOLDER_MEMBERS(folderId), RequestExecutor.Method.POST, httpParameters);
    }

    /**
     * Update a member of the folder
     *
     * @param   folderId    folder id
     * @param   member      member
     * @throws  ForsharedSdkException
     */
    public void updateMember(String folderId, Sdk4Member member) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // Only permissions are sent. The member id is used only in the path.
        httpParameters.put("permissions", member.getPermissions());
        execute(FOLDER_MEMBER(folderId, member.getId()), RequestExecutor.Method.PUT, httpParameters);
    }

    /**
     * Lowercase constants because their names are sent verbatim as the permissions value.
     */
    public enum permissionType {
        read,
        write
    }
}
