/*
 * Builds the string step by step: hasQuery tracks whether a '?' is already present, so each added
 * pair picks '?' or '&'.
 */
package org.ralledor.http.client;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A relative URL: a path and query parameters, names and values URL-encoded as UTF-8.
 */
public class PathAndQuery {

	private final StringBuilder url;
	private boolean hasQuery;

	public PathAndQuery(String path) {
		this.url = new StringBuilder(path);
		// A path that already carries a query, such as "/x?a=1", makes the first addQuery use '&'.
		this.hasQuery = path.indexOf('?') >= 0;
	}

	/**
	 * Appends name=String.valueOf(value); a null value adds nothing.
	 */
	public PathAndQuery addQuery(String name, Object value) {
		if (value != null) {
			// URLEncoder applies form encoding, so a space becomes '+': ("q", "a b") appends
			// "?q=a+b".
			url.append(hasQuery ? '&' : '?').append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
			hasQuery = true;
		}
		return this;
	}

	@Override
	public String toString() {
		return url.toString();
	}

}
