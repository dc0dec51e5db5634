/*
 * Builds a bingo-driven slot math model from spreadsheet ranges, precomputes reel stops for each
 * award, and serves them back. create reads symbols, reels, wild and scatter symbols, pay lines,
 * scatter and free-spin awards, line awards and bingo patterns through one MathModelReader. It
 * builds a base-game and a free-spin SlotsModel that share the reels, pay lines and symbol maps.
 * generateAwardStopsFile sends each reel state from a SequentialReelStopGenerator through
 * buildAwardStops. That method treats a stop showing exactly respinScatterCount scatters as a
 * respin trigger and files every result in a Keeper by award. getSpinStopsAward later draws a
 * stored stop and recomputes its award, while validateGame prints base-game payout statistics.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.slot.AwardInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.ralledor.json.ObjectMapper;

public class DDWMathModel extends MathModel 
{
	/**
	 * Says where each part of the model sits in the spreadsheet, as sheet ranges and cells, along
	 * with values given directly. create reads it once and keeps only the three respin settings
	 * and the parsed results.
	 */
	public static class DDWDefinition
	{		
		public String abbreviation;
		public String payoutPercentage;
		public String spreadSheetFileName;
		/**
		 * Compared with ==, so a stop triggers a respin only with exactly this many scatters,
		 * never with more.
		 */
		public int respinScatterCount;
		/**
		 * Number of separate respin outcomes buildAwardStops draws and records for each triggering
		 * stop.
		 */
		public int respinToEndSpinMultiplier;
		/**
		 * When true, award buckets that hold at least one plain stop drop their respin stops once
		 * collection ends.
		 */
		public boolean removeRespins;
		public MathModelReader.SheetRange symbols;
		public MathModelReader.SheetRange reels;
		public MathModelReader.SheetRange wildSymbols;
		public MathModelReader.SheetCell virtualWildSymbol;
		public MathModelReader.SheetRange scatterSymbols;
		public MathModelReader.SheetRange payLines;
		public long[] baseScatterAwards;
		public long[] freeSpinScatterAwards;
		/**
		 * Wrapped in one CountAwardMap that both SlotsModels use for getFreeSpins.
		 */
		public long[] freeSpinAwards;
		public MathModelReader.SheetCell progressiveContributionRatio;
		public MathModelReader.SheetCell progressiveResetValue;
		public int[] progressivePayLines;
		public MathModelReader.SheetRange bingoMasks;		
		public MathModelReader.SheetRange baseGameLineAwards;
		public MathModelReader.SheetCell baseGameProgressiveLineAwardHeading;
		/**
		 * Names of the progressive line awards, read together with the heading cell before them.
		 */
		public String[] baseGameProgressiveLineAwards;
		public MathModelReader.SheetRange baseGameBingoPatterns;
		public MathModelReader.SheetRange baseGameFreeSpinBingoPatterns;
		public MathModelReader.SheetRange baseGameProgressiveBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameLineAwards;
		public MathModelReader.SheetCell freeSpinGameProgressiveLineAwardHeading;
		public String[] freeSpinGameProgressiveLineAwards;
		public MathModelReader.SheetRange freeSpinGameBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameFreeSpinBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameProgressiveBingoPatterns;
	}

	private final int respinScatterCount;
	private final int respinToEndSpinMultiplier;
	private final boolean removeRespins;

	public static DDWMathModel create(
			DDWDefinition definition,
			int shortCount, 
			SourceConfiguration configuration,
			boolean loadReeStopsMap,
			boolean useHighestAwardOnly,
			boolean payEndGameAward,
			Double targetPayoutPercentage, 
			EndGamePattern endGamePattern,
			EndGamePattern quorumPattern) throws Throwable
	{

		// Resolves the spreadsheet name against the source configuration; the same name later
		// locates the optional reel-stop map.
		String spreadSheetFilePath = toSpreadSheetFile(configuration, definition.spreadSheetFileName);
		
		// Every spreadsheet read happens inside this block because the reader is closed when it
		// exits, even on an exception.
		try (MathModelReader reader = new MathModelReader(spreadSheetFilePath))
		{
			String[] symbols = reader.getSymbols(definition.symbols);
			
			SymbolToNumberMap symbolToNumberMap = new SymbolToNumberMap();
			// A symbol's number is its position in the symbol range, so the third name maps to 2;
			// validateGame depends on this when it prints getSymbols()[number].
			for (int i = 0; i < symbols.length; ++i) 
			{
				symbolToNumberMap.put(symbols[i], (short)i);
			}

			short[][] reels = reader.getReels(definition.reels, symbolToNumberMap);
			
			// This game has no bar or stacked symbols, so both are passed to SymbolTypeMap as
			// null.
			short[] bars = null;
			short virtualBar = 0;
			short[] wilds = reader.getSymbolNumbers(definition.wildSymbols, symbolToNumberMap);
			short virtualWild = reader.getSymbolNumber(definition.virtualWildSymbol, symbolToNumberMap);
			short[] scatters = reader.getSymbolNumbers(definition.scatterSymbols, symbolToNumberMap);
			short[] stackeds = null;
	
			SymbolTypeMap symbolTypeMap = new SymbolTypeMap(virtualWild, wilds, virtualBar, bars, scatters, stackeds);

			short[][] payLines = reader.getPayLines(definition.payLines); 
			
			// Base and free-spin games pay scatters from different tables but share one free-spin
			// count table.
			CountAwardMap baseScatterAwardMap = new CountAwardMap(definition.baseScatterAwards);
			CountAwardMap freeSpinScatterAwardMap  = new CountAwardMap(definition.freeSpinScatterAwards);
			CountAwardMap freeSpinsMap  = new CountAwardMap(definition.freeSpinAwards);
			
			Progressive progressive = new Progressive();
			progressive.contributionRatio = reader.getDouble(definition.progressiveContributionRatio);
			progressive.resetValue = reader.getLong(definition.progressiveResetValue);
			progressive.payLines = definition.progressivePayLines;
			
			// One mask table serves the pattern lists of both games.
			Map<String, boolean[][]> masks = reader.getBingoMasks(definition.bingoMasks);
			
			// Returns null when no stop map is loaded; each SlotsModel is then built with a null
			// group.
			ReelStopMapDefinition dataDefinition = loadReelStopMapDefinition(loadReeStopsMap, configuration.path, definition.spreadSheetFileName);
	
			// The reel count is passed so each line award can be matched across all reels.
			LineAward[] lineAwards = reader.getLineAwards(definition.baseGameLineAwards, symbolToNumberMap, reels.length);
			LineAward[] progressiveLineAwards = reader.getProgressiveLineAwards(definition.baseGameProgressiveLineAwardHeading, definition.baseGameProgressiveLineAwards, symbolToNumberMap, reels.length);
			ArrayList<BingoPattern> bingoPatterns = reader.getBingoPatterns(definition.baseGameBingoPatterns, PatternType.NORMAL, masks);
			ArrayList<BingoPattern> freeSpinBingoPatterns = reader.getBingoPatterns(definition.baseGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
			ArrayList<BingoPattern> progressiveBingoPatterns = reader.getBingoPatterns(definition.baseGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks);
			SlotsModel baseModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap, symbolTypeMap, freeSpinsMap, lineAwards, progressiveLineAwards, baseScatterAwardMap, bingoPatterns, freeSpinBingoPatterns, progressiveBingoPatterns, dataDefinition == null ? null : dataDefinition.baseGameGroup);
			
			// The free-spin model reads its own award and pattern ranges but reuses the base
			// game's reels, pay lines and symbol maps.
			LineAward[] lineAwards1 = reader.getLineAwards(definition.freeSpinGameLineAwards, symbolToNumberMap, reels.length);
			LineAward[] progressiveLineAwards1 = reader.getProgressiveLineAwards(definition.freeSpinGameProgressiveLineAwardHeading, definition.freeSpinGameProgressiveLineAwards, symbolToNumberMap, reels.length);
			ArrayList<BingoPattern> bingoPatterns1 = reader.getBingoPatterns(definition.freeSpinGameBingoPatterns, PatternType.NORMAL, masks);
			ArrayList<BingoPattern> freeSpinBingoPatterns1 = reader.getBingoPatterns(definition.freeSpinGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
			ArrayList<BingoPattern> progressiveBingoPatterns1 = reader.getBingoPatterns(definition.freeSpinGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks);
			SlotsModel freeSpinModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap, symbolTypeMap, freeSpinsMap, lineAwards1, progressiveLineAwards1, freeSpinScatterAwardMap,  bingoPatterns1, freeSpinBingoPatterns1, progressiveBingoPatterns1, dataDefinition == null ? null : dataDefinition.freeSpinGameGroup);
	
			
			return new DDWMathModel(new MathModelKey(definition.abbreviation, definition.payoutPercentage), 
					shortCount, 
					useHighestAwardOnly, 
					payEndGameAward,
					targetPayoutPercentage, 
					definition.respinScatterCount,
					definition.respinToEndSpinMultiplier,
					progressive, 
					symbols,
					symbolToNumberMap, 
					reels, 
					symbolTypeMap,  
					payLines, 
					endGamePattern, 
					quorumPattern,
					baseModel, 
					freeSpinModel,
					definition.removeRespins);
		}
	}

	public DDWMathModel(MathModelKey key, 
			int shortCount, 
			boolean useHighestAwardOnly,
			boolean payEndGameAward, 
			Double targetPayoutPercentage, 
			int respinScatterCount, 
			int respinToEndSpinMultiplier,
			Progressive progressive,
			String[] symbols, 
			SymbolToNumberMap symbolToNumberMap, 
			short[][] reels, 
			SymbolTypeMap symbolTypeMap, 
			short[][] payLines,
			EndGamePattern endGamePattern,
			EndGamePattern quorumPattern, 
			SlotsModel baseModel, 
			SlotsModel freeSpinModel,
			boolean removeRespins)
	{
		super(key, 
				shortCount, 
				useHighestAwardOnly, 
				payEndGameAward, 
				false,
				targetPayoutPercentage, 
				progressive,
				symbols, 
				symbolToNumberMap, 
				reels, 
				symbolTypeMap,  
				payLines, 
				endGamePattern, 
				quorumPattern,
				baseModel, 
				freeSpinModel);
		
		this.respinScatterCount = respinScatterCount;
		this.respinToEndSpinMultiplier = respinToEndSpinMultiplier;
		this.removeRespins = removeRespins;
	}
	
	/**
	 * One RNG seeded from seed draws every respin, base pass first and then free-spin pass, so the
	 * same seed and reels reproduce the same file. The free-spin group is built only when baseOnly
	 * is false.
	 */
	@Override
	public void generateAwardStopsFile(
			boolean baseOnly, 
			String filePath, 
			int seed, 
			long minKeeps, 
			long maxKeeps, 
			double intervalRatio, 
			PrintStream out) throws Throwable
	{
		ReelStopMapDefinition dataDefinition = new ReelStopMapDefinition();
		RNG random = new RNG(seed);

		dataDefinition.baseGameGroup = buildAwardStops(
				random,
				this.getSlotsModel(false),
				new SequentialReelStopGenerator(getReels()),
				minKeeps, 
				maxKeeps,
				intervalRatio,
				out);

		if (!baseOnly)
		{
			dataDefinition.freeSpinGameGroup = buildAwardStops(
					random,
					this.getSlotsModel(true),
					new SequentialReelStopGenerator(getReels()),
					minKeeps, 
					maxKeeps,
					intervalRatio,
					out);
		}
		
		ObjectMapper.writeObjectToFileUsingDefaultFormatting(filePath, dataDefinition);
	}
	
	/**
	 * A reel counts as a scatter reel when any visible row holds a scatter. Rows wrap around the
	 * reel: with 20 symbols, stop 19 and 3 rows, it checks indices 19, 0 and 1.
	 */
	private boolean[] getScatterReels(short[] reelStates)
	{
		boolean[] scatterReels = new boolean[getReels().length];
		for (int reelIndex = 0; reelIndex < scatterReels.length; ++reelIndex)
		{
			scatterReels[reelIndex] = false;
			short[] reel = getReels()[reelIndex];
			short state = reelStates[reelIndex];
			for (int i = 0; i < getVisibleRows(); ++i) 
			{
				short number = reel[(state + i) % reel.length];
				if (getSymbolTypeMap().getSymbolType(number) == SymbolType.SCATTER)
				{
					scatterReels[reelIndex] = true;
				}
			}
		}
		
		return scatterReels;
	}
	
	/**
	 * Scores each generated stop, expands respin triggers into several recorded respins, and hands
	 * every result to a Keeper sized from the cycle count. After filtering respins it converts the
	 * Keeper into an award-stops group.
	 */
	private AwardStopsGroup buildAwardStops(
			RNG random,
			SlotsModel model, 
			ReelStopGenerator generator,
			long minKeeps,
			long maxKeeps,
			double intervalRatio,
			PrintStream out) throws Exception
	{
		int maxLines = getPayLines().length;
		int progress = 0;
		// Example: a 1,000,000-stop cycle with intervalRatio 0.5 gives the Keeper a size of
		// 500,000.
		long size = (long)(getCycleCount() * intervalRatio);
		Keeper keeper = new Keeper(this, model, minKeeps, maxKeeps, size);
		
		short[] states = generator.next();
		while (states != null)
		{
			// Prints progress and requests garbage collection once every 10,000,000 stops,
			// starting with the first.
			if (progress % 10000000 == 0)
			{
				double percent = (double)(progress * 100.0) / getCycleCount();
				System.out.print("progress:" + progress + " (" + percent + "%)");
				System.gc();
				System.out.println("..");
			}
			
			int scatterCount = getScatterCount(states);

			long reelAward = model.getLineAwards(states);
			
			short[] respinStates = null;

			if (scatterCount ==  respinScatterCount)
			{
				// The trigger stop is kept as respinStates, and its line award is added to every
				// respin total drawn from it.
				respinStates = states;
				long respinAward = reelAward;
				// Each pass is an independent respin from the same trigger, so one trigger
				// contributes respinToEndSpinMultiplier records, all flagged true.
				for (int i = 0; i < respinToEndSpinMultiplier; ++i)
				{
					// A new array per pass means no two recorded respins share an array.
					states = new short[respinStates.length];
					// Scatter reels come from the trigger stop and hold their position, while
					// every other reel gets a random stop.
					boolean[] scatterReels = getScatterReels(respinStates);
					for (int reelIndex = 0; reelIndex < scatterReels.length; ++reelIndex)
					{
						if (!scatterReels[reelIndex])
						{
							states[reelIndex] = (short)random.nextInt(getReels()[reelIndex].length);
						}
						else
						{
							states[reelIndex] = respinStates[reelIndex];
						}
					}
			
					reelAward = model.getLineAwards(states);
					
					scatterCount = getScatterCount(states);
					// The scatter award is scaled by the pay-line count. Example: trigger line
					// award 5, respin line award 10 and a scatter award of 2 on 20 lines gives 40
					// + 10 + 5 = 55.
					long scatterAward = model.getScatterAward(scatterCount) * maxLines;
			
					long spinAward = scatterAward + reelAward + respinAward;

					// Free spins depend only on the scatters of the respun stop.
					boolean freeSpin = model.getFreeSpins(scatterCount) > 0;
	
					// A null setter means the Keeper declined this stop for its award, so nothing
					// is stored.
					Keeper.Setter setter = keeper.update(spinAward, freeSpin, true, states);
					if (setter != null)
					{
						setter.add(new SpinStop(states, respinStates));
					}
				}
			}
			else
			{
				// Plain stops keep a null respin in their SpinStop, which is how removeRespins
				// tells them apart later.
				long scatterAward = model.getScatterAward(scatterCount) * maxLines;
				long spinAward = scatterAward + reelAward;

				boolean freeSpin = model.getFreeSpins(scatterCount) > 0;

				Keeper.Setter setter = keeper.update(spinAward, freeSpin, false, states);
				if (setter != null)
				{
					setter.add(new SpinStop(states, respinStates));
				}
			}
			states = generator.next();
			++progress;
		}

		// This runs before convert so the converted group leaves out the dropped respin stops.
		removeRespins(keeper);
			
		keeper.outputStats(out);
		
		return convert(keeper, random, out);
	}

	/**
	 * Does nothing unless the definition set removeRespins; otherwise it filters the normal and
	 * free-spin buckets separately.
	 */
	void removeRespins(Keeper keeper)
	{
		if (!removeRespins)
		{
			return;
		}
		
		removeRespins(keeper.getNormalAwardInfos(), false);
		removeRespins(keeper.getFreeSpinAwardInfos(), true);
	}
	
	/**
	 * Logs each bucket whose stops are all respins, since those buckets keep their respins.
	 */
	void removeRespins(HashMap<Long, AwardInfo> map, boolean freespins)
	{
		for (AwardInfo awardInfo : map.values())
		{
			if (!removeRespins(awardInfo))
			{
				System.out.println("Respins not removed: award=" + awardInfo.award + ", freespins=" + freespins);
			}
		}
	}
	
	/**
	 * Keeps only the stops without a respin, but replaces the list only if one exists. For
	 * example, three stops with one plain stop become a list of one. An all-respin or empty list
	 * is left unchanged and returns false.
	 */
	boolean removeRespins(AwardInfo awardInfo)
	{
		ArrayList<SpinStop> list = new ArrayList<>();
		for (SpinStop spinStop : awardInfo.spinStops)
		{
			if (spinStop.respin == null)
			{
				list.add(spinStop);
			}
		}
		
		if (list.size() > 0)
		{
			awardInfo.spinStops = list;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Takes the next stored stop for the award from the base or free-spin model. It then
	 * recomputes the award the way buildAwardStops did: end line award plus end scatter award
	 * times lines, plus the trigger line award for a respin. A missing stop or a mismatch throws.
	 */
	@Override
	public SpinStopAward getSpinStopsAward(
			Byte[] balls, 
			long award, 
			boolean freeSpin, 
			long denomination, 
			int linesPlayed, 
			long creditsPerLinesPlayed,
			boolean superSpin,
			Double superMultiplier,
			PatternType patternType)
	{
		SlotsModel model = getSlotsModel(freeSpin);
		
		SpinStop spinStops = model.getNextSpinStops(this, award, patternType);
		if (spinStops == null)
		{
			throw new RuntimeException("award=" + award + ", patternType=" + patternType + ", freeSpin=" + freeSpin);
		}
		
		long reelAward = model.getLineAwards(spinStops.end) + (model.getScatterAward(getScatterCount(spinStops.end)) * getPayLines().length);
		if (spinStops.respin != null)
		{
			reelAward += model.getLineAwards(spinStops.respin);
		}
		if (reelAward != award)
		{
			throw new RuntimeException();
		}
		
		// Free spins come from the end stop's scatters, as they did when the stop was recorded.
		long freeSpins = model.getFreeSpins(getScatterCount(spinStops.end));
		
		// The returned amount is the award in line units times denomination times
		// creditsPerLinesPlayed.
		return new SpinStopAward(spinStops, award * denomination * creditsPerLinesPlayed, freeSpins);
	}
	
	/**
	 * Scores every base-game stop with one respin per trigger, drawn from an RNG fixed at seed 123
	 * so runs repeat. It groups results by total award and prints line, award and payout
	 * statistics.
	 */
	@Override
	public void validateGame()
	{
		ReelStopGenerator generator = new SequentialReelStopGenerator(getReels());
		SlotsModel model = getSlotsModel(false);
		
		HashMap<Long, AwardStats> map = new HashMap<>();
		long progress = 0;
		RNG random = new RNG(123);
		
		int maxLines = getPayLines().length;
		for (short[] reelStates = generator.next(); reelStates != null; reelStates = generator.next())
		{
			++progress;
			
			if ((progress % 2000000) == 0)
			{
				System.out.println("Progress %: " + ((100.0 * progress) / getCycleCount()));
			}
			
			long payLineAward = model.getLineAwards(reelStates);
			model.getLineAward(reelStates, 0);
			
			long respinPayLIneAward = 0;
			int scatterCount = getScatterCount(reelStates);

			// Non-scatter reels are redrawn in reelStates itself, so the scatter count, scatter
			// award and free spins that follow come from the respun stop.
			boolean respin = (scatterCount == respinScatterCount);
			if (respin)
			{
				boolean[] scatterStates = getScatterReels(reelStates);
				for (int reelIndex = 0; reelIndex < scatterStates.length; ++reelIndex)
				{
					if (!scatterStates[reelIndex])
					{
						reelStates[reelIndex] = (short)random.nextInt(getReels()[reelIndex].length);
					}
				}
				
				scatterCount = getScatterCount(reelStates);
				
				respinPayLIneAward = model.getLineAwards(reelStates);
			}
			
			long scatterAward = model.getScatterAward(scatterCount) * maxLines;
			long award = payLineAward + respinPayLIneAward + scatterAward;

			// Statistics are bucketed by total award, so stops with equal totals share one entry.
			AwardStats stats = map.get(award);
			if (stats == null)
			{
				stats = new AwardStats(award);
				map.put(award, stats);
			}
			
			stats.count += 1;
			stats.awardTotal += award;
			
			long freeSpins = model.getFreeSpins(scatterCount);
			if (freeSpins > 0)
			{
				stats.freeSpinCount += 1;
				stats.freeSpins += freeSpins;
			}
		}
		
		// Input counts one credit per pay line per stop. Example: 10,000 stops on 20 lines take in
		// 200,000, and paying out 180,000 gives 90%.
		long totalIn = getCycleCount() * getPayLines().length;
		long totalOut = 0;
		long totalFreeSpinCount = 0;
		long totalFreeSpins = 0;
		
		List<Long> awards = map.keySet().stream().sorted().collect(Collectors.toList());

		System.out.println("Pay Line Stats");
		for (LineAward lineAward : model.getLineAwards())
		{
			for (short number : lineAward.numbers)
			{
				System.out.print(getSymbols()[number] + " ");
			}
			System.out.println("Award:" + lineAward.award + " hits:" + lineAward.hits);
		}
		
		System.out.println("Award Stats");
		for (long award : awards)
		{
			AwardStats stats = map.get(award);
			totalOut += stats.awardTotal;
			totalFreeSpinCount += stats.freeSpinCount;
			totalFreeSpins += stats.freeSpins;
			System.out.println("Award: " + award + ", Count:" + stats.count + ", Total:" + stats.awardTotal + ", freeSpin Count:" + stats.freeSpinCount + ", total freeSpins:" + stats.freeSpins);
		}
		
		double payoutPercentage = (100.0 * totalOut) / totalIn;
		// Average number of stops between free-spin awards; with no awards the double division
		// gives Infinity.
		double freeSpinInterval = (double)getCycleCount() / (double)totalFreeSpinCount;

		System.out.println("Cycle            : " + getCycleCount());
		System.out.println("In               : " + totalIn);
		System.out.println("Out              : " + totalOut);
		System.out.println("Payout Percentage: " + payoutPercentage);
		System.out.println("Freespins Awarded: " + totalFreeSpins);
		System.out.println("Freespin Awards  : " + totalFreeSpinCount);
		System.out.println("Freespin Interval: " + freeSpinInterval);
		
	}

	public int getRespinScatterCount() {
		return respinScatterCount;
	}
	
	/**
	 * Passes the free-spin flag, count and multiplier straight to the player's state.
	 */
	@Override
	public void updatePlayerBingoState(			
			PlayerBingoState state,
			boolean freeSpinPlay,
			long freeSpins, 
			Double superMultiplier) throws Exception
	{
		state.update(freeSpinPlay, freeSpins, superMultiplier);
	}

}
