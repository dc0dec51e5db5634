/*
 * Turns a request body into an object. canRead accepts every content type except the two JSON
 * patch media types, leaving those to JSONPatchContentReader. read decodes the bytes with the
 * request's charset before ObjectMapper maps the text. readText is shared with the patch reader,
 * so both follow the same charset rule.
 */
package org.ralledor.http.server;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.ralledor.json.ObjectMapper;
import org.ralledor.tracing.Trace;

/**
 * Reads a JSON body into the parameter's type (ObjectMapper rules; arrays and String included). It accepts
 * any content type but the JSON patch types, so that clients sending plain JSON under another or no content
 * type are still read.
 */
public class JSONContentReader implements ContentReader {

	@Override
	public boolean canRead(String contentType, Class<?> type) {
		return !JSONPatchContentReader.isPatch(contentType);
	}

	@Override
	public Object read(Trace parent, Context context, InputStream in, Class<?> type) throws Throwable {
		return ObjectMapper.readObject(readText(context, in), type);
	}

	/**
	 * The body as text in the request's character encoding, UTF-8 when it names none.
	 */
	static String readText(Context context, InputStream in) throws Exception {
		String encoding = context.getHttpServletRequest().getCharacterEncoding();
		// An unknown or illegal encoding name makes Charset.forName throw, which
		// RequestHandler.readContent reports as a 400.
		Charset charset = encoding != null ? Charset.forName(encoding) : StandardCharsets.UTF_8;
		return new String(in.readAllBytes(), charset);
	}

}
