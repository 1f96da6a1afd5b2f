package com.lanvilor.sdk.client.callbacks;

import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxExceptionWrapper;

public class DefaultExceptionMessageCallback implements IExceptionMessageCallback {

    @Override
    public String getMessage(int errorId, ForsharedSdkException exception) {
        String message = "";
        final int errorGroup = errorId / 100 * 100;
        switch (errorGroup) {
            case 100: //IO error
                message = "input/output socket error";
                break;

            case 200:
                message = "unhandled request error";
                break;

            case 300: //JSON error
                message = "parse JSON error: " + ((RestJsonSyntaxExceptionWrapper) exception).getCause().getMessage();
                break;

            case 400:
                switch (errorId) {
                    case 401:
                        message = "Cannot find any working host";
                        break;
                    case 402:
                        message = "No internet connection detected. Try again later";
                        break;
                    default:
                        message = "Not allowed connection";
                }
                break;

            case 500:
                switch (errorId) {
                    case 501:
                        message = "Authorization failure";
                        break;
                    default:
                        message = "Not allowed request execution";
                        break;
                }
                break;

            case 600:
                message = "Upload error";
                break;
        }

        return message;
    }

}
