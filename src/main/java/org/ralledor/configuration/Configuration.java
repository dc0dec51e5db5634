/*
 * Parses the JSON once into a Gson tree and answers lookups from it, after first checking the
 * concurrent map that add fills. Every lookup goes through getValue. The typed getters parse its
 * text, so a number written as a JSON string reads the same as a JSON number. getJSONObject hands
 * nested JSON text back to ObjectMapper. After construction only the added map changes; the tree
 * is only read.
 */
package org.ralledor.configuration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ralledor.json.ObjectMapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The application's settings, read from a JSON document. A dotted key such as A.B.C names the
 * top-level member "A.B.C" if there is one, else the nested member A, then B, then C. Values added
 * at run time with add come before the document.
 */
public class Configuration {

	private final JsonObject root;
	/**
	 * Keyed by the exact key string; ConcurrentHashMap takes no null values, which is why add
	 * removes instead of storing null.
	 */
	private final Map<String, String> added = new ConcurrentHashMap<String, String>();

	/** Throws com.google.gson.JsonParseException or IllegalStateException if json is not a JSON object. */
	public Configuration(String json) {
		this.root = JsonParser.parseString(json).getAsJsonObject();
	}

	/** Reads the configuration from a UTF-8 JSON file. */
	public static Configuration read(String fileName) throws IOException {
		// The whole file is read into memory; malformed UTF-8 bytes become replacement characters
		// rather than an error.
		return new Configuration(new String(Files.readAllBytes(Path.of(fileName)), StandardCharsets.UTF_8));
	}

	/** The value as text (objects and arrays as JSON text), or null if absent or JSON null. */
	public String getValue(String key) {
		return getValue(key, null);
	}

	public String getValue(String key, String defaultValue) {
		// An added value wins even over a document value, and is found only under exactly the key
		// it was added with.
		String value = added.get(key);
		if (value != null) {
			return value;
		}
		JsonElement element = find(key);
		if (element == null) {
			return defaultValue;
		}
		// Example: on {"a":{"b":5}}, key a.b gives "5" and key a gives {"b":5}.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	/** A value that is present but not a number throws NumberFormatException; so do the other typed getters. */
	public int getIntegerValue(String key, int defaultValue) {
		String value = getValue(key);
		// trim accepts surrounding spaces, as in " 42 "; "4.5" throws NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public long getLongValue(String key, long defaultValue) {
		String value = getValue(key);
		return value == null ? defaultValue : Long.parseLong(value.trim());
	}

	public double getDoubleValue(String key, double defaultValue) {
		String value = getValue(key);
		return value == null ? defaultValue : Double.parseDouble(value.trim());
	}

	public float getFloatValue(String key, float defaultValue) {
		String value = getValue(key);
		return value == null ? defaultValue : Float.parseFloat(value.trim());
	}

	/** true or false in any case; any other text is false. */
	public boolean getBooleanValue(String key, boolean defaultValue) {
		String value = getValue(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/** The constant of the given name, as Enum.valueOf. */
	public <E extends Enum<E>> E getEnumValue(String key, E defaultValue, Class<E> type) {
		String value = getValue(key);
		// A name that is no constant of the type throws IllegalArgumentException; the match is
		// case-sensitive.
		return value == null ? defaultValue : Enum.valueOf(type, value.trim());
	}

	/** The value (a JSON object or array) mapped to the type by ObjectMapper, or defaultValue if absent. */
	public <O> O getJSONObject(String key, O defaultValue, Class<O> type) {
		String value = getValue(key);
		return value == null ? defaultValue : ObjectMapper.readObject(value, type);
	}

	/** As getJSONObject(key, null, type). */
	public <O> O getJSONObject(String key, Class<O> type) {
		return getJSONObject(key, null, type);
	}

	/**
	 * Records a value found at run time; getValue(key) returns it from now on. A null value removes
	 * an earlier one.
	 */
	public void add(String key, String value) {
		if (value == null) {
			added.remove(key);
		} else {
			added.put(key, value);
		}
	}

	/** The element of a dotted key, or null if absent or JSON null. */
	private JsonElement find(String key) {
		// The whole key is first tried as a top-level member, so a flat {"A.B":1} is found without
		// walking.
		JsonElement element = root.get(key);
		if (element == null) {
			element = root;
			// Example: A.B.C on {"A":{"B":{"C":1}}} steps through A, then B, then C, and returns
			// 1. On {"A":{"B":2}}, the third step finds 2 is no object and returns null.
			for (String name : key.split("\\.")) {
				if (!element.isJsonObject()) {
					return null;
				}
				element = element.getAsJsonObject().get(name);
				if (element == null) {
					return null;
				}
			}
		}
		// JSON null, reached flat or nested, counts as absent, so getValue falls back to its
		// default.
		return element.isJsonNull() ? null : element;
	}

}
