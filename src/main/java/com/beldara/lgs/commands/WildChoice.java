/*
 * Holds a count of wilds as a single int.
 */
package com.beldara.lgs.commands;

public class WildChoice {
	public int Wilds;
}
