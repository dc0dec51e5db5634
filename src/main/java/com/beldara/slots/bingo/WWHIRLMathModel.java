/*
 * Builds and runs a bingo-driven slot math model in which a spin pays the sum of its line wins,
 * its scatter wins and a pick bonus triggered by stacked symbols. create reads every table from a
 * spreadsheet into a base-game and a free-spin SlotsModel that share reels, pay lines and symbol
 * types, then passes them to the constructor with the pick bins and the stacked-to-picks table.
 * generateAwardStopsFile walks every reel position through buildAwardStops and saves the kept
 * stops as JSON. getSpinStopsAward later draws one of those stops and prices it again the same
 * way. getPickAward and getPickAwardAmount supply the bonus part to both paths.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.slot.Bin;
import com.beldara.slot.CountAwardMap;
import com.beldara.slot.LineAward;
import com.beldara.slot.PickAward;
import com.beldara.slot.Progressive;
import com.beldara.slot.ReelStopGenerator;
import com.beldara.slot.SequentialReelStopGenerator;
import com.beldara.slot.SpinStop;
import com.beldara.slot.SpinStopAward;
import com.beldara.slot.StackedsToPicksMap;
import com.beldara.slot.SymbolToNumberMap;
import com.beldara.slot.SymbolType;
import com.beldara.slot.SymbolTypeMap;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;

import org.ralledor.json.ObjectMapper;

public class WWHIRLMathModel
    extends MathModel
{

	/**
	 * Spreadsheet locations and literal tables read by create. The base-game and free-spin fields
	 * come in parallel sets, so each SlotsModel gets its own masks, line awards and bingo
	 * patterns.
	 */
	public static class WWHIRLDefinition
	{
		public String abbreviation;
		public String payoutPercentage;
		public String spreadSheetFileName;
		public double[] multipliers;
		public MathModelReader.SheetRange symbols;
		public MathModelReader.SheetRange reels;
		public MathModelReader.SheetRange wildSymbols;
		public MathModelReader.SheetCell virtualWildSymbol;
		public MathModelReader.SheetRange scatterSymbols;
		public MathModelReader.SheetRange stackedSymbols;
		public MathModelReader.SheetRange payLines;
		public long[] baseScatterAwards;
		public long[] freeSpinScatterAwards;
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
		
		public MathModelReader.SheetRange bins;
		public MathModelReader.SheetRange stackedsToPicks;

	}

	public static WWHIRLMathModel create(final WWHIRLDefinition definition, final int shortCount, final SourceConfiguration configuration,
			final boolean loadReeStopsMap, final boolean useHighestAwardOnly, final boolean payEndGameAward, final Double targetPayoutPercentage,
			final EndGamePattern endGamePattern, final EndGamePattern quorumPattern)
			throws Throwable
	{
		final String spreadSheetFilePath = toSpreadSheetFile(configuration, definition.spreadSheetFileName);
		try (MathModelReader reader = new MathModelReader(spreadSheetFilePath))
		{
			final String[] symbols = reader.getSymbols(definition.symbols);
			final SymbolToNumberMap symbolToNumberMap = new SymbolToNumberMap();
			// A symbol's number is its position in the sheet's symbol range, so the first symbol
			// is 0. Reels, wilds, scatters, stacked symbols and line awards are all resolved
			// through this map.
			for (int i = 0; i < symbols.length; i++)
			{
				symbolToNumberMap.put(symbols[i], (short) i);
			}
			final short[][] reels = reader.getReels(definition.reels, symbolToNumberMap);
			// No bar symbols are used: a null bar list and bar number 0 go to SymbolTypeMap.
			final short[] bars = null;
			final short virtualBar = 0;
			final short[] wilds = reader.getSymbolNumbers(definition.wildSymbols, symbolToNumberMap);
			final short virtualWild = reader.getSymbolNumber(definition.virtualWildSymbol, symbolToNumberMap);
			final short[] scatters = reader.getSymbolNumbers(definition.scatterSymbols, symbolToNumberMap);
			final short[] stackeds = reader.getSymbolNumbers(definition.stackedSymbols, symbolToNumberMap);
			final short[][] payLines = reader.getPayLines(definition.payLines);
			final SymbolTypeMap symbolTypeMap = new SymbolTypeMap(virtualWild, wilds, virtualBar, bars, scatters, stackeds);

			// The two scatter award maps differ per game, but freeSpinsMap is shared, so both
			// models grant free spins from the same scatter-count table.
			final CountAwardMap baseScatterAwardMap = new CountAwardMap(definition.baseScatterAwards);
			final CountAwardMap freeSpinScatterAwardMap = new CountAwardMap(definition.freeSpinScatterAwards);
			final CountAwardMap freeSpinsMap = new CountAwardMap(definition.freeSpinAwards);
			Progressive progressive = new Progressive();
			progressive.contributionRatio = reader.getDouble(definition.progressiveContributionRatio);
			progressive.resetValue = reader.getLong(definition.progressiveResetValue);
			progressive.payLines = definition.progressivePayLines;
			// When loadReeStopsMap leaves this null, both SlotsModels receive a null award-stops
			// group.
			final ReelStopMapDefinition dataDefinition = loadReelStopMapDefinition(loadReeStopsMap, configuration.path, definition.spreadSheetFileName);

			Map<String,boolean[][]> masks = reader.getBingoMasks(definition.baseGameBingoMasks);
			LineAward[] lineAwards = reader.getLineAwards(definition.baseGameLineAwards,symbolToNumberMap,reels.length);
			LineAward[] progressiveLineAwards = reader.getProgressiveLineAwards(definition.baseGameProgressiveLineAwardHeading, definition.baseGameProgressiveLineAwards, symbolToNumberMap, reels.length);
			ArrayList<BingoPattern> bingoPatterns = reader.getBingoPatterns(definition.baseGameBingoPatterns, PatternType.NORMAL, masks);
			ArrayList<BingoPattern> freeSpinBingoPatterns = reader.getBingoPatterns(definition.baseGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
			ArrayList<BingoPattern> progressiveBingoPatterns = reader.getBingoPatterns(definition.baseGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks);
			
			final SlotsModel baseModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap, symbolTypeMap, freeSpinsMap, lineAwards, progressiveLineAwards, baseScatterAwardMap, bingoPatterns, freeSpinBingoPatterns, progressiveBingoPatterns, dataDefinition == null ? null : dataDefinition.baseGameGroup);
			
			// The base-game locals are reused for the free-spin tables, so baseModel must be built
			// before they are overwritten.
			masks = reader.getBingoMasks(definition.freeSpinGameBingoMasks);
			lineAwards = reader.getLineAwards(definition.freeSpinGameLineAwards,symbolToNumberMap,reels.length);
			progressiveLineAwards = reader.getProgressiveLineAwards(definition.freeSpinGameProgressiveLineAwardHeading, definition.freeSpinGameProgressiveLineAwards, symbolToNumberMap, reels.length);
			bingoPatterns = reader.getBingoPatterns(definition.freeSpinGameBingoPatterns, PatternType.NORMAL, masks);
			freeSpinBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
			progressiveBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks);			
			final SlotsModel freeSpinModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap, symbolTypeMap, freeSpinsMap, lineAwards, progressiveLineAwards, freeSpinScatterAwardMap, bingoPatterns, freeSpinBingoPatterns, progressiveBingoPatterns, dataDefinition == null ? null : dataDefinition.freeSpinGameGroup);
			
			final Bin[] bins = reader.getBins(definition.bins);
			final StackedsToPicksMap stackedsToPicksMap = reader.getStackedsToPicksMap(definition.stackedsToPicks);

			return new WWHIRLMathModel(
					new MathModelKey(definition.abbreviation, definition.payoutPercentage),
					shortCount,
					useHighestAwardOnly,
					payEndGameAward,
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
					freeSpinModel,
					stackedsToPicksMap,
					bins
			);
		}
	}

	/**
	 * Returns null unless stacked symbols show on both checked reels. Otherwise it takes the pick
	 * count from stackedsToPicksMap and a bin drawn by weight, with that bin's awards in shuffled
	 * order.
	 */
	private PickAward getPickAward(final short[] reelStates)
	{
		int l = 0;
		int r = 0;
		// Each visible row reads the reel at stop + row, wrapping with the modulo. With a reel of
		// length 30, a stop of 29 and row 2, the row reads index 1.
		for (int i = 0; i < getVisibleRows(); i++)
		{
			// Only reel 0 and the reel at index STACK_FULL_HEIGHT (4) are counted.
			final short[] reelLeft = getReels()[0];
			final short[] reelRight = getReels()[STACK_FULL_HEIGHT];
			final short stateLeft = reelStates[0];
			final short stateRight = reelStates[STACK_FULL_HEIGHT];
			final short numberLeft = reelLeft[(stateLeft + i) % reelLeft.length];
			final short numberRight = reelRight[(stateRight + i) % reelRight.length];
			if (getSymbolTypeMap().getSymbolType(numberLeft) == SymbolType.STACKED)
				l++;
			if (getSymbolTypeMap().getSymbolType(numberRight) == SymbolType.STACKED)
				r++;
		}
		final PickAward result;
		if (l == 0 || r == 0)
		{
			result = null;
		}
		else
		{
			final int picks = stackedsToPicksMap.get(l, r);
			// Bins are picked by cumulative weight out of 1000. With cumulatives 600, 900 and
			// 1000, a target of 750 skips the first bin and picks the second.
			final long target = random.nextInt(1000);
			for (int index = 0; index < bins.length; index++)
			{
				final Bin bin = bins[index];
				if (target < bin.cumulative)
				{
					final long[] awards = new long[bin.awards.length];
					// The awards are copied before shuffling, so the bin's own array keeps its
					// order for later draws.
					System.arraycopy(bin.awards, 0, awards, 0, awards.length);
					random.shuffle(awards);
					return new PickAward(picks, awards);
				}
			}
			// Reached only when the target is at or above the last bin's cumulative value, that
			// is, when the bins add up to less than 1000.
			throw new RuntimeException();
		}
		return result;
	}

	/**
	 * Unseeded generator used by getPickAward. Pick draws in buildAwardStops come from it, not
	 * from the seed given to generateAwardStopsFile.
	 */
	final RNG random = new RNG();
	private final StackedsToPicksMap stackedsToPicksMap;
	private final Bin[] bins;

	public WWHIRLMathModel(
			MathModelKey key,
			int shortCount,
			boolean useHighestAwardOnly,
			boolean payEndGameAward,
			Double targetPayoutPercentage,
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
			StackedsToPicksMap stackedsToPicksMap,
			Bin[] bins
	)
	{
		super(
				key,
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
				freeSpinModel
		);
		this.bins = bins;
		this.stackedsToPicksMap = stackedsToPicksMap;
	}

	/**
	 * Also serves as the index of the right-hand reel that getPickAward checks.
	 */
	private static int STACK_FULL_HEIGHT = 4;

	public int getStackFullHeight()
	{
		return STACK_FULL_HEIGHT;
	}

	public Bin[] getBins()
	{
		return bins;
	}

	public StackedsToPicksMap getStackedsToPicksMap()
	{
		return stackedsToPicksMap;
	}

	/**
	 * Draws stops for the requested award from the base or free-spin model, then prices them
	 * again. The result must match award exactly, otherwise an exception is thrown.
	 */
	@Override
	public SpinStopAward getSpinStopsAward(Byte[] balls, long award, boolean freeSpin, long denomination, int linesPlayed, long creditsPerLinesPlayed, boolean superSpin, Double superMultiplier, PatternType patternType)
	{
		SlotsModel model = this.getSlotsModel(freeSpin);
		final com.beldara.slot.SpinStop spinStops = model.getNextSpinStops(this, award, patternType);
		// Line awards are used as returned, while scatter and bonus amounts are multiplied by
		// every pay line, the same split used when the stops were built.
		final long lineAward = model.getLineAwards(spinStops.end);
		final long scatterAward = model.getScatterAward(getScatterCount(spinStops.end)) * getPayLines().length;
		final long bonusAward = getPickAwardAmount(spinStops.pickAward) * getPayLines().length;
		final long spinAward = lineAward + scatterAward + bonusAward;
		if (spinAward != award)
		{
			throw new RuntimeException("Award=" + award + ", superSpin=" + superSpin + ", freeSpin=" + freeSpin + ", patternType=" + patternType);
		}
		final long freeSpins = model.getFreeSpins(getScatterCount(spinStops.end));
		// The stored award is in per-line units, so it is scaled by denomination and credits per
		// lines played. The free-spin count comes from the scatters on the drawn stops.
		return new SpinStopAward(spinStops, award * denomination * creditsPerLinesPlayed, freeSpins);
	}

	@Override
	public void generateAwardStopsFile(
			boolean baseOnly,
			String filePath,
			int seed,
			long minKeeps,
			long maxKeeps,
			double scale,
			PrintStream out)
			throws Throwable
	{
		// The seeded RNG is passed only to convert. Each group gets a fresh sequential generator,
		// so both groups cover every reel position.
		final ReelStopMapDefinition dataDefinition = new ReelStopMapDefinition();
		final RNG random = new RNG(seed);
		dataDefinition.baseGameGroup = buildAwardStops(random, getSlotsModel(false), new SequentialReelStopGenerator(getReels()),minKeeps, maxKeeps,scale,out);
		// With baseOnly, freeSpinGameGroup stays unset in the written file.
		if (!baseOnly)
		{
			dataDefinition.freeSpinGameGroup = buildAwardStops(random, getSlotsModel(true), new SequentialReelStopGenerator(getReels()),minKeeps, maxKeeps,scale,out);
		}
		ObjectMapper.writeObjectToFileUsingDefaultFormatting(filePath, dataDefinition);
	}

	/**
	 * Adds up only the first picks entries of the shuffled awards. With awards shuffled to [20, 5,
	 * 10] and 2 picks, the amount is 25. A null award counts as 0. The code relies on picks never
	 * exceeding the number of awards.
	 */
	long getPickAwardAmount(final PickAward pickAward)
	{
		long amount = 0;
		if (pickAward == null)
		{
			amount = 0;
		}
		else
		{
			for (int index = 0; index < pickAward.picks; index++)
				amount += pickAward.awards[index];
		}
		return amount;
	}

	/**
	 * Visits every stop combination until the generator returns null. Each one is priced as line
	 * award plus scatter and pick awards times the pay-line count, and Keeper decides which stops
	 * to keep.
	 */
	private AwardStopsGroup buildAwardStops(
			RNG random, 
			SlotsModel model, 
			ReelStopGenerator generator, 
			long minKeeps, 
			long maxKeeps, 
			double scale,
			PrintStream out)
			throws Exception
	{
		int maxLines = getPayLines().length;
		int progress = 0;
		// The expected number of stops is scaled for Keeper. Progress, however, is reported
		// against the unscaled cycle count.
		long size = (long) (getCycleCount() * scale);
		final Keeper keeper = new Keeper(this, model, minKeeps, maxKeeps,size);
		short[] states = generator.next();
		while (states != null)
		{
			// Prints and runs garbage collection once every 10,000,000 stops, starting at the
			// first.
			if (progress % (10000 * 1000) == 0)
			{
				double percent = progress * 100.0 / getCycleCount();
				System.out.print("progress:" + progress + " (" + percent + "%)");
				System.gc();
				System.out.println("..");
			}
			final int scatterCount = getScatterCount(states);
			// Whether a stop triggers free spins comes from the same scatter count used for the
			// scatter award.
			final boolean freeSpin = model.getFreeSpins(scatterCount) > 0;
			final long reelAward = model.getLineAwards(states);
			// Scatter and pick awards are scaled by every pay line, matching getSpinStopsAward.
			final long scatterAward = model.getScatterAward(scatterCount) * maxLines;
			// Runs once, so each stop gets a single pick-award draw.
			for (int i = 0; i < 1; i++)
			{
				PickAward pickAward = getPickAward(states);
				final long spinAward = scatterAward + reelAward + getPickAwardAmount(pickAward) * maxLines;
				// A null setter means Keeper does not keep this stop. Otherwise the stop is stored
				// together with the pick award drawn for it.
				Keeper.Setter setter = keeper.update(spinAward, freeSpin, pickAward != null, states);
				if (setter != null)
				{
					setter.add(new SpinStop(pickAward, states));
				}
			}
			states = generator.next();
			progress++;
		}
		keeper.outputStats(out);
		// Stats are printed before conversion, so they describe everything Keeper saw.
		return convert(keeper, random, out);
	}

	/**
	 * No checks are done for this game.
	 */
	@Override
	public void validateGame()
	{
	}

	/**
	 * The free-spin and multiplier bookkeeping is all done by PlayerBingoState.
	 */
	@Override
	public void updatePlayerBingoState(PlayerBingoState state, boolean freeSpinPlay, long freeSpins, Double superMultiplier) throws Exception
	{
		state.update(freeSpinPlay, freeSpins, superMultiplier);
	}
}
