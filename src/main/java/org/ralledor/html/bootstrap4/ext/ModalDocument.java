/*
 * Builds the fade modal div, a modal-dialog Item, and inside it a modal-content Item holding three
 * Part placeholders in header, body, footer order. Each accessor fills its placeholder on the
 * first call and returns the same element afterwards. The output order is therefore fixed by the
 * constructor, not by the order of the calls.
 */
package org.ralledor.html.bootstrap4.ext;

import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.ModalHeader;
import org.ralledor.html.bootstrap4.StyleComponent;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.remoting.ModalOption;

/**
 * A Bootstrap modal dialog, hidden until shown by script (see js_option). Its header, body and footer
 * are created by their first call and written in that order; a part never called is not written. The
 * id of the modal is that of this element.
 */
public class ModalDocument extends StyleComponent<ModalDocument> {

	/**
	 * The Parts are created by field initializers, which run before the constructor body, so they
	 * exist when the constructor adds them to the content.
	 */
	private final Part<ModalHeader> header = new Part<ModalHeader>();
	private final Part<Item> body = new Part<Item>();
	private final Part<Item> footer = new Part<Item>();
	private final Item dialog;

	/**
	 * A modal of the size of the device class, as in modal-lg.
	 */
	public ModalDocument(DeviceClass deviceClass) {
		// Delegates to the plain constructor first, because the dialog field that gets the size
		// class is only assigned there.
		this();
		dialog.addClass("modal-" + deviceClass);
	}

	public ModalDocument() {
		super("div", "modal");
		addClass("fade");
		// tabindex -1 lets script focus the modal without putting it in the tab order.
		attr("tabindex", "-1");
		attr("role", "dialog");
		attr("aria-hidden", "true");
		dialog = returnAddInner(new Item()).addClass("modal-dialog").attr("role", "document");
		Item content = dialog.returnAddInner(new Item()).addClass("modal-content");
		content.addInner(header);
		content.addInner(body);
		content.addInner(footer);
	}

	public ModalHeader header() {
		if (header.element == null) {
			header.element = new ModalHeader();
		}
		return header.element;
	}

	public Item body() {
		if (body.element == null) {
			body.element = new Item().addClass("modal-body");
		}
		return body.element;
	}

	public Item footer() {
		if (footer.element == null) {
			footer.element = new Item().addClass("modal-footer");
		}
		return footer.element;
	}

	/**
	 * The modal is not closed by a click outside it.
	 */
	public ModalDocument backdrop_static() {
		return attr("data-backdrop", "static");
	}

	/**
	 * With false the modal is not closed by the Escape key.
	 */
	public ModalDocument keyboard(boolean keyboard) {
		return attr("data-keyboard", keyboard);
	}

	/**
	 * The script that shows or hides this modal, such as $('#pageModal').modal('show'); the id is created
	 * here when the modal has none.
	 */
	public String js_option(ModalOption option) {
		// The enum constant's name is written verbatim as the modal command, with no change of
		// case.
		return "$('#" + id() + "').modal('" + option.name() + "')";
	}

	/**
	 * Holds the place of one part: writes the part once it exists.
	 */
	private static class Part<T extends Element> extends Element {
		private T element;

		@Override
		public void compose(Composer composer) throws Throwable {
			// A Part whose accessor was never called writes nothing, so an unused header, body or
			// footer leaves no empty div.
			if (element != null) {
				composer.compose(element);
			}
		}
	}
}
