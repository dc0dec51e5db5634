/*
 * Template describing reel and line counts, features, denominations and applicable games.
 */
package com.beldara.gameDefinition;

public class TemplateDefinition
{
	public String ID;
	public int Reels;
	public int Lines;
	public String[] Games;
	public GameType GameType;
	public String[] Features;
	public DenominationSet[] Denominations;
}
