/*
 * Builds a number input whose step is written in the shortest plain decimal form.
 */
package org.ralledor.html.bootstrap4;

import java.math.BigDecimal;

import org.ralledor.html.elements.InputType;

/**
 * A number input: <input type="number">. form_control() gives it Bootstrap's form-control look.
 */
public class InputNumber extends InputComponent<InputNumber> {

	public InputNumber() {
		super(InputType.number, null);
	}

	/**
	 * The granularity of the value, such as 0.01 for cents; written without trailing zeros.
	 */
	public InputNumber step(double step) {
		// BigDecimal.valueOf reads the double's shortest text, so 0.01 gives "0.01";
		// stripTrailingZeros with toPlainString turns 1.0 into "1" and 100.0 into "100".
		return attr("step", BigDecimal.valueOf(step).stripTrailingZeros().toPlainString());
	}
}
