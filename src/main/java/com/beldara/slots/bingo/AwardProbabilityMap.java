/*
 * Builds a map from award amount to probability, with keys sorted ascending because it extends
 * TreeMap. It first sums the probabilities of entries that share an award. Unless only the highest
 * award is used, it also adds every pair of entries as a combined award. Whatever probability is
 * left over goes to award 0. getProbabilitySize then turns an award's probability into a count
 * taken out of a given size.
 */
package com.beldara.slots.bingo;

import java.util.Map;
import java.util.TreeMap;

public class AwardProbabilityMap extends TreeMap<Long, Double>
{
	private static final long serialVersionUID = -5718596570668157536L;
	private final boolean useHighestAwardOnly;

	public AwardProbabilityMap(AwardProbability[] awardProbabilities, boolean useHighestAwardOnly)
	{
		this.useHighestAwardOnly = useHighestAwardOnly;

		double zero = Double.MAX_VALUE;
		for (AwardProbability ap : awardProbabilities)
		{
			Double probability = get(ap.award);
			if (probability == null)
				put(ap.award, ap.probability);
			else
			{
				put(ap.award, ap.probability + probability);
				if (zero > probability)
					zero = probability;
			}
		}

		if (!useHighestAwardOnly)
		{
			// Every ordered pair is counted, including an entry paired with itself. For example,
			// awards 10 (p 0.1) and 20 (p 0.2) add 0.1*0.2 twice to key 30 (0.04 in total), and
			// add 0.1*0.1 to key 20, which becomes 0.21.
			for (int i = 0; i < awardProbabilities.length; i++)
			{
				AwardProbability ap1 = awardProbabilities[i];
				for (int j = 0; j < awardProbabilities.length; j++)
				{
					AwardProbability ap2 = awardProbabilities[j];
					double awardProbablity = ap1.probability * ap2.probability;
					long award = ap1.award + ap2.award;
					Double probability = get(award);
					if (probability == null)
						put(award, awardProbablity);
					else
						put(award, awardProbablity + probability);
				}
			}
		}

		double total = 0.0;
		for (Map.Entry<Long, Double> entry : entrySet())
		{
			System.out.println(entry.getKey() + ": " + entry.getValue());
			total += entry.getValue();
		}

		// Award 0 takes the remainder, so all values add up to 1.0.
		put(0l, 1.0 - total);
	}

	public long getProbabilitySize(long award, long size, long min, long max)
	{
		Double probability = get(award);
		if (probability == null)
		{
			if (useHighestAwardOnly)
				return 0;
			else
				return min;
		}
		// The product is truncated, then clamped to [min, max]. For example, size 1000 and
		// probability 0.0123 give 12. An award that is not in the map gives 0 in highest-only mode
		// and min otherwise.
		long probabilitySize = (long) (size * probability);
		if (probabilitySize < min)
			return min;
		if (probabilitySize > max)
			return max;
		return probabilitySize;
	}
}
