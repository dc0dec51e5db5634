/*
 * Carries the Game entries of a game assignment as one array.
 */
package com.beldara.lgs.commands;

public class OnAssignGamesRequest {
	public Game[] Games;
}
