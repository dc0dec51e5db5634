/*
 * Declares a public class with no fields, constructors or methods.
 */
package org.ralledor.validation;

public class LongTests {

}
