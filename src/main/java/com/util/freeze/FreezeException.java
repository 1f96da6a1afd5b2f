package com.util.freeze;

/**
 * Thrown when a Freezable is not in the state a call expects.
 */
public class FreezeException extends RuntimeException {

	public FreezeException(String message) {
		super(message);
	}
}
