/*
 * Holds one named site setting as a name and string value pair.
 */
package com.beldara.lgs.commands;

public class SiteVariable {
	public String Name;
	public String Value;
}
