/*
 * Stores the prefix in the inherited text field and adds a suffix field, so its JSON holds text,
 * suffix and align.
 */
package org.ralledor.net.printing;

/**
 * Prints the number of the current page between a prefix (the text) and a suffix, either of which
 * may be null, such as "Page 3".
 */
public class PrintPageCounterCommand extends PrintCommand {

	private final String suffix;

	public PrintPageCounterCommand(String prefix, String suffix, Align align) {
		super(prefix, align);
		this.suffix = suffix;
	}

}
