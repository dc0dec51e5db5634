/*
 * Runtime-retained annotation that carries a route path string. It goes on controller classes and
 * handler methods, and subclasses inherit the class-level use.
 */
package org.ralledor.http.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The route path. On a class it prefixes the paths of its handlers, a '#' in it standing for the handler
 * method's name; on a method it is appended to the class's path. A path ending in "/*" also matches every
 * path below it.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Path {

	String value();

}
