/*
 * Wraps the SDK API behind one shared client that works in numeric ids, converting each to and
 * from the service's string ids with IdConverter on every call. Covers login and signup, account
 * info, listing folder contents, renaming, creating, copying, moving and deleting items, reading
 * MP3 tag info and paged music search. Listing helpers page through the API 100 entries at a time
 * and merge the pages, and getItems and getMp3FileInfos build on them. Every remote failure
 * surfaces as ForsharedSdkException.
 */
package com.pribetro.client;

import android.content.Context;
import android.util.Log;

import com.lanvilor.music.sdk.SdkApi;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.models.Sdk4Folder;
import com.lanvilor.sdk.models.Sdk4User;
import com.pribetro.remote.models.AccountInfo;
import com.pribetro.remote.models.Mp3Info;
import com.pribetro.remote.models.PublicRemoteFile;
import com.pribetro.remote.models.RemoteFile;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Client {
    private static Client sClient;
    private SdkApi api;

    /**
     * Outcome of one search page: the converted items, their count, and how many results could not
     * be used.
     */
    public static class SearchResult {
        public int totalFiles;
        public int badFiles;
        public PublicRemoteFile[] items;
    }

    /**
     * Creates the singleton without locking and holds the SDK instance from the application
     * Context, not the caller's, so no Activity is kept alive.
     */
    public static Client getClient(Context context) {
        if (sClient == null) {
            sClient = new Client();
            sClient.api = SdkApi_.getInstance_(context.getApplicationContext());
        }
        return sClient;
    }

    public String login(String username, String password) throws ForsharedSdkException {
        return api.authToken(username, password);
    }

    public void signup(String email, String password) throws ForsharedSdkException {
        api.users().register(email,password,null,null);
    }

    public void signupWithName(String email, String password, String firstName, String lastName) throws ForsharedSdkException {
        api.users().register(email,password,firstName,lastName);
    }

    public AccountInfo getAccountInfo() throws ForsharedSdkException {
        Sdk4User user = api.user().get();
        return getAccountInfo(user);
    }

    /**
     * Any plan other than "FREE" or "Free Trial", including a null plan, counts as premium; the
     * root folder id is converted to its numeric form.
     */
    public static AccountInfo getAccountInfo(Sdk4User user) {
        AccountInfo info = new AccountInfo();

        String plan = user.getPlan();
        info.setAccountPremium(!"FREE".equals(plan) && !"Free Trial".equals(plan));
        info.setRootFolderId(IdConverter.fromSourceId(user.getRootFolderId()));
        return info;
    }

    public void changePassword(String newPassword) throws ForsharedSdkException {
        api.user().updatePassword(newPassword);
    }

    public String getPreviewLink(long fileId) throws ForsharedSdkException {
        return api.files().getPreview(IdConverter.toSourceId(fileId));
    }

    public RemoteFile getItemInfo(long itemId, boolean isDirectory) throws ForsharedSdkException {
        RemoteFile rf;
        String sourceId = IdConverter.toSourceId(itemId);
        if (isDirectory) {
            Sdk4Folder folder = api.folders().get(sourceId);
            rf = RemoteFile.fromFolder(folder);
        } else {
            Sdk4File file = api.files().get(sourceId);
            rf = RemoteFile.fromFile(file);
        }
        return rf;
    }

    /**
     * Fills one array with folders first and then files, so callers see directories ahead of files
     * in the order the API returned them.
     */
    public RemoteFile[] getItems(Long dirId) throws ForsharedSdkException {
        String rootFolderId = IdConverter.toSourceId(dirId);

        Sdk4Folder[] folders = getFolders(rootFolderId);
        Sdk4File[] files = getFiles(rootFolderId);
        RemoteFile[] result = new RemoteFile[folders.length + files.length];

        int i = 0;
        for (Sdk4Folder folder : folders) {
            result[i] = RemoteFile.fromFolder(folder);
            i++;
        }

        for (int j = 0; j < files.length; j++, i++) {
            result[i] = RemoteFile.fromFile(files[j]);
        }
        return result;
    }

    /**
     * Requests pages of 100 until a page comes back short; for example 250 children take three
     * calls returning 100, 100 and 50, while exactly 200 need a third call that returns 0.
     */
    public Sdk4Folder[] getFolders(String parentId) throws ForsharedSdkException {
        List<Sdk4Folder> foldersList = new LinkedList<Sdk4Folder>();
        int offset = 0;
        int limit = 100;
        do {
            Sdk4Folder[] folders = api.folders().getChildren(parentId,offset,limit,null);
            offset += folders.length;
            foldersList.addAll(Arrays.asList(folders));
            if (folders.length != limit) {
                break;
            }
        } while (true);
        return foldersList.toArray(new Sdk4Folder[foldersList.size()]);
    }

    /**
     * Same paging as getFolders but for the files directly inside the folder.
     */
    public Sdk4File[] getFiles(String parentId) throws ForsharedSdkException {
        List<Sdk4File> filesList = new LinkedList<Sdk4File>();
        int offset = 0;
        int limit = 100;
        do {
            Sdk4File[] files = api.folders().getFiles(parentId,offset,limit,null);
            offset += files.length;
            filesList.addAll(Arrays.asList(files));
            if (files.length != limit) {
                break;
            }
        } while (true);
        return filesList.toArray(new Sdk4File[filesList.size()]);
    }

    /**
     * Sends a file object holding only the id and new name, so the update is limited to what those
     * two fields carry.
     */
    public void renameFile(Long fileid, String newName) throws ForsharedSdkException {
        String sourceId = IdConverter.toSourceId(fileid);

        Sdk4File file = new Sdk4File();
        file.setId(sourceId);
        file.setName(newName);
        api.files().update(file);
    }

    public void renameFolder(Long dirId, String newName) throws ForsharedSdkException {
        String sourceId = IdConverter.toSourceId(dirId);

        Sdk4Folder folder = new Sdk4Folder();
        folder.setId(sourceId);
        folder.setName(newName);
        api.folders().update(folder);
    }

    public Long createNewFolder(long rootId, String folderName) throws ForsharedSdkException {
        String parentId = IdConverter.toSourceId(rootId);
        Sdk4Folder folder = api.folders().create(parentId,folderName,null);
        return IdConverter.fromSourceId(folder.getId());
    }

    /**
     * Works through every file id and then every directory id, one API call each; an exception
     * stops the loop, leaving earlier items already copied or moved.
     */
    public void pasteFilesDirs(Long toFolderId, Boolean isCopy, long[] fileIds, long[] dirIds)
            throws ForsharedSdkException {
        String folderId = IdConverter.toSourceId(toFolderId);
        // paste files first
        if (fileIds != null && fileIds.length > 0) {
            for (long fileId : fileIds) {
                String sourceId = IdConverter.toSourceId(fileId);
                if (isCopy) {
                    api.files().copy(sourceId, folderId);
                } else {
                    api.files().move(sourceId, folderId);
                }
            }
        }
        // paste directories
        if (dirIds != null && dirIds.length > 0) {
            for (long dirId : dirIds) {
                String sourceId = IdConverter.toSourceId(dirId);
                if (isCopy) {
                    api.folders().copy(sourceId, folderId);
                } else {
                    api.folders().move(sourceId, folderId);
                }
            }
        }
    }

    public void deleteFile(Long fileid) throws ForsharedSdkException {
        String sourceId = IdConverter.toSourceId(fileid);
        api.files().delete(sourceId);
    }

    public void deleteFolder(Long dirid) throws ForsharedSdkException {
        String sourceId = IdConverter.toSourceId(dirid);
        api.folders().delete(sourceId);
    }

    /**
     * Unlike the other methods, fileId is already a string source id; only the target folder and
     * the returned copy's id are converted.
     */
    public Long addToMyAccount(long rootFolderId, String fileId) throws ForsharedSdkException {
        String folderId = IdConverter.toSourceId(rootFolderId);
        Sdk4File file = api.files().copy(fileId,folderId);
        return IdConverter.fromSourceId(file.getId());
    }

    public Mp3Info getMp3FileInfo(long fileId) throws ForsharedSdkException {
        String sourceId = IdConverter.toSourceId(fileId);
        Sdk4File file = api.files().get(sourceId);
        return Mp3Info.fromId3(file);
    }

    /**
     * Reads all files of the folder through the paged getFiles and turns each into MP3 info in the
     * same order.
     */
    public Mp3Info[] getMp3FileInfos(Long dirId) throws ForsharedSdkException {
        String fid = IdConverter.toSourceId(dirId);
        Sdk4File[] files = getFiles(fid);
        Mp3Info[] mp3Infos = new Mp3Info[files.length];
        for (int i = 0; i < files.length; i++) {
            mp3Infos[i] = Mp3Info.fromId3(files[i]);
        }
        return mp3Infos;
    }

    /**
     * Asks for one page of 10 music results starting at offset.
     */
    public SearchResult search(Context context, int offset, String query) throws ForsharedSdkException {
        Sdk4File[] remoteFiles = api.search().searchCategory(query, SearchRequestBuilder.CategorySearch.MUSIC, offset, 10);

        SearchResult result = new SearchResult();

        result.items = PublicRemoteFile.fromFiles(context, remoteFiles);
        result.totalFiles = result.items.length;
        // bad files are only counted when fewer than a full page was returned
        result.badFiles = result.totalFiles < 10 ? PublicRemoteFile.countBadFiles(remoteFiles) : 0;

        // Logs usable results over usable plus bad, e.g. "Files found: 7/10" for 7 items and 3 bad
        // files.
        Log.i("Search", "Files found: " + result.totalFiles + "/" + (result.totalFiles + result.badFiles));
        return result;
    }
}
