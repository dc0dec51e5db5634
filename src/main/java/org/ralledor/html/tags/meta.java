package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.enums.character_set;
import org.ralledor.html.enums.http_equiv;
import org.ralledor.html.enums.name;

/**
 * The meta tag of the head; a void tag, written without an end tag.
 */
public class meta extends GlobalEventTagElement<meta> {

	public meta() {
		super("meta");
	}

	public meta charset(character_set charset) {
		return attr("charset", charset);
	}

	/**
	 * The name of the metadata that content gives.
	 */
	public meta name(name name) {
		return attr("name", name);
	}

	public meta content(String content) {
		return attr("content", content);
	}

	/**
	 * A pragma directive: the http-equiv attribute and its content together.
	 */
	public meta http_equiv_content(http_equiv http_equiv, String content) {
		attr("http-equiv", http_equiv);
		return attr("content", content);
	}
}
