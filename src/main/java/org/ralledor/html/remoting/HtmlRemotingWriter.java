/*
 * Server content writer for DocumentResult values. canWrite selects DocumentResult and its
 * subclasses, and write serializes the result with toJson and sends it as UTF-8 JSON.
 */
package org.ralledor.html.remoting;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.ralledor.http.server.ContentWriter;
import org.ralledor.http.server.Context;
import org.ralledor.tracing.Trace;

/**
 * Writes a DocumentResult result as the JSON that /resources/html/js/remoting.js applies to the page.
 */
public class HtmlRemotingWriter implements ContentWriter {

	@Override
	public boolean canWrite(Class<?> type) {
		return DocumentResult.class.isAssignableFrom(type);
	}

	@Override
	public void write(Trace parent, Context context, Object content) throws Throwable {
		// toJson is package-private, so this writer has to stay in the same package as
		// DocumentResult. Encoding to bytes first gives the byte count needed for Content-Length.
		byte[] bytes = ((DocumentResult) content).toJson().getBytes(StandardCharsets.UTF_8);
		HttpServletResponse response = context.getHttpServletResponse();
		response.setContentType("application/json; charset=UTF-8");
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

}
