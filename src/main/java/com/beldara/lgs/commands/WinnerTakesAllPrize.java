package com.beldara.lgs.commands;

/**
 * Prize is the whole pool in cents. With Multiplier above 1 it is shared, not paid to each winner
 * in full.
 */
public class WinnerTakesAllPrize {
	public long Prize;//total prize to be shared. Format cents
	public long Multiplier;//if 1 then winner takes all, if 5 then 5 of those get prize money. 
}
