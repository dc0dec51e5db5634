/*
 * Builds a bingo-driven slot math model from a spreadsheet and uses it both offline and at play
 * time. create reads symbols, reels, pay lines, awards, bingo patterns and progressive settings
 * through MathModelReader and assembles separate base and free-spin SlotsModels.
 * generateAwardStopsFile walks the reel stops from a SequentialReelStopGenerator for each game,
 * lets a Keeper sample spin stops per award, and writes the result as JSON. At play time
 * getSpinStopsAward fetches stored stops for a drawn award, recomputes their award as a check and
 * applies the free-spin multiplier. updatePlayerBingoState tracks remaining free spins and the
 * multiplier between plays.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.slot.AwardLineReelStopGenerator;
import com.beldara.slot.CountAwardMap;
import com.beldara.slot.LineAward;
import com.beldara.slot.Progressive;
import com.beldara.slot.ReelStopGenerator;
import com.beldara.slot.SequentialReelStopGenerator;
import com.beldara.slot.SpinStop;
import com.beldara.slot.SpinStopAward;
import com.beldara.slot.SymbolToNumberMap;
import com.beldara.slot.SymbolType;
import com.beldara.slot.SymbolTypeMap;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;

import org.ralledor.json.ObjectMapper;

public class LUXMathModel extends MathModel
{
	/**
	 * Names the spreadsheet and the cells and ranges that create reads; base-game and
	 * free-spin-game entries are read separately.
	 */
	public static class LUXDefinition
	{
		public String abbreviation;
		public String payoutPercentage;
		public String spreadSheetFileName;
		public double[] multipliers;
		public MathModelReader.SheetRange symbols;
		public MathModelReader.SheetRange freeSpinSymbols;

		public MathModelReader.SheetRange reels;
		public MathModelReader.SheetRange freeSpinGameReels;
		public MathModelReader.SheetRange wildSymbols;
		public MathModelReader.SheetCell virtualWildSymbol;

		public MathModelReader.SheetRange scatterSymbols;
		public MathModelReader.SheetRange payLines;

		public long[] baseScatterAwards;

		public long[] freeSpinAwards;
		public MathModelReader.SheetCell progressiveContributionRatio;
		public MathModelReader.SheetCell progressiveResetValue;
		public int[] progressivePayLines;
		public MathModelReader.SheetRange baseGameBingoMasks;
		public MathModelReader.SheetRange baseGameLineAwards;
		public MathModelReader.SheetCell baseGameProgressiveLineAwardHeading;
		public String[] baseGameProgressiveLineAwards;
		public MathModelReader.SheetRange baseGameBingoPatterns;
		public MathModelReader.SheetRange baseGameFreeSpinBingoPatterns;
		public MathModelReader.SheetRange baseGameProgressiveBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameBingoMasks;
		public MathModelReader.SheetRange freeSpinGameLineAwards;
		public MathModelReader.SheetCell freeSpinGameProgressiveLineAwardHeading;
		public String[] freeSpinGameProgressiveLineAwards;
		public MathModelReader.SheetRange freeSpinGameBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameFreeSpinBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameProgressiveBingoPatterns;

	}
	/**
	 * Reels of the free-spin game; isWild scans these for every call.
	 */
	public short[][] freeSpinGameReels;

	/**
	 * The reader is closed by try-with-resources after both models are built. Base and free-spin
	 * symbols go into one map, each list numbered from 0, so free-spin symbol i gets number i, the
	 * same as base symbol i.
	 */
	public static LUXMathModel create(LUXDefinition definition, int shortCount, SourceConfiguration configuration, boolean loadReeStopsMap, boolean useHighestAwardOnly, boolean payEndGameAward, boolean applyMultiplierToEndGameAward, Double targetPayoutPercentage, EndGamePattern endGamePattern, EndGamePattern quorumPattern) throws Throwable
	{
		try (MathModelReader reader = new MathModelReader(toSpreadSheetFile(configuration, definition.spreadSheetFileName)))
		{
			double[] multipliers = definition.multipliers;
			//symbols
			String[] symbols = reader.getSymbols(definition.symbols);
			String[] freeSpinSymbols = reader.getSymbols(definition.freeSpinSymbols);
			//reels
			SymbolToNumberMap symbolToNumberMap = new SymbolToNumberMap();
			for (int i = 0; i < symbols.length; i++)
			{
				symbolToNumberMap.put(symbols[i], (short) i);
			}
			for (int i = 0; i < freeSpinSymbols.length; i++)
			{
				symbolToNumberMap.put(freeSpinSymbols[i], (short) i);
			}

			short[][] reels = reader.getReels(definition.reels, symbolToNumberMap);
			short[][] freeSpinGameReels = reader.getReels(definition.freeSpinGameReels, symbolToNumberMap);
			
			short[] wilds = reader.getSymbolNumbers(definition.wildSymbols, symbolToNumberMap);
			short virtualWild=reader.getSymbolNumber(definition.virtualWildSymbol, symbolToNumberMap);
			short[] scatters = reader.getSymbolNumbers(definition.scatterSymbols, symbolToNumberMap);
			// This model defines no bar or stacked symbols, so those lists are null and the
			// virtual bar is 0.
			short[] bars = null;
			short virtualBar = 0;
			short[] stackeds = null;
			SymbolTypeMap symbolTypeMap = new SymbolTypeMap(virtualWild,wilds, virtualBar,bars, scatters, stackeds);
			short[][] payLines = reader.getPayLines(definition.payLines);
			CountAwardMap baseScatterAwardMap = new CountAwardMap(definition.baseScatterAwards);
			CountAwardMap freeSpinsMap = new CountAwardMap(definition.freeSpinAwards);
			Progressive progressive = new Progressive();
			progressive.contributionRatio = reader.getDouble(definition.progressiveContributionRatio);
			progressive.resetValue = reader.getLong(definition.progressiveResetValue);
			progressive.payLines = definition.progressivePayLines;
			// When this is null, both SlotsModels get a null award stop group.
			ReelStopMapDefinition dataDefinition = loadReelStopMapDefinition(loadReeStopsMap, configuration.path, definition.spreadSheetFileName);

			//base model
			Map<String, boolean[][]> masks = reader.getBingoMasks(definition.baseGameBingoMasks);
			// The base reel count is passed so line awards are read for the width of the base
			// reels.
			LineAward[] lineAwards = reader.getLineAwards(definition.baseGameLineAwards, symbolToNumberMap, reels.length);
			LineAward[] progressiveLineAwards = reader.getProgressiveLineAwards(definition.baseGameProgressiveLineAwardHeading, definition.baseGameProgressiveLineAwards, symbolToNumberMap, reels.length);
			ArrayList<BingoPattern> bingoPatterns = reader.getBingoPatterns(definition.baseGameBingoPatterns, PatternType.NORMAL, masks);
			ArrayList<BingoPattern> freeSpinBingoPatterns = reader.getBingoPatterns(definition.baseGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
			ArrayList<BingoPattern> progressiveBingoPatterns = reader.getBingoPatterns(definition.baseGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks);
			SlotsModel baseModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap, symbolTypeMap, freeSpinsMap, lineAwards, progressiveLineAwards, baseScatterAwardMap, bingoPatterns, freeSpinBingoPatterns, progressiveBingoPatterns, dataDefinition == null ? null : dataDefinition.baseGameGroup);

			//free spin game model
			masks = reader.getBingoMasks(definition.freeSpinGameBingoMasks);
			lineAwards = reader.getLineAwards(definition.freeSpinGameLineAwards, symbolToNumberMap, freeSpinGameReels.length);
			bingoPatterns = reader.getBingoPatterns(definition.freeSpinGameBingoPatterns, PatternType.NORMAL, masks);
			// The free-spin game has only normal patterns; these nulls and the null arguments
			// below leave its model without free-spin counts, progressive line awards, scatter
			// awards or free-spin and progressive patterns.
			freeSpinBingoPatterns = null;
			progressiveBingoPatterns = null;
			SlotsModel freeSpinModel = new SlotsModel(useHighestAwardOnly, payLines, freeSpinGameReels, symbolToNumberMap, symbolTypeMap, null, lineAwards, null, null, bingoPatterns, freeSpinBingoPatterns, progressiveBingoPatterns, dataDefinition == null ? null : dataDefinition.freeSpinGameGroup);

			LUXMathModel mathModel = new LUXMathModel(new MathModelKey(definition.abbreviation, definition.payoutPercentage), shortCount, multipliers, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward, targetPayoutPercentage, progressive, symbols, symbolToNumberMap, reels, symbolTypeMap, payLines, endGamePattern, quorumPattern, baseModel, freeSpinModel,freeSpinGameReels);
			return mathModel;
		}
	}
	
	public LUXMathModel(MathModelKey key, int shortCount, double[] multipliers, boolean useHighestAwardOnly, boolean payEndGameAward, boolean applyMultiplierToEndGameAward, Double targetPayoutPercentage, Progressive progressive, String[] symbols, SymbolToNumberMap symbolToNumberMap, short[][] reels, SymbolTypeMap symbolTypeMap, short[][] payLines, EndGamePattern endGamePattern, EndGamePattern quorumPattern, SlotsModel baseModel,SlotsModel freeSpinModel, short[][] freeSpinGameReels)
	{
		super(key, shortCount, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward, targetPayoutPercentage, progressive, symbols, symbolToNumberMap, reels, symbolTypeMap, payLines, endGamePattern, quorumPattern,baseModel,freeSpinModel);
		this.freeSpinGameReels=freeSpinGameReels;
	}
	/**
	 * baseOnly leaves the free-spin group unset in the written definition; one RNG built from seed
	 * is shared by both builds and passed on to convert.
	 */
	@Override
	public void generateAwardStopsFile(boolean baseOnly, String pathFile, int seed, long minKeeps, long maxKeeps, double scale, PrintStream out) throws Throwable
	{
		ReelStopMapDefinition dataDefinition = new ReelStopMapDefinition();
		RNG random = new RNG(seed);
		if (!baseOnly)
		{
			dataDefinition.freeSpinGameGroup = buildFreeSpinAwardStops(random, super.getProgressive(), new SequentialReelStopGenerator(this.freeSpinGameReels), minKeeps, maxKeeps, scale, out);
		}
		dataDefinition.baseGameGroup = buildAwardStops(random, super.getProgressive(), new SequentialReelStopGenerator(super.getReels()), minKeeps, maxKeeps, scale, out);
		ObjectMapper.writeObjectToFileUsingDefaultFormatting(pathFile, dataDefinition);
	}

	private AwardStopsGroup buildAwardStops(RNG random,  Progressive progressive, ReelStopGenerator generator, long minKeeps, long maxKeeps, double scale, PrintStream out) throws  Exception
	{
		SlotsModel slotsModel = getSlotsModel(false);
		int payLineCount = this.getPayLines().length;
		int k = 0;

		// Keeper sample size is cycle count times scale, truncated: 1,000,000 cycles at scale 0.25
		// give 250,000.
		long size = (long) (super.getCycleCount() * scale);
		Keeper keeper = new Keeper(this, slotsModel, minKeeps, maxKeeps, size);

		short[] end = generator.next();
		Keeper.Setter setter;
		while (end != null)
		{
			// Progress prints at 1,000 outcomes and then every 10,000,000 (10,001,000, 20,001,000
			// and so on), with a garbage collection between the two prints.
			if (k % 10000000 == 1000)
			{
				int progress = k;
				double scatterFrequency = (100.0 * progress) / this.getCycleCount();
				System.out.print("progress:" + progress + " (" + scatterFrequency + "%)");
				System.gc();
				System.out.println("..");
			}
			int scatterCount = getScatterCount(end);
			// A spin counts as a free-spin trigger when its scatter count maps to a positive
			// number of free spins.
			boolean freeSpin = slotsModel.getFreeSpins(scatterCount) > 0;
			long lineAwards = slotsModel.getLineAwards(end);
			// The scatter award is multiplied by the pay line count, matching getSpinStopsAward,
			// which multiplies it by lines played, so the two agree when every line is played.
			long scatterAward = slotsModel.getScatterAward(scatterCount) * payLineCount;
			long award = lineAwards + scatterAward;
			// bonus is always false here; a non-null Setter means this stop should be stored or
			// should replace a sampled one.
			if ((setter =keeper.update(award, freeSpin, false, end))!=null)
			{
				setter.add(new SpinStop(end));
			}
			//get next end of spin
			end = generator.next();
			k++;
		}
		keeper.outputStats(out);
		return convert(keeper, random, out);
	}

	private AwardStopsGroup buildFreeSpinAwardStops(RNG random,  Progressive progressive, ReelStopGenerator generator, long minKeeps, long maxKeeps, double scale, PrintStream out) throws  Exception
	{
		SlotsModel slotsModel = getSlotsModel(true);
		int k = 0;
		long size = (long) (super.getCycleCount() * scale);
		Keeper keeper = new Keeper(this, slotsModel, minKeeps, maxKeeps, size);

		short[] end = generator.next();
		Keeper.Setter setter;
		while (end != null)
		{
			if (k % 10000000 == 1000)
			{
				int progress = k;
				double scatterFrequency = (100.0 * progress) / this.getCycleCount();
				System.out.print("progress:" + progress + " (" + scatterFrequency + "%)");
				System.gc();
				System.out.println("..");
			}
			// Free-spin game outcomes carry no scatter award and are passed as non-free-spin, so
			// they land in the Keeper's normal map.
			long lineAwards = slotsModel.getLineAwards(end);
			long scatterAward = 0;
			long award = lineAwards + scatterAward;
			if ((setter =keeper.update(award, false, false, end))!=null)
			{
				// Each stored free-spin stop records whether a wild is visible; the isWild call
				// also advances the wild counters.
				boolean wild=isWild(end);
				setter.add(new SpinStop(end, wild));
			}
			//get next end of spin
			end = generator.next();
			k++;
		}
		keeper.getAwardInfos(PatternType.NORMAL);
		keeper.outputStats(out);
		return convert(keeper, random, out);
	}

	/**
	 * The stored stops must reproduce the requested award: line awards plus, in the base game
	 * only, the scatter award times lines played; any difference throws.
	 */
	@Override
	public SpinStopAward getSpinStopsAward(Byte[] balls, long award, boolean freeSpin, long denomination, int linesPlayed, long creditsPerLinesPlayed, boolean superSpin, Double superMultiplier, PatternType patternType)
	{
		SlotsModel slotsModel = getSlotsModel(freeSpin);
		SpinStop spinStops = slotsModel.getNextSpinStops(this, award, patternType);
		long creditAward = slotsModel.getLineAwards(spinStops.end);
		double multiplier = 1.0;
		double newMultiplier = 1.0;
		if (!freeSpin)
		{
			creditAward += slotsModel.getScatterAward(this.getScatterCount(spinStops.end)) * linesPlayed;
		}
		else
		{
			//freespin
			if (superMultiplier != null)
			{
				multiplier = superMultiplier;
			}
			// In free spins this spin pays at the super multiplier, or 1.0 without one, and the
			// multiplier handed back is one higher when a wild is visible: with super 2.0 and a
			// wild, the spin pays at 2.0 and 3.0 is returned.
			newMultiplier = multiplier ;
			boolean wild=isWild(spinStops.end);
			if (wild)
			{
				newMultiplier += 1;
			}
		}
		if (creditAward != award)
		{
			throw new RuntimeException("Award=" + award + ", superSpin=" + superSpin + ", freeSpin=" + freeSpin + ", patternType=" + patternType);
		}
		long freeSpinCount = slotsModel.getFreeSpins(this.getScatterCount(spinStops.end));
		// The payout is award times denomination times credits per line times multiplier,
		// truncated to long: award 5, denomination 10, 2 credits and multiplier 1.5 give 150.
		return new SpinStopAward(spinStops, (long) (award * denomination * creditsPerLinesPlayed * multiplier), freeSpinCount, newMultiplier);
	}

	/**
	 * Running counts of isWild results over every call on this instance, used only for the
	 * periodic ratio print.
	 */
	long wilds = 0;
	long nonWilds = 0;

	/**
	 * Checks each reel's visible window against the free-spin reels and stops at the first wild.
	 * The window wraps: on a 30-symbol reel at stop 28 with 3 visible rows it reads positions 28,
	 * 29 and 0.
	 */
	public boolean isWild(short[] reelStates)
	{
		int reelCount = freeSpinGameReels.length;
		for (int i = 0; i < reelCount; i++)
		{
			short[] reel = freeSpinGameReels[i];
			short state = reelStates[i];
			for (int j = 0; j < this.getVisibleRows(); j++)
			{
				short number = reel[(state + j) % reel.length];
				if (this.getSymbolTypeMap().getSymbolType(number)==SymbolType.WILD)
				{
					this.wilds++;
					// Every 100,000th call, counting wild and non-wild results together, prints
					// the wild to non-wild ratio.
					if ((this.wilds + this.nonWilds) %  100000== 0)
					{
						System.out.println("ratio=" + (1.0 * this.wilds / this.nonWilds));
					}
					return true;
				}
			}
		}
		this.nonWilds++;
		if ((this.wilds + this.nonWilds) %  100000== 0)
		{
			System.out.println("ratio=" + (1.0 * this.wilds / this.nonWilds));
		}

		return false;
	}

	@Override
	public void validateGame()
	{
		// Requests base-game spin stops three times for each bingo pattern; getSpinStopsAward
		// throws if the stops found do not pay the pattern's award.
		SlotsModel slotsModel = getSlotsModel(false);
			//find spin stops to support the mask
			for (BingoPattern pattern : slotsModel.getAllBingoPatterns())
			{
				getSpinStopsAward(new Byte[] {0,1}, pattern.award, false, 1, this.getPayLines().length, 1, false, null, pattern.type);
				getSpinStopsAward(new Byte[] {1,1}, pattern.award, false, 1, this.getPayLines().length, 1, false, null, pattern.type);
				getSpinStopsAward(new Byte[] {2,1}, pattern.award, false, 1, this.getPayLines().length, 1, false, null, pattern.type);
			}
		//print the reel stops that produce each progressive line award
		for (LineAward lineAward : slotsModel.getProgressiveLineAwards())
		{
			// Prints each reel stop combination the generator yields for the progressive line
			// award's symbols, formatted as {a,b,c}.
			AwardLineReelStopGenerator awardLineGenerator = new AwardLineReelStopGenerator(this.getReels(), lineAward.numbers);
			for (short[]  reelStops = awardLineGenerator.next(); reelStops != null; reelStops = awardLineGenerator.next())
			{
				StringBuilder sb=new StringBuilder();
				for (int i=0;i< reelStops.length;i++)
				{
					if (sb.length()>0)
					{
						sb.append(',');
					}
					sb.append(reelStops[i]);
				}
				System.out.println("{"+sb+"}");
			}
		}
	}

	@Override
	public void updatePlayerBingoState(PlayerBingoState playerBingoState, boolean freeSpinPlay, long addFreeSpins, Double superMultiplier) throws Exception
	{
		// A base play resets the multiplier to 1.0; a free-spin play needs a free spin left, uses
		// it and takes the given super multiplier. Awarded spins are added afterwards, so a last
		// free spin that awards more keeps its multiplier, while reaching 0 resets it: 1 left, a
		// free play and 0 added give 0 spins and multiplier 1.0.
		if (!freeSpinPlay)
		{
			playerBingoState.superMultiplier=1.0;
		}
		else
		{
			if (playerBingoState.freeSpins <= 0)
			{
				throw new Exception("No freespins");
			}
			playerBingoState.freeSpins--;
			playerBingoState.superMultiplier=superMultiplier;
		}
		playerBingoState.freeSpins += addFreeSpins;
		if (playerBingoState.freeSpins == 0)
		{
			playerBingoState.superMultiplier = 1.0;
		}
	}
}
