/*
 * Builds a post form whose only direct child is a fieldset. The constructor adds the fieldset with
 * super.addInner, and both add methods are overridden to send later children into the fieldset.
 * The legend is added first, so it stays the fieldset's first child.
 */
package org.ralledor.html.operator;

import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.FormElement;
import org.ralledor.html.elements.TagElement;
import org.ralledor.html.enums.method;

/**
 * A form of an operator page that posts to the given action, its content framed in a fieldset with the
 * given legend. Everything added to the form goes into the fieldset, after the legend.
 */
public class LegendFieldSetForm extends FormElement<LegendFieldSetForm> {

	private final FieldSet fieldSet = new FieldSet("fieldset");

	/**
	 * The legend is written as markup, unescaped.
	 */
	public LegendFieldSetForm(String legend, String action) {
		super(method.post);
		action(action);
		// super is needed here, because the overridden addInner would put the fieldset inside
		// itself.
		super.addInner(fieldSet);
		fieldSet.addInner(new FieldSet("legend").addInner(legend));
	}

	@Override
	public LegendFieldSetForm addInner(Object inner) {
		fieldSet.addInner(inner);
		return this;
	}

	@Override
	public <T extends Element> T returnAddInner(T inner) {
		// Returns the child, not the form, just as the base method does.
		return fieldSet.returnAddInner(inner);
	}

	/**
	 * The fieldset and its legend.
	 */
	private static class FieldSet extends TagElement<FieldSet> {
		FieldSet(String tag) {
			super(tag);
		}
	}
}
