/*
 * Written through the default toString, so each constant's name is the exact name text.
 */
package org.ralledor.html.enums;

/**
 * Values of the name attribute of a meta tag; constant names are the attribute text.
 */
public enum name {
	viewport,//meta: how the page is sized and scaled on the screen of the device
}
