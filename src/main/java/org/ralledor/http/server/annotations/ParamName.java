/*
 * Runtime-retained annotation on a handler parameter. It names the request parameter whose
 * presence sets that parameter.
 */
package org.ralledor.http.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a boolean that is true when the named request parameter is present (a checked checkbox).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParamName {

	String value();

}
