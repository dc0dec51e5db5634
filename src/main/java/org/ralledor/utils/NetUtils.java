package org.ralledor.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for network requests.
 */
public class NetUtils {

	/**
	 * The address of the client that sent the request: the first (originating) entry of an
	 * X-Forwarded-For header when a proxy added one, else the address the request came from.
	 */
	public static String getClosestClientRemoteHost(HttpServletRequest request) {
		String forwardedFor = request.getHeader("X-Forwarded-For");
		if (forwardedFor != null) {
			String first = forwardedFor.split(",")[0].trim();
			if (!first.isEmpty()) {
				return first;
			}
		}
		return request.getRemoteAddr();
	}

}
