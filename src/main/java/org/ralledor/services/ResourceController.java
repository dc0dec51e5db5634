/*
 * Maps GET requests under /resources/ to files in one configured folder. resolve turns the request
 * URI into a normalized path inside that folder, and get reads the whole file and writes it with
 * its length and a content type from contentType. The folder is made absolute and normalized once
 * at construction, so the containment check compares normalized paths on both sides.
 */
package org.ralledor.services;

import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ralledor.frameworks.ServerApplication;
import org.ralledor.http.server.Context;
import org.ralledor.http.server.Response;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.tracing.Trace;

/**
 * Serves the static files under GET /resources/ from the folder ./resources of the working directory
 * (configuration key Resources.folder overrides it), with a content type by file extension. A missing file,
 * a folder or a path leading out of the folder gives 404.
 */
public class ResourceController {

	private static final String PREFIX = "/resources/";

	/**
	 * Extensions are matched in lower case; text types carry charset=UTF-8 and binary types carry
	 * none.
	 */
	private static final Map<String, String> CONTENT_TYPES = Map.ofEntries( //
			Map.entry("html", "text/html; charset=UTF-8"), //
			Map.entry("js", "application/javascript; charset=UTF-8"), //
			Map.entry("css", "text/css; charset=UTF-8"), //
			Map.entry("png", "image/png"), //
			Map.entry("jpg", "image/jpeg"), //
			Map.entry("gif", "image/gif"), //
			Map.entry("svg", "image/svg+xml"), //
			Map.entry("ico", "image/x-icon"), //
			Map.entry("json", "application/json; charset=UTF-8"), //
			Map.entry("woff", "font/woff"), //
			Map.entry("woff2", "font/woff2"), //
			Map.entry("ttf", "font/ttf"), //
			Map.entry("txt", "text/plain; charset=UTF-8"));

	private final java.nio.file.Path folder;

	public ResourceController(ServerApplication application) throws Exception {
		String folder = application.getConfiguration().getValue("Resources.folder", "./resources");
		// Normalizing here matters, because resolve compares normalized file paths with this one,
		// and a folder holding . or .. segments would never match.
		this.folder = Paths.get(folder).toAbsolutePath().normalize();
	}

	@GET
	@Path("/resources/*")
	public Response<Void> get(Trace parent, Context context) throws Throwable {
		java.nio.file.Path file = resolve(context.getHttpServletRequest());
		// Files.isRegularFile turns away folders and missing files alike, and both answer 404.
		if (file == null || !Files.isRegularFile(file)) {
			return new Response<Void>(404);
		}
		// The whole file is read into memory so that its exact length can be set before writing.
		byte[] bytes = Files.readAllBytes(file);
		HttpServletResponse response = context.getHttpServletResponse();
		response.setStatus(200);
		response.setContentType(contentType(file.getFileName().toString()));
		response.setContentLength(bytes.length);
		OutputStream out = response.getOutputStream();
		out.write(bytes);
		// The body is written and flushed here, before the Response is returned.
		response.flushBuffer();
		return new Response<Void>(200);
	}

	/**
	 * The file the request names, or null when the path is not under /resources/ or leaves the folder.
	 */
	private java.nio.file.Path resolve(HttpServletRequest request) {
		String path;
		try {
			// URI.getPath decodes percent escapes, so %2e%2e arrives as .. and is caught by the
			// containment check below; a malformed URI gives null and so 404.
			path = new URI(request.getRequestURI()).getPath();
		} catch (Exception e) {
			return null;
		}
		String contextPath = request.getContextPath();
		// For example, context path /app and URI /app/resources/a.css leave /resources/a.css.
		if (contextPath != null && !contextPath.isEmpty() && path.startsWith(contextPath)) {
			path = path.substring(contextPath.length());
		}
		// A NUL character, which decoding %00 can produce, is refused because a file system path
		// cannot hold it.
		if (!path.startsWith(PREFIX) || path.indexOf('\0') >= 0) {
			return null;
		}
		java.nio.file.Path file;
		try {
			// Resolving the relative part and then normalizing collapses .. segments; with folder
			// /srv/resources, /resources/../secret.txt becomes /srv/secret.txt and fails the check
			// below.
			file = folder.resolve(path.substring(PREFIX.length())).normalize();
		} catch (Exception e) {
			// An InvalidPathException for characters the file system rejects ends here as null,
			// and so as 404.
			return null;
		}
		// startsWith compares whole path elements, so /srv/resources2 does not count as inside
		// /srv/resources, and the folder itself is excluded as well.
		return file.startsWith(folder) && !file.equals(folder) ? file : null;
	}

	private static String contentType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A name without a dot, or one ending in a dot, gives an empty extension and so
		// application/octet-stream; for a.min.JS the extension is js.
		String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
		return CONTENT_TYPES.getOrDefault(extension, "application/octet-stream");
	}

}
