/*
 * REST status exception subtype with no fields or behavior of its own.
 */
package com.lanvilor.sdk.exceptions;

public class UsersPlanFileSizeLimitExcededException extends RestStatusCodeExceptionWrapper {
}
