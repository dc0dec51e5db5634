/*
 * Makes a button that navigates to the URL when clicked. It also adds to the given head an inline
 * script that styles the button by its id once the document is ready.
 */
package org.ralledor.html.operator;

import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.ext.Head;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.tags.script;

/**
 * A "More" button of an operator page that opens the given URL, such as the edit page of a table row.
 * The head gets the script that makes it a jQuery UI button once the page is loaded.
 */
public class MoreButton extends GlobalEventTagElement<MoreButton> {

	public MoreButton(Head head, String url) {
		super("button");
		// type=button stops the button from submitting an enclosing form, since a button's default
		// type is submit.
		attr("type", "button");
		onclick(HtmlUtils.js_location(url));
		addInner("More");
		// id() assigns the id that the script's selector uses, so it has to be called here, before
		// the button is written.
		head.addInner(new script().addInner("$(function(){$('#" + id() + "').button();});"));
	}
}
