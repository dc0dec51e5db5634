package com.beldara.messaging.pos;

/**
 * With a value of 60, a transaction created 61 minutes ago can no longer be voided. A zero or
 * negative value sets no limit.
 */
public class SiteSettings {
	/**
	 * If positive and non-zero, then the maximum last period in minutes in which a transaction
	 * can be voided. For example, if included with future transaction requests by an operator 
	 * with rights to void, the system will disallow the void of a transaction after a period 
	 * of say 60 minutes so that it cannot be played. 
	 * 
	 */
	public long ValidLastPeriodToVoidTransactionsMins;
}
