/*
 * Holds one route and turns a request into a call. The constructor resolves one Binder per
 * controller parameter. invoke runs the binders in parameter order to build the arguments, calls
 * the method reflectively and wraps plain results in a Response. Bindings differ only in where a
 * value comes from; content passes through decode and the first matching reader. Request errors
 * surface as StatusException carrying a status code. selectWriter and selectEncoder are left to
 * the caller, which picks the output path after invoke.
 */
package org.ralledor.http.server;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ralledor.http.server.annotations.ContentParam;
import org.ralledor.http.server.annotations.ParamName;
import org.ralledor.http.server.annotations.QueryParam;
import org.ralledor.http.server.annotations.StateParam;
import org.ralledor.tracing.Trace;

/**
 * One route: the HTTP method and full path, the controller method handling it and the filters, readers,
 * writers, decoders and encoders that apply. Binds a request to the method's parameters and calls it.
 */
public class RequestHandler {

	/**
	 * A request the handler cannot be called with, answered with the status code.
	 */
	static class StatusException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * The HTTP status to answer with; this class raises 400 or 415.
		 */
		final int statusCode;

		StatusException(int statusCode, String message, Throwable cause) {
			super(message, cause);
			this.statusCode = statusCode;
		}

	}

	/**
	 * Produces one argument from a request. Binders are built at construction, so annotation
	 * lookup and type checks run once rather than on every request.
	 */
	private interface Binder {

		Object bind(Trace trace, Context context) throws Throwable;

	}

	private final String httpMethod;
	private final String path;
	private final Object controller;
	private final Method method;
	/**
	 * Package-visible, unlike the other fields, so classes in this package can read the filter
	 * classes directly.
	 */
	final List<Class<? extends Filter>> filters;
	private final ContentReader[] readers;
	private final ContentWriter[] writers;
	private final ContentDecoder[] decoders;
	private final ContentEncoder[] encoders;
	private final Binder[] binders;

	RequestHandler(String httpMethod, String path, Object controller, Method method, List<Class<? extends Filter>> filters,
			ContentReader[] readers, ContentWriter[] writers, ContentDecoder[] decoders, ContentEncoder[] encoders) {
		this.httpMethod = httpMethod;
		this.path = path;
		this.controller = controller;
		this.method = method;
		this.filters = filters;
		this.readers = readers;
		this.writers = writers;
		this.decoders = decoders;
		this.encoders = encoders;
		Parameter[] parameters = method.getParameters();
		this.binders = new Binder[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			// An unbindable parameter throws here, so a bad controller signature fails when the
			// route is registered instead of on its first request.
			binders[i] = binder(parameters[i]);
		}
		// Lets the reflective call reach non-public methods and classes.
		method.setAccessible(true);
	}

	/**
	 * The route path as registered: class path (with '#' replaced by the method name) plus method path.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * The controller method handling the route.
	 */
	public Method getMethod() {
		return method;
	}

	String getHttpMethod() {
		return httpMethod;
	}

	/**
	 * Calls the method with the request bound to its parameters; a result that is not a Response comes back
	 * as a 200 Response holding it (no content for void).
	 */
	Response<?> invoke(Trace trace, Context context) throws Throwable {
		Object[] arguments = new Object[binders.length];
		for (int i = 0; i < binders.length; i++) {
			arguments[i] = binders[i].bind(trace, context);
		}
		Object result;
		try {
			result = method.invoke(controller, arguments);
		} catch (InvocationTargetException e) {
			// Rethrowing the cause passes the controller's own exception up unchanged instead of
			// reflection's wrapper.
			throw e.getCause();
		}
		if (result instanceof Response) {
			return (Response<?>) result;
		}
		return new Response<Object>(200, result);
	}

	/**
	 * The first listed writer other than JSONContentWriter that can write the type, else a listed
	 * JSONContentWriter that can, else null.
	 */
	ContentWriter selectWriter(Class<?> type) {
		// Two passes make JSONContentWriter a fallback whatever its position in the list, since
		// its canWrite accepts every type.
		for (ContentWriter writer : writers) {
			if (!(writer instanceof JSONContentWriter) && writer.canWrite(type)) {
				return writer;
			}
		}
		for (ContentWriter writer : writers) {
			if (writer instanceof JSONContentWriter && writer.canWrite(type)) {
				return writer;
			}
		}
		return null;
	}

	/**
	 * The first listed encoder whose encoding the Accept-Encoding header accepts, or null.
	 */
	ContentEncoder selectEncoder(String acceptEncoding) {
		if (acceptEncoding == null) {
			return null;
		}
		for (ContentEncoder encoder : encoders) {
			// Encoder order decides, not header order: with encoders [gzip, br] and the header
			// "br, gzip", gzip is chosen.
			for (String item : acceptEncoding.split(",")) {
				String[] parts = item.split(";");
				if (parts[0].trim().equalsIgnoreCase(encoder.getEncoding()) && !refused(parts)) {
					return encoder;
				}
			}
		}
		return null;
	}

	/**
	 * Whether an Accept-Encoding item carries q=0.
	 */
	private static boolean refused(String[] parts) {
		for (int i = 1; i < parts.length; i++) {
			String parameter = parts[i].trim();
			if (parameter.startsWith("q=")) {
				try {
					// Only the first q parameter counts: "q=0.0" refuses and "q=0.5" does not. An
					// unparsable q leaves the item accepted.
					return Double.parseDouble(parameter.substring(2).trim()) <= 0;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return false;
	}

	private Binder binder(Parameter parameter) {
		Class<?> type = parameter.getType();
		QueryParam queryParam = parameter.getAnnotation(QueryParam.class);
		if (queryParam != null) {
			String name = queryParam.value();
			Converter converter = converter(type);
			return (trace, context) -> convert(context.getHttpServletRequest(), name, type, converter);
		}
		ParamName paramName = parameter.getAnnotation(ParamName.class);
		if (paramName != null) {
			// Binding reports presence only, so a parameter sent with any value, even "false",
			// binds true.
			if (type != boolean.class && type != Boolean.class) {
				throw invalid(parameter, "@ParamName needs a boolean");
			}
			String name = paramName.value();
			return (trace, context) -> context.getHttpServletRequest().getParameter(name) != null;
		}
		// State is looked up by the parameter's type on each request.
		if (parameter.isAnnotationPresent(StateParam.class)) {
			return (trace, context) -> context.getState(type);
		}
		if (parameter.isAnnotationPresent(ContentParam.class)) {
			return (trace, context) -> readContent(trace, context, type);
		}
		if (type == Trace.class) {
			return (trace, context) -> trace;
		}
		if (type == Context.class) {
			return (trace, context) -> context;
		}
		// Checks run in this order, so an annotation takes precedence over a Trace or Context
		// type.
		throw invalid(parameter, "no binding for its type");
	}

	private IllegalArgumentException invalid(Parameter parameter, String reason) {
		return new IllegalArgumentException("Cannot bind parameter " + parameter.getName() + " of "
				+ method.getDeclaringClass().getName() + "." + method.getName() + ": " + reason);
	}

	private interface Converter {

		Object convert(String value);

	}

	/**
	 * The conversion of a present, non-empty parameter value to the type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Converter converter(Class<?> type) {
		if (type == String.class) {
			return value -> value;
		}
		if (type == long.class || type == Long.class) {
			return value -> Long.parseLong(value.trim());
		}
		if (type == int.class || type == Integer.class) {
			return value -> Integer.parseInt(value.trim());
		}
		if (type == double.class || type == Double.class) {
			return value -> Double.parseDouble(value.trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			return RequestHandler::parseBoolean;
		}
		if (type.isEnum()) {
			// Enum names must match exactly, case included. An unknown name throws, and convert
			// turns that into a 400.
			return value -> Enum.valueOf((Class<? extends Enum>) type, value.trim());
		}
		// Thrown from the constructor through binder, so an unsupported type fails when the route
		// is registered.
		throw new IllegalArgumentException("Cannot bind a @QueryParam of type " + type.getName() + " in "
				+ method.getDeclaringClass().getName() + "." + method.getName());
	}

	private static Object parseBoolean(String value) {
		switch (value.trim().toLowerCase()) {
		case "true":
		case "on":
		case "yes":
		case "1":
			return true;
		case "false":
		case "off":
		case "no":
		case "0":
			return false;
		default:
			throw new IllegalArgumentException("Not a boolean: " + value);
		}
	}

	/**
	 * A String parameter is bound as sent (null when absent); other types take the default of the type (0,
	 * false, null) when the parameter is absent or empty. A value that does not convert is a 400.
	 */
	private static Object convert(HttpServletRequest request, String name, Class<?> type, Converter converter)
			throws StatusException {
		String value;
		try {
			value = request.getParameter(name);
		} catch (RuntimeException e) {
			// getParameter may parse the query string or a form body, and a RuntimeException from
			// that parsing is answered as 400.
			throw new StatusException(400, "Unreadable request parameters", e);
		}
		// For a parameter of type int, both a missing parameter and "?count=" bind 0, while an
		// Integer parameter gets null.
		if (type != String.class && (value == null || value.trim().isEmpty())) {
			if (type == long.class) {
				return 0L;
			}
			if (type == int.class) {
				return 0;
			}
			if (type == double.class) {
				return 0.0;
			}
			if (type == boolean.class) {
				return false;
			}
			return null;
		}
		// Only a String parameter reaches here without a value; when absent it stays null, and an
		// empty value passes through as "".
		if (value == null) {
			return null;
		}
		try {
			return converter.convert(value);
		} catch (RuntimeException e) {
			throw new StatusException(400, "Parameter " + name + " is not a " + type.getSimpleName() + ": " + value, e);
		}
	}

	/**
	 * The body, decoded for each Content-Encoding it was sent with, read by the first listed reader that
	 * accepts its content type: 415 when nothing decodes or reads it, 400 when it does not read.
	 */
	private Object readContent(Trace trace, Context context, Class<?> type) throws Throwable {
		HttpServletRequest request = context.getHttpServletRequest();
		String contentType = request.getContentType();
		ContentReader reader = null;
		// The first accepting reader wins. Because JSONContentReader refuses the patch types,
		// patch bodies reach JSONPatchContentReader whatever the list order.
		for (ContentReader candidate : readers) {
			if (candidate.canRead(contentType, type)) {
				reader = candidate;
				break;
			}
		}
		// The reader is chosen before the body is touched, so an unsupported content type gets a
		// 415 without any decoding.
		if (reader == null) {
			throw new StatusException(415, "No content reader for " + contentType, null);
		}
		InputStream in = request.getInputStream();
		String contentEncoding = request.getHeader("Content-Encoding");
		if (contentEncoding != null) {
			String[] encodings = contentEncoding.split(",");
			// Encodings are listed in the order they were applied, so they are undone from the
			// last: for "gzip, br" the br decoder reads the raw bytes and gzip reads its output.
			for (int i = encodings.length - 1; i >= 0; i--) {
				in = decode(in, encodings[i].trim());
			}
		}
		try {
			return reader.read(trace, context, in, type);
		} catch (Exception e) {
			throw new StatusException(400, "Unreadable content for " + type.getSimpleName(), e);
		}
	}

	private InputStream decode(InputStream in, String encoding) throws Exception {
		// Empty items from stray commas, and "identity", leave the stream unchanged.
		if (encoding.isEmpty() || encoding.equalsIgnoreCase("identity")) {
			return in;
		}
		for (ContentDecoder decoder : decoders) {
			if (decoder.getEncoding().equalsIgnoreCase(encoding)) {
				try {
					// Only failures while creating the decoding stream are caught here; errors
					// raised later while reading it surface from the reader as 400.
					return decoder.decode(in);
				} catch (Exception e) {
					throw new StatusException(400, "Undecodable " + encoding + " content", e);
				}
			}
		}
		// An encoding that no listed decoder names is answered with 415.
		throw new StatusException(415, "No content decoder for " + encoding, null);
	}

	@Override
	public String toString() {
		return httpMethod + " " + path + " -> " + method.getDeclaringClass().getName() + "." + method.getName();
	}

}
