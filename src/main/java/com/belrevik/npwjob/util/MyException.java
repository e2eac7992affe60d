/*
 * Checked exception that carries a message together with the underlying cause.
 */
package com.belrevik.npwjob.util;

public class MyException extends Exception {

	private static final long serialVersionUID = 1L;

	public MyException(String message, Throwable cause) {
		super(message, cause);
	}
}
