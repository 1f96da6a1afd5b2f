/*
 * Maps an SDK error id to a short user-facing message. The id is first reduced to its hundreds
 * group, which picks the exception family. Within the connection and request families, the exact
 * id then selects a more specific text. The exception itself is read only in the JSON family,
 * where its cause's message is appended.
 */
package com.lanvilor.sdk.client.callbacks;

import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOExceptionWrapper;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxExceptionWrapper;
import com.lanvilor.sdk.exceptions.RestStatusCodeExceptionWrapper;
import com.lanvilor.sdk.upload.exceptions.UploadException;

public class DefaultExceptionMessageCallback implements IExceptionMessageCallback {

    @Override
    public String getMessage(int errorId, ForsharedSdkException exception) {
        // Stays empty for any id whose group matches none of the cases, so callers get "" rather
        // than null.
        String message = "";
        // Integer division drops the last two digits before scaling back, so ids 1234 and 1299
        // both give group 1200 and share one case.
        final int errorGroup = errorId / 100 * 100;
        switch (errorGroup) {
            case RestIOExceptionWrapper.REST_IO_EXCEPTION_BASE_CODE: //IO error
                message = "input/output socket error";
                break;

            case RestStatusCodeExceptionWrapper.REST_STATUS_CODE_EXCEPTION_BASE_CODE:
                message = "unhandled request error";
                break;

            case RestJsonSyntaxExceptionWrapper.REST_JSON_SYNTAX_EXCEPTION_BASE_CODE: //JSON error
                // This case assumes the exception passed with a JSON-group id is the JSON wrapper
                // and carries a cause.
                message = "parse JSON error: " + ((RestJsonSyntaxExceptionWrapper) exception).getCause().getMessage();
                break;

            case NotAllowedConnectionException.NOT_ALLOWED_CONNECTION_EXCEPTION_BASE_CODE:
                switch (errorId) {
                    case NotAllowedConnectionException.CANNOT_FIND_ANY_WORKING_HOST:
                        message = "Cannot find any working host";
                        break;
                    case NotAllowedConnectionException.NETWORK_IS_DISCONNECTED:
                        message = "No internet connection detected. Try again later";
                        break;
                    // Any other id in the connection group falls back to the generic text.
                    default:
                        message = "Not allowed connection";
                }
                break;

            case NotAllowedRequestExecution.NOT_ALLOWED_REQUEST_EXCEPTION_BASE_CODE:
                switch (errorId) {
                    case NotAllowedRequestExecution.AUTHORIZATION_FAILURE:
                        message = "Authorization failure";
                        break;
                    default:
                        message = "Not allowed request execution";
                        break;
                }
                break;

            case UploadException.UPLOAD_EXCEPTION_BASE_CODE:
                message = "Upload error";
                break;
        }

        return message;
    }

}
