/*
 * Turns each answer to a client request into one byte frame and writes it to the socket's output
 * stream. Both public methods go through send, which builds the whole frame in memory first. It
 * then writes and flushes the frame while holding the stream's lock, so callers on any thread may
 * answer concurrently.
 */
package com.fenrolio.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The server's end of one client's connection; Contexts answer their requests through it. Each answer
 * is one frame: the request id (8 bytes, big-endian), the Status ordinal (1 byte), then the content as
 * FixedLengthByteArrayWriter writes an array (4-byte length, then the bytes; -1 and no bytes for none).
 */
public class ClientConnection {

	private final OutputStream out;

	public ClientConnection(Socket socket) throws IOException {
		this.out = socket.getOutputStream();
	}

	/**
	 * Sends SUCCESS with the content for the request with this id.
	 */
	public void sendResponse(long id, byte[] content) throws Exception {
		send(id, Status.SUCCESS, content);
	}

	/**
	 * Sends SERVER_ERROR with no content for the request with this id.
	 */
	public void sendErrorResponse(long id) throws Exception {
		send(id, Status.SERVER_ERROR, null);
	}

	/**
	 * Frames are written whole, one at a time, so answers from several threads never interleave.
	 */
	private void send(long id, Status status, byte[] content) throws Exception {
		int length = content != null ? content.length : 0;
		// The buffer is sized exactly: 8 id bytes, 1 status byte, 4 length bytes and the content;
		// 100 content bytes give a 113-byte frame, and no content gives 13.
		FixedLengthByteArrayWriter writer = new FixedLengthByteArrayWriter(8 + 1 + 4 + length);
		writer.write(id);
		// The wire value is the enum position, so reordering or inserting Status constants changes
		// what clients read.
		writer.write((byte) status.ordinal());
		writer.write(content, 0, length);
		byte[] frame = writer.getBytes();
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}
}
