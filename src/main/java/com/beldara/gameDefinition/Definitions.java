/*
 * Top-level container that groups the game, palette, template and music-type definition arrays.
 */
package com.beldara.gameDefinition;

public class Definitions
{
	public GameDefinition[] Games;
	public PaletteDefinition[] Palettes;
	public TemplateDefinition[] Templates;
	public MusicTypeDefinition[] MusicTypes;

}
