/*
 * Raised for a 403 response whose additional code matches no narrower subtype.
 */
package com.lanvilor.sdk.exceptions;

public class ForbiddenException extends RestStatusCodeExceptionWrapper {
}
