/*
 * Builds a JSON client from one configuration value, which holds either a bare URL or a JSON
 * object with an "endPoint" member. The client gets the application's trace manager, its logger
 * and the trimmed URL, and a missing or blank URL stops creation with an exception.
 */
package org.ralledor.frameworks;

import org.ralledor.http.client.JSONClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Helpers for building an application's parts from its configuration.
 */
public class ServerApplicationUtils {

	/**
	 * A JSON client for the end point configured at the key: either the URL itself or an object whose
	 * "endPoint" member is the URL. Throws IllegalArgumentException when there is no URL.
	 */
	public static JSONClient createJSONClient(ServerApplication application, String configurationKey) throws Throwable {
		String value = application.getConfiguration().getValue(configurationKey);
		String endPoint = value;
		// Only text that starts with "{" after trimming is parsed as JSON, so a bare URL is never
		// parsed; a malformed object makes Gson's parser throw.
		if (value != null && value.trim().startsWith("{")) {
			JsonElement element = JsonParser.parseString(value).getAsJsonObject().get("endPoint");
			// A missing member and an explicit null both come out as null here, so
			// {"endPoint":null} fails the check below just as an absent key does.
			endPoint = element == null || element.isJsonNull() ? null : element.getAsString();
		}
		if (endPoint == null || endPoint.trim().isEmpty()) {
			throw new IllegalArgumentException("No end point configured at " + configurationKey);
		}
		return new JSONClient(application.getTraceManager(), application.getLogger(), endPoint.trim());
	}

}
