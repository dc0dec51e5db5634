/*
 * Pairs a number with a CSS unit and writes them as one CSS length.
 */
package org.ralledor.html.attributes;

import java.math.BigDecimal;

/**
 * A CSS length: a number and a unit. toString() gives the CSS text, e.g. new Size(100, unit.percent) gives
 * "100%" and new Size(0.5, unit.em) gives "0.5em"; whole numbers are written without a fraction.
 */
public class Size {

	private final Number value;
	private final unit unit;

	public Size(Number value, unit unit) {
		this.value = value;
		this.unit = unit;
	}

	@Override
	public String toString() {
		String number = value.toString();
		try {
			// The number's text goes through BigDecimal, so 100.0 becomes "100", 0.50 becomes
			// "0.5", and the Double text "1.0E10" becomes "10000000000"; NaN and Infinity are not
			// valid BigDecimal input.
			number = new BigDecimal(number).stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			// NaN and infinities are written as Java writes them.
		}
		return number + unit;
	}
}
