/*
 * Accumulates JavaScript object literals, one per posted value, joined by commas, and toString
 * wraps them in brackets. Names, ids and values are embedded through js_string as single-quoted
 * literals. value, checked and selected give the element an id through TagElement.id, so the
 * element must be composed after the call for that id to appear in the page.
 */
package org.ralledor.html.ext;

import org.ralledor.html.elements.TagElement;

/**
 * The values a remote call posts (see remoting.CallBuilder), read from the page when the call runs. Each
 * element is found by its id, which it gets here if it has none. toString gives the JavaScript array that
 * Remoting.post of /resources/html/js/remoting.js reads.
 */
public class FormQueryBuilder {

	private final StringBuilder inputs = new StringBuilder();

	/**
	 * The input's current value, posted under the input's name.
	 */
	public void value(TagElement<?> input) {
		append("{id:" + HtmlUtils.js_string(input.id()) + "}");
	}

	/**
	 * true or false as the checkbox is checked, posted under the checkbox's name.
	 */
	public void checked(TagElement<?> checkBox) {
		append("{id:" + HtmlUtils.js_string(checkBox.id()) + ",checked:true}");
	}

	/**
	 * The value of the option selected in the select, posted under the name.
	 */
	public void selected(String name, TagElement<?> select) {
		append("{name:" + HtmlUtils.js_string(name) + ",id:" + HtmlUtils.js_string(select.id()) + "}");
	}

	/**
	 * A fixed value, posted as String.valueOf(value); a null value adds nothing.
	 */
	public void add(String name, Object value) {
		if (value != null) {
			// For example, add("n", 7) appends {name:'n',value:'7'}, so numbers are posted as
			// strings.
			append("{name:" + HtmlUtils.js_string(name) + ",value:" + HtmlUtils.js_string(String.valueOf(value)) + "}");
		}
	}

	private void append(String input) {
		// A comma goes only between entries, so an empty builder gives [] and a builder with one
		// entry gives [{...}].
		if (inputs.length() > 0) {
			inputs.append(',');
		}
		inputs.append(input);
	}

	@Override
	public String toString() {
		return "[" + inputs + "]";
	}
}
