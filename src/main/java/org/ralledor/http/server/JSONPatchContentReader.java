/*
 * Builds a parameter value from a patch body. read parses the text from JSONContentReader.readText
 * and starts from an empty array or object chosen by the parameter type. It then either merges the
 * body in or applies each operation in order, and maps the resulting tree with ObjectMapper. The
 * operations share one JSON Pointer toolkit: tokens splits and unescapes a path, get walks it
 * through child, and add and remove find the parent with parentPath and the final token with last.
 * A malformed patch ends in an exception, which RequestHandler.readContent reports as 400.
 */
package org.ralledor.http.server;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.ralledor.json.ObjectMapper;
import org.ralledor.tracing.Trace;

/**
 * Reads a JSON merge patch (application/merge-patch+json) or JSON patch (application/json-patch+json) body
 * by applying it to an empty document (an empty array for array and collection types, an empty object
 * otherwise) and mapping the result to the parameter's type. Other content types are left to other readers.
 */
public class JSONPatchContentReader implements ContentReader {

	private static final String MERGE_PATCH = "application/merge-patch+json";
	private static final String JSON_PATCH = "application/json-patch+json";

	@Override
	public boolean canRead(String contentType, Class<?> type) {
		return isPatch(contentType);
	}

	@Override
	public Object read(Trace parent, Context context, InputStream in, Class<?> type) throws Throwable {
		JsonElement patch = JsonParser.parseString(JSONContentReader.readText(context, in));
		// Collections count as arrays, so a List parameter starts from [] and an add at /- or /0
		// has a container to insert into.
		boolean array = type.isArray() || Collection.class.isAssignableFrom(type);
		JsonElement document = array ? new JsonArray() : new JsonObject();
		// The media type is read again from the request. Anything other than merge patch is
		// treated as JSON patch, since canRead only lets the two patch types through.
		if (MERGE_PATCH.equals(mediaType(context.getHttpServletRequest().getContentType()))) {
			document = merge(document, patch);
		} else {
			if (!patch.isJsonArray()) {
				throw new IllegalArgumentException("A JSON patch must be an array of operations");
			}
			for (JsonElement operation : patch.getAsJsonArray()) {
				// Each operation receives the document returned by the previous one, because an
				// operation on path "" replaces the whole document. An element that is not an
				// object makes getAsJsonObject throw.
				document = apply(document, operation.getAsJsonObject());
			}
		}
		return ObjectMapper.readObject(document.toString(), type);
	}

	static boolean isPatch(String contentType) {
		String mediaType = mediaType(contentType);
		return MERGE_PATCH.equals(mediaType) || JSON_PATCH.equals(mediaType);
	}

	private static String mediaType(String contentType) {
		if (contentType == null) {
			return null;
		}
		int semicolon = contentType.indexOf(';');
		// Parameters after ';' are dropped and the rest is trimmed and lower-cased, so
		// "Application/Merge-Patch+JSON; charset=utf-8" yields "application/merge-patch+json".
		return (semicolon < 0 ? contentType : contentType.substring(0, semicolon)).trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * RFC 7386: an object patch merges member by member, a null member removes, anything else replaces.
	 */
	private static JsonElement merge(JsonElement target, JsonElement patch) {
		// An array or primitive patch, at any depth, replaces the target as a whole.
		if (!patch.isJsonObject()) {
			return patch;
		}
		// An object target is changed in place. A missing or non-object target starts fresh, so
		// merging {"a":{"b":1}} into {"a":5} gives {"a":{"b":1}}.
		JsonObject result = target != null && target.isJsonObject() ? target.getAsJsonObject() : new JsonObject();
		for (String name : patch.getAsJsonObject().keySet()) {
			JsonElement value = patch.getAsJsonObject().get(name);
			if (value.isJsonNull()) {
				result.remove(name);
			} else {
				result.add(name, merge(result.get(name), value));
			}
		}
		return result;
	}

	/**
	 * RFC 6902: applies one operation and returns the document, which is replaced when the path is "".
	 */
	private static JsonElement apply(JsonElement document, JsonObject operation) {
		String op = operation.get("op").getAsString();
		String path = operation.get("path").getAsString();
		switch (op) {
		case "add":
			return add(document, path, value(operation));
		case "remove":
			remove(document, path);
			return document;
		case "replace":
			get(document, path);
			if (path.isEmpty()) {
				return value(operation);
			}
			// Remove then add keeps an array's length: replacing /1 in [a,b,c] first gives [a,c],
			// then inserts x at 1, giving [a,x,c].
			remove(document, path);
			return add(document, path, value(operation));
		case "move": {
			String from = operation.get("from").getAsString();
			JsonElement value = get(document, from);
			// Moving from "" takes the whole document, which remove refuses, so the source is left
			// alone and add places the value at path.
			if (!from.isEmpty()) {
				remove(document, from);
			}
			return add(document, path, value);
		}
		case "copy":
			// deepCopy keeps the copy independent, so later operations on one location do not
			// change the other.
			return add(document, path, get(document, operation.get("from").getAsString()).deepCopy());
		case "test":
			// Gson compares the trees structurally, so the order of members inside an object does
			// not matter.
			if (!get(document, path).equals(value(operation))) {
				throw new IllegalArgumentException("JSON patch test failed at " + path);
			}
			return document;
		default:
			throw new IllegalArgumentException("Unknown JSON patch operation " + op);
		}
	}

	private static JsonElement value(JsonObject operation) {
		JsonElement value = operation.get("value");
		if (value == null) {
			throw new IllegalArgumentException("JSON patch operation without a value");
		}
		return value;
	}

	private static JsonElement get(JsonElement document, String path) {
		JsonElement element = document;
		for (String token : tokens(path)) {
			element = child(element, token, path);
		}
		return element;
	}

	private static JsonElement add(JsonElement document, String path, JsonElement value) {
		if (path.isEmpty()) {
			return value;
		}
		String token = last(path);
		JsonElement parent = get(document, parentPath(path));
		if (parent.isJsonObject()) {
			parent.getAsJsonObject().add(token, value);
		} else if (parent.isJsonArray()) {
			List<JsonElement> list = parent.getAsJsonArray().asList();
			// '-' appends. Otherwise the limit is size+1, so in a 3-element array index 3 appends
			// and 4 is out of bounds. The list from asList is a live view, so inserting into it
			// changes the parent array.
			list.add(token.equals("-") ? list.size() : index(token, list.size() + 1, path), value);
		} else {
			throw new IllegalArgumentException("JSON patch path " + path + " has no container");
		}
		return document;
	}

	private static void remove(JsonElement document, String path) {
		if (path.isEmpty()) {
			throw new IllegalArgumentException("JSON patch cannot remove the whole document");
		}
		get(document, path);
		String token = last(path);
		JsonElement parent = get(document, parentPath(path));
		if (parent.isJsonObject()) {
			parent.getAsJsonObject().remove(token);
		} else {
			// The parent here is always an object or an array, because get has already resolved a
			// child beneath it.
			parent.getAsJsonArray().remove(index(token, parent.getAsJsonArray().size(), path));
		}
	}

	private static JsonElement child(JsonElement element, String token, String path) {
		JsonElement child = null;
		if (element.isJsonObject()) {
			child = element.getAsJsonObject().get(token);
		} else if (element.isJsonArray()) {
			child = element.getAsJsonArray().get(index(token, element.getAsJsonArray().size(), path));
		}
		if (child == null) {
			throw new IllegalArgumentException("JSON patch path " + path + " does not exist");
		}
		return child;
	}

	/**
	 * limit is exclusive: it is the array size for reads and removes, and one more for inserts.
	 */
	private static int index(String token, int limit, String path) {
		int index;
		try {
			index = Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("JSON patch path " + path + " has no array index", e);
		}
		if (index < 0 || index >= limit) {
			throw new IllegalArgumentException("JSON patch path " + path + " is out of bounds");
		}
		return index;
	}

	private static String[] tokens(String path) {
		if (path.isEmpty()) {
			return new String[0];
		}
		if (!path.startsWith("/")) {
			throw new IllegalArgumentException("JSON pointer " + path + " does not start with /");
		}
		// The -1 limit keeps trailing empty tokens, so "/a/" names the member "" inside a.
		String[] tokens = path.substring(1).split("/", -1);
		for (int i = 0; i < tokens.length; i++) {
			// ~1 is unescaped before ~0, so "~01" becomes "~1" rather than "/".
			tokens[i] = tokens[i].replace("~1", "/").replace("~0", "~");
		}
		return tokens;
	}

	private static String parentPath(String path) {
		// For "/a/b" the parent is "/a", and for "/a" it is "", the root. Every caller has already
		// run tokens, which rejects paths without a leading slash.
		return path.substring(0, path.lastIndexOf('/'));
	}

	private static String last(String path) {
		String[] tokens = tokens(path);
		return tokens[tokens.length - 1];
	}

}
