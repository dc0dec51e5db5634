package org.ralledor.http.server;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Applies one Content-Encoding to a response body, when the request's Accept-Encoding allows it.
 */
public interface ContentEncoder {

	/**
	 * The Content-Encoding token this encoder produces, such as "gzip".
	 */
	String getEncoding();

	/**
	 * Returns a stream that encodes what is written to it into out; closing it finishes the encoding and
	 * closes out.
	 */
	OutputStream encode(OutputStream out) throws IOException;

}
