/*
 * Holds a player's remaining free spins, the super multiplier for the current free-spin run, and a
 * stack of queued play responses. update uses one free spin per free play and adds newly awarded
 * spins. It records the multiplier only when a base play starts a run from zero, and clears it
 * once spins reach zero.
 */
package com.beldara.slots.bingo;

import com.beldara.lgs.commands.BingoPlayResponse;

import java.util.List;
import java.util.Stack;

public class PlayerBingoState 
{
	int freeSpins = 0;
	Double superMultiplier = null;
	private final Stack<BingoPlayResponse> freeSpinResponses = new Stack<>();
	
	/**
	 * Throws before changing anything when a free spin arrives with none left.
	 */
	public void update(boolean isFreeSpin, long addedFreeSpins, Double superMultiplier) throws Exception
	{
		if(isFreeSpin)
		{
			if(this.freeSpins <= 0)
			{
				throw new Exception("No freespins");
			}
			
			freeSpins--;
		}
		else if(this.freeSpins == 0 && addedFreeSpins > 0)
		{
			this.superMultiplier = superMultiplier;					
		}
		
		freeSpins += addedFreeSpins;
		if(freeSpins == 0)
		{
			this.superMultiplier = null;
		}
	}
	
	public Double getSuperMultiplier()
	{
		return superMultiplier;
	}
	
	public int getFreeSpins()
	{
		return freeSpins;
	}
	
	public void addFreeSpinResponse(List<BingoPlayResponse> responses)
	{
		for (BingoPlayResponse response : responses)
		{
			freeSpinResponses.push(response);
		}
	}
	
	/**
	 * Returns responses last-in first-out, or null when none are queued.
	 */
	public BingoPlayResponse popFreeSpinResponse()
	{
		if(freeSpinResponses.size() == 0)
		{
			return null;
		}
		else
		{
			return freeSpinResponses.pop();
		}
	}
}
