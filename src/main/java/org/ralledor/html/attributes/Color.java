/*
 * Wraps a CSS color as its text; Style writes it through toString.
 */
package org.ralledor.html.attributes;

/**
 * A CSS color. toString() gives the CSS text: the text given to the constructor, such as "#abf" or
 * "white", or "rgb(204,85,0)" for Color.rgb(204, 85, 0).
 */
public class Color {

	private final String value;

	public Color(String value) {
		this.value = value;
	}

	/**
	 * The color of the given red, green and blue components, each 0 to 255.
	 */
	public static Color rgb(int red, int green, int blue) {
		// For example, rgb(204, 85, 0) gives "rgb(204,85,0)", with no spaces; each number is
		// written exactly as it was passed.
		return new Color("rgb(" + red + "," + green + "," + blue + ")");
	}

	@Override
	public String toString() {
		return value;
	}
}
