/*
 * One denomination line: DenomValue times DenomCount is the amount it contributes, so a value of
 * 25 with a count of 4 adds 100.
 */
package com.beldara.common.db.POS;

import org.ralledor.annotations.Description;

public class DenominationCounter {

	@Description("In smallest monetary unit (cents in the US).")
	public long DenomValue;
	
	@Description("How many.")
	public int DenomCount;
	
}
