/*
 * Value key pairing a game abbreviation with a payout percentage, compared at hundredths precision
 * so near-equal percentages match.
 */
package com.beldara.gameDefinition;

public class ModelKey
{
	public final String abbreviation;
	public final double payoutPercentage;

	public ModelKey(String abbreviation, double payoutPercentage)
	{
		this.abbreviation = abbreviation;
		this.payoutPercentage = payoutPercentage;
	}

	@Override
	public int hashCode()
	{
		// Truncates the percentage to whole hundredths just as equals does, so equal keys hash
		// alike, for example 95.5 contributes 9550.
		return abbreviation.hashCode() * 10000 + (int) (payoutPercentage * 100.0);
	}

	@Override
	public boolean equals(Object object)
	{
		ModelKey modelKey = (ModelKey) object;
		if (modelKey == null) return false;
		if (this == modelKey) return true;
		if (!this.abbreviation.equals(modelKey.abbreviation)) return false;
		// Compares truncated hundredths, so 95.5 and 95.504 both become 9550 and count as equal.
		return (long) (this.payoutPercentage * 100.0) == (long) (modelKey.payoutPercentage * 100.0);
	}
}
