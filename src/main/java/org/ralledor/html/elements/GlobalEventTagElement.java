/*
 * Adds event-attribute setters that all go through TagElement.attr, so each one replaces an
 * earlier value of the same attribute and returns the subclass type for chaining. The script text
 * is stored raw and is only quoted into the attribute when the tag is composed.
 */
package org.ralledor.html.elements;

/**
 * A tag with the global event attributes, each taking JavaScript text. Unchecked casts are sound only when
 * each subclass passes itself as ELEMENT.
 */
@SuppressWarnings("unchecked")
public class GlobalEventTagElement<ELEMENT extends GlobalEventTagElement<ELEMENT>> extends TagElement<ELEMENT> {

	public GlobalEventTagElement(String tag) {
		super(tag);
	}

	public ELEMENT onchange(String script) {
		return (ELEMENT) attr("onchange", script);
	}

	public ELEMENT onclick(String script) {
		// A second onclick call replaces the first script instead of adding to it, since attr puts
		// the value into the attribute map.
		return (ELEMENT) attr("onclick", script);
	}

	public ELEMENT onkeydown(String script) {
		return (ELEMENT) attr("onkeydown", script);
	}

	public ELEMENT onkeyup(String script) {
		return (ELEMENT) attr("onkeyup", script);
	}

	public ELEMENT onload(String script) {
		return (ELEMENT) attr("onload", script);
	}

	public ELEMENT onmousedown(String script) {
		return (ELEMENT) attr("onmousedown", script);
	}
}
