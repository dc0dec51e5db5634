/*
 * Describes one spin result: end stops, award and free spins, plus optional extras that the
 * annotations tie to particular math models. Boxed and array fields stay null unless they are set.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

public class ReelStopsAward {
	
	public short[] EndSpin;
	
	public long Award;
	
	public long FreeSpins;
	
	@Description("If not null, then spin is a superspin")
	public Double SuperMultiplier;
	
	@Description("For DDW math model")
	public short[] Respin;
	
	@Description("For S&W math model")
	public PickAward PickAward;


	@Description("For DEVCHO math model. The award is after the multiplier is applied. Say reelstop paylines pay 20, and Award is 30. Then Multiplier=1.5. If Multiplier is null, then game does not use multipliers.")
	public Double Multiplier;

	@Description("For FABV math model.")
	public WildChoice WildChoice;
	
	@Description("For WILDS math model. If not null, then prize is progressive")
	public Long Progressive;

	@Description("For Mystic Kitty")
	public int[][] IconPicks;

	/**
	 * Boxed Short, so it can be left null, unlike the primitive award fields.
	 */
	public Short specialStop;

}
