/*
 * The constant names are the exact strings the JSON carries, so renaming one changes the output.
 */
package org.ralledor.net.printing;

/**
 * Unit of a size or margin: typographic points, multiples of the current font size, or percent of
 * the printable width.
 */
public enum Unit {

	Point,
	Em,
	Percent

}
