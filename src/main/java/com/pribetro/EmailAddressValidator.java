/*
 * Null gives false; otherwise the whole string must match Android's EMAIL_ADDRESS pattern.
 */
package com.pribetro;

import android.util.Patterns;

public class EmailAddressValidator {

	public static boolean isValidAddress(String address) {
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}
}
