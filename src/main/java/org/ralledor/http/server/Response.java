/*
 * Immutable value that pairs an HTTP status code with optional content of any type. Handlers and
 * filters return it.
 */
package org.ralledor.http.server;

/**
 * A handler's or filter's answer: a status code and, optionally, content written by a content writer.
 */
public class Response<T> {

	private final int statusCode;
	private final T content;

	/**
	 * A response with the status code and no content.
	 */
	public Response(int statusCode) {
		this(statusCode, null);
	}

	/**
	 * A 200 response with the content.
	 */
	public Response(T content) {
		this(200, content);
	}

	/**
	 * Package-private, so only code in this package can set a status and content together.
	 */
	Response(int statusCode, T content) {
		this.statusCode = statusCode;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public T getContent() {
		return content;
	}

}
