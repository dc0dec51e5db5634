/*
 * Records page changes as an ordered list of Change objects, one per setter call. Nothing is
 * produced until toJson composes the changes that hold elements into HTML and serializes the list.
 * Each change fills only the fields its kind uses and leaves the others null. Because elements are
 * composed when toJson runs, an element passed to setHtml can still be changed afterwards, and the
 * change shows in the JSON.
 */
package org.ralledor.html.remoting;

import java.util.ArrayList;
import java.util.List;

import org.ralledor.html.elements.Element;
import org.ralledor.json.ObjectMapper;

/**
 * The answer to a remote call: changes to the page, each addressed by an element id, which
 * /resources/html/js/remoting.js applies in the order they were added. HtmlRemotingWriter writes them as a
 * JSON array of {"change", "id", "name", "value"} objects; change is html, val, prop, addClass, removeClass,
 * modal or script.
 */
public class DocumentResult {

	private static class Change {
		final String change;
		final String id;
		final String name;
		/**
		 * Not final, because toJson overwrites it with the composed HTML of element.
		 */
		Object value;
		/** Composed into value when written, so it shows the element as it is then. */
		final transient Element element;

		Change(String change, String id, String name, Object value, Element element) {
			this.change = change;
			this.id = id;
			this.name = name;
			this.value = value;
			this.element = element;
		}
	}

	private final List<Change> changes = new ArrayList<Change>();

	/**
	 * Replaces the element's content with the markup.
	 */
	public void setHtml(String id, String html) {
		changes.add(new Change("html", id, null, html, null));
	}

	/**
	 * Replaces the element's content with the element, composed when the result is written.
	 */
	public void setHtml(String id, Element element) {
		changes.add(new Change("html", id, null, null, element));
	}

	/**
	 * Sets the value of the input.
	 */
	public void setVal(String id, String value) {
		changes.add(new Change("val", id, null, value, null));
	}

	/**
	 * Sets a boolean DOM property, such as disabled or checked.
	 */
	public void setProp(String id, String property, boolean value) {
		// value holds a Boolean, not text.
		changes.add(new Change("prop", id, property, value, null));
	}

	public void addClass(String id, String cssClass) {
		changes.add(new Change("addClass", id, null, cssClass, null));
	}

	public void removeClass(String id, String cssClass) {
		changes.add(new Change("removeClass", id, null, cssClass, null));
	}

	/**
	 * Shows or hides the Bootstrap modal.
	 */
	public void setModalOption(String modalId, ModalOption option) {
		// The option is stored as its toString text.
		changes.add(new Change("modal", modalId, null, option.toString(), null));
	}

	/**
	 * Runs the JavaScript statements.
	 */
	public void setScript(String script) {
		// The id is null because a script change addresses no element.
		changes.add(new Change("script", null, null, script, null));
	}

	String toJson() throws Throwable {
		for (Change change : changes) {
			// Elements are composed again on every call, so calling toJson twice picks up changes
			// made in between.
			if (change.element != null) {
				change.value = change.element.toHtml();
			}
		}
		return ObjectMapper.writeObjectToString(changes);
	}
}
