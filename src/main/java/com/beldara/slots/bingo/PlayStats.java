/*
 * Accumulates slot play totals: money in and out, game counts split between base and free-spin
 * play, per-award hit counts, and progressive wins. updateGame is the main entry point. It also
 * tracks a short window of shortCount games, and each time the window fills it adds the squared
 * gap between the window's payout ratio and the running overall ratio to shortPayoutDeviation2.
 * getShortDeviation turns that sum into a root-mean-square value. updateGame, updateProgressive,
 * getPayoutPercentage and the copy constructor lock the instance, so a snapshot can be copied
 * while play continues.
 */
package com.beldara.slots.bingo;

import java.util.HashMap;
import java.util.Map;

public class PlayStats
{
		

	
	public long in = 0;
	public long out = 0;
	public long gamesPlayed = 0;
	public long freeSpinsPlayed = 0;
	public long basePlayed = 0;
	public long progressiveWins = 0;
	public long progressiveOut = 0;
	public long baseWins = 0;
	public long freeSpinWins = 0;
	public long freeSpinsOut = 0;
	public Map<Long,Long> baseAwardCounters = new HashMap<>();
	public Map<Long,Long> freeSpinAwardCounters = new HashMap<>();
	/**
	 * Counts games whose baseFreeSpins was positive, not the free spins that were awarded.
	 */
	public long freeSpins;
	public double shortPayoutDeviation2;
	
	private long shortIn;
	private long shortOut;
	private int shortCounter;
	private int shortSamples;
	private int shortCount;
	
	/**
	 * shortCount is the window length used by the deviation sampling in updateGame.
	 */
	public PlayStats(int shortCount)
	{
		this.shortCount = shortCount;
	}
	
	static Map<Long,Long> copyMap(Map<Long,Long> from)
	{
		Map<Long,Long> copy = new HashMap<>(from.size());
		for(Map.Entry<Long, Long> entry : from.entrySet())
		{
			copy.put(entry.getKey(), entry.getValue());
		}
		
		return copy;
	}
	
	/**
	 * Locks the source so all copied totals come from the same moment, and gives the copy its own
	 * award maps.
	 */
	public PlayStats(PlayStats from)
	{
		synchronized(from)
		{
			in = from.in;
			out = from.out;
			gamesPlayed = from.gamesPlayed;
			freeSpinsPlayed = from.freeSpinsPlayed;
			progressiveOut = from.progressiveOut;
			progressiveWins = from.progressiveWins;
					
			basePlayed = from.basePlayed;
			baseWins = from.baseWins;
			freeSpinWins = from.freeSpinWins;
			freeSpinsOut = from.freeSpinsOut;
			baseAwardCounters = copyMap(from.baseAwardCounters);
			freeSpinAwardCounters = copyMap(from.freeSpinAwardCounters);
			freeSpins = from.freeSpins;	
			shortPayoutDeviation2 = from.shortPayoutDeviation2;	
			shortSamples = from.shortSamples;		
		}
	}
	
	/**
	 * An award seen for the first time starts at 1.
	 */
	private void incrementCounter(Map<Long,Long> counters, long award)
	{
		Long counter = counters.get(award);
		if(counter == null)
		{
			counters.put(award, 1L);
		}
		else
		{	
			counters.put(award, counter+1);
		}
	}
	
	/**
	 * The bet is added to in only for base games, so free spins add payout without stake. Returns
	 * the running total of games.
	 */
	public long updateGame(long bet, long awarded, boolean freeSpin, long baseFreeSpins)	 
	{
		synchronized(this)
		{
			out += awarded;
			shortOut += awarded;
			gamesPlayed++;
			freeSpinsOut += baseFreeSpins;
			if(baseFreeSpins > 0)
			{
				freeSpins++;
			}
			
			if(freeSpin)
			{
				if(awarded > 0)
				{
					freeSpinWins++;
				}
				freeSpinsPlayed++;
				incrementCounter(freeSpinAwardCounters,awarded);
			}
			else
			{
				in += bet;
				shortIn += bet;
				if(awarded > 0)
				{
					baseWins++;
				}
				
				basePlayed++;
				incrementCounter(baseAwardCounters,awarded);
			}
			
			// The check runs before shortCounter is incremented, so with shortCount 3 the first
			// sample covers games 1 to 4 and later samples cover every 3 games.
			if(shortCounter >= shortCount)
			{
				// A window made only of free spins has shortIn 0 and is dropped rather than
				// divided by zero. in is at least shortIn, so it is positive here too.
				if(shortIn > 0)
				{
					double shortPercentage = (double)shortOut / (double)shortIn;
					double payoutPercentage = (double)out / (double)in;
					double delta = shortPercentage - payoutPercentage;
					shortPayoutDeviation2 += (delta * delta);
							
					shortSamples++;
				}
				
				shortOut = 0;
				shortIn = 0;		
				shortCounter = 0;
			}
			
			shortCounter++;
					
			return gamesPlayed;
		}
	}
	
	public void updateProgressive(long bonusGameAward)
	{		
		synchronized(this)
		{
			progressiveWins++;
			progressiveOut += bonusGameAward;
		}
	}
	
	/**
	 * Returns null until one sample exists, otherwise sqrt(sum of squared deviations / samples).
	 */
	public Double getShortDeviation()
	{
		if(shortSamples == 0) return null;
		
		return Math.sqrt(shortPayoutDeviation2 / (double)shortSamples);
	}
	
	/**
	 * Returns a percentage, so out 95 and in 100 give 95.0. Returns 0 before any base bet.
	 */
	public double getPayoutPercentage()
	{
		synchronized(this)
		{
			if(in > 0)
			{
				return 100.0 * (double)out / (double)in;
			}
			else
			{
				return 0;
			}
		}
	}
}
