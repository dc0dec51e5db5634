/*
 * Passes method.post to the FormElement base at construction; everything else comes from that form
 * base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.FormElement;
import org.ralledor.html.enums.method;

/**
 * A form tag that submits with method="post", so its values are sent in the request body.
 */
public class form_post extends FormElement<form_post> {

	public form_post() {
		super(method.post);
	}
}
