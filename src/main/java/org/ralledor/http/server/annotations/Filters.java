/*
 * Runtime-retained annotation that lists Filter classes for a controller class or a handler
 * method.
 */
package org.ralledor.http.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.ralledor.http.server.Filter;

/**
 * Filters run before a handler: the class's list first, then the method's, in the order given.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Filters {

	// @Inherited applies only to the class-level list, which subclasses of the controller inherit.
	Class<? extends Filter>[] value();

}
