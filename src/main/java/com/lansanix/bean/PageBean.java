/*
 * Generic wrapper every callback receives, e.g. PageBean<User> for login; callers check
 * getStatus() == 1 before using data.
 */
package com.lansanix.bean;

/**
 * One parsed API reply: the server's status and error message, and the payload, which stays
 * null when the reply has none.
 */
public class PageBean<T> {
	/**
	 * Defaults to 0 when unset, which callers treat as failure.
	 */
	private int status;
	private String errorMsg;
	private T data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// For logging; data prints through its own toString.
		return "PageBean [status=" + status + ", errorMsg=" + errorMsg + ", data=" + data + "]";
	}

}
