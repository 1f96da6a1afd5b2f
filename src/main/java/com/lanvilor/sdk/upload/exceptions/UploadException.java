/*
 * Marks upload errors with base code 600 passed to the SDK exception superclass.
 */
package com.lanvilor.sdk.upload.exceptions;

import com.lanvilor.sdk.exceptions.ForsharedSdkException;

public class UploadException extends ForsharedSdkException {
    public static final int UPLOAD_EXCEPTION_BASE_CODE = 600;

    public UploadException() {
        super(UPLOAD_EXCEPTION_BASE_CODE);
    }

}
