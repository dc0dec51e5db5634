/*
 * Holds a model abbreviation, payout percentage and file name together.
 */
package com.beldara.slots.bingo;

public class MathModelFileInfo
{
	public String abbreviation;
	public double payoutPercentage;
	public String fileName;
	
}
