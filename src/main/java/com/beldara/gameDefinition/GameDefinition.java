/*
 * Definition entry for one game, listing its allowed determinant forms, types, forms and payout
 * percentages.
 */
package com.beldara.gameDefinition;

public class GameDefinition
{
	public String GameName;
	public String Abbreviation;
	public DeterminantForm[] DeterminantForms;
	public GameType[] GameTypes;
	public GameForm[] GameForms;
	public String[] PayoutPercentages;
}
