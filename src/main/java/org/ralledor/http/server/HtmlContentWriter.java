/*
 * Encodes the whole text as UTF-8 before writing, so the exact byte length can be set first;
 * canWrite accepts a String, a StringBuilder or any other CharSequence.
 */
package org.ralledor.http.server;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.ralledor.tracing.Trace;

/**
 * Writes a text result (a String or other CharSequence) as an HTML page.
 */
public class HtmlContentWriter implements ContentWriter {

	@Override
	public boolean canWrite(Class<?> type) {
		return CharSequence.class.isAssignableFrom(type);
	}

	@Override
	public void write(Trace parent, Context context, Object content) throws Throwable {
		byte[] bytes = content.toString().getBytes(StandardCharsets.UTF_8);
		HttpServletResponse response = context.getHttpServletResponse();
		response.setContentType("text/html; charset=UTF-8");
		// Under an encoding response this call does nothing, since the length counts unencoded
		// bytes.
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

}
