/*
 * Holds the raw status and text from JSONClient; nothing is parsed until get(), so getStatusCode
 * never fails, and an unparsable 2xx body throws only when get() is called.
 */
package org.ralledor.http.client;

import org.ralledor.json.ObjectMapper;

/**
 * The status and JSON body of one response. get() decodes the body (ObjectMapper rules) when the status is
 * 2xx and throws with the status and body text otherwise.
 */
public class JSONResponse<T> {

	private final int statusCode;
	private final String text;
	private final Class<T> type;

	JSONResponse(int statusCode, String text, Class<T> type) {
		this.statusCode = statusCode;
		this.text = text;
		this.type = type;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public T get() throws Throwable {
		if (statusCode < 200 || statusCode >= 300) {
			// The message quotes the full body text; 199 and 300 both land here.
			throw new Exception("HTTP status " + statusCode + ": " + text);
		}
		return ObjectMapper.readObject(text, type);
	}

}
