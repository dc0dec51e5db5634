package org.ralledor.html.enums;

/**
 * Same constants as bdo_dir; each name is the attribute value.
 */
public enum dir {
	ltr,//	Sets text direction from left to right (default)	
	rtl,//	Sets text direction from right to left
	auto,//	Sets text direction as specified by the browser/OS

}
