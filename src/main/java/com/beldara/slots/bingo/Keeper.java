/*
 * Collects sample spin stops for each award value while reel outcomes are walked, keeping a
 * bounded number per award. For each outcome the caller passes its award to update. That counts
 * the hit in the normal, free-spin or progressive AwardInfo map and returns a Setter only when the
 * outcome should be stored. The caller then hands the spin stop to that Setter's add. How many
 * stops an award keeps comes from computeKeep, which scales the sample size by the award's summed
 * pattern probability and clamps it between the minimum and maximum keeps. Once a list is full,
 * later hits can replace randomly chosen entries.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.slot.AwardInfo;
import com.beldara.slot.SpinStop;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class Keeper
{
    /**
     * Reported by outputStats as a percentage of total.
     */
    public long  dropped;
    /**
     * Number of update calls that reached the counting step in the normal or free-spin maps;
     * progressive captures return before it and are not counted.
     */
    public long  total;
    final RNG              random;
    private final SlotsModel slotsModel;
    static int max        = 200_000_000;
    /**
     * Nominal sample size that computeKeep scales by an award's probability.
     */
    final long                                size;
    final HashMap<Long, AwardInfo>            normalAwardInfos;
    final HashMap<Long, AwardInfo>            freeSpinAwardInfos;
    final HashMap<Long, AwardInfo>            progressiveAwardInfos;
    /**
     * Summed pattern probability for each award value in the slots model's award map, filled once
     * in the constructor.
     */
    final TreeMap<Long, Double>               awardProbabilityMap;
    /**
     * Lower and upper bounds that computeKeep applies to the number of spin stops kept per award.
     */
    final long                                minKeeps;
    final long                                maxKeeps;
    final MathModel                           mathModel;

    /**
     * Handle returned by update telling the caller where to store one spin stop: index -1 appends
     * to the award's list, any other index overwrites that slot.
     */
    static public class Setter
    {
        private final AwardInfo awardInfo;
        private final int       index;

        Setter(AwardInfo awardInfo, int index)
        {
            this.awardInfo = awardInfo;
            this.index = index;
        }

        Setter(AwardInfo awardInfo)
        {
            this(awardInfo, -1);
        }

        public void add(SpinStop spinStops)
        {
            if (this.index >= 0)
            {
                this.awardInfo.spinStops.set(index, spinStops);
            }
            else
            {
                this.awardInfo.spinStops.add(spinStops);
            }
        }
    }

    public Keeper(MathModel mathModel, SlotsModel slotsModel, long minKeeps, long maxKeeps, long size)
    {
        this.mathModel = mathModel;
        this.minKeeps = minKeeps;
        this.maxKeeps = maxKeeps;
        // Fixed seed, independent of any seed the caller chooses, drives the replacement draws in
        // update.
        this.random = new RNG(5);
        this.size = size;
        this.slotsModel = slotsModel;
        this.normalAwardInfos = new HashMap<>();
        this.freeSpinAwardInfos = new HashMap<>();
        this.awardProbabilityMap = new TreeMap<>();
        // Several patterns can pay the same award, so their probabilities are added: patterns of
        // 0.001 and 0.0005 for award 50 give 0.0015.
        for (Map.Entry<Long, List<BingoPattern>> entry : slotsModel.getAwardMap().entrySet())
        {
            double probability = 0.0;
            for (BingoPattern bingoPattern : entry.getValue())
            {
                probability += bingoPattern.probability;
            }
            awardProbabilityMap.put(entry.getKey(), probability);
        }
        // The progressive map exists only when the model has progressive patterns; otherwise
        // getProgressiveAwardInfos and getAwardInfos(PROGRESSIVE) return null.
        if (slotsModel.getProgressiveBingoPatterns() != null)
        {
            this.progressiveAwardInfos = new HashMap<>();
            for (BingoPattern bingoPattern : slotsModel.getProgressiveBingoPatterns())
            {
                this.progressiveAwardInfos.put(bingoPattern.award, new AwardInfo(bingoPattern.award));
            }
        }
        else
        {
            this.progressiveAwardInfos = null;
        }
    }
    public SlotsModel getSlotsModel()
    {
    	return this.slotsModel;
    }
    /**
     * Zero-award outcomes get the maximum. Otherwise the keep is size times the award's
     * probability, truncated and then clamped: size 1,000,000, probability 0.002, min 100 and max
     * 1,000 give a raw 2,000 that becomes 1,000. Awards missing from the probability map get 0
     * when only the highest award is used, else min.
     */
    public long computeKeep(long award, long size, long min, long max)
    {
        //SPECIAL case
        if (award == 0)
        {
            return max;
        }
        Double probability = awardProbabilityMap.get(award);
        if (probability == null)
        {
            if (slotsModel.isUseHighestAwardOnly())
            {
                return 0;
            }
            else
            {
                return min;
            }
        }
        long proportionalSize = (long) (size * probability);
        if (proportionalSize < min)
        {
            return min;
        }
        else if (proportionalSize > max)
        {
            return max;
        }
        else
        {
            return proportionalSize;
        }
    }

    public Setter update(long award, boolean freeSpin, boolean bonus, short[] states)
    {
    	// Progressive outcomes are checked first: if the award is a progressive pattern award and
    	// the reel states form the progressive stop, the spin is appended to the progressive list
    	// without touching hit counts or total.
    	if (this.progressiveAwardInfos != null)
    	{
        	AwardInfo progressiveAwardInfo=this.progressiveAwardInfos.get(award);
        	if (progressiveAwardInfo != null)
        	{
                if (this.slotsModel.isProgressiveReelstop(this.mathModel.getProgressive(), states))
                {
                	return new Setter(progressiveAwardInfo);
                }
        	}
    	}
        HashMap<Long, AwardInfo> awardInfos = freeSpin ? this.freeSpinAwardInfos : this.normalAwardInfos;
        AwardInfo awardInfo = awardInfos.get(award);
        // An unknown positive award is skipped when minKeeps is 0, since computeKeep would allow
        // it none; award 0 and awards in the probability map always get an entry.
        if (awardInfo == null)
        {
            if (!this.awardProbabilityMap.containsKey(award) && award > 0 && this.minKeeps == 0)
            {
                return null;
            }
            awardInfo = new AwardInfo(award);
            awardInfos.put(award, awardInfo);
        }
        if (freeSpin)
        {
            awardInfo.freeSpinCount++;
        }
        if (bonus)
        {
            awardInfo.bonusCount++;
        }
        // hits is raised before the draw below, so the draw covers 0 to hits inclusive.
        ++awardInfo.hits;
        awardInfo.total += award;
        ++this.total;
        long keep = computeKeep(award, this.size, this.minKeeps, this.maxKeeps);
        if (keep > 0)
        {
            // Below its quota an award's list simply grows.
            if (awardInfo.spinStops.size() < keep)
            {
                return new Setter(awardInfo);
            }
            // reservoir sampling: replace a kept entry with decreasing probability
            int index = this.random.nextInt(awardInfo.hits + 1);
            if (index < awardInfo.spinStops.size())
            {
                return new Setter(awardInfo, index);
            }
        }
        return null;
    }

    public HashMap<Long, AwardInfo> getNormalAwardInfos()
    {
        return this.normalAwardInfos;
    }

    public HashMap<Long, AwardInfo> getFreeSpinAwardInfos()
    {
        return this.freeSpinAwardInfos;
    }

    public HashMap<Long, AwardInfo> getProgressiveAwardInfos()
    {
        return this.progressiveAwardInfos;
    }

    /**
     * Any other enum value throws; PROGRESSIVE yields null when the model has no progressive
     * patterns.
     */
    public HashMap<Long, AwardInfo> getAwardInfos(PatternType patternType)
    {
        switch (patternType)
        {
        case FREESPIN:
            return this.freeSpinAwardInfos;
        case NORMAL:
            return this.normalAwardInfos;
        case PROGRESSIVE:
            return this.progressiveAwardInfos;
        default:
            throw new RuntimeException();
        }
    }

    /**
     * Counts stored spin stops over every award in one map; a null map counts as 0.
     */
    int getTotal(String type, HashMap<Long, AwardInfo> awardInfos)
    {
        int total = 0;
        if (awardInfos != null)
        {
            List<AwardInfo> list = awardInfos.values().stream().sorted((a, b) ->
            {
                return b.award > a.award ? -1 : (b.award < a.award ? 1 : 0);
            }).collect(Collectors.toList());
            for (AwardInfo entry : list)
            {
                total += entry.spinStops.size();
            }
        }
        return total;
    }

    public void outputStats(PrintStream out)
    {
        // Guarded so a run with no counted outcomes prints 0 instead of NaN.
        double percent = this.total == 0 ? 0 : 100.0 * this.dropped / this.total;
        String text = " dropped= " + this.dropped + ", total=" + this.total + ", %=" + percent;
        out.println(text);
        System.out.println(text);
        // Grand total of stored spin stops, printed only to standard output, while the drop line
        // goes to both streams.
        int total = this.getTotal("Normal", this.normalAwardInfos) + this.getTotal("FreeSpins", this.freeSpinAwardInfos)
                + this.getTotal("Progressives", this.progressiveAwardInfos);
        System.out.println("total from lists=" + total);
    }
}
