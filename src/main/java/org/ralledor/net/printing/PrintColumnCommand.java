/*
 * Print command for one table cell. The text goes to PrintCommand with a null alignment, since
 * placement inside the cell comes from the Justify value.
 */
package org.ralledor.net.printing;

/**
 * Prints text in a table cell of the given width on the current line, placed by the justify
 * value. Margin, border and padding are optional (null means none).
 */
public class PrintColumnCommand extends PrintCommand {

	private final Size width;
	private final Justify justify;
	private final Margin margin;
	private final Border border;
	private final Margin padding;

	public PrintColumnCommand(String text, Size width, Justify justify) {
		// The short form has no margin, border or padding.
		this(text, width, justify, null, null, null);
	}

	public PrintColumnCommand(String text, Size width, Justify justify, Margin margin, Border border, Margin padding) {
		super(text, null);
		this.width = width;
		this.justify = justify;
		this.margin = margin;
		this.border = border;
		this.padding = padding;
	}

}
