/*
 * Print command holding a line count, which is one when the no-argument constructor is used.
 */
package org.ralledor.net.printing;

/**
 * Feeds one or more lines.
 */
public class NewLinesCommand extends PrintCommand {

	private final int lines;

	public NewLinesCommand() {
		this(1);
	}

	public NewLinesCommand(int lines) {
		this.lines = lines;
	}

}
