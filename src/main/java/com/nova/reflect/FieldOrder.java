/*
 * Marks a field's write position, read through reflection, so it must be kept at run time.
 */
package com.nova.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Position of a field when a message is written; lower values come first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldOrder {

	/**
	 * Marked fields sort ascending by this value; any value below Integer.MAX_VALUE puts the field
	 * before every unmarked one.
	 */
	int value();

}
