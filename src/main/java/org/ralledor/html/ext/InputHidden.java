/*
 * Hidden input preset with the given name and value.
 */
package org.ralledor.html.ext;

import org.ralledor.html.tags.input_hidden;

public class InputHidden extends input_hidden {
	public InputHidden(String name, Object value) {
		name(name);
		value(value);
	}
}
