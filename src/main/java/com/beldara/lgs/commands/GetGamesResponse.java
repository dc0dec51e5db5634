/*
 * Returns a list of games with a status that is set once, through the constructor.
 */
package com.beldara.lgs.commands;

public class GetGamesResponse {
	
	public Game[] Games;
	public final ResponseStatus ResponseStatus;

	public GetGamesResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
