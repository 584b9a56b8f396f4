// Stand-in for the Landi terminal SDK: thrown when a device request cannot be made.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}
}
