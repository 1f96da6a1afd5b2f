package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4File;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Plain uploads go to the API url "files". Resumable uploads use the upload url: init creates the
 * upload, upload sends each byte range, and status reports what has been received.
 */
public class UploadsRequestBuilder extends RequestBuilder {
    /**
     * The id is placed into the path as is, for example "upload/abc".
     */
    private static String UPLOAD_FILE(final String id) {
        return String.format("upload/%s", id);
    }

    private static String UPLOAD_STATUS(final String id) {
        return String.format("upload/%s/status", id);
    }

    public UploadsRequestBuilder(RequestExecutor requestExecutor, Context context,
            AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    /**
     * Simple upload of a raw byte stream to a folder. RequestBuilder method: POST
     */
    public Sdk4File simpleUpload(String name, String folderId, InputStream inputStream) throws ForsharedSdkException {
        String url = getRequestApiUrl("files");
        Sdk4Request sdk4Request = new Sdk4Request(url, RequestExecutor.Method.POST, getAuthenticationHolder());
        HttpParameters httpParameters = sdk4Request.getHttpParameters();
        httpParameters.put("name", name);
        httpParameters.put("folderId", folderId);

        // The stream becomes a single multipart part named "data" with no file name.
        HttpEntity entity = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .addBinaryBody("data", inputStream, ContentType.APPLICATION_OCTET_STREAM, null)
                .build();

        sdk4Request.setHttpEntity(entity);
        sdk4Request.getHttpHeaders().put("Content-Type", entity.getContentType().getValue());

        return getRequestExecutor().execute(sdk4Request, Sdk4File.class);
    }

    /**
     * <p>
     * Initiate resumable upload. Use this to initiate future uploads.
     * </p>
     * RequestBuilder method: POST
     */
    public Sdk4File init(final String name, final String folderId, final long size) throws ForsharedSdkException {
        // size is the full byte length as a decimal string. The same total is later passed as
        // fileSize to upload.
        final String url = getUploadUrl("upload");
        final Sdk4Request sdk4Request = new Sdk4Request(url, RequestExecutor.Method.POST, getAuthenticationHolder());
        final HttpParameters httpParameters = sdk4Request.getHttpParameters();

        httpParameters.put("name", name);
        httpParameters.put("folderId", folderId);
        httpParameters.put("size", String.valueOf(size));

        return getRequestExecutor().execute(sdk4Request, Sdk4File.class);
    }

    /**
     * <p>
     * Upload one byte range of a resumable upload, starting at the given offset.
     * </p>
     * RequestBuilder method: POST
     */
    public void upload(final String fileId, final InputStream inputStream, final long offset,
            final int partSize, final long fileSize) throws ForsharedSdkException, IOException {
        final String url = getUploadUrl(UPLOAD_FILE(fileId));
        final Sdk4Request sdk4Request = new Sdk4Request(url, RequestExecutor.Method.POST, getAuthenticationHolder());

        // Exactly partSize bytes must come from the stream; a short read is followed by further
        // reads. An end of stream before that throws IOException instead of sending a partial
        // range. For that reason the last part's partSize must equal the bytes left.
        final byte[] buffer = new byte[partSize];
        int read = inputStream.read(buffer);
        while (read > 0 && read < partSize) {
            final int more = inputStream.read(buffer, read, partSize - read);
            read = (more < 0) ? -1 : read + more;
        }
        if (read != partSize) {
            throw new IOException("read file fail");
        }

        final HttpEntity entity = new ByteArrayEntity(buffer);
        sdk4Request.setHttpEntity(entity);
        sdk4Request.getHttpHeaders().put("Content-Type", ContentType.APPLICATION_OCTET_STREAM.getMimeType());
        // The range end is inclusive. Example: offset 2097152, partSize 902848, fileSize 3000000
        // gives "bytes 2097152-2999999/3000000". Locale.US keeps the digits ASCII on any device
        // locale.
        sdk4Request.getHttpHeaders().put("Content-Range", String
                .format(Locale.US, "bytes %d-%d/%d", offset, offset + partSize - 1, fileSize));

        getRequestExecutor().execute(sdk4Request);
    }

    /**
     * <p>
     * Get upload status.
     * </p>
     * RequestBuilder method: GET
     */
    public Header status(String id) throws ForsharedSdkException {
        final String url = getUploadUrl(UPLOAD_STATUS(id));
        final Sdk4Request sdk4Request = new Sdk4Request(url, RequestExecutor.Method.GET, getAuthenticationHolder());
        // Returns the first Range header of the response, or null when the response has none.
        return execute(sdk4Request).getFirstHeader("Range");
    }

}
