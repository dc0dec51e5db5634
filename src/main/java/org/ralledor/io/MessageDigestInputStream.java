/*
 * Wraps an input stream so that every byte consumed through it, by read or by skip, also updates
 * the MessageDigest passed in. The caller keeps the digest and reads it once the stream has been
 * consumed.
 */
package org.ralledor.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Passes a stream through and feeds every byte read from it into a digest, so that the digest
 * covers exactly the bytes consumed. Skipped bytes are read and digested too; mark and reset are
 * not supported, since reset bytes would be digested twice.
 */
public class MessageDigestInputStream extends FilterInputStream {

	private final MessageDigest digest;

	public MessageDigestInputStream(MessageDigest digest, InputStream in) {
		super(in);
		this.digest = digest;
	}

	@Override
	public int read() throws IOException {
		// End of stream (-1) is returned without touching the digest. Any other value is narrowed
		// to its byte for the update.
		int b = in.read();
		if (b >= 0) {
			digest.update((byte) b);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// A return of -1 or 0 adds nothing. FilterInputStream.read(byte[]) calls this method, so
		// single-array reads are digested too.
		int count = in.read(buffer, offset, length);
		if (count > 0) {
			digest.update(buffer, offset, count);
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		byte[] buffer = new byte[8192];
		long skipped = 0;
		while (skipped < n) {
			// Going through this class's own read digests the skipped bytes, at most 8192 per
			// pass. End of stream stops the loop early and returns the shorter count.
			int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (count < 0) {
				break;
			}
			skipped += count;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

}
