package com.lanvilor.sdk.exceptions;

/**
 * 403 with additional code 223: the item is in the trash.
 */
public class ResourceInTrashException extends RestStatusCodeExceptionWrapper {
}
