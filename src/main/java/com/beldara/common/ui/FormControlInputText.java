/*
 * Fixes the input type to text through the superclass constructor, and the generic parameter makes
 * chained setters return this type.
 */
package com.beldara.common.ui;

import org.ralledor.html.elements.InputType;

/**
 * Text input that always carries Bootstrap's form-control class.
 */
public class FormControlInputText extends FormControlInputComponent<FormControlInputText> {

	public FormControlInputText() {
		super(InputType.text);
	}

}
