/*
 * Annotation for types, fields and methods, including methods despite the comment, whose text
 * stays readable through reflection at run time.
 */
package org.ralledor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Human readable description of a type or field, kept at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD })
public @interface Description {

	String value();

}
