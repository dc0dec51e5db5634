/*
 * Saved base-game and free-spin reel-stop groups, written and read as JSON.
 */
package com.beldara.slots.bingo;

public class ReelStopMapDefinition 
{
	public AwardStopsGroup baseGameGroup;
	public AwardStopsGroup freeSpinGameGroup;
}
