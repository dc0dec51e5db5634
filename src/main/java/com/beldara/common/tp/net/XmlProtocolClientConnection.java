/*
 * Client side of the XML protocol. The constructor opens a plain or TLS socket to host and port,
 * applies the server's buffer and no-delay settings, and wraps the streams in an
 * XmlProtocolStream. sendReceive performs one synchronous request/reply exchange at a time and
 * logs both payloads through the supplied MessageLogging. Any failure during an exchange closes
 * the socket, so later calls on the same instance cannot succeed, and a new instance is needed to
 * continue.
 */
package com.beldara.common.tp.net;

import com.beldara.common.tp.messages.Message;
import com.beldara.common.tp.messages.Reply;
import com.beldara.common.tp.messages.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.net.SocketUtils;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.Utils;

public class XmlProtocolClientConnection
  {
    private static final boolean TESTING = false;
    private final MessageLogging logging;

    final Socket socket;
    final XmlProtocolStream stream;

    private static int BUFFERSIZE = 64 * 1024;

    public XmlProtocolClientConnection(String host, //
            int port, //
            MessageLogging logging, //
            boolean ssl, //
            String keyManagerKeyStorePassword, //
            String keyManagerKeyStorePath, //
            String keyManagerPassword, //
            String trustManagerKeyStorePassword, //
            String trustManagerKeyStorePath, //
            String tls, //
            String[] protocols, //
            Charset charset, //
            String xmlEncodingOverride) throws Exception
      {
        if (ssl)
          {
            // tls is the protocol name given to SSLContext.getInstance; the key and trust managers
            // come from the named keystores, and the context is initialised with a fresh
            // SecureRandom.
            SSLContext sslContext = SSLContext.getInstance(tls);
            KeyManager[] keyManagers = SocketUtils.getKeyManagers(keyManagerKeyStorePassword, keyManagerKeyStorePath, keyManagerPassword, null);

            TrustManager[] trustManagers = null;
            trustManagers = SocketUtils.getTrustManagers(trustManagerKeyStorePassword, trustManagerKeyStorePath, null);

            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            SSLSocketFactory factory = sslContext.getSocketFactory();

            // These event-board entries, and the ones for the socket below, only publish the
            // cipher suites and protocols as comma-separated text; they change nothing about the
            // connection.
            CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLSocketFactory.getDefaultCipherSuites", Utils.combine(factory.getDefaultCipherSuites(), ", "));
            CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLSocketFactory.getSupportedCipherSuites", Utils.combine(factory.getSupportedCipherSuites(), ", "));

            SSLSocket sslSocket = (SSLSocket) factory.createSocket(host, port);
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            // With the "HTTPS" identification algorithm, the handshake checks the server
            // certificate against host, so host must match a name in that certificate.
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);

            CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLSocket.getSupportedProtocols", Utils.combine(sslSocket.getSupportedProtocols(), ", "));
            CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLSocket.getSupportedCipherSuites", Utils.combine(sslSocket.getSupportedCipherSuites(), ", "));
            CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLSocket.getEnabledCipherSuites", Utils.combine(sslSocket.getEnabledCipherSuites(), ", "));

            // A null protocols array leaves the socket's default enabled protocols in place.
            if (protocols != null)
                sslSocket.setEnabledProtocols(protocols);
            CoreEnvironment.SOURCE_EVENT_BOARD.set("SSLSocket.getEnabledProtocols", Utils.combine(sslSocket.getEnabledProtocols(), ", "));

            socket = sslSocket;
          }
        else
          {
            socket = new Socket(host, port);
          }

        socket.setReceiveBufferSize(BUFFERSIZE);
        socket.setSendBufferSize(BUFFERSIZE);
        socket.setTcpNoDelay(true);

        InputStream inputStream = socket.getInputStream();
        OutputStream outputStream = socket.getOutputStream();

        stream = new XmlProtocolStream(inputStream, outputStream, charset, xmlEncodingOverride);
        this.logging = logging;
      }

    public <REPLY extends Reply, REQUEST extends Request> REPLY sendReceive(Trace parent, REQUEST message, Class<REPLY> replyClass) throws Throwable
      {
        // Locking the whole exchange keeps each request paired with its own reply on the shared
        // stream.
        synchronized (this)
          {
            try (Trace trace = new Trace(parent, "XmlProtocolClientConnection.sendReceive"))
              {
                String payload = null;
                try
                  {
                    payload = stream.write(message);
                    logging.logMessage(parent, payload);

                    // Reading as a reply requires the element name to contain "ReplyMessage"; the
                    // content is built as the return type of the matching Messaging method, and
                    // the cast to REPLY is unchecked.
                    Message<Reply> tpMessage = stream.read(true);
                    logging.logReply(parent, tpMessage.getText());
                    return (REPLY) tpMessage.getContent();
                  }
                catch (Throwable t)
                  {
                    // After a failure, the stream still holds whatever reply text it had decoded,
                    // possibly partial or null, and that text is logged before the exception.
                    String replyText = stream.getParsedReplyText();
                    logging.logReply(parent, replyText);
                    logging.logException(t);
                    // The socket is closed before rethrowing, so this instance cannot be used for
                    // further exchanges.
                    this.socket.close();
                    throw t;
                  }
              }
          }
      }

    public void close() throws IOException
      {
        this.socket.close();
      }
  }
