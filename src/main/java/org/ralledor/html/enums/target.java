package org.ralledor.html.enums;

/**
 * The leading underscore is part of each keyword, so names match values like _blank.
 */
public enum target {
	_blank,//	Opens the URL in a new window or tab
	_parent,//	Opens the URL in the parent frame
	_self,//	Opens the URL in the same window (default)
	_top,//	Opens the URL in the full body of the window 

}
