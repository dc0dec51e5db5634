/*
 * Generic abstract base: subclasses receive a TYPE value through setValue, as LongTarget does.
 */
package org.ralledor.validation;

public abstract class Target<TYPE> {

	public abstract void setValue(TYPE value);

}
