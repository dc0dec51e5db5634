/*
 * Holds the text and alignment that any print command may carry; the fields have no getters
 * because PrintCommandBuffer reads them through Gson reflection.
 */
package org.ralledor.net.printing;

/**
 * One instruction for the printer host. Used directly, it prints text at the given alignment
 * without a line feed. Subclasses keep their state in plain fields, which become the JSON fields
 * of the command (see PrintCommandBuffer), so no subclass may reuse the names text or align.
 */
public class PrintCommand {

	private final String text;
	private final Align align;

	/**
	 * Leaves text and align null, so Gson omits them for commands that carry only their own
	 * fields.
	 */
	protected PrintCommand() {
		this(null, null);
	}

	public PrintCommand(String text, Align align) {
		this.text = text;
		this.align = align;
	}

}
