/*
 * Carries a single boolean, serialized as landscape true or false; text and align stay null.
 */
package org.ralledor.net.printing;

/**
 * Sets the page orientation: landscape when true, portrait otherwise.
 */
public class SetPageCommand extends PrintCommand {

	private final boolean landscape;

	public SetPageCommand(boolean landscape) {
		this.landscape = landscape;
	}

}
