package com.lanvilor.sdk.exceptions;

/**
 * 403 with additional code 100: no space left in the account.
 */
public class InsufficientStorageSpaceException extends RestStatusCodeExceptionWrapper {
}
