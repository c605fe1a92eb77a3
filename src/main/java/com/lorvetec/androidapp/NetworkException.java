/*
 * Checked exception for network failures, which may wrap the underlying exception as its cause.
 */
package com.lorvetec.androidapp;

public class NetworkException extends Exception {
	private static final long serialVersionUID = -5854905983977521674L;

	public NetworkException(String message, Exception e) {
		super(message, e);
	}

	public NetworkException(String string) {
		super(string);
	}
}
