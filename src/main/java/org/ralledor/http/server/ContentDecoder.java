/*
 * Implementations are named in @ContentDecoders; HttpTransport creates one instance per class with
 * its public no-arg constructor.
 */
package org.ralledor.http.server;

import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes one Content-Encoding of a request body.
 */
public interface ContentDecoder {

	/**
	 * The Content-Encoding token this decoder undoes, such as "gzip".
	 */
	String getEncoding();

	InputStream decode(InputStream in) throws IOException;

}
