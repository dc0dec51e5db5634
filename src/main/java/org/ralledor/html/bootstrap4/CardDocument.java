/*
 * Builds a Bootstrap card with three fixed placeholders for header, body and footer. Each accessor
 * creates its div on the first call and returns the same div after that. A placeholder writes
 * nothing until its div exists.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;

/**
 * A Bootstrap card. Its header, body and footer are created by their first call and written in that
 * order, whatever order they were created in; a part never called is not written.
 */
public class CardDocument extends StyleComponent<CardDocument> {

	private final Part header = new Part("card-header");
	private final Part body = new Part("card-body");
	private final Part footer = new Part("card-footer");

	public CardDocument() {
		super("div", "card");
		// The placeholders are added here in header, body, footer order, and that fixes the output
		// order.
		addInner(header);
		addInner(body);
		addInner(footer);
	}

	public Item header() {
		return header.item();
	}

	public Item body() {
		return body.item();
	}

	public Item footer() {
		return footer.item();
	}

	/**
	 * Holds the place of one part: writes the part once it exists.
	 */
	private static class Part extends Element {
		private final String cssClass;
		private Item item;

		Part(String cssClass) {
			this.cssClass = cssClass;
		}

		Item item() {
			if (item == null) {
				// The div is created lazily, so a part that is never asked for adds no empty div.
				item = new Item().addClass(cssClass);
			}
			return item;
		}

		@Override
		public void compose(Composer composer) throws Throwable {
			if (item != null) {
				composer.compose(item);
			}
		}
	}
}
