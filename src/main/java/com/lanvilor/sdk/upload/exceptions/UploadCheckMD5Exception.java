package com.lanvilor.sdk.upload.exceptions;

/**
 * The uploaded file's MD5 differs from the local one.
 */
public class UploadCheckMD5Exception extends UploadException {
}
