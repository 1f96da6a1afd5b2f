package com.lanvilor.sdk.exceptions;

/**
 * Class to wrap any authentication errors from api
 */
public class AuthenticationException extends RestStatusCodeExceptionWrapper {

}
