/*
 * Builds a link tag through chained setters, each writing one attribute via attr and returning the
 * element cast to its self type so subclass chains keep their type.
 */
package org.ralledor.html.elements;

import org.ralledor.html.enums.crossorigin;

@SuppressWarnings({ "unchecked" })
public class LinkElement<ELEMENT extends LinkElement<ELEMENT>> extends GlobalEventTagElement<ELEMENT> {

	public LinkElement() {
		super("link");
	}

	public ELEMENT crossorigin(crossorigin crossorigin) {
		// Writes the enum's toString, so use_credentials renders as use-credentials.
		return (ELEMENT) attr("crossorigin", crossorigin.toString());
	}

	public ELEMENT href(String URL) {
		return (ELEMENT) attr("href", URL);
	}

	public ELEMENT hreflang(String language_code) {
		return (ELEMENT) attr("hreflang", language_code);
	}

	public ELEMENT media(String media_query) {
		return (ELEMENT) attr("media", media_query);
	}

	public ELEMENT type(String media_type) {
		return (ELEMENT) attr("type", media_type);
	}

	public ELEMENT integrity(String code) {
		return (ELEMENT) attr("integrity", code);
	}
}
