/*
 * run loops without end, and on each pass opens a trace and sleeps on this object's monitor for
 * gameDurationMs; play has an empty body.
 */
package com.beldara.slots.bingo;

import java.util.ArrayList;

import org.ralledor.concurrent.Synchronization;
import org.ralledor.tracing.Trace;

public class BingoGameCoordinator
{
	private final long gameDurationMs;

	private final ArrayList<BingoState> participants;

	public BingoGameCoordinator(long gameDurationMs)
	{
		this.gameDurationMs = gameDurationMs;
		this.participants = new ArrayList<BingoState>();
	}

	public void run(Trace parent)
	{
		while (true)
		{
			try (Trace trace = new Trace(parent, "BingoGameCoordinator.run"))
			{
				synchronized (this)
				{
					Synchronization.sleep(trace, this, gameDurationMs);
				}
			}
		}
	}

	public void play(BingoState bingoState)
	{
	}
}
