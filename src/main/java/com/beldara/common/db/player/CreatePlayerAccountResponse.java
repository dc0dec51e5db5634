/*
 * Carries the numeric ID and identifier string returned for one player account.
 */
package com.beldara.common.db.player;

public class CreatePlayerAccountResponse
	{
	public long PlayerID;
	public String Identifier;
	}
