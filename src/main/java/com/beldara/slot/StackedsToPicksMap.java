/*
 * Maps a pair of stack counts to a pick count under the key "r1,r5".
 */
package com.beldara.slot;

import java.util.HashMap;

public class StackedsToPicksMap
{
	private final HashMap<String, Integer> map = new HashMap<>();
	
	private String makeKey(int r1Stacks, int r5stacks)
	{
		// For example, (2, 3) becomes "2,3", so the order of the arguments matters.
		return r1Stacks + "," + r5stacks;
	}
	
	public void add(int r1Stacks, int r5stacks, int picks)
	{
		map.put(makeKey(r1Stacks, r5stacks), picks);
	}
	
	public Integer get(int r1Stacks, int r5stacks)
	{
		// Returns null for a pair that was never added.
		return map.get(makeKey(r1Stacks, r5stacks));
	}
}
