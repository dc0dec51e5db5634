/*
 * Answers a game assignment with only a status, set at construction.
 */
package com.beldara.lgs.commands;

public class OnAssignGamesResponse {

	public final ResponseStatus ResponseStatus;

	public OnAssignGamesResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
