/*
 * Written through the default toString, so each constant's name is the exact rel text.
 */
package org.ralledor.html.enums;

/**
 * Values of the rel attribute of a link tag; constant names are the attribute text.
 */
public enum link_rel {
	stylesheet,//link: the linked file is a style sheet for this page
}
