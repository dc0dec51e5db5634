package org.ralledor.html.enums;

/**
 * No toString override, so each constant name is the attribute value.
 */
public enum bdo_dir {
	ltr,//	Sets text direction from left to right (default)	
	rtl,//	Sets text direction from right to left
	auto,//	Sets text direction as specified by the browser/OS

}
