/*
 * Answers an eligibility change with only a status, set at construction.
 */
package com.beldara.lgs.commands;

public class PromotionEligibilityResponse {

	public final ResponseStatus ResponseStatus;
	
	public PromotionEligibilityResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
