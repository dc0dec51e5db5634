/*
 * Serialises a handler result to UTF-8 JSON text and sends it with a JSON content type and an
 * explicit length. canWrite is always true, which is why RequestHandler.selectWriter falls back to
 * it only after every other listed writer.
 */
package org.ralledor.http.server;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.ralledor.json.ObjectMapper;
import org.ralledor.tracing.Trace;

/**
 * Writes any result as JSON (ObjectMapper rules). It accepts every type, so the transport tries it after the
 * other listed writers.
 */
public class JSONContentWriter implements ContentWriter {

	@Override
	public boolean canWrite(Class<?> type) {
		return true;
	}

	@Override
	public void write(Trace parent, Context context, Object content) throws Throwable {
		byte[] bytes = ObjectMapper.writeObjectToString(content).getBytes(StandardCharsets.UTF_8);
		HttpServletResponse response = context.getHttpServletResponse();
		response.setContentType("application/json; charset=UTF-8");
		// The length is taken from the encoded bytes, so multi-byte characters are counted as the
		// bytes actually sent.
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

}
