/*
 * Each constant carries its own class text because a hyphen cannot appear in a Java name.
 * StyleComponent.font puts font- in front of it.
 */
package org.ralledor.html.bootstrap4.classes;

/**
 * Font utilities; toString gives the text after "font-", so weight_bold prints as "weight-bold".
 */
public enum Font {
	weight_bold("weight-bold"), weight_normal("weight-normal"), italic("italic");
	private String value;
	private Font(String string) {
		value = string;
	}
	@Override
	public String toString() {
		return value;
	}
}
