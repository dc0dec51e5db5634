/*
 * Print command that carries only the footer height. The footer's content is the commands that
 * follow it.
 */
package org.ralledor.net.printing;

/**
 * Starts the page footer of the given height: the commands up to EndFooterCommand are printed at
 * the bottom of every page instead of in the body.
 */
public class BeginFooterCommand extends PrintCommand {

	private final Size height;

	public BeginFooterCommand(Size height) {
		this.height = height;
	}

}
