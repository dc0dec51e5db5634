/*
 * Fixes the input type to number through the superclass constructor, and the generic parameter
 * makes chained setters return this type.
 */
package com.beldara.common.ui;

import org.ralledor.html.elements.InputType;

/**
 * Number input that always carries Bootstrap's form-control class.
 */
public class FormControlInputNumber extends FormControlInputComponent<FormControlInputNumber> {

	public FormControlInputNumber() {
		super(InputType.number);
	}

}
