package com.lanvilor.sdk.exceptions;

/**
 * 403 with additional code 201: an item of that name already exists.
 */
public class ItemExistsException extends RestStatusCodeExceptionWrapper {
}
