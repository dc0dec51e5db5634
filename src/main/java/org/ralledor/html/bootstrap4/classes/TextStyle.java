/*
 * Text style helper classes; toString returns the stored text, not the constant name, so monopace
 * renders "monospace".
 */
package org.ralledor.html.bootstrap4.classes;

/**
 *
 * Text style helper
 */
public enum TextStyle {

	justify("justify"), monopace("monospace"), nowrap("nowrap"), truncate("truncate"), lowercase("lowercase"),
	uppercase("uppercase"), capitalize("capitalize");

	private String value;

	private TextStyle(String string) {
		value = string;
	}

	@Override
	public String toString() {
		return value;
	}
}
