/*
 * Named set of denomination values that a template can offer.
 */
package com.beldara.gameDefinition;

import org.ralledor.annotations.Description;

public class DenominationSet
{
	public String Name;
	@Description("Denominations")
	public long[] Values;
}
