/*
 * Builds an a tag of class nav-link whose href is set as given and whose text is its only content.
 */
package org.ralledor.html.bootstrap4;

/**
 * A navigation link, as placed in a NavItem.
 */
public class NavLink extends StyleComponent<NavLink> {

	/**
	 * The text is written as markup, unescaped.
	 */
	public NavLink(String text, String href) {
		super("a", "nav-link");
		attr("href", href);
		addInner(text);
	}
}
