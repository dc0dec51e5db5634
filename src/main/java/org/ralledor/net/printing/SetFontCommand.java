/*
 * Carries only font fields; the inherited text and align stay null and are left out of its JSON.
 */
package org.ralledor.net.printing;

/**
 * Sets the font for everything printed after it; the size is in points.
 */
public class SetFontCommand extends PrintCommand {

	private final String name;
	private final float size;
	private final boolean bold;
	private final boolean italic;
	private final boolean underline;

	public SetFontCommand(String name, float size, boolean bold, boolean italic, boolean underline) {
		this.name = name;
		// The size is a float, so Gson writes it with a fraction, such as 10.0.
		this.size = size;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
	}

}
