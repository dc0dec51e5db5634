/*
 * An a tag of class navbar-brand that points at href, with the text as its only content.
 */
package org.ralledor.html.bootstrap4;

/**
 * The brand of a navbar: a link of class navbar-brand.
 */
public class NavbarBrand extends StyleComponent<NavbarBrand> {

	/**
	 * The text is written as markup, unescaped.
	 */
	public NavbarBrand(String text, String href) {
		super("a", "navbar-brand");
		attr("href", href);
		addInner(text);
	}
}
