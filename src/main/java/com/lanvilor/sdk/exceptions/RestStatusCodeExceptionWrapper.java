/*
 * Turns a failed HTTP response into a typed exception that holds its status code, reason phrase
 * and parsed error body. fromResponse first reads the body as JSON into Sdk4Error, or as
 * URL-encoded key=value pairs when the JSON parse fails. It then picks a subclass from the body's
 * additional code and the HTTP status, and copies the status, reason and error onto it. getMessage
 * then prefers the server's message over the inherited one.
 */
package com.lanvilor.sdk.exceptions;

import android.util.Log;

import com.lanvilor.sdk.models.Sdk4Error;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

/**
 * Base class representation for exceptional error by forshared api
 */
public class RestStatusCodeExceptionWrapper extends ForsharedSdkException {

    /**
     * One code shared by every REST status exception; the HTTP status itself is kept apart in
     * statusCode.
     */
    public final static int REST_STATUS_CODE_EXCEPTION_BASE_CODE = 200;

    private int statusCode;
    private String reasonPhrase;
    private Sdk4Error sdk4Error;

    public RestStatusCodeExceptionWrapper() {
        super(REST_STATUS_CODE_EXCEPTION_BASE_CODE);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public Sdk4Error getCloudError() {
        return sdk4Error;
    }

    public void setCloudError(Sdk4Error sdk4Error) {
        this.sdk4Error = sdk4Error;
    }

    public static RestStatusCodeExceptionWrapper fromResponse(final StatusLine statusLine, final String response,
                                                              final Gson gson) {
        int statusCode = statusLine.getStatusCode();
        String reason = statusLine.getReasonPhrase();
        // Default used when the body is null or neither format can be read; its code "0" parses to
        // status 0 and additional code 0.
        Sdk4Error sdk4Error = new Sdk4Error("0", "Unknown error", "");
        if (response != null) {
            try {
                // A successful parse replaces the default entirely, and Gson may return null here,
                // which is why the additional code is read behind a null check.
                sdk4Error = gson.fromJson(response, Sdk4Error.class);
            } catch (JsonSyntaxException e) {
                try {
                    // Splitting happens before decoding, so an encoded '&' or '=' inside a value
                    // stays in it.
                    Map<String, String> params = parseParams(response);
                    String message = params.get("message");
                    // The message and the code are only replaced when present.
                    if (message != null) {
                        sdk4Error.setMessage(URLDecoder.decode(message, "UTF-8"));
                    }
                    String code = params.get("code");
                    if (code != null) {
                        // setCode also re-parses the code, so a form body with code=403.201 yields
                        // additional code 201 for the choice below.
                        sdk4Error.setCode(URLDecoder.decode(code, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                    Log.e(RestStatusCodeExceptionWrapper.class.getName(), e.getMessage(), e);
                }
            }
        }

        // A missing error body counts as additional code 0, which falls through to the status-code
        // switch.
        int additionalCode = sdk4Error != null ? sdk4Error.getAdditionalCode() : 0;

        RestStatusCodeExceptionWrapper exceptionWrapper;
        // Additional code 214 wins over any HTTP status: a 401 with code "401.214" still becomes
        // UserNotVerifiedException.
        if (additionalCode == 214) {
            exceptionWrapper = new UserNotVerifiedException();
        } else {
            switch (statusCode) {
                case HttpStatus.SC_UNAUTHORIZED: {
                    exceptionWrapper = new AuthenticationException();
                    break;
                }
                case HttpStatus.SC_FORBIDDEN: {
                    exceptionWrapper = parseForbiddenError(additionalCode);
                    break;
                }
                case HttpStatus.SC_NOT_FOUND: {
                    // A 404 carrying additional code 406, as in code "404.406", means the resource
                    // could not be created rather than not found.
                    if (additionalCode == 406) {
                        exceptionWrapper = new ResourceNotCreatedException();
                    } else {
                        exceptionWrapper = new ResourceNotFoundException();
                    }
                    break;
                }
                // Any other status gets the base type with no subtype.
                default:
                    exceptionWrapper = new RestStatusCodeExceptionWrapper();
                    break;
            }
        }
        // Set after construction because the subtypes are built through their no-argument
        // constructors.
        exceptionWrapper.setStatusCode(statusCode);
        exceptionWrapper.setReasonPhrase(reason);
        exceptionWrapper.setCloudError(sdk4Error);

        return exceptionWrapper;
    }

    /**
     * Maps a 403's additional code to a subtype: 100 gives insufficient storage, 201 item exists,
     * 223 item in trash, and anything else the plain forbidden type.
     */
    protected static RestStatusCodeExceptionWrapper parseForbiddenError(int additionalCode) {
        RestStatusCodeExceptionWrapper exceptionWrapper;
        switch (additionalCode) {
            case 100:
                exceptionWrapper = new InsufficientStorageSpaceException();
                break;
            case 201:
                exceptionWrapper = new ItemExistsException();
                break;
            case 223:
                exceptionWrapper = new ResourceInTrashException();
                break;
            default:
                exceptionWrapper = new ForbiddenException();
        }
        return exceptionWrapper;
    }

    /**
     * Splits the body on '&' and keeps only parts that contain '='. For example,
     * "code=403.100&message=No%20space" maps code to 403.100 and message to No%20space, still
     * encoded. For "a=b=c" only "b" is kept, and a repeated name keeps its last value.
     */
    protected static Map<String, String> parseParams(String errorString) {
        String[] params = errorString.split("&");
        Map<String, String> retval = new HashMap<String, String>();
        for (String param : params) {
            if (param.indexOf('=') >= 0) {
                // keep empty parts so that "name=" still yields a value
                String[] pair = param.split("=", -1);
                String name = pair[0];
                String value = pair[1];
                retval.put(name, value);
            }
        }
        return retval;
    }

    @Override
    public String getMessage() {
        // Returns the server's message whenever an error body exists, even if that message is
        // null.
        return (sdk4Error == null) ? super.getMessage() : sdk4Error.getMessage();
    }

    @Override
    public String toString() {
        // Shows only the error body's code, or an empty string when there is none.
        return "RestStatusCodeExceptionWrapper{" +
                "statusCode=" + statusCode +
                ", reasonPhrase='" + reasonPhrase + '\'' +
                ", sdk4Error=" + ((sdk4Error != null) ? sdk4Error.getCode() : "") +
                '}';
    }
}
