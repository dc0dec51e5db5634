/*
 * Holds a single Alias string for a location.
 */
package com.beldara.lgs.commands;

public class Location {
	public String Alias;
}
