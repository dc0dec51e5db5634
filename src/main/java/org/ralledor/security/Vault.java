/*
 * Loads a JSON object of string secrets from a file into an unmodifiable map at construction, then
 * serves read-only lookups by key.
 */
package org.ralledor.security;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * The secrets of the application (database and key store passwords), kept apart from the
 * configuration. They are read once from a UTF-8 JSON file holding one object of string values,
 * such as {"KeyManager.password": "..."}, and looked up by key.
 */
public class Vault {

	/**
	 * Captures the generic Map<String, String> type for Gson, which a plain class literal cannot
	 * express.
	 */
	private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {
	}.getType();

	private final Map<String, String> secrets;

	public Vault(String path) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		Map<String, String> secrets;
		try {
			// Gson returns null instead of throwing for empty or whitespace-only text, and the
			// null check below catches that case.
			secrets = new Gson().fromJson(text, MAP_TYPE);
		} catch (JsonParseException e) {
			throw new IOException("Invalid vault file: " + path, e);
		}
		if (secrets == null) {
			throw new IOException("Empty vault file: " + path);
		}
		// Map.copyOf gives an unmodifiable map and throws NullPointerException if the file holds a
		// null value, such as {"a": null}.
		this.secrets = Map.copyOf(secrets);
	}

	/**
	 * The secret stored under the key, or null when there is none.
	 */
	public String get(String key) {
		// A null key throws NullPointerException, because the map from Map.copyOf rejects null
		// lookups.
		return secrets.get(key);
	}

}
