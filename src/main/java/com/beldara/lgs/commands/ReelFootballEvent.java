/*
 * Describes one football play: game clock, teams, down and distance, yard line, yardage, play-type
 * flags, challenge details and penalty details. Every field except getOrdinal's inputs is boxed
 * and can be null.
 */
package com.beldara.lgs.commands;

public class ReelFootballEvent {

	/**
	 * Builds a sort key from the game clock as Quarter times 100000, plus Minute times 60, plus
	 * Second. For example, quarter 2, minute 5, second 30 gives 200000 + 300 + 30 = 200330.
	 * Unboxing throws NullPointerException if Quarter, Minute or Second is null.
	 */
	public long getOrdinal() {
		return Quarter * 100000L + Minute * 60L + Second;
	}

	public Long GameId;
	public Integer Quarter;
	public Integer Minute;
	public Integer Second;
	public String OffenseTeam;
	public String DefenseTeam;
	public Integer Down;
	public Integer ToGo;
	public Integer YardLine;
	public String Description;

	public Integer Yards;

	public String Formation;
	public String PlayType;
	public Boolean IsRush;
	public Boolean IsPass;
	public Boolean IsIncomplete;
	public Boolean IsTouchdown;
	public Boolean IsSack;
	public Boolean IsChallenge;
	public Boolean IsChallengeReversed;
	public String Challenger;
	public Boolean IsMeasurement;
	public Boolean IsInterception;
	public Boolean IsFumble;
	public Boolean IsPenalty;
	public Boolean IsTwoPointConversion;
	public Boolean IsTwoPointConversionSuccessful;
	public String RushDirection;
	public Integer YardLineFixed;
	public String YardLineDirection;
	public Boolean IsPenaltyAccepted;
	public String PenaltyTeam;
	public Boolean IsNoPlay;
	public String PenaltyType;
	public Integer PenaltyYards;
}
