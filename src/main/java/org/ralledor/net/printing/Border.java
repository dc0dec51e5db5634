/*
 * Immutable set of four side widths, each a Size, used by the image and column commands.
 */
package org.ralledor.net.printing;

/**
 * Line widths drawn around a box, in the order top, right, bottom, left; a null side has no line.
 */
public class Border {

	private final Size top;
	private final Size right;
	private final Size bottom;
	private final Size left;

	public Border(Size top, Size right, Size bottom, Size left) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
	}

}
