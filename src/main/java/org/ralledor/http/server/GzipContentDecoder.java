/*
 * Wraps the body in GZIPInputStream, whose constructor reads the gzip header at once, so an empty
 * or non-gzip body fails inside decode.
 */
package org.ralledor.http.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gunzips request bodies sent with Content-Encoding: gzip.
 */
public class GzipContentDecoder implements ContentDecoder {

	@Override
	public String getEncoding() {
		return "gzip";
	}

	@Override
	public InputStream decode(InputStream in) throws IOException {
		return new GZIPInputStream(in);
	}

}
