/*
 * Joins Bootstrap utility class names into one space-separated string for a class attribute.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.classes.TextStyle;

/**
 * Builds a space separated list of Bootstrap classes for a plain tag; toString gives the list, as in
 * "text-center m-0 p-0".
 */
public class ClassBuilder {

	private final StringBuilder classes = new StringBuilder();

	private ClassBuilder add(String cssClass) {
		// A space is put only before a second or later class, so there is no leading or trailing
		// space.
		if (classes.length() > 0) {
			classes.append(' ');
		}
		classes.append(cssClass);
		return this;
	}

	/**
	 * A component class in a theme color, such as addClass("table", StyleColor.primary) for table-primary.
	 */
	public ClassBuilder addClass(String componentClass, StyleColor color) {
		// With table and a color that prints as primary, this gives "table-primary".
		return add(componentClass + "-" + color);
	}

	public ClassBuilder bg(StyleColor color) {
		return add("bg-" + color);
	}

	public ClassBuilder m(int size) {
		// The spacing scale is written as given, so m(0) gives "m-0" and m(3) gives "m-3".
		return add("m-" + size);
	}

	public ClassBuilder p(int size) {
		return add("p-" + size);
	}

	public ClassBuilder px(int size) {
		return add("px-" + size);
	}

	/**
	 * Width in percent of the parent: 25, 50, 75 or 100.
	 */
	public ClassBuilder w(int percent) {
		// The percent is written unchecked, so w(50) gives "w-50".
		return add("w-" + percent);
	}

	public ClassBuilder text(TextAlign align) {
		return add("text-" + align);
	}

	public ClassBuilder text(TextStyle style) {
		return add("text-" + style);
	}

	public ClassBuilder text(StyleColor color) {
		return add("text-" + color);
	}

	@Override
	public String toString() {
		return classes.toString();
	}
}
