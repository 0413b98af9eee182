/*
 * Checked exception that carries an integer status code along with the usual message and cause.
 * Only the constructors with an int parameter, or setStatusCode, change the code.
 */
package cn.ixnevio.android.exception;

public class CustomerException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * -1 means no status code was given; constructors without an int parameter leave it at this
	 * value.
	 */
	private int statusCode = -1;

	public CustomerException() {}

	public CustomerException(int statusCode) {
		this.statusCode = statusCode;
	}

	public CustomerException(int statusCode, String msg) {
		super(msg);
		this.statusCode = statusCode;
	}

	public CustomerException(Exception cause) {
		super(cause);
	}

	public CustomerException(String msg) {
		super(msg);
	}

	public CustomerException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public CustomerException(String msg, Exception cause) {
		super(msg, cause);
	}

	public CustomerException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	public CustomerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CustomerException(Throwable throwable) {
		super(throwable);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
