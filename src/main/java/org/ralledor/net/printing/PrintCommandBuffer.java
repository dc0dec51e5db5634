/*
 * Collects print commands in a list and, on toString, turns each one into a JSON object through
 * Gson reflection, tagging it with its class name.
 */
package org.ralledor.net.printing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The print commands of one document, in the order they were added. toString() gives the text sent
 * to the printer host: a JSON array with one object per command, whose "type" is the simple class
 * name of the command (such as "PrintLineCommand") and whose other members are the command's
 * fields; null fields are left out. Enum values appear by name, such as "Center" or "Point".
 */
public class PrintCommandBuffer {

	private static final Gson GSON = new Gson();

	private final List<PrintCommand> commands = new ArrayList<>();

	public void add(PrintCommand command) {
		// A null command is rejected here, when it is added, rather than later inside toString.
		commands.add(Objects.requireNonNull(command, "command"));
	}

	@Override
	public String toString() {
		JsonArray array = new JsonArray();
		for (PrintCommand command : commands) {
			JsonObject object = new JsonObject();
			// The type member is added first, and a command field named type would replace it,
			// because JsonObject.add overwrites an existing member.
			object.addProperty("type", command.getClass().getSimpleName());
			// Gson serializes the fields of the command's class and all its superclasses,
			// including private ones, and throws if two of them share a name.
			for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(command).getAsJsonObject().entrySet()) {
				object.add(field.getKey(), field.getValue());
			}
			array.add(object);
		}
		return GSON.toJson(array);
	}

}
