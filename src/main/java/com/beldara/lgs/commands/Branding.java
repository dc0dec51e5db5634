/*
 * Enumerates branding modes, identified by constant name rather than numeric code.
 */
package com.beldara.lgs.commands;

public enum Branding
{
	Charity_NonCashableBet_CashablePrizes, 
	
	Legacy
}
