/*
 * Pairs a Violation with a message in a holder whose fields are final, keeping both as given, null
 * included.
 */
package org.ralledor.validation;

/**
 * What a Validator found wrong with a value: the kind of rule broken and a message for the user.
 */
public class ValidationViolation {

	private final Violation violation;
	private final String message;

	public ValidationViolation(Violation violation, String message) {
		this.violation = violation;
		this.message = message;
	}

	public Violation getViolation() {
		return violation;
	}

	public String getMessage() {
		return message;
	}

}
