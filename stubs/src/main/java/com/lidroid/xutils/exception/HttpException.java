// Stand-in for xUtils 2's HttpException, written from the app's callers.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int mCode;

	/** code: HTTP 状态码，连不上服务器时为 0 */
	public HttpException(int code, String msg) {
		super(msg);
		mCode = code;
	}

	public int getExceptionCode() {
		return mCode;
	}
}
