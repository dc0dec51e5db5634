/*
 * Textarea with three setters: name and rows write their argument through attr, and readonly adds
 * the bare readonly attribute; each returns the element.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The textarea tag: multi-line text input; its children are the initial text.
 */
public class textarea extends GlobalEventTagElement<textarea> {

	public textarea() {
		super("textarea");
	}

	public textarea name(String name) {
		return attr("name", name);
	}

	public textarea readonly() {
		return attr("readonly");
	}

	public textarea rows(int rows) {
		return attr("rows", rows);
	}
}
