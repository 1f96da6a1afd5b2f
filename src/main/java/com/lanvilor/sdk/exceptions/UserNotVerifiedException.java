/*
 * Raised when an error body's additional code is 214, whatever the HTTP status.
 */
package com.lanvilor.sdk.exceptions;

public class UserNotVerifiedException extends RestStatusCodeExceptionWrapper {
}
