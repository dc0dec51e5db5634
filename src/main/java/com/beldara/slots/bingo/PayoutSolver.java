/*
 * Splits a target award into a sum of keys from a sorted award table. The search tries the largest
 * key not above the remaining amount first and backtracks to smaller keys, and a key may repeat.
 * solve returns the chosen AwardStops in order, or null if no sum fits within as many parts as the
 * table has entries.
 */
package com.beldara.slots.bingo;

import java.util.Map;
import java.util.TreeMap;

public class PayoutSolver
{
	private final TreeMap<Long, AwardStops> awards;

	public PayoutSolver(TreeMap<Long, AwardStops> awards)
	{
		this.awards = awards;
	}

	public AwardStops[] solve(long award)
	{
		final AwardStops[] awards = new AwardStops[this.awards.size()];

		if (!solve(awards, award, 0))
			return null;

		int count = 0;

		for (final AwardStops i : awards)
		{
			if (i == null)
				break;

			count += 1;
		}

		final AwardStops[] stackedAwards = new AwardStops[count];

		for (int i = 0; i < count; i++)
			stackedAwards[i] = awards[i];

		return stackedAwards;
	}

	private boolean solve(AwardStops[] awards, long award, int level)
	{
		// Depth is capped at the table size, the length of the scratch array.
		if (level == awards.length)
			return false;

		// Picks the largest key not above award. With keys 10, 4 and 3 and a target of 7, it picks
		// 4, then 3.
		Map.Entry<Long, AwardStops> entry = this.awards.lowerEntry(award + 1);

		while (true)
		{
			if (entry == null)
				return false;

			final long key = entry.getKey();

			// A zero key would never reduce the remainder, so the search stops here.
			if (key == 0)
				return false;

			awards[level] = entry.getValue();

			if (key == award)
			{
				// The null marks the end of the solution for the counting loop in the public
				// solve.
				if (level + 1 < awards.length)
					awards[level + 1] = null;

				return true;
			}

			if (solve(awards, award - key, level + 1))
				return true;

			entry = this.awards.lowerEntry(entry.getKey());
		}
	}
}
