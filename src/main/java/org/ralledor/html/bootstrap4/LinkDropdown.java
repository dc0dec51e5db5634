/*
 * Builds a Bootstrap dropdown as a div holding a toggle link and a menu div. The constructor
 * appends both and keeps them in fields, so the color, text and menu methods can change them after
 * they are already in the page. The menu names the toggle as its label through the toggle's id.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.tags.a;
import org.ralledor.html.tags.div;

/**
 * A button labelled with the given text that opens a menu of links (a Bootstrap dropdown).
 */
public class LinkDropdown extends StyleComponent<LinkDropdown> {

	private final a toggle;
	private final div menu;

	/**
	 * The label is written as markup, unescaped.
	 */
	public LinkDropdown(String label) {
		super("div", "dropdown");
		// The toggle is appended first and the menu second, so the button is written before its
		// menu.
		toggle = returnAddInner(new a()).attr("href", "#").addClass("btn dropdown-toggle").attr("role", "button")
				.attr("data-toggle", "dropdown").attr("aria-haspopup", "true").attr("aria-expanded", "false");
		toggle.addInner(label);
		// The toggle's id is read once here and copied into the menu's aria-labelledby, so a later
		// id change on the toggle would not reach the menu.
		menu = returnAddInner(new div()).addClass("dropdown-menu").attr("aria-labelledby", toggle.id());
	}

	/**
	 * The color of the button, as in btn-primary.
	 */
	public LinkDropdown color(StyleColor color) {
		toggle.addClass("btn-" + color);
		return this;
	}

	/**
	 * The text color of the button.
	 */
	@Override
	public LinkDropdown text(StyleColor color) {
		// Overrides the inherited text color, so the class lands on the toggle button rather than
		// on the outer dropdown div.
		toggle.addClass("text-" + color);
		return this;
	}

	/**
	 * With true the menu is aligned to the right edge of the button, so it opens leftward.
	 */
	public LinkDropdown menuRight(boolean right) {
		// With false nothing is removed, so a right alignment set by an earlier call stays.
		if (right) {
			menu.addClass("dropdown-menu-right");
		}
		return this;
	}

	/**
	 * Adds a link to the menu; the text is written as markup, unescaped.
	 */
	public LinkDropdown addToMenu(String text, String href) {
		menu.addInner(new a().attr("href", href).addClass("dropdown-item").addInner(text));
		return this;
	}
}
