/*
 * Maps a music genre and sub-genre to the games that use it.
 */
package com.beldara.gameDefinition;

public class MusicTypeDefinition
{
	public String[] Games;
	public String Genre;
	public String SubGenre;
}
