/*
 * A div carrying both collapse and navbar-collapse; it gets an id only when
 * NavbarToggler.toggleCollapse asks for one.
 */
package org.ralledor.html.bootstrap4;

/**
 * The part of a navbar that collapses on small devices; a NavbarToggler opens it by its id.
 */
public class NavbarCollapse extends StyleComponent<NavbarCollapse> {

	public NavbarCollapse() {
		super("div", "collapse");
		addClass("navbar-collapse");
	}
}
