/*
 * Carries two boolean flags: random-winner eligibility and tournament eligibility.
 */
package com.beldara.lgs.commands;

public class PromotionEligibilityRequest {
	public boolean RandomWinnerElligible;
	public boolean TournamentEligible;
}
