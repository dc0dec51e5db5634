/*
 * Every public call serializes its optional JSON body, then goes through send, which opens a child
 * Trace, builds a java.net.http request, receives the response and reads its whole body,
 * gunzipping it when it is marked gzip. send either buffers the bytes in an Exchange or streams
 * them to the caller's OutputStream. The Exchange then hands the status and text to JSONResponse
 * or TextResponse, which decide on success only when their get() is called. One HttpClient, built
 * in the constructor, serves every call on the instance.
 */
package org.ralledor.http.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.GZIPInputStream;

import org.ralledor.json.ObjectMapper;
import org.ralledor.logging.Item;
import org.ralledor.logging.Level;
import org.ralledor.logging.Logger;
import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceManager;

/**
 * HTTP client for one end point, a base URL such as "https://host:port" to which each path and query is
 * appended. Request bodies are JSON (ObjectMapper); responses may come gzip-encoded. A failed connection
 * throws (and is logged); a non-2xx status does not throw here, only in the response's get().
 */
public class JSONClient {

	/**
	 * Limit on opening the connection, set once on the shared HttpClient; each request has
	 * RESPONSE_TIMEOUT as well.
	 */
	private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
	/** Time allowed until the response headers arrive; a streamed body may take longer. */
	private static final Duration RESPONSE_TIMEOUT = Duration.ofSeconds(60);

	private final TraceManager traceManager;
	private final Logger logger;
	private final String endPoint;
	/**
	 * Shared by every request this instance sends; it is built once and never replaced.
	 */
	private final HttpClient httpClient;

	/**
	 * logger may be null, and failures are then only rethrown, not logged; endPoint must not be
	 * null, since endsWith is called on it.
	 */
	public JSONClient(TraceManager traceManager, Logger logger, String endPoint) {
		this.traceManager = traceManager;
		this.logger = logger;
		this.endPoint = endPoint.endsWith("/") ? endPoint.substring(0, endPoint.length() - 1) : endPoint;
		// Forces HTTP/1.1 and follows redirects except from https to http (Redirect.NORMAL); the
		// connect timeout applies to every request of this client.
		this.httpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(CONNECT_TIMEOUT)
				.followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	/**
	 * The status and body text are kept in the JSONResponse; the status check and JSON decoding
	 * run only when its get() is called, so this call fails only on connection or read errors.
	 */
	public <R> JSONResponse<R> getJSON(Trace parent, String category, String pathAndQuery, Class<R> responseClass)
			throws Throwable {
		Exchange exchange = send(parent, category, "getJSON", "GET", pathAndQuery, null, null);
		return new JSONResponse<R>(exchange.statusCode, exchange.text(), responseClass);
	}

	/**
	 * Posts the content as JSON and decodes the JSON answer as the response class.
	 */
	public <R> JSONResponse<R> postJSON(Trace parent, String category, String pathAndQuery, Object content,
			Class<R> responseClass) throws Throwable {
		// Serialization runs before send, so content that ObjectMapper cannot write fails here
		// with no trace created and nothing logged.
		String json = ObjectMapper.writeObjectToString(content);
		Exchange exchange = send(parent, category, "postJSON", "POST", pathAndQuery, json, null);
		return new JSONResponse<R>(exchange.statusCode, exchange.text(), responseClass);
	}

	/**
	 * Posts with an empty body; the answer's body is read and dropped.
	 */
	public int post(Trace parent, String category, String pathAndQuery) throws Throwable {
		// Passing null for both json and out makes send issue a bodiless POST and buffer the
		// answer, and only the status survives.
		return send(parent, category, "post", "POST", pathAndQuery, null, null).statusCode;
	}

	/**
	 * Posts the content as JSON; the answer's body is read and dropped.
	 */
	public int post(Trace parent, String category, String pathAndQuery, Object content) throws Throwable {
		String json = ObjectMapper.writeObjectToString(content);
		// Same path as the overload without content, except that send attaches the body and a JSON
		// Content-Type.
		return send(parent, category, "post", "POST", pathAndQuery, json, null).statusCode;
	}

	/**
	 * Streams the (decoded) response body into out when the status is 2xx; any other body is dropped. The
	 * stream is not closed.
	 */
	public int get(Trace parent, String category, OutputStream out, String pathAndQuery) throws Throwable {
		// A non-null out switches send into streaming mode, which also leaves out the Accept
		// header; the Exchange then has no body.
		return send(parent, category, "get", "GET", pathAndQuery, null, out).statusCode;
	}

	/**
	 * The response body as text, in the charset the response names (UTF-8 if none).
	 */
	public TextResponse getText(Trace parent, String category, String pathAndQuery) throws Throwable {
		Exchange exchange = send(parent, category, "getText", "GET", pathAndQuery, null, null);
		// A non-2xx status still yields a TextResponse; the failure surfaces only when its get()
		// is called.
		return new TextResponse(exchange.statusCode, exchange.text());
	}

	/**
	 * Sends one request. With out, a 2xx body is copied there; without, the body is kept in the exchange.
	 */
	private Exchange send(Trace parent, String category, String operation, String method, String pathAndQuery,
			String json, OutputStream out) throws Throwable {
		// Built before the try so the catch can log it; a URL that URI.create rejects throws
		// inside the try and is logged with it.
		String url = url(pathAndQuery);
		// A null category falls back to the operation name, such as "JSONClient.getJSON"; the
		// trace exists before the try, so both the success path and the catch can close it.
		Trace trace = new Trace(traceManager, parent, category != null ? category : "JSONClient." + operation);
		try {
			// gzip is offered on every request, and decoded() undoes it, so callers always see
			// plain bytes.
			HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(RESPONSE_TIMEOUT)
					.header("Accept-Encoding", "gzip");
			// Only buffered calls list acceptable types; streaming downloads send no Accept
			// header.
			if (out == null) {
				builder.header("Accept", "application/json, text/plain, */*");
			}
			// A JSON body is encoded as UTF-8 and declared as UTF-8 in the same step, so the bytes
			// and the header cannot disagree.
			if (json != null) {
				builder.header("Content-Type", "application/json; charset=utf-8")
						.method(method, HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
			} else if ("GET".equals(method)) {
				// A bodiless GET uses the builder's GET(), and any other bodiless method, here the
				// empty POST, gets an explicit empty publisher.
				builder.GET();
			} else {
				builder.method(method, HttpRequest.BodyPublishers.noBody());
			}
			// With ofInputStream this returns once the headers arrive; the body is read below as a
			// stream, so a long body is not bounded by RESPONSE_TIMEOUT.
			HttpResponse<InputStream> response = httpClient.send(builder.build(),
					HttpResponse.BodyHandlers.ofInputStream());
			// The charset comes from the response headers before any body byte is read.
			Exchange exchange = new Exchange(response.statusCode(), charset(response));
			// A missing Content-Encoding becomes "", which decoded() passes through unchanged.
			String encoding = response.headers().firstValue("Content-Encoding").orElse("");
			// Both streams are closed even if copying fails, the decoding wrapper first and then
			// the raw body.
			try (InputStream raw = response.body(); InputStream body = decoded(raw, encoding)) {
				if (out != null) {
					// The caller's stream only ever receives 2xx bodies; any other body is still
					// read to its end, into a null stream.
					if (exchange.isSuccess()) {
						body.transferTo(out);
						// Flushed so buffered bytes reach out before the status is returned; out
						// itself stays open for the caller.
						out.flush();
					} else {
						body.transferTo(OutputStream.nullOutputStream());
					}
				} else {
					// Buffered mode keeps the whole decoded body in memory whatever the status, so
					// JSONResponse and TextResponse can quote error text.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					body.transferTo(bytes);
					exchange.body = bytes.toByteArray();
				}
			}
			// Reached only after the body was fully read, so the trace covers the download too.
			trace.close();
			return exchange;
		} catch (Throwable t) {
			// Catches everything, including Errors: the trace is closed with the failure, the
			// failure is logged when a logger exists, and the original throwable is rethrown; a
			// non-2xx status never gets here.
			trace.close(t);
			if (logger != null) {
				// Logged under the trace's category, either the caller's category or the
				// JSONClient.operation fallback.
				logger.log(Level.ERROR, trace.getCategory(), new Item("method", method), new Item("url", url),
						new Item("failure", t));
			}
			throw t;
		}
	}

	/**
	 * The end point followed by the path; a path not starting with '/' or '?' gets a '/' in between.
	 */
	private String url(String pathAndQuery) {
		if (pathAndQuery == null || pathAndQuery.isEmpty()) {
			return endPoint;
		}
		char first = pathAndQuery.charAt(0);
		return first == '/' || first == '?' ? endPoint + pathAndQuery : endPoint + '/' + pathAndQuery;
	}

	/**
	 * Unzips a gzip body; an empty body stays empty, whatever its encoding says.
	 */
	private static InputStream decoded(InputStream body, String encoding) throws IOException {
		// The token is trimmed and compared ignoring case, so " GZIP " counts; any other token,
		// such as "br" or "deflate", is passed through undecoded.
		if (!encoding.trim().equalsIgnoreCase("gzip") && !encoding.trim().equalsIgnoreCase("x-gzip")) {
			return body;
		}
		// Peeking one byte keeps GZIPInputStream, whose constructor reads the gzip header at once,
		// from failing with EOFException on an empty body, such as a 204 that still says gzip.
		PushbackInputStream in = new PushbackInputStream(body, 1);
		int first = in.read();
		if (first < 0) {
			// The stream is at its end, so callers read -1 immediately.
			return in;
		}
		// The peeked byte is pushed back so the gzip header is read whole.
		in.unread(first);
		return new GZIPInputStream(in);
	}

	/**
	 * Scans the ';'-separated Content-Type parameters for the first charset; "text/plain;
	 * charset="ISO-8859-1"" yields ISO-8859-1 once the quotes are stripped.
	 */
	private static Charset charset(HttpResponse<?> response) {
		String contentType = response.headers().firstValue("Content-Type").orElse("");
		for (String parameter : contentType.split(";")) {
			// The limit of 2 keeps any '=' inside the value, and a parameter without '=' (such as
			// the media type itself) is skipped.
			String[] nameValue = parameter.trim().split("=", 2);
			if (nameValue.length == 2 && nameValue[0].trim().equalsIgnoreCase("charset")) {
				try {
					return Charset.forName(nameValue[1].trim().replace("\"", ""));
				} catch (IllegalArgumentException e) {
					// Unknown or malformed names throw subclasses of IllegalArgumentException from
					// Charset.forName; both fall back to UTF-8 instead of failing the call.
					return StandardCharsets.UTF_8;
				}
			}
		}
		// No Content-Type, or no charset parameter in it, means UTF-8.
		return StandardCharsets.UTF_8;
	}

	/**
	 * The status and, unless it was streamed, the decoded body of one response.
	 */
	private static class Exchange {

		final int statusCode;
		final Charset charset;
		/**
		 * Set only in buffered mode; it stays null when streamed, and text() turns that into "".
		 */
		byte[] body;

		Exchange(int statusCode, Charset charset) {
			this.statusCode = statusCode;
			this.charset = charset;
		}

		boolean isSuccess() {
			// 200 to 299 inclusive; 199 or 300 count as failure and, when streaming, are read and
			// dropped instead of copied.
			return statusCode >= 200 && statusCode < 300;
		}

		String text() {
			return body != null ? new String(body, charset) : "";
		}
	}

}
