/*
 * Per-player running totals plus that player's bingo free-spin state.
 */
package com.beldara.slots.bingo;

public class Player 
{	
	public long won;
	public long spent;
	public long freeSpinsAwarded;
	public long gamesPlayed;
	public PlayerBingoState bingoState = new PlayerBingoState();
}
