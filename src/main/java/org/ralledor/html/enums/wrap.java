package org.ralledor.html.enums;

/**
 * With no toString override, each constant name is its attribute value.
 */
public enum wrap {
	/***textarea**/
	hard,//	The text is wrapped (contains line breaks) when submitted in a form. Must be used with the cols attribute
	soft,//	The text is not wrapped when submitted in a form (default)

}
