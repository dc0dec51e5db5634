/*
 * Builds the same toggle and menu as a plain link dropdown, but the menu holds a d-flex div whose
 * child divs are the columns. The column field always points at the newest column. The constructor
 * makes the first one, so the add methods have a target from the start, and each addColumn only
 * moves the pointer forward.
 */
package org.ralledor.html.bootstrap4.ext;

import org.ralledor.html.bootstrap4.StyleComponent;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.elements.Element;
import org.ralledor.html.tags.a;
import org.ralledor.html.tags.div;

/**
 * A button labelled with the given text that opens a menu laid out in columns side by side. Entries go
 * into the current column until addColumn() starts the next one.
 */
public class MultiColumnLinkDropdown extends StyleComponent<MultiColumnLinkDropdown> {

	private final a toggle;
	private final div columns;
	/**
	 * Not final because addColumn replaces it; earlier columns stay in the page but can no longer
	 * be added to.
	 */
	private div column;

	/**
	 * The label is written as markup, unescaped.
	 */
	public MultiColumnLinkDropdown(String label) {
		super("div", "dropdown");
		toggle = returnAddInner(new a()).attr("href", "#").addClass("btn dropdown-toggle").attr("role", "button")
				.attr("data-toggle", "dropdown").attr("aria-haspopup", "true").attr("aria-expanded", "false");
		toggle.addInner(label);
		div menu = returnAddInner(new div()).addClass("dropdown-menu").attr("aria-labelledby", toggle.id());
		// d-flex lays the column divs out side by side inside the menu.
		columns = menu.returnAddInner(new div()).addClass("d-flex");
		addColumn();
	}

	/**
	 * The color of the button, as in btn-primary.
	 */
	public MultiColumnLinkDropdown color(StyleColor color) {
		toggle.addClass("btn-" + color);
		return this;
	}

	/**
	 * The text color of the button.
	 */
	@Override
	public MultiColumnLinkDropdown text(StyleColor color) {
		// Overridden, like color, so the class goes on the toggle and not on the outer div.
		toggle.addClass("text-" + color);
		return this;
	}

	/**
	 * Starts a new column to the right of the current one.
	 */
	public MultiColumnLinkDropdown addColumn() {
		// px-1 gives each column a small horizontal padding.
		column = columns.returnAddInner(new div()).addClass("px-1");
		return this;
	}

	/**
	 * Adds a line between the entries of the current column.
	 */
	public MultiColumnLinkDropdown addDivider() {
		column.addInner(new div().addClass("dropdown-divider"));
		return this;
	}

	/**
	 * Adds a link to the current column; the text is written as markup, unescaped.
	 */
	public MultiColumnLinkDropdown addToMenu(String text, String href) {
		column.addInner(new a().attr("href", href).addClass("dropdown-item").addInner(text));
		return this;
	}

	/**
	 * Adds an element, such as a column heading or a button, to the current column.
	 */
	public MultiColumnLinkDropdown addToMenu(Element element) {
		column.addInner(element);
		return this;
	}
}
