/*
 * Has the same fields as PrintCommand; only its class name, which becomes the JSON type, differs.
 */
package org.ralledor.net.printing;

/**
 * Prints text at the given alignment, then a line feed.
 */
public class PrintLineCommand extends PrintCommand {

	public PrintLineCommand(String text, Align align) {
		super(text, align);
	}

}
