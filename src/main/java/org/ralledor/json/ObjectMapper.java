/*
 * Converts between JSON text and Java objects using three shared Gson instances. One is plain, for
 * reading and compact writing; one pretty-prints for files; one also writes nulls and special
 * floating values, for the unknown-property check. Reading a file parses it once into a tree and
 * maps that tree. The mapped object is then written back with nulls and compared with the tree, so
 * the check costs one extra serialisation but no second parse.
 */
package org.ralledor.json;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Maps objects to and from JSON text by their fields (Gson rules): the property name is the field
 * name, private and final fields are filled without a constructor, enums go by name, and JSON
 * properties with no matching field are ignored unless a file is read with failOnUnknownProperties.
 */
public class ObjectMapper {

	private static final Gson GSON = new Gson();
	private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Writing nulls keeps a key for every field that read a JSON null. Allowing NaN and Infinity
	 * keeps such fields from failing the write-back. Without either, a valid file would be
	 * reported as having unknown properties.
	 */
	private static final Gson WITH_NULLS = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues()
			.create();

	public static <T> T readObject(String text, Class<T> type) {
		return GSON.fromJson(text, type);
	}

	/**
	 * Reads a UTF-8 JSON file. With failOnUnknownProperties, a property that no field of the target
	 * takes (at any depth) throws a JsonParseException naming it; without, such properties are
	 * ignored.
	 */
	public static <T> T readObjectFromFile(String fileName, Class<T> type, boolean failOnUnknownProperties)
			throws IOException {
		String text = new String(Files.readAllBytes(Path.of(fileName)), StandardCharsets.UTF_8);
		JsonElement tree = JsonParser.parseString(text);
		T object = GSON.fromJson(tree, type);
		// When the mapping yields null, no check runs. The path starts as the file name plus "$",
		// so an error reads like "conf.json: $.server.port".
		if (failOnUnknownProperties && object != null) {
			checkKnown(tree, WITH_NULLS.toJsonTree(object), fileName + ": $");
		}
		return object;
	}

	/** Writes the object as pretty-printed UTF-8 JSON, replacing the file. */
	public static void writeObjectToFileUsingDefaultFormatting(String fileName, Object object) throws IOException {
		Files.write(Path.of(fileName), PRETTY.toJson(object).getBytes(StandardCharsets.UTF_8));
	}

	public static String writeObjectToString(Object object) {
		return GSON.toJson(object);
	}

	/**
	 * Every property of the text must come back when the mapped object is written out again (with
	 * nulls), otherwise no field took it.
	 */
	private static void checkKnown(JsonElement text, JsonElement known, String path) {
		if (text.isJsonObject() && known.isJsonObject()) {
			JsonObject knownObject = known.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : text.getAsJsonObject().entrySet()) {
				// A key counts as known when the written-back object has it. A Map field writes
				// back the keys it read, so keys under a map pass.
				JsonElement knownValue = knownObject.get(entry.getKey());
				if (knownValue == null) {
					throw new JsonParseException("Unknown property " + path + "." + entry.getKey());
				}
				checkKnown(entry.getValue(), knownValue, path + "." + entry.getKey());
			}
		} else if (text.isJsonArray() && known.isJsonArray()) {
			JsonArray textArray = text.getAsJsonArray();
			JsonArray knownArray = known.getAsJsonArray();
			// Only indices present in both arrays are compared. Primitive values are never
			// compared, since only property names are checked.
			for (int i = 0; i < Math.min(textArray.size(), knownArray.size()); i++) {
				checkKnown(textArray.get(i), knownArray.get(i), path + "[" + i + "]");
			}
		}
	}

}
