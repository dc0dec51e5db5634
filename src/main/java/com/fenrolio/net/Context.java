/*
 * Holds one received request (id, type and payload) together with its connection and trace, and
 * lets at most one response go out for it. respond and responseWithError share the responded flag
 * under this object's lock. Whichever succeeds first closes the trace, after which respond throws
 * and responseWithError does nothing.
 */
package com.fenrolio.net;

import org.ralledor.tracing.Trace;

public class Context {

	final long id;
	final ClientConnection clientConnection;
	final Trace trace;
	private final byte[] bytes;
	private final int type;
	private boolean responded = false;

	Context(Trace trace, ClientConnection clientConnection, long id, int type, byte[] requestContent) {
		this.trace = trace;
		this.clientConnection = clientConnection;
		this.id = id;
		this.type = type;
		this.bytes = requestContent;
	}

	public ClientConnection getClientConnection() {
		return clientConnection;
	}

	/**
	 * If sending fails, responded stays false, so an error response can still be sent later; the
	 * trace is closed with the failure and the failure is rethrown.
	 */
	public void respond(byte[] responseContent) throws Throwable {
		synchronized (this) {
			if (responded)
				throw new Exception();
			try {
				this.clientConnection.sendResponse(this.id, responseContent);
				responded = true;
				trace.close();
			} catch (Throwable t) {
				trace.close(t);
				throw t;
			}
		}
	}

	void responseWithError() {
		synchronized (this) {
			if (responded)
				return;
			try {
				this.clientConnection.sendErrorResponse(this.id);
				responded = true;
				trace.close();
			} catch (Throwable t) {
				trace.close(t);
			}
		}
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getType() {
		return type;
	}
}
