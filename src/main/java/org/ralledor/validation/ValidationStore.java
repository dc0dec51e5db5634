/*
 * Declares a public class that holds no state and offers no methods.
 */
package org.ralledor.validation;

public class ValidationStore {

}
