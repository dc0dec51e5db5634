/*
 * Pairs each mark with its character reference. quote wraps a value in the mark and replaces that
 * mark inside it.
 */
package org.ralledor.html.elements;

/**
 * The character that encloses attribute values; toString gives it.
 */
public enum QuotationMark {

	DOUBLE("\"", "&quot;"), SINGLE("'", "&#39;");

	private final String mark;
	private final String reference;

	private QuotationMark(String mark, String reference) {
		this.mark = mark;
		this.reference = reference;
	}

	/**
	 * The value with every occurrence of this mark written as its character reference, so it cannot end the
	 * attribute early.
	 */
	public String quote(String value) {
		// For DOUBLE, the value a"b becomes "a&quot;b". Ampersands and the other mark are left as
		// they are, and a null value throws.
		return mark + value.replace(mark, reference) + mark;
	}

	@Override
	public String toString() {
		return mark;
	}
}
