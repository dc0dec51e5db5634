/*
 * Sends one request at a time over a lazily opened XML protocol connection and waits for its typed
 * reply, with a timeout and limited retries. The public sendReceive holds the instance lock for
 * the whole exchange. It builds the connection on first use, runs the exchange as a scheduler task
 * and waits on its Progress. A timeout or a throwable discards the connection through close, which
 * takes the same lock, so the next attempt starts with a new one. The SSL and TLS settings are
 * only stored here and passed to each new connection.
 */
package com.beldara.common.tp.net;

import com.beldara.common.tp.messages.Reply;
import com.beldara.common.tp.messages.Request;

import java.io.IOException;
import java.nio.charset.Charset;

import org.ralledor.concurrent.MultiTaskScheduler;
import org.ralledor.concurrent.Progress;
import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceCallable;

public class ClientConnection
{
	private final static boolean TESTING = false;

	private final MultiTaskScheduler scheduler;
	private final MessageLogging    logging;
	private final String            host;
	private final int               port;
	private final int               retries;
	private final long              timeout;

	private static int          BUFFERSIZE = 64 * 1024;
	final boolean               ssl;
	final String                keyManagerKeyStorePassword;
	final String                keyManagerKeyStorePath;
	final String                keyManagerPassword;
	final String                trustManagerKeyStorePassword;
	final String                trustManagerKeyStorePath;
	final String                tls;
	private final String[]      protocols;
	final Charset               charset;
	final String                xmlEncodingOverride;

	/**
	 * Null until the first send and after every close. It is replaced lazily by sendReceive,
	 * always under this object's lock.
	 */
	private XmlProtocolClientConnection connection;

	public ClientConnection(MultiTaskScheduler scheduler, Charset charset, String xmlEncodingOverride, String host, int port, int retries, long timeout, MessageLogging logging, boolean ssl,
			String keyManagerKeyStorePassword, String keyManagerKeyStorePath, String keyManagerPassword, String trustManagerKeyStorePassword, String trustManagerKeyStorePath, String tls,
			String[] protocols) throws Exception
	{
		super();
		this.scheduler = scheduler;
		this.logging = logging;
		this.host = host;
		this.port = port;
		this.retries = retries;
		this.timeout = timeout;
		this.ssl = ssl;
		this.keyManagerKeyStorePassword = keyManagerKeyStorePassword;
		this.keyManagerKeyStorePath = keyManagerKeyStorePath;
		this.keyManagerPassword = keyManagerPassword;
		this.trustManagerKeyStorePassword = trustManagerKeyStorePassword;
		this.trustManagerKeyStorePath = trustManagerKeyStorePath;
		this.tls = tls;
		this.protocols = protocols;
		this.charset = charset;
		this.xmlEncodingOverride = xmlEncodingOverride;

	}

	public ClientConnection(MultiTaskScheduler scheduler, Charset charset, String xmlEncodingOverride, String host, int port, int retries, long timeout, MessageLogging logging) throws Exception
	{
		// Plain connection: ssl is false, and every key store, TLS and protocol setting is null.
		this(scheduler, charset, xmlEncodingOverride, host, port, retries, timeout, logging, false, null, null, null, null, null, null, null);
	}

	public <REPLY extends Reply, REQUEST extends Request> REPLY sendReceive(Trace trace, REQUEST request, Class<REPLY> replyClass) throws Throwable
	{
		Throwable t = null;
		// The lock also covers the waits and back-off sleeps, so concurrent callers and close
		// queue behind an in-flight exchange.
		synchronized (this)
		{
			long startTime = System.currentTimeMillis();

			int tries = 0;
			while (true)
			{
				try
				{
					if (connection == null)
						connection = new XmlProtocolClientConnection(host, port, logging, ssl, keyManagerKeyStorePassword, keyManagerKeyStorePath, keyManagerPassword, trustManagerKeyStorePassword,
								trustManagerKeyStorePath, tls, protocols, charset, xmlEncodingOverride);

					// Captured so the task keeps the connection it was scheduled with, even if
					// close later nulls the field.
					final XmlProtocolClientConnection conn = connection;
					Progress<REPLY> progress = scheduler.schedule(trace, "ClientConnection." + request.getClass().getSimpleName(),
							(local_trace) ->
							{
								return sendReceive(local_trace, request, replyClass, conn);
							});

					// Anything progress.get throws is caught below like any other send failure.
					if (progress.waitAny(timeout))
					{
						return progress.get();
					}

					close();

				}
				catch (Throwable t1)
				{
					// Only the latest throwable is kept. A later attempt that merely times out
					// leaves it in place, so the final exception wraps it.
					t = t1;
				}
				close();
				// Example with retries 3 and timeout 1000: after fast failures the sleeps are 0,
				// 20 and 40 ms, giving at most four attempts. No retry starts once 1000 ms have
				// passed since the first attempt.
				if (tries < retries)
				{
					// linear back off, bounded by the timeout
					long now = System.currentTimeMillis();
					if (now - startTime < timeout)
					{
						// The sleep grows linearly with the attempt count. The cap only matters
						// when tries * 20 exceeds timeout: with timeout 30, the third retry's 40
						// ms becomes 30.
						long sleeptime = tries * 20;
						if (sleeptime > timeout)
							sleeptime = timeout;
						Thread.sleep(sleeptime);
						tries++;
						continue;
					}
				}
				break;
			}

			// A null t means no attempt threw, so every attempt ended by timeout. Otherwise the
			// last cause is wrapped.
			if (t == null)
				throw new Exception("timeout");
			throw new Exception(t);
		}
	}

	private <REPLY extends Reply, REQUEST extends Request> REPLY sendReceive(Trace trace, REQUEST request, Class<REPLY> replyClass, XmlProtocolClientConnection conn) throws Throwable
	{
		// Kept separate so the scheduled lambda names the exact connection captured for it.
		return conn.sendReceive(trace, request, replyClass);
	}

	public void close() throws IOException
	{
		// Shares sendReceive's lock, so it cannot null the field mid-exchange. A second call does
		// nothing.
		synchronized (this)
		{
			if (connection != null)
			{
				connection.close();
				connection = null;
			}
		}
	}

}
