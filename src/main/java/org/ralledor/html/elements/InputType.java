/*
 * The constant names are written as they stand, so renaming one changes the HTML.
 */
package org.ralledor.html.elements;

/**
 * The type attribute of an input tag; toString gives the attribute value.
 */
public enum InputType {

	text, password, number, checkbox, hidden, submit, date, email;

}
