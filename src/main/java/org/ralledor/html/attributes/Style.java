/*
 * Collects CSS property values by property name and writes them as one style attribute string.
 * Each typed setter passes the hyphenated property name and the value to set, which stores the
 * value's text. toString joins the declarations in the order they were first set.
 */
package org.ralledor.html.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CSS declarations for a style attribute, set with fluent setters named after the properties ('-' written
 * '_'). toString() gives the CSS text in the order first set, e.g.
 * new Style().text_align(text_align.center).width(new Size(100, unit.percent)) gives
 * "text-align:center;width:100%". Setting a property again replaces its value.
 */
public class Style {

	/**
	 * A LinkedHashMap keeps insertion order, and putting a key that is already there replaces its
	 * value but keeps its original position.
	 */
	private final Map<String, String> declarations = new LinkedHashMap<String, String>();

	private Style set(String property, Object value) {
		// String.valueOf turns a null value into the text "null" instead of failing, so a null
		// argument is written as "null".
		declarations.put(property, String.valueOf(value));
		return this;
	}

	public Style background_color(Color color) {
		return set("background-color", color);
	}

	public Style color(Color color) {
		return set("color", color);
	}

	public Style display(display display) {
		return set("display", display);
	}

	public Style font_size(Size size) {
		return set("font-size", size);
	}

	public Style font_weight(font_weight weight) {
		return set("font-weight", weight);
	}

	public Style height(Size height) {
		return set("height", height);
	}

	public Style left(Size left) {
		return set("left", left);
	}

	public Style margin(Size margin) {
		return set("margin", margin);
	}

	public Style padding(Size padding) {
		return set("padding", padding);
	}

	public Style padding_right(Size padding) {
		return set("padding-right", padding);
	}

	public Style padding_top(Size padding) {
		return set("padding-top", padding);
	}

	public Style position(position position) {
		return set("position", position);
	}

	public Style text_align(text_align align) {
		return set("text-align", align);
	}

	public Style text_align_last(text_align align) {
		return set("text-align-last", align);
	}

	public Style top(Size top) {
		return set("top", top);
	}

	public Style vertical_align(vertical_align align) {
		return set("vertical-align", align);
	}

	public Style white_space(white_space whiteSpace) {
		return set("white-space", whiteSpace);
	}

	public Style width(Size width) {
		return set("width", width);
	}

	public Style z_index(int index) {
		// The int is boxed, and its decimal text is stored, so z_index(10) writes "z-index:10".
		return set("z-index", index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> declaration : declarations.entrySet()) {
			// The separator is put only between declarations, so there is no trailing ';', and an
			// empty Style writes "".
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(declaration.getKey()).append(':').append(declaration.getValue());
		}
		return sb.toString();
	}
}
