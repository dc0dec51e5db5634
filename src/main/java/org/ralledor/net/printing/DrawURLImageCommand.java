/*
 * Print command holding an image URL with its size, spacing and border values. Each is stored as
 * given for whoever renders the command.
 */
package org.ralledor.net.printing;

/**
 * Draws the image the printer host loads from the URL, placed by the alignment. A null width or
 * height keeps the image's own proportions; margin, border and padding are optional (null means
 * none).
 */
public class DrawURLImageCommand extends PrintCommand {

	private final String url;
	private final Size width;
	private final Size height;
	private final Margin margin;
	private final Border border;
	private final Margin padding;

	public DrawURLImageCommand(String url, Align align, Size width, Size height, Margin margin, Border border,
			Margin padding) {
		// It has no text of its own, so only the alignment goes to PrintCommand.
		super(null, align);
		this.url = url;
		this.width = width;
		this.height = height;
		this.margin = margin;
		this.border = border;
		this.padding = padding;
	}

}
