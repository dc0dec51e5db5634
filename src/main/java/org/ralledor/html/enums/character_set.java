/*
 * Maps each character set constant to the label its toString returns, such as UTF-8.
 */
package org.ralledor.html.enums;

public enum character_set {
	UTF_8("UTF-8");

	private String value;

	private character_set(String value){
		this.value = value;
	}

	public String toString(){
		return value;
	}     
}
