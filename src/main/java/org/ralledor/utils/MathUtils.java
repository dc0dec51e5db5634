/*
 * Wraps Math.floorMod, so a zero divisor throws ArithmeticException and mod(7, -5) is -3.
 */
package org.ralledor.utils;

/**
 * Static arithmetic helpers.
 */
public class MathUtils {

	/** The remainder of a / b with the sign of b: mod(-1, 5) is 4, where -1 % 5 is -1. */
	public static int mod(int a, int b) {
		return Math.floorMod(a, b);
	}

}
