/*
 * Holds the spin stops for one award and hands them out in rotation, one per call.
 */
package com.beldara.slots.bingo;

import com.beldara.slot.SpinStop;

import org.ralledor.utils.MathUtils;

public class AwardStops
{
	public final long award;
	public final SpinStop[] stops;
	/**
	 * Null until the first call, so the first stop returned is stops[0].
	 */
	private Integer index;

	public AwardStops(long award, SpinStop[] stops)

	{
		this.award = award;
		this.stops = stops;
	}

	public com.beldara.slot.SpinStop getNextSpinStops(MathModel mathModel)
	{
		SpinStop spinStops = getNextSpinStops();
		if (award == 0)
			return spinStops;
		return spinStops;
	}

	private SpinStop getNextSpinStops()
	{
		if (index == null)
			index = 0;
		else
			index++;
		// Wraps the counter by the array length, so with 3 stops the calls return indexes 0, 1, 2,
		// 0, and so on.
		return stops[MathUtils.mod(index, stops.length)];
	}

	public int size()
	{
		return stops.length;
	}

	public SpinStop[] getSpinsStopsArray()
	{
		return stops;
	}
}
