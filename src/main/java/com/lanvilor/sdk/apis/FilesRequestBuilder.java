package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.HttpUtils;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.RestIOExceptionWrapper;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * This class is used for interacting with files in a user's account.
 *
 */
public class FilesRequestBuilder extends RequestBuilder {

    // Relative file path for download request
    public static String FILE_DOWNLOAD(String fileId) {
        // fileId is inserted without escaping, and the result is relative: getRequestApiUrl puts
        // the versioned root in front. For example, "abc" gives "files/abc/download".
        return String.format("files/%s/download", fileId);
    }

    // Relative file path for common file request
    public static String FILE(String fileId) {
        return String.format("files/%s", fileId);
    }

    // Relative file path for preview file request
    private static String FILE_PREVIEW(String fileId) {
        return String.format("files/%s/preview", fileId);
    }

    // Relative file path for thumbnail request
    private static String FILE_THUMBNAIL(String fileId, ThumbnailSize thumbnailSize) {
        return String.format("files/%s/thumbnails/%s", fileId, thumbnailSize.getValue());
    }

    // Relative file path for copy file request
    private static String COPY_FILE(String fileId) {
        return String.format("files/%s/copy", fileId);
    }

    // Relative file path for move file request
    private static String MOVE_FILE(String fileId) {
        return String.format("files/%s/move", fileId);
    }

    // Relative file path for trash file request
    private static String TRASH_FILE(String fileId) {
        return String.format("files/%s/trash", fileId);
    }

    // Relative file path for untrash file request
    private static String UNTRASH_FILE(String fileId) {
        return String.format("files/%s/untrash", fileId);
    }

    public FilesRequestBuilder(RequestExecutor requestExecutor, Context context, AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    /**
     * Returns information about the file. The returned file is based on the fileId.
     *
     * @param   fileId      file id
     * @return  information about the file
     * @throws  ForsharedSdkException
     */
    public Sdk4File get(String fileId) throws ForsharedSdkException {
        // get, update and delete share the FILE path and differ only by HTTP method.
        return execute(FILE(fileId), RequestExecutor.Method.GET, null, Sdk4File.class);
    }

    /**
     * Updates the file name.
     *
     * @param   sdk4File file to be modified
     * @return  updated information about the file
     * @throws  ForsharedSdkException
     */
    public Sdk4File update(Sdk4File sdk4File) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        // Only the name is sent. Other fields of sdk4File are ignored, apart from the id used in
        // the path.
        httpParameters.put("name", sdk4File.getName());
        return execute(FILE(sdk4File.getId()), RequestExecutor.Method.PUT, httpParameters, Sdk4File.class);
    }

    /**
     * Returns the preview url for the file. When HTTPS streaming is not supported, the host is resolved to an IP.
     *
     * @param   fileId      file id
     * @return  url to preview the file
     * @throws  ForsharedSdkException
     */
    public String getPreview(String fileId) throws ForsharedSdkException {
        String url = getRequestApiUrl(FILE_PREVIEW(fileId));
        // The redirect is resolved before any IP substitution, so the host that gets resolved is
        // the final one, not the API host.
        url = getRequestExecutor().resolveRedirect(url);
        // Without HTTPS streaming the host in the URL is replaced by its IP. A lookup failure is
        // rethrown wrapped in RestIOExceptionWrapper, so callers see one exception type.
        if (!Utils.supportsHttpsStreaming()) {
            try {
                url = HttpUtils.resolveIpByHost(url);
            } catch (UnknownHostException e) {
                throw new RestIOExceptionWrapper(e);
            }
        }
        return url;
    }

    /**
     * Downloads the thumbnail of the file into the destination folder, naming it after the file id.
     *
     * @param   fileId                  file id
     * @param   destinationFolderPath   folder to store the thumbnail in
     * @param   thumbnailSize           thumbnail size
     * @return  path of the stored thumbnail
     * @throws  IOException
     * @throws  ForsharedSdkException
     */
    public String getThumbnail(String fileId, String destinationFolderPath, ThumbnailSize thumbnailSize) throws ForsharedSdkException, IOException  {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // A relative folder gets a "./" prefix, e.g. "thumbs" becomes "./thumbs". A path that
            // already starts with "." (".cache", "../x") is left as is.
            if(!destinationFolderPath.startsWith(File.separator) && !destinationFolderPath.startsWith("."))
                destinationFolderPath = "." + File.separator + destinationFolderPath;
            String url = getRequestApiUrl(FILE_THUMBNAIL(fileId, thumbnailSize));
            url = getRequestExecutor().resolveRedirect(url);
            // This request is built by hand, so unlike the execute helpers it never sets
            // restartOnUnauthorized.
            final Sdk4Request request = new Sdk4Request(url, RequestExecutor.Method.GET, getAuthenticationHolder());
            final HttpResponse response = getRequestExecutor().execute(request);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            File destinationFolder = new File(destinationFolderPath);
            // .nomedia is created only when this call creates the folder. A folder that already
            // existed without it stays without it. The mkdirs result is not checked, so a failed
            // mkdirs shows up as an IOException from createNewFile.
            if(!destinationFolder.exists()){
                destinationFolder.mkdirs(); //Create the folder
                File NoMedia = new File(destinationFolder,".nomedia"); // Keeps the media scanner out of this folder
                if(!NoMedia.exists())
                  NoMedia.createNewFile();
            }
            // The separator is appended at most once, e.g. "./thumbs" plus "abc" gives
            // "./thumbs/abc".
            if(!destinationFolderPath.endsWith(File.separator))
                destinationFolderPath += File.separator;
            destinationFolderPath += fileId;
            // The thumbnail is named only by fileId, so any earlier file under that name,
            // including one of another size, is overwritten.
            fos = new FileOutputStream(destinationFolderPath);
            IOUtils.copy(is, fos);
        } finally {
            // Close failures are swallowed so they cannot replace an exception thrown from the try
            // body. The input is closed before the output.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        // The returned value is the full thumbnail file path, not the folder.
        return destinationFolderPath;
    }

    /**
     * Returns md5 for a file. Not supported.
     *
     * @param   fileId
     * @throws  ForsharedSdkException
     */
    public void getMd5(String fileId) throws ForsharedSdkException {
        // Always throws, whatever the fileId.
        throw new UnsupportedOperationException();
    }

    /**
     * Create a copy of the file with the file id  "fileId" in folder "folderId"
     *
     * @param   fileId      fileId
     * @param   folderId    folderId
     * @return  new file
     * @throws  ForsharedSdkException
     */
    public Sdk4File copy(String fileId, String folderId) throws ForsharedSdkException {
        return copy(fileId, folderId, null);
    }

    /**
     * Create a copy of the file with the file id  "fileId" in folder "folderId"
     *
     * @param   fileId      fileId
     * @param   folderId    folderId
     * @param   name        copy name
     * @return  new file
     * @throws  ForsharedSdkException
     */
    public Sdk4File copy(String fileId, String folderId, String name) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("folderId", folderId);
        // The two-argument overload passes null here. Unlike the folder builder, this does not
        // skip a null or empty name.
        httpParameters.put("name", name);
        return execute(COPY_FILE(fileId), RequestExecutor.Method.POST, httpParameters, Sdk4File.class);
    }

    /**
     * Move a file with the file id  "fileId" into folder "folderId".
     *
     * @param   fileId      fileId
     * @param   folderId    folderId
     * @return  moved file
     * @throws  ForsharedSdkException
     */
    public Sdk4File move(String fileId, String folderId) throws ForsharedSdkException {
        return move(fileId, folderId, null);
    }

    /**
     * Move a file with the file id <fileId> into folder <folderId>.
     *
     * @param   fileId      fileId
     * @param   folderId    folderId
     * @param   name        new file name in the <folderId>
     * @return  moved file
     * @throws  ForsharedSdkException
     */
    public Sdk4File move(String fileId, String folderId, String name) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("folderId", folderId);
        // The two-argument overload passes null here. Unlike the folder builder, this does not
        // skip a null or empty name.
        httpParameters.put("name", name);
        return execute(MOVE_FILE(fileId), RequestExecutor.Method.POST, httpParameters, Sdk4File.class);
    }

    /**
     * Trash the file identified by fileId
     *
     * @param   fileId
     * @return  trashed file
     * @throws  ForsharedSdkException
     */
    public Sdk4File trash(String fileId) throws ForsharedSdkException {
        return execute(TRASH_FILE(fileId), RequestExecutor.Method.POST, null, Sdk4File.class);
    }

    /**
     * Untrash a file previously placed into the trash.
     *
     * @param   fileId      fileId
     * @param   newFileName new file name
     * @return  untrashed file
     * @throws  ForsharedSdkException
     */
    public Sdk4File untrash(String fileId, String newFileName) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("name", newFileName);
        return execute(UNTRASH_FILE(fileId), RequestExecutor.Method.POST, httpParameters, Sdk4File.class);
    }

    /**
     * Delete the file identified by fileId
     *
     * @param   fileId
     * @throws  ForsharedSdkException
     */
    public void delete(String fileId) throws ForsharedSdkException {
        // The response is not read. Failure is reported only by an exception from execute.
        execute(FILE(fileId), RequestExecutor.Method.DELETE, null);
    }

    /**
     * Each constant carries the path segment used in thumbnail URLs, e.g. SMALL gives
     * "files/abc/thumbnails/s".
     */
    public enum ThumbnailSize {
        SMALL("s"),
        MEDIUM("m"),
        LARGE("l");

        private String mValue;

        ThumbnailSize(String value) {
            mValue = value;
        }

        private String getValue() {
            return mValue;
        }
    }
}
