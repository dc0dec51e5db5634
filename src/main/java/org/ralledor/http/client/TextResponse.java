/*
 * Holds the status and decoded text from JSONClient; get() checks the 200–299 range itself, so for
 * a non-2xx answer the text is reachable only through the exception message.
 */
package org.ralledor.http.client;

/**
 * The status and text body of one response. get() returns the text when the status is 2xx and throws with
 * the status and body text otherwise.
 */
public class TextResponse {

	private final int statusCode;
	private final String text;

	TextResponse(int statusCode, String text) {
		this.statusCode = statusCode;
		this.text = text;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String get() throws Throwable {
		if (statusCode < 200 || statusCode >= 300) {
			throw new Exception("HTTP status " + statusCode + ": " + text);
		}
		return text;
	}

}
