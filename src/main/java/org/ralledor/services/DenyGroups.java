/*
 * Kept at runtime so it can be read reflectively while requests run, and it may be placed on a
 * method or on a type.
 */
package org.ralledor.services;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The groups denied a handler; an empty list denies everyone. The session's isAccessDenied reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface DenyGroups {

	String[] value() default {};

}
