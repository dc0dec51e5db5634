/*
 * Wraps a post form holding a checkbox and a submit button; compose writes only the wrapped form,
 * so this element adds no tag of its own.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.tags.form_post;
import org.ralledor.html.tags.input_checkbox;
import org.ralledor.html.tags.input_submit;

/**
 * Creates a post form with a single checkbox and a submit button
 */
public class CheckActionPostForm extends Element {
	private final form_post form;

	public CheckActionPostForm(String action, String checkName, String buttonLabel) {
		this.form = new form_post().action(action);
		this.form.returnAddInner(new input_checkbox().name(checkName));
		this.form.returnAddInner(new input_submit().value(buttonLabel));
	}

	/**
	 * Elements go into the form after the checkbox and submit button were added, and add returns
	 * this for chaining.
	 */
	public CheckActionPostForm add(Element element) {
		form.addInner(element);
		return this;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		composer.compose(this.form);
	}
}
