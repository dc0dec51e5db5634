/*
 * Builds a table with a Content slot for headings and a tbody for rows. Both are appended in the
 * constructor and kept in fields. addHeading and addRow append into them, while striped and
 * bordered add classes to the table itself.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.ext.Content;

/**
 * A Bootstrap table: <table class="table"> with an optional TableHeading followed by a tbody that holds the
 * rows.
 */
public class Table extends StyleComponent<Table> {

	/**
	 * The tbody tag.
	 */
	private static final class Body extends GlobalEventTagElement<Body> {

		private Body() {
			super("tbody");
		}
	}

	private final Content headings;
	private final Body body;

	public Table() {
		super("table", "table");
		// The headings get a slot of their own, so they come before the body even when added later.
		headings = returnAddInner(new Content());
		body = returnAddInner(new Body());
	}

	public Table(TableHeading heading) {
		this();
		addHeading(heading);
	}

	public Table addHeading(TableHeading heading) {
		headings.addInner(heading);
		return this;
	}

	public Table addRow(TableRow row) {
		body.addInner(row);
		return this;
	}

	/**
	 * The tbody element holding the rows, for example to give it an id whose content a remote call replaces.
	 */
	public GlobalEventTagElement<?> tbody() {
		// Returns the tbody itself, so rows added to it directly appear alongside those added by
		// addRow.
		return body;
	}

	public Table striped() {
		return addClass("table-striped");
	}

	public Table bordered() {
		return addClass("table-bordered");
	}
}
