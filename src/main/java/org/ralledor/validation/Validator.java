/*
 * Abstract validator: subclasses check a TYPE value, return a ValidationViolation, and may throw
 * any Throwable.
 */
package org.ralledor.validation;

public abstract class Validator<TYPE> {

	public abstract ValidationViolation validate(TYPE target) throws Throwable;

}
