/*
 * Holds a server error's code, message and cause, and splits the code string into an HTTP status
 * part and an additional part. The split runs whenever a code is set through the three-argument
 * constructor or setCode. For instances built without a code it runs lazily on first access.
 */
package com.lanvilor.sdk.models;

import android.text.TextUtils;

import com.lanvilor.sdk.utils.Utils;

import java.util.regex.Pattern;

/**
 * represent additional error description that
 * return with request with error status code
 */
public class Sdk4Error extends Sdk4Object {

    private String code;
    private String message;
    private String cause;

    /**
     * -1 means the code has not been parsed yet; parseFullCode resets it to 0 before parsing, so
     * the lazy parse in the getters runs at most once.
     */
    protected int statusCode = -1;
    protected int additionalCode;

    public Sdk4Error() {
    }

    public Sdk4Error(String code, String message, String cause) {
        this.code = code;
        parseFullCode(code);
        this.message = message;
        this.cause = cause;
    }

    public Sdk4Error(String code, String message) {
        this(code, message, null);
    }

    private void parseFullCode(String code) {
        statusCode = 0;
        additionalCode = 0;
        if (code == null) {
            return;
        }
        final String dividerChar = ".";
        // A comma is accepted as the divider: "403,201" and "403.201" both give status 403 and
        // additional code 201.
        String normalizedCode = code.replace(',', dividerChar.charAt(0));
        if (normalizedCode.contains(dividerChar)) {
            String[] parts = normalizedCode.split(Pattern.quote(dividerChar));
            try {
                // If a part is not a number, values parsed before it stay and the rest remain 0,
                // so "403.x" gives 403 and 0.
                statusCode = (TextUtils.isEmpty(parts[0])) ? 0 : Integer.parseInt(parts[0]);
                additionalCode = (TextUtils.isEmpty(parts[1])) ? 0 : Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                // ignore
            }
        } else {
            try {
                // A code without a divider, such as "404", sets only the status and leaves the
                // additional code 0; "abc" leaves both 0.
                statusCode = Integer.parseInt(normalizedCode);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
    }

    public int getStatusCode() {
        if (statusCode == -1) {
            parseFullCode(code);
        }
        return statusCode;
    }

    public int getAdditionalCode() {
        if (statusCode == -1) {
            parseFullCode(code);
        }
        return additionalCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
        parseFullCode(code);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equality and hash use only the code, so errors with different messages but the same code
        // are equal.
        return Utils.isEquals(code, ((Sdk4Error) o).code);
    }

    @Override
    public int hashCode() {
        return Utils.hashCode(code);
    }

    @Override
    public String toString() {
        return "Sdk4Error{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

}
