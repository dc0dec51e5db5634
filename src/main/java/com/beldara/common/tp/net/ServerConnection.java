/*
 * Serves one accepted client socket. The constructor tunes the socket, wraps it in an
 * XmlProtocolStream and hands itself to the application's scheduler. run then loops over dispatch,
 * which reads one request, invokes the matching method on the server's Messaging controller and
 * writes the reply. Each exchange is recorded, logged and reported. When a read fails, a handler
 * fails or a handler returns null, the loop ends, and the connection removes itself from the
 * server and closes its socket.
 */
package com.beldara.common.tp.net;

import com.beldara.common.tp.messages.Context;
import com.beldara.common.tp.messages.Message;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

import org.ralledor.collections.RingBuffer;
import org.ralledor.logging.Item;
import org.ralledor.metrics.RateMeter;
import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceRunnable;

public class ServerConnection implements TraceRunnable
  {
    private static int BUFFERSIZE = 64 * 1024;

    private final XmlProtocolStream stream;

    private final Socket socket;
    private final Server server;
    private final String remoteHost;
    private final int port;

    /**
     * Holds recent request/reply contexts in an array of lastMessageBufferSize slots; dispatch
     * adds to it and getLastMessages copies it out.
     */
    private final RingBuffer<Context> lastMessages;

    private final long connected = System.currentTimeMillis();

    /**
     * Incremented once for every request that was read, whether its handler succeeded or threw.
     */
    @SuppressWarnings("unused")
    private RateMeter meter;

    private final Messaging controller;

    private final String sessionToken;

    public ServerConnection(Trace parent, Socket socket, Server server, int lastMessageBufferSize, Charset charset, String xmlEncodingOverride) throws Exception
      {
        this.socket = socket;
        this.server = server;

        this.meter = new RateMeter();

        socket.setReceiveBufferSize(BUFFERSIZE);
        socket.setSendBufferSize(BUFFERSIZE);
        socket.setTcpNoDelay(true);
        this.stream = new XmlProtocolStream(this.socket.getInputStream(), this.socket.getOutputStream(), charset, xmlEncodingOverride);
        InetSocketAddress address = (InetSocketAddress) socket.getRemoteSocketAddress();
        this.remoteHost = address.getHostString();
        this.port = address.getPort();
        this.lastMessages = new RingBuffer<Context>(new Context[lastMessageBufferSize]);
        this.controller = server.getController();
        server.getServerApplication().getMultiTaskScheduler().schedule(parent, this.getClass().getSimpleName(), this);

        // Puts the connect time, in milliseconds after TOKEN_EPOCH, above the remote port, which
        // fills the low five decimal digits because ports go up to 65535; for example, 5 ms and
        // port 4321 give 500000 + 4321 = 504321.
        this.sessionToken = Long.toString((this.connected - TOKEN_EPOCH) * 100000 + this.port);
      }

    @Override
    public void run(Trace parent) throws Throwable
      {
        try
          {
            // dispatch returns true only after a reply was written, so the first null reply or
            // failure ends the connection.
            while (dispatch(parent))
              {
              }
          }
        catch (Throwable e)
          {
          }
        finally
          {
            server.removeConnection(this.socket.getPort());
            socket.close();
          }
      }

    private boolean dispatch(Trace parent) throws Throwable
      {
        try
          {
            // Reads a request, so the content is an instance of the third parameter type of the
            // Messaging method named by the command element.
            Message<?> message = this.stream.read(false);
            Trace trace = new Trace(server.getServerApplication().getTraceManager(), parent, "ServerConnection." + message.getCommand());
            try
              {
                Context context = new Context(trace, null, message);
                try
                  {
                    Method method = message.getMethod();
                    // The handler receives the trace, the context and the parsed request; a null
                    // result means no reply is written.
                    Object reply = method.invoke(controller, trace, context, message.getContent());

                    if (reply == null)
                        return false;

                    // Keeps the exact text sent on the context, so the log entry and
                    // getLastMessages show both sides.
                    context.setReplyText(stream.write(reply));
                    return true;
                  }
                finally
                  {
                    // Runs whether the handler returned or threw, so every read request is
                    // counted, buffered, logged and reported.
                    meter.increment();
                    lastMessages.add(context);

                    server.getServerApplication().getLogger().log(trace, //
                            new Item("Port", socket.getPort()), //
                            new Item("RequestText", context.getRequestMessage().getText()), //
                            new Item("ReplyText", context.getReplyText()));
                    trace.close();
                    server.report(context, trace.getDurationNs());
                  }
              }
            catch (Throwable t)
              {
                trace.close(t);
                server.getServerApplication().getLogger().log(trace);
                return false;
              }
          }
        catch (Throwable t)
          {
            // Reached when reading or parsing fails before any per-message trace exists, so only
            // the port is logged against the parent trace.
            server.getServerApplication().getLogger().log(parent, new Item("Port", socket.getPort()));
            return false;
          }
      }

    public void closeSocket() throws IOException
      {
        socket.close();
      }

    public String getRemoteHost()
      {
        return remoteHost;
      }

    public int getPort()
      {
        return port;
      }

    public long getConnected()
      {
        return connected;
      }

    public RateMeter getRateMeter()
      {
        return meter;
      }

    public Context[] getLastMessages()
      {
        synchronized (this)
          {
            List<Context> list = this.lastMessages.getSnapshot();
            return list.toArray(new Context[list.size()]);
          }
      }

    public String getSessionToken()
      {
        return this.sessionToken;
      }

    final static long TOKEN_EPOCH = 1497919022647L;
  }
