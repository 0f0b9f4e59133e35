/*
 * A checked exception for the analytics code that can carry an integer status code beside the
 * usual message and cause. Constructors that take a status code store it. Every other constructor
 * leaves it at -1, which getStatusCode returns until setStatusCode changes it.
 */
package com.elveza.android.analyse;

public class EastmoneyException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;

	public EastmoneyException() {
		super();
	}

	public EastmoneyException(Exception cause) {
		super(cause);
	}

	public EastmoneyException(String msg) {
		super(msg);
	}

	public EastmoneyException(String msg, Exception cause) {
		super(msg, cause);
	}

	/**
	 * Builds an exception with no message and no cause, only the status code.
	 */
	public EastmoneyException(int statusCode) {
		this.statusCode = statusCode;
	}

	public EastmoneyException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public EastmoneyException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	/**
	 * Field initializers run before each constructor body, so -1 is in place first and the
	 * status-code constructors then overwrite it.
	 */
	private int statusCode = -1;

	public EastmoneyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public EastmoneyException(Throwable throwable) {
		super(throwable);
	}

}
