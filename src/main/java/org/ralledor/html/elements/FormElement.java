/*
 * Builds a form tag whose setters write HTML attributes through attr and return the element cast
 * to its own self type, so chained calls keep the subclass type. The method and action values are
 * also stored in fields so their getters can read them back; action() stays null until
 * action(String) is called.
 */
package org.ralledor.html.elements;

import org.ralledor.html.enums.autocomplete;
import org.ralledor.html.enums.method;
import org.ralledor.html.enums.target;

@SuppressWarnings("unchecked")
public class FormElement<ELEMENT extends FormElement<ELEMENT>> extends GlobalEventTagElement<ELEMENT> {

	private String action;

	private method methodType;

	public FormElement(method method) {
		super("form");
		attr("method", method);
		this.methodType = method;
	}

	public method method() {
		return methodType;
	}

	public ELEMENT action(String URL) {
		this.action = URL;
		return (ELEMENT) attr("action", URL);
	}

	public String action() {
		return action;
	}

	public ELEMENT autocomplete(autocomplete autocomplete) {
		return (ELEMENT) attr("autocomplete", autocomplete);
	}

	public ELEMENT novalidate() {
		return (ELEMENT) attr("novalidate");
	}

	/**
	 * Passing false leaves the element unchanged, while true adds the bare novalidate attribute,
	 * the same as novalidate().
	 */
	public ELEMENT formnovalidate(boolean novalidate) {
		if (novalidate) {
			return (ELEMENT) attr("novalidate");
		} else {
			return (ELEMENT) this;
		}
	}

	public ELEMENT formtarget(target target) {
		return (ELEMENT) attr("target", target);
	}

	public ELEMENT formtarget(String framename) {
		return (ELEMENT) attr("target", framename);
	}
}
