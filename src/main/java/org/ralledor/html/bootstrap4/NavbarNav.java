/*
 * A ul of class navbar-nav; its items are whatever the caller adds.
 */
package org.ralledor.html.bootstrap4;

/**
 * The list of navigation items of a navbar.
 */
public class NavbarNav extends StyleComponent<NavbarNav> {

	public NavbarNav() {
		super("ul", "navbar-nav");
	}
}
