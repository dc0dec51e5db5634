/*
 * Wraps one Margin, which Gson serializes reflectively under the key margin.
 */
package org.ralledor.net.printing;

/**
 * Sets the page margins for what follows (inside a footer block, the footer's margins).
 */
public class SetMarginCommand extends PrintCommand {

	private final Margin margin;

	public SetMarginCommand(Margin margin) {
		this.margin = margin;
	}

}
