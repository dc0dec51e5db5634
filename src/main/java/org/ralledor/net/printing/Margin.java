/*
 * Immutable four-sided spacing with one Unit for all sides. The one-value constructor repeats it,
 * so Margin(5, unit) gives 5 on every side.
 */
package org.ralledor.net.printing;

/**
 * Space around the printed area, in the order top, right, bottom, left.
 */
public class Margin {

	private final float top;
	private final float right;
	private final float bottom;
	private final float left;
	private final Unit unit;

	public Margin(float all, Unit unit) {
		this(all, all, all, all, unit);
	}

	public Margin(float top, float right, float bottom, float left, Unit unit) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
		this.unit = unit;
	}

}
