/*
 * Declares a single method that returns a textual description of an object.
 */
package com.util.freeze;

public interface Describable {

	public String describe();

}
