/*
 * Server content writer chosen for results that are Elements. canWrite matches Element and its
 * subclasses, and write composes the whole page in memory before sending it.
 */
package org.ralledor.html.elements;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.ralledor.http.server.Context;
import org.ralledor.http.server.ContentWriter;
import org.ralledor.tracing.Trace;

/**
 * Writes an Element result as an HTML page.
 */
public class HtmlElementWriter implements ContentWriter {

	@Override
	public boolean canWrite(Class<?> type) {
		return Element.class.isAssignableFrom(type);
	}

	@Override
	public void write(Trace parent, Context context, Object content) throws Throwable {
		// Encoding to bytes first gives the exact Content-Length. The string's length would be
		// wrong for non-ASCII characters, which take more than one byte in UTF-8.
		byte[] bytes = ((Element) content).toHtml().getBytes(StandardCharsets.UTF_8);
		HttpServletResponse response = context.getHttpServletResponse();
		response.setContentType("text/html; charset=UTF-8");
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

}
