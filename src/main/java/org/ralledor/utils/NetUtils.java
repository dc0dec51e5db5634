/*
 * Picks a servlet request's client address, from X-Forwarded-For when present or else from the
 * connection's peer.
 */
package org.ralledor.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for network requests.
 */
public class NetUtils {

	/**
	 * The address of the client that sent the request: the last entry of an X-Forwarded-For
	 * header, as appended by the nearest proxy, else the address the request came from.
	 */
	public static String getClosestClientRemoteHost(HttpServletRequest request) {
		String forwardedFor = request.getHeader("X-Forwarded-For");
		if (forwardedFor != null) {
			// Keeps the text after the last comma, trimmed. "a, b, c" gives "c", and a single
			// entry gives itself. A trailing comma leaves nothing, so the code falls back to
			// getRemoteAddr.
			String last = forwardedFor.substring(forwardedFor.lastIndexOf(',') + 1).trim();
			if (!last.isEmpty()) {
				return last;
			}
		}
		return request.getRemoteAddr();
	}

}
