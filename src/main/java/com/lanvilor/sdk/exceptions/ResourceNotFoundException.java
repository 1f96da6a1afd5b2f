package com.lanvilor.sdk.exceptions;

/**
 * Class to wrap any not found errors from api
 */
public class ResourceNotFoundException extends RestStatusCodeExceptionWrapper {
}
