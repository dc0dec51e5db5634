/*
 * Jetty runs one Dispatcher servlet for every path, and a request only matches something once
 * registerHandlers has filled routes. Registration reflects over a controller's public methods,
 * builds one RequestHandler per HTTP method, and keeps reader, writer, decoder and encoder
 * instances per class in components. Each request then goes through find, an optional
 * EncodingResponse wrap, a FilterChain from index 0 down to the handler, write, and the encoder's
 * finish, in that order. routes, filters and components are shared by all Jetty threads, so
 * registration and lazy filter creation lock them while dispatch only reads routes.
 */
package org.ralledor.http.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.Filters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.logging.Item;
import org.ralledor.logging.Level;
import org.ralledor.logging.Logger;
import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceManager;

/**
 * An HTTP server (Jetty, all interfaces) whose single servlet dispatches each request to the handler
 * registered for its method and path, through the handler's filters, and writes the result with the
 * handler's content writers and encoders. Unknown routes get 404, unusable parameters 400 or 415, and a
 * failing handler 500 (unless the response is already committed).
 */
public class HttpTransport {

	/**
	 * Names the thread pool and the servlet, and appears in duplicate-route errors.
	 */
	private final String name;
	private final TraceManager traceManager;
	private final Logger logger;
	private final Server server;
	/**
	 * Kept after setup so getPorts can ask it for the bound port.
	 */
	private final ServerConnector connector;
	/** Handlers by "METHOD /path"; a path ending in "/*" matches everything below it. */
	private final Map<String, RequestHandler> routes = new ConcurrentHashMap<>();
	/**
	 * Filter instances by class, filled by addFilter and by getFilter's lazy creation; a subclass
	 * instance may serve lookups of its superclass.
	 */
	private final Map<Class<?>, Filter> filters = new ConcurrentHashMap<>();
	/** Reader, writer, decoder and encoder instances, one per class. */
	private final Map<Class<?>, Object> components = new HashMap<>();

	/**
	 * A transport listening on the port on all interfaces (0 = a free port) once started.
	 */
	public HttpTransport(String name, TraceManager traceManager, Logger logger, int port) {
		this.name = name;
		this.traceManager = traceManager;
		this.logger = logger;
		// Jetty's default pool, with threads named after the transport.
		QueuedThreadPool threadPool = new QueuedThreadPool();
		threadPool.setName(name);
		server = new Server(threadPool);
		HttpConfiguration configuration = new HttpConfiguration();
		// Leaves Jetty's version out of the Server response header.
		configuration.setSendServerVersion(false);
		connector = new ServerConnector(server, new HttpConnectionFactory(configuration));
		// Port 0 lets the operating system choose; getPorts reports the real one after start.
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/");
		context.addServlet(new ServletHolder(name, new Dispatcher()), "/*");
		server.setHandler(context);
	}

	public void start() throws Exception {
		server.start();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * The bound port once started, the configured one before.
	 */
	public int[] getPorts() {
		// getLocalPort is not positive until the connector is open, so the configured port is
		// returned until then; the array always has exactly one element.
		int port = connector.getLocalPort();
		return new int[] { port > 0 ? port : connector.getPort() };
	}

	/**
	 * The instance used wherever @Filters names its class.
	 */
	public void addFilter(Filter filter) {
		// Keyed by runtime class, so a second filter of the same class replaces the first, and
		// getFilter also hands this instance to lookups of its superclasses.
		filters.put(filter.getClass(), filter);
	}

	/**
	 * Registers the controller's public @GET and @POST methods, each under its class path (a '#' replaced by
	 * the method's name) followed by its method path. Fails, registering nothing, when the controller has no
	 * handler, a parameter cannot be bound, a listed reader, writer, decoder or encoder cannot be created, or
	 * a route is already taken.
	 */
	public void registerHandlers(Object controller) throws Exception {
		Class<?> type = controller.getClass();
		List<RequestHandler> handlers = new ArrayList<>();
		// getMethods also lists inherited public methods; bridge methods are skipped so that a
		// generic override is not registered twice.
		for (Method method : type.getMethods()) {
			if (method.isBridge()) {
				continue;
			}
			List<String> httpMethods = new ArrayList<>();
			// A method with both @GET and @POST yields two handlers with the same path and
			// component instances.
			if (method.isAnnotationPresent(GET.class)) {
				httpMethods.add("GET");
			}
			if (method.isAnnotationPresent(POST.class)) {
				httpMethods.add("POST");
			}
			if (httpMethods.isEmpty()) {
				continue;
			}
			// path throws when neither the class nor the method has @Path, which aborts the whole
			// registration before routes change.
			String path = path(type, method);
			// Class filters come first, then method filters, and FilterChain runs them in this
			// order; a class named at both levels runs twice.
			List<Class<? extends Filter>> filterClasses = new ArrayList<>();
			Filters classFilters = type.getAnnotation(Filters.class);
			if (classFilters != null) {
				filterClasses.addAll(Arrays.asList(classFilters.value()));
			}
			Filters methodFilters = method.getAnnotation(Filters.class);
			if (methodFilters != null) {
				filterClasses.addAll(Arrays.asList(methodFilters.value()));
			}
			// Not merged: a method-level annotation replaces the class-level one entirely, so a
			// method listing one writer loses the class's writers.
			ContentReaders readers = annotation(type, method, ContentReaders.class);
			ContentWriters writers = annotation(type, method, ContentWriters.class);
			ContentDecoders decoders = annotation(type, method, ContentDecoders.class);
			ContentEncoders encoders = annotation(type, method, ContentEncoders.class);
			for (String httpMethod : httpMethods) {
				// Component instances are created and cached here, so they stay cached even when
				// the duplicate check below throws.
				handlers.add(new RequestHandler(httpMethod, path, controller, method, filterClasses,
						components(readers != null ? readers.value() : null, new ContentReader[0]),
						components(writers != null ? writers.value() : null, new ContentWriter[0]),
						components(decoders != null ? decoders.value() : null, new ContentDecoder[0]),
						components(encoders != null ? encoders.value() : null, new ContentEncoder[0])));
			}
		}
		// The lock serializes registrations so the duplicate check and putAll act as one step;
		// dispatch reads routes without it and sees each key either missing or complete.
		synchronized (routes) {
			Map<String, RequestHandler> added = new HashMap<>();
			for (RequestHandler handler : handlers) {
				String key = handler.getHttpMethod() + " " + handler.getPath();
				// Checks existing routes and those gathered earlier in this call, so two @GET
				// methods of one class on the same path also fail.
				RequestHandler existing = routes.containsKey(key) ? routes.get(key) : added.get(key);
				if (existing != null) {
					throw new IllegalStateException("Duplicate route on " + name + ": " + existing + " and " + handler);
				}
				added.put(key, handler);
			}
			// Added only after every key passed, so a failure leaves routes unchanged.
			routes.putAll(added);
		}
	}

	private static String path(Class<?> type, Method method) {
		Path classPath = type.getAnnotation(Path.class);
		Path methodPath = method.getAnnotation(Path.class);
		if (classPath == null && methodPath == null) {
			throw new IllegalArgumentException("No @Path for " + type.getName() + "." + method.getName());
		}
		// A '#' in the class path becomes the method name: a class @Path("/api/#") on a method
		// list gives "/api/list".
		String path = classPath != null ? classPath.value().replace("#", method.getName()) : "";
		if (methodPath != null) {
			path = path + methodPath.value();
		}
		// Joining can double slashes, as "/api/" plus "/x" gives "/api//x", collapsed here to
		// "/api/x"; a missing leading slash is then added.
		path = path.replaceAll("/{2,}", "/");
		return path.startsWith("/") ? path : "/" + path;
	}

	private static <A extends java.lang.annotation.Annotation> A annotation(Class<?> type, Method method, Class<A> annotationType) {
		// The method's annotation wins; the class's applies only when the method has none.
		A annotation = method.getAnnotation(annotationType);
		return annotation != null ? annotation : type.getAnnotation(annotationType);
	}

	/**
	 * The shared instances of the classes, each created once with its public no-arg constructor.
	 */
	@SuppressWarnings("unchecked")
	private <T> T[] components(Class<? extends T>[] classes, T[] empty) throws Exception {
		if (classes == null) {
			return empty;
		}
		// copyOf on the empty typed array yields an array of the right component type, such as
		// ContentWriter[], full of nulls to be filled.
		T[] instances = Arrays.copyOf(empty, classes.length);
		// One instance per class across all controllers of this transport, created under the lock
		// so that two registrations never build two.
		synchronized (components) {
			for (int i = 0; i < classes.length; i++) {
				Object instance = components.get(classes[i]);
				if (instance == null) {
					// Needs a public no-arg constructor; reflection failures propagate out of
					// registerHandlers.
					instance = classes[i].getConstructor().newInstance();
					components.put(classes[i], instance);
				}
				instances[i] = (T) instance;
			}
		}
		return instances;
	}

	/**
	 * The filter added for the class, else an added filter of a subclass, else a new instance made with the
	 * class's public no-arg constructor and kept for later requests.
	 */
	Filter getFilter(Class<? extends Filter> type) throws Exception {
		// Lock-free fast path: the exact class first, then the first registered instance of a
		// subclass in the map's iteration order.
		Filter filter = filters.get(type);
		if (filter != null) {
			return filter;
		}
		for (Filter candidate : filters.values()) {
			if (type.isInstance(candidate)) {
				return candidate;
			}
		}
		// Checked again under the lock so concurrent requests create at most one instance per
		// class; the subclass scan is not repeated inside.
		synchronized (filters) {
			filter = filters.get(type);
			if (filter == null) {
				filter = type.getConstructor().newInstance();
				filters.put(type, filter);
			}
			return filter;
		}
	}

	private RequestHandler find(String httpMethod, String path) {
		RequestHandler handler = routes.get(httpMethod + " " + path);
		for (int slash = path.lastIndexOf('/'); handler == null && slash >= 0; slash = path.lastIndexOf('/', slash - 1)) {
			handler = routes.get(httpMethod + " " + path.substring(0, slash) + "/*");
		}
		return handler;
	}

	private void dispatch(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// pathInfo is null for the bare context root, which is treated as "/".
		String path = request.getPathInfo() != null ? request.getPathInfo() : "/";
		RequestHandler handler = find(request.getMethod(), path);
		if (handler == null) {
			// Unknown method or path: 404, with no trace and no log entry.
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The handler picks the encoder from Accept-Encoding; null leaves the raw response in use.
		ContentEncoder encoder = handler.selectEncoder(request.getHeader("Accept-Encoding"));
		EncodingResponse encoded = encoder != null ? new EncodingResponse(response, encoder) : null;
		// Filters, handler and writers all see the wrapper, so anything they write is encoded; the
		// catch below works on the raw response.
		Context context = new Context(request, encoded != null ? encoded : response, handler);
		Trace trace = new Trace(traceManager, handler.getPath());
		try {
			Response<?> result = new FilterChain(this, handler, 0).next(trace, context);
			write(trace, context, handler, result);
			// finish writes the rest of the encoded body; without it a gzip body would lack its
			// trailer.
			if (encoded != null) {
				encoded.finish();
			}
			trace.close();
		} catch (Throwable t) {
			trace.close(t);
			int statusCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			// A StatusException carries its own status, such as 400 or 415 for unusable
			// parameters, and is logged as NOTICE; any other failure is logged with its throwable
			// and answered with 500.
			if (t instanceof RequestHandler.StatusException) {
				statusCode = ((RequestHandler.StatusException) t).statusCode;
				logger.log(Level.NOTICE, handler.getPath(), new Item("statusCode", statusCode),
						new Item("error", t.getMessage()), new Item("cause", t.getCause()));
			} else {
				logger.log(t, handler.getPath());
			}
			// Once committed, headers and part of the body have gone out, so only the log records
			// the failure.
			if (!response.isCommitted()) {
				if (encoded != null) {
					// Drops the half-written encoder first, so the error response is not written
					// through it.
					encoded.discard();
				}
				response.reset();
				response.sendError(statusCode);
			}
		}
	}

	/**
	 * Sets the status (a 200 leaves any status the handler set) and writes the content, if any, with the
	 * handler's writer for its type.
	 */
	private void write(Trace trace, Context context, RequestHandler handler, Response<?> result) throws Throwable {
		// A null result writes nothing; the status stays whatever the handler set, 200 by default.
		if (result == null) {
			return;
		}
		HttpServletResponse response = context.getHttpServletResponse();
		// Only statuses other than 200 are applied, so a status the handler set directly on the
		// servlet response survives a plain 200 Response.
		if (result.getStatusCode() != HttpServletResponse.SC_OK && !response.isCommitted()) {
			response.setStatus(result.getStatusCode());
		}
		Object content = result.getContent();
		if (content == null) {
			return;
		}
		// Chosen by the content's runtime class, so a StringBuilder result can still reach
		// HtmlContentWriter.
		ContentWriter writer = handler.selectWriter(content.getClass());
		if (writer == null) {
			// May be thrown after the status was set; dispatch turns it into a 500 when nothing is
			// committed yet.
			throw new IllegalStateException("No content writer for " + content.getClass().getName() + " in " + handler);
		}
		writer.write(trace, context, content);
	}

	/**
	 * The servlet Jetty runs for every request.
	 */
	private class Dispatcher extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// service takes every HTTP method; selecting a route by method happens in find.
			dispatch(request, response);
		}

	}

	/**
	 * A response whose body is encoded from the first write on (setting Content-Encoding then); content
	 * lengths set by writers are dropped, as they count the unencoded body.
	 */
	private static class EncodingResponse extends HttpServletResponseWrapper {

		private final ContentEncoder encoder;
		/**
		 * The encoding stream: null before the first getOutputStream or getWriter call, and again
		 * after finish or discard.
		 */
		private OutputStream encoded;
		private ServletOutputStream stream;
		private PrintWriter writer;

		EncodingResponse(HttpServletResponse response, ContentEncoder encoder) {
			super(response);
			this.encoder = encoder;
		}

		@Override
		public ServletOutputStream getOutputStream() throws IOException {
			// Keeps the servlet rule that a response's stream and writer exclude each other.
			if (writer != null) {
				throw new IllegalStateException("getWriter() was called");
			}
			return stream();
		}

		@Override
		public PrintWriter getWriter() throws IOException {
			if (writer == null) {
				if (stream != null) {
					throw new IllegalStateException("getOutputStream() was called");
				}
				// Characters are encoded with the response's character encoding and fed into the
				// same encoding stream.
				writer = new PrintWriter(new OutputStreamWriter(stream(), getCharacterEncoding()));
			}
			return writer;
		}

		private ServletOutputStream stream() throws IOException {
			if (stream == null) {
				// Headers are set on first access, before any byte is written, so they precede the
				// body.
				ServletOutputStream out = super.getOutputStream();
				super.setHeader("Content-Encoding", encoder.getEncoding());
				// Tells caches that the body varies with Accept-Encoding.
				super.addHeader("Vary", "Accept-Encoding");
				encoded = encoder.encode(out);
				stream = new ServletOutputStream() {

					@Override
					public void write(int b) throws IOException {
						// open() throws once the body was finished or discarded, so late writes
						// fail instead of reaching a closed encoder.
						open().write(b);
					}

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						open().write(b, off, len);
					}

					@Override
					public void flush() throws IOException {
						// After finish or discard this flush does nothing.
						if (encoded != null) {
							encoded.flush();
						}
					}

					@Override
					public void close() throws IOException {
						// Closing the servlet stream ends the encoding, which per ContentEncoder
						// also closes the container stream.
						finish();
					}

					@Override
					public boolean isReady() {
						// Non-blocking readiness and listeners belong to the container stream
						// under the encoder.
						return out.isReady();
					}

					@Override
					public void setWriteListener(WriteListener listener) {
						out.setWriteListener(listener);
					}

				};
			}
			return stream;
		}

		private OutputStream open() throws IOException {
			if (encoded == null) {
				throw new IOException("The response body is closed");
			}
			return encoded;
		}

		/**
		 * Ends the encoding, writing what is left of the body; later calls do nothing.
		 */
		void finish() throws IOException {
			// Text still buffered in the PrintWriter must reach the encoder before it is closed.
			if (writer != null) {
				writer.flush();
			}
			if (encoded != null) {
				// encoded is cleared before close, so a second finish, as from close() followed by
				// dispatch, does nothing even if close threw.
				OutputStream finishing = encoded;
				encoded = null;
				finishing.close();
			}
		}

		/**
		 * Forgets the body begun so far, for a response that is reset before it was committed.
		 */
		void discard() {
			// Drops the references without closing, so the half-written encoder never writes its
			// trailer; a later getOutputStream starts a fresh encoder.
			encoded = null;
			stream = null;
			writer = null;
			// Goes through super to reach the wrapped response past this class's header overrides.
			super.setHeader("Content-Encoding", null);
		}

		@Override
		public void flushBuffer() throws IOException {
			// Pushes pending text through the writer and the encoder before the container flushes,
			// so what is committed is what has been encoded so far.
			if (writer != null) {
				writer.flush();
			}
			if (encoded != null) {
				encoded.flush();
			}
			super.flushBuffer();
		}

		@Override
		public void reset() {
			// The wrapped response clears its buffer and headers, so the old encoder must not keep
			// writing into it.
			discard();
			super.reset();
		}

		@Override
		public void resetBuffer() {
			discard();
			super.resetBuffer();
		}

		@Override
		public void sendError(int sc) throws IOException {
			// The container's error page must not be written through the encoder.
			discard();
			super.sendError(sc);
		}

		@Override
		public void sendError(int sc, String msg) throws IOException {
			discard();
			super.sendError(sc, msg);
		}

		@Override
		public void sendRedirect(String location) throws IOException {
			discard();
			super.sendRedirect(location);
		}

		/**
		 * Does nothing: a length of 1000 unencoded bytes set by HtmlContentWriter would misstate a
		 * shorter gzip body.
		 */
		@Override
		public void setContentLength(int len) {
		}

		@Override
		public void setContentLengthLong(long len) {
		}

		@Override
		public void setHeader(String name, String value) {
			// Also blocks Content-Length set as a plain header, in any letter case, such as
			// "content-length".
			if (!"Content-Length".equalsIgnoreCase(name)) {
				super.setHeader(name, value);
			}
		}

		@Override
		public void addHeader(String name, String value) {
			if (!"Content-Length".equalsIgnoreCase(name)) {
				super.addHeader(name, value);
			}
		}

		@Override
		public void setIntHeader(String name, int value) {
			if (!"Content-Length".equalsIgnoreCase(name)) {
				super.setIntHeader(name, value);
			}
		}

		@Override
		public void addIntHeader(String name, int value) {
			if (!"Content-Length".equalsIgnoreCase(name)) {
				super.addIntHeader(name, value);
			}
		}

	}

}
