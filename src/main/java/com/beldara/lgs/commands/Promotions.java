/*
 * Flags for which promotions, random winner and tournament, are selected; both default to false.
 */
package com.beldara.lgs.commands;

public class Promotions {

	public boolean RandomWinner;
	public boolean Tournament;
}
