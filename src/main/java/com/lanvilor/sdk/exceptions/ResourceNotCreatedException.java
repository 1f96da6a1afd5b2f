package com.lanvilor.sdk.exceptions;

/**
 * Class to wrap error from api when resource cannot be created
 */
public class ResourceNotCreatedException extends RestStatusCodeExceptionWrapper {
}
