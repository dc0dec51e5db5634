/*
 * Runtime-retained annotation that lists ContentEncoder classes for a controller class or a
 * handler method.
 */
package org.ralledor.http.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.ralledor.http.server.ContentEncoder;

/**
 * The encoders a response may be sent with when the request's Accept-Encoding allows it, on a controller class or a handler method (the method's list replaces the class's).
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface ContentEncoders {

	// These are classes, not instances. @Inherited takes effect only for the class-level use, so a
	// subclass of an annotated controller inherits the list.
	Class<? extends ContentEncoder>[] value();

}
