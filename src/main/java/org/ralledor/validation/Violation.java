/*
 * Lists eight violation kinds: required, minimum, maximum, minimum length, maximum length,
 * pattern, options, other.
 */
package org.ralledor.validation;

public enum Violation {

	REQUIRED, 
	MIN, 
	MAX, 
	MIN_LENGTH, 
	MAX_LENGTH, 
	PATTERN, 
	OPTIONS, 
	OTHER

}
