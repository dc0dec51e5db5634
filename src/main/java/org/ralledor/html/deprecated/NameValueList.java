/*
 * Builds a two-column HTML table one row at a time. Each add appends a tr with a name cell and a
 * value cell to the private table, and styles both cells from the width and line settings fixed at
 * construction. compose writes that table, with rows in the order of the add calls.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.attributes.Size;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.tags.table;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.tr;

/**
 * A two-column table of labelled values, one row per add: the name on the left, the value (text or
 * an input) on the right.
 */
public class NameValueList extends Element {
	private final table table = new table();
	private final Size nameWidth;
	private final boolean lines;

	/**
	 * @param nameWidth width of the name column, or null to fit the names
	 * @param lines     draws a thin line under each row
	 */
	public NameValueList(Size nameWidth, boolean lines) {
		this.nameWidth = nameWidth;
		this.lines = lines;
		// Collapsed borders let each row's two bottom borders join into one unbroken line.
		table.style("border-collapse:collapse");
	}

	public NameValueList() {
		this(null, false);
	}

	/**
	 * A null name leaves the name cell empty, so the value lines up with the values above. The value
	 * is added like addInner: an element as it is, anything else as its text, unescaped.
	 */
	public NameValueList add(String name, Object value) {
		tr row = table.returnAddInner(new tr());
		td nameCell = row.returnAddInner(new td());
		td valueCell = row.returnAddInner(new td());
		nameCell.style("padding:2px 8px 2px 0;vertical-align:middle");
		valueCell.style("padding:2px 0;vertical-align:middle");
		if (nameWidth != null) {
			// style appends, so this width declaration follows the padding set above. It is
			// repeated on every name cell, which keeps the column width the same on every row.
			nameCell.style(new Style().width(nameWidth));
		}
		if (lines) {
			nameCell.style("border-bottom:1px solid #ccc");
			valueCell.style("border-bottom:1px solid #ccc");
		}
		if (name != null) {
			nameCell.addInner(name);
		}
		// A null value becomes a Text of null, which InnerElement's comment says writes nothing,
		// so the cell is left empty.
		valueCell.addInner(value);
		return this;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		composer.compose(table);
	}
}
