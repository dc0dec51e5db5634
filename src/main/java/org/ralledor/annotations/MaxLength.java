/*
 * Field annotation whose character limit stays readable at run time; checking the limit is left to
 * whatever reads it.
 */
package org.ralledor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Largest number of characters a String field may hold.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MaxLength {

	int value();

}
