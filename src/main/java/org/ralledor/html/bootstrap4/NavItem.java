/*
 * An li of class nav-item; its only content is whatever the caller adds.
 */
package org.ralledor.html.bootstrap4;

/**
 * One item of a NavbarNav, holding a link or a dropdown.
 */
public class NavItem extends StyleComponent<NavItem> {

	public NavItem() {
		super("li", "nav-item");
	}
}
