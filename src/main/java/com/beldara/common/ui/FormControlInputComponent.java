/*
 * Input component that passes its input type and the "form-control" CSS class to InputComponent.
 */
package com.beldara.common.ui;

import org.ralledor.html.bootstrap4.InputComponent;
import org.ralledor.html.elements.InputType;

public class FormControlInputComponent<ELEMENT extends InputComponent<ELEMENT>>  extends InputComponent<ELEMENT> {

	public FormControlInputComponent(InputType inputType) {
		super(inputType, "form-control");
	}
	

}
