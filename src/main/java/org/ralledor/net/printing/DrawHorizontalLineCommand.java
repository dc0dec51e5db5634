/*
 * Print command holding a line's length, thickness and margin. It passes null text and the
 * alignment to the PrintCommand constructor.
 */
package org.ralledor.net.printing;

/**
 * Draws a horizontal line of the given length and thickness, placed by the alignment, with an
 * optional margin around it (null means none).
 */
public class DrawHorizontalLineCommand extends PrintCommand {

	private final Size width;
	private final Size thickness;
	private final Margin margin;

	public DrawHorizontalLineCommand(Size width, Size thickness, Align align, Margin margin) {
		super(null, align);
		this.width = width;
		this.thickness = thickness;
		this.margin = margin;
	}

}
