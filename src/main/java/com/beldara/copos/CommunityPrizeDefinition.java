/*
 * Holds one community prize's settings as public fields. getPrizeContributionSum adds the
 * per-prize ratios, so 0.25, 0.25 and 0.5 give 1.0.
 */
package com.beldara.copos;

public class CommunityPrizeDefinition {

    public double contributionRatio;
    public long baseAmount;
    public long awardThreshold;
    public double[] prizeContributionRatios;
    public int prizeRangeStartMin;
    public int prizeRangeEndMin;
    public int prizeDayRange;

    public double getPrizeContributionSum() {
        double sum = 0;
        for(int i = 0; i < prizeContributionRatios.length; ++i) {
            sum+=prizeContributionRatios[i];
        }
        return sum;
    }
}
