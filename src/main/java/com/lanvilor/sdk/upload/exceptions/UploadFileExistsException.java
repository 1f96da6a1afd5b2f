package com.lanvilor.sdk.upload.exceptions;

/**
 * The upload is already complete on the server.
 */
public class UploadFileExistsException extends UploadException {
}
