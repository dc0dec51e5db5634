/*
 * Passes method.get to the FormElement base at construction; everything else comes from that form
 * base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.FormElement;
import org.ralledor.html.enums.method;

/**
 * A form tag that submits with method="get", so its values are sent in the query string.
 */
public class form_get extends FormElement<form_get> {

	public form_get() {
		super(method.get);
	}
}
