/*
 * Immutable snapshot of a TicketGamePlayGenerator's piles, play rates and payout, built by
 * getStats. A null size means that pile did not exist when the snapshot was taken, in which case
 * the matching used count is 0.
 */
package com.beldara.slot.tickets.dep;

import org.ralledor.metrics.RateSample;

public class TicketGamePlayGeneratorStats {
	/**
	 * Integer rather than int so that a missing pile can be reported as null.
	 */
	private final Integer primaryBaseSize;
	private final int primaryBaseUsed;
	private final Integer secondaryBaseSize;
	private final RateSample baseRateSample;

	private final Integer primaryBonusSize;
	private final int primaryBonusUsed;
	private final Integer secondaryBonusSize;
	private final RateSample bonusRateSample;

	/**
	 * Total won as a percentage of total sales, for example 95.0 for 95 won on 100 sold; 0 when
	 * nothing has been sold.
	 */
	private final double payoutPercentage;

	public TicketGamePlayGeneratorStats(Integer primaryBaseSize, int primaryBaseUsed, Integer secondaryBaseSize,
			RateSample baseRateSample, Integer primaryBonusSize, int primaryBonusUsed, Integer secondaryBonusSize,
			RateSample bonusRateSample, double payoutPercentage) {
		this.primaryBaseSize = primaryBaseSize;
		this.primaryBaseUsed = primaryBaseUsed;
		this.secondaryBaseSize = secondaryBaseSize;
		this.baseRateSample = baseRateSample;
		this.primaryBonusSize = primaryBonusSize;
		this.primaryBonusUsed = primaryBonusUsed;
		this.secondaryBonusSize = secondaryBonusSize;
		this.bonusRateSample = bonusRateSample;
		this.payoutPercentage = payoutPercentage;
	}

	public RateSample getBaseRateSample() {
		return baseRateSample;
	}

	public Integer getPrimaryBaseSize() {
		return primaryBaseSize;
	}

	public int getPrimaryBaseUsed() {
		return primaryBaseUsed;
	}

	public Integer getSecondaryBaseSize() {
		return secondaryBaseSize;
	}

	public double getPayoutPercentage() {
		return payoutPercentage;
	}

	public Integer getPrimaryBonusSize() {
		return primaryBonusSize;
	}

	public int getPrimaryBonusUsed() {
		return primaryBonusUsed;
	}

	public Integer getSecondaryBonusSize() {
		return secondaryBonusSize;
	}

	public RateSample getBonusRateSample() {
		return bonusRateSample;
	}
}
