/*
 * Groups the award stop sets for normal, free-spin and progressive play.
 */
package com.beldara.slots.bingo;

public class AwardStopsGroup
{
	public AwardStops[] normalAwardStops;
	public AwardStops[] freeSpinAwardStops;
	public AwardStops[] progressiveAwardStops;
}
