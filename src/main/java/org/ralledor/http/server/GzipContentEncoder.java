/*
 * Wraps the output in GZIPOutputStream, which writes the header at once and the trailer on close,
 * so the stream must be closed to complete the body.
 */
package org.ralledor.http.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips response bodies for requests whose Accept-Encoding has gzip.
 */
public class GzipContentEncoder implements ContentEncoder {

	@Override
	public String getEncoding() {
		return "gzip";
	}

	@Override
	public OutputStream encode(OutputStream out) throws IOException {
		return new GZIPOutputStream(out);
	}

}
