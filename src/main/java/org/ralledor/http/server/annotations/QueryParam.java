/*
 * Runtime-retained annotation on a handler parameter. It names the request parameter whose value
 * is converted and bound to that parameter.
 */
package org.ralledor.http.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds the named request parameter (query string or form body) converted to the parameter's type: String, long, int, double, boolean, their boxed types or an enum by name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface QueryParam {

	String value();

}
