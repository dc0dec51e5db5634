/*
 * Maps each constant to its attribute text, which toString returns when the constant is passed as
 * an attribute value.
 */
package org.ralledor.html.enums;

/**
 * Values of the http-equiv attribute of a meta tag. Java names cannot hold '-', so toString() returns the
 * attribute text, e.g. X_UA_compatible gives "X-UA-Compatible".
 */
public enum http_equiv {
	X_UA_compatible("X-UA-Compatible"),//meta: the document mode Internet Explorer renders in, e.g. content "IE=11"
	refresh("refresh");//meta: reload the page after content seconds

	private final String value;

	private http_equiv(String value) {
		this.value = value;
	}

	/**
	 * Without this override, the Java name with its underscores would be written.
	 */
	public String toString() {
		return value;
	}
}
