/*
 * Maps a hue and color group with its palette entries to games.
 */
package com.beldara.gameDefinition;

public class PaletteDefinition
{
	public String[] Games;
	public String Hue;
	public String ColorGroup;
	public String[] Palette;
}
