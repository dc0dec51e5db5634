package org.ralledor.html.enums;

/**
 * Java names cannot hold '-', so toString() returns the attribute text, e.g. new_password gives
 * "new-password".
 */
public enum autocomplete {
	on("on"),//form: To enable autocomplete, turn autocomplete on (default)
	off("off"),//form: To prevent autocomplete, turn autocomplete off
	new_password("new-password");//input: Sometimes you want to prevent the browser (Chrome or Firefox) from automatically filling the new password with the current password:

	final String value;
	autocomplete(String value){
		this.value=value;
	}

	public String toString() {
		return value;
	}
}
