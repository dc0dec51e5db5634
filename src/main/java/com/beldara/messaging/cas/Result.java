/*
 * Optional string outcome: defined flags whether a value is present, and value holds it.
 */
package com.beldara.messaging.cas;

public class Result {
	public boolean defined;
	public String value;
	
	public Result (String value) {
		defined = true;
		this.value = value;
	}
	
	/**
	 * Result(true) yields defined with a null value.
	 */
	public Result(boolean def) {
		defined =def;
	}
	
	static public Result NotDefined() {
		return new Result(false);
	}
}
