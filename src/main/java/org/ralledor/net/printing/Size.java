/*
 * Pairs a value with a Unit, and Gson writes the unit by its enum name, such as Percent.
 */
package org.ralledor.net.printing;

/**
 * A length with its unit, such as 30 points or 100 percent.
 */
public class Size {

	private final float value;
	private final Unit unit;

	public Size(float value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

}
