/*
 * Binds Target to Long; the setValue override shown does nothing with the value.
 */
package org.ralledor.validation;

public class LongTarget extends Target<Long> {

	@Override
	public void setValue(Long value) {
	}

}
