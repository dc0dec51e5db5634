/*
 * Builds a plain footer element with no class of its own.
 */
package org.ralledor.html.bootstrap4;

/**
 * A page footer, <footer>, with no class of its own; subclasses place and color it.
 */
public class Footer extends StyleComponent<Footer> {

	public Footer() {
		super("footer", null);
	}
}
