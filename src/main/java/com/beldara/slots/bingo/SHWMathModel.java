/*
 * Builds a bingo-driven slot math model from spreadsheet data and finds reel stops that pay a
 * given award. create reads symbols, reels, symbol types, pay tables and bingo patterns into a
 * base-game SlotsModel and a free-spin SlotsModel, plus the pick-bonus bins and stacked-to-picks
 * table, and hands them to the constructor. At play time getSpinStopsAward asks the matching
 * SlotsModel for stops and checks that line, scatter and pick bonus add up to the requested award.
 * generateAwardStopsFile walks every reel-stop combination, scores each one with a random pick
 * bonus from getPickAward, lets a Keeper sample them and writes the result as JSON.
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

public class SHWMathModel extends MathModel {

	/**
	 * Where in the spreadsheet each part of one game variant lives; the base-game and free-spin
	 * field groups are read the same way, each into its own SlotsModel.
	 */
	public static class SHWDefinition {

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
		/**
		 * These award arrays are inline values wrapped directly in CountAwardMap by create rather
		 * than read from the sheet.
		 */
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

	/**
	 * The reader is opened in try-with-resources, so the spreadsheet is closed even when a read
	 * throws. dataDefinition may come back null, in which case both SlotsModels get a null stop
	 * group.
	 */
	public static SHWMathModel create(SHWDefinition definition, int shortCount, SourceConfiguration configuration,
			boolean loadReeStopsMap, boolean useHighestAwardOnly, boolean payEndGameAward, Double targetPayoutPercentage,
			EndGamePattern endGamePattern, EndGamePattern quorumPattern)
			throws Throwable {

		String spreadSheetFilePath = toSpreadSheetFile(configuration, definition.spreadSheetFileName);
		try (MathModelReader reader = new MathModelReader(spreadSheetFilePath)) {

			String[] symbols = reader.getSymbols(definition.symbols);
			SymbolToNumberMap symbolToNumberMap = new SymbolToNumberMap();
			// A symbol's number is its position in the symbol range, so reordering that range
			// renumbers every reel, wild, scatter and stacked symbol.
			for (int i = 0; i < symbols.length; i++) {
				symbolToNumberMap.put(symbols[i], (short) i);
			}

			short[][] reels = reader.getReels(definition.reels, symbolToNumberMap);

			// No bar symbols: SymbolTypeMap receives a null bar list and bar number 0.
			short[] bars = null;
			short virtualBar = 0;

			short[] wilds = reader.getSymbolNumbers(definition.wildSymbols, symbolToNumberMap);
			short virtualWild = reader.getSymbolNumber(definition.virtualWildSymbol, symbolToNumberMap);

			short[] scatters = reader.getSymbolNumbers(definition.scatterSymbols, symbolToNumberMap);
			
			short[] stackeds = reader.getSymbolNumbers(definition.stackedSymbols, symbolToNumberMap);

			short[][] payLines = reader.getPayLines(definition.payLines);
			SymbolTypeMap symbolTypeMap = new SymbolTypeMap(virtualWild, wilds, virtualBar, bars, scatters, stackeds);
			CountAwardMap baseScatterAwardMap = new CountAwardMap(definition.baseScatterAwards);
			CountAwardMap freeSpinScatterAwardMap = new CountAwardMap(definition.freeSpinScatterAwards);
			CountAwardMap freeSpinsMap = new CountAwardMap(definition.freeSpinAwards);
			Progressive progressive = new Progressive();
			progressive.contributionRatio = reader.getDouble(definition.progressiveContributionRatio);
			progressive.resetValue = reader.getLong(definition.progressiveResetValue);
			progressive.payLines = definition.progressivePayLines;

			ReelStopMapDefinition dataDefinition = loadReelStopMapDefinition(loadReeStopsMap,
					configuration.path,
					definition.spreadSheetFileName);
			

			// One mask map serves all three base-game pattern lists; the free-spin game reads its
			// own masks further down.
			Map<String, boolean[][]> masks = reader.getBingoMasks(definition.baseGameBingoMasks);

			LineAward[] lineAwards = reader.getLineAwards(definition.baseGameLineAwards, symbolToNumberMap,
				reels.length);
			LineAward[] progressiveLineAwards = reader.getProgressiveLineAwards(definition.baseGameProgressiveLineAwardHeading,
				definition.baseGameProgressiveLineAwards, symbolToNumberMap, reels.length);

			ArrayList<BingoPattern> bingoPatterns = reader.getBingoPatterns(definition.baseGameBingoPatterns, PatternType.NORMAL, masks);
			ArrayList<BingoPattern> freeSpinBingoPatterns = reader.getBingoPatterns(definition.baseGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
			ArrayList<BingoPattern> progressiveBingoPatterns = reader.getBingoPatterns(
				definition.baseGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks);

			// Both models share pay lines, reels, symbol maps and the free-spin count table; they
			// differ in line awards, scatter award table and bingo patterns.
			SlotsModel baseModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap, 
				symbolTypeMap, freeSpinsMap, lineAwards, progressiveLineAwards, baseScatterAwardMap, 
				bingoPatterns, freeSpinBingoPatterns, progressiveBingoPatterns, dataDefinition == null ? null
					: dataDefinition.baseGameGroup);
			
			Map<String, boolean[][]> masks1 = reader.getBingoMasks(definition.freeSpinGameBingoMasks);

			LineAward[] lineAwards1 = reader.getLineAwards(definition.freeSpinGameLineAwards, symbolToNumberMap,
				reels.length);
			LineAward[] progressiveLineAwards1 = reader.getProgressiveLineAwards(definition.freeSpinGameProgressiveLineAwardHeading,
				definition.freeSpinGameProgressiveLineAwards, symbolToNumberMap, reels.length);

			ArrayList<BingoPattern> bingoPatterns1 = reader.getBingoPatterns(definition.freeSpinGameBingoPatterns, PatternType.NORMAL, masks1);
			ArrayList<BingoPattern> freeSpinBingoPatterns1 = reader.getBingoPatterns(definition.freeSpinGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks1);
			ArrayList<BingoPattern> progressiveBingoPatterns1 = reader.getBingoPatterns(
				definition.freeSpinGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks1);

			SlotsModel freeSpinModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap,
				symbolTypeMap, freeSpinsMap, lineAwards1, progressiveLineAwards1, freeSpinScatterAwardMap, 
				bingoPatterns1, freeSpinBingoPatterns1, progressiveBingoPatterns1, 
				dataDefinition == null ? null : dataDefinition.freeSpinGameGroup);

			Bin[] bins = reader.getBins(definition.bins);
			StackedsToPicksMap stackedsToPicksMap = reader.getStackedsToPicksMap(definition.stackedsToPicks);
			
			return new SHWMathModel(new MathModelKey(definition.abbreviation, definition.payoutPercentage), shortCount,
					useHighestAwardOnly, payEndGameAward, targetPayoutPercentage,
					progressive,
					symbols,
					symbolToNumberMap,
					reels,
					symbolTypeMap,
					payLines,
					endGamePattern,
					quorumPattern,
					baseModel, freeSpinModel, stackedsToPicksMap, bins);
		}
	}

	/**
	 * Counts stacked symbols in the visible window of the first reel and of reel
	 * STACK_FULL_HEIGHT; the window starts at the reel's state and wraps, e.g. state 28 on a
	 * 30-stop reel with 3 rows reads stops 28, 29, 0. No bonus (null) unless both reels show at
	 * least one stacked symbol.
	 */
	private PickAward getPickAward(short[] reelStates) {

		int left = 0;
		int right = 0;

		for (int i = 0; i < getVisibleRows(); i++) {
			short[] reelLeft = getReels()[0];
			short[] reelRight = getReels()[STACK_FULL_HEIGHT];

			short stateLeft = reelStates[0];
			short stateRight = reelStates[STACK_FULL_HEIGHT];

			short numberLeft = reelLeft[(stateLeft + i) % reelLeft.length];
			short numberRight = reelRight[(stateRight + i) % reelRight.length];

			if (getSymbolTypeMap().getSymbolType(numberLeft) == SymbolType.STACKED) {
				left++;
			}

			if (getSymbolTypeMap().getSymbolType(numberRight) == SymbolType.STACKED) {
				right++;
			}
		}

		if (left == 0 || right ==  0){
			  return null;
		}
		// The number of picks depends on both counts, looked up as a left/right pair.
		int picks = stackedsToPicksMap.get(left, right);

		// Draws 0..999 and takes the first bin whose cumulative value exceeds it, e.g. cumulatives
		// 600, 900, 1000 and a draw of 750 select the second bin; a draw no bin exceeds ends in
		// the exception below.
		long target = random.nextInt(1000);
		for (int i = 0; i < bins.length; i++) {
			Bin bin = bins[i];
			if (target < bin.cumulative) {
				// The bin's awards are copied before shuffling so the shared bin array keeps its
				// order for later draws.
				long[] awards = new long[bin.awards.length];
				System.arraycopy(bin.awards, 0, awards, 0, awards.length);
				random.shuffle(awards);
				return new PickAward(picks, awards);
			}
		}
		throw new RuntimeException();
	}

	/**
	 * Unseeded, so pick awards differ between runs even when generateAwardStopsFile is given a
	 * fixed seed; that seed only feeds convert.
	 */
	final RNG random = new RNG();

	private final StackedsToPicksMap stackedsToPicksMap;
	private final Bin[] bins;

	public SHWMathModel(MathModelKey key,
			int shortCount,
			boolean useHighestAwardOnly,
			boolean payEndGameAward,
			Double targetPayoutPercentage,
			Progressive progressive,
			String[] symbols, SymbolToNumberMap symbolToNumberMap, short[][] reels,
			SymbolTypeMap symbolTypeMap, short[][] payLines, EndGamePattern endGamePattern, EndGamePattern quorumPattern,
			SlotsModel baseModel, SlotsModel freeSpinModel, StackedsToPicksMap stackedsToPicksMap, Bin[] bins) {
		super(key, shortCount, useHighestAwardOnly, payEndGameAward, false, targetPayoutPercentage, progressive, symbols, symbolToNumberMap, reels, symbolTypeMap,
			payLines, endGamePattern, quorumPattern, baseModel, freeSpinModel);
		this.bins = bins;
		this.stackedsToPicksMap = stackedsToPicksMap;
	}

	/**
	 * Used in getPickAward as the index of the right-hand reel, alongside reel 0.
	 */
	private static int STACK_FULL_HEIGHT = 4;
	public int getStackFullHeight(){
		return STACK_FULL_HEIGHT;
	}

	public Bin[] getBins() {
		return bins;
	}

	public StackedsToPicksMap getStackedsToPicksMap() {
		return stackedsToPicksMap;
	}

	/**
	 * Asks the free-spin or base model for stops matching the award, recomputes what they pay and
	 * throws if it differs. The returned amount is scaled to money, e.g. award 40 with
	 * denomination 1 and 5 credits per line gives 200.
	 */
	@Override
	public SpinStopAward getSpinStopsAward(Byte[] balls, long award, boolean freeSpin,
			long denomination, int linesPlayed, long creditsPerLinesPlayed, boolean superSpin, Double superMultiplier,
			PatternType patternType) {
		SlotsModel model = getSlotsModel(freeSpin);

		SpinStop spinStops = model.getNextSpinStops(this, award, patternType);
		long lineAward = model.getLineAwards(spinStops.end);
		// Scatter and pick bonus pay per line played, so they are multiplied by linesPlayed while
		// line awards are not.
		long scatterAward = model.getScatterAward(getScatterCount(spinStops.end)) * linesPlayed;

		long bonusAward = getPickAwardAmount(spinStops.pickAward) * linesPlayed;

		long spinAward = lineAward + scatterAward + bonusAward;
		if (spinAward != award) {
			throw new RuntimeException("Award=" + award + ", superSpin=" + superSpin + ", freeSpin=" + freeSpin
					+ ", patternType=" + patternType);
		}
		// Free spins are keyed on the same scatter count that produced the scatter award.
		long freeSpins = model.getFreeSpins(getScatterCount(spinStops.end));
		return new SpinStopAward(spinStops, award * denomination * creditsPerLinesPlayed, freeSpins);
	}

	/**
	 * The seeded RNG is shared by both groups, so the free-spin group depends on how much
	 * randomness the base group used; with baseOnly the free-spin group stays unset in the written
	 * JSON.
	 */
	@Override
	public void generateAwardStopsFile(boolean baseOnly, String filePath, int seed, long minKeeps, long maxKeeps,
			double scale, PrintStream out) throws Throwable {

		ReelStopMapDefinition dataDefinition = new ReelStopMapDefinition();
		RNG random = new RNG(seed);
		dataDefinition.baseGameGroup = buildAwardStops(random, getSlotsModel(false),
				new SequentialReelStopGenerator(getReels()), minKeeps, maxKeeps, scale, out);
		if (!baseOnly) {
			dataDefinition.freeSpinGameGroup = buildAwardStops(random, getSlotsModel(true),
					new SequentialReelStopGenerator(getReels()), minKeeps, maxKeeps, scale, out);
		}

		ObjectMapper.writeObjectToFileUsingDefaultFormatting(filePath, dataDefinition);
	}

	/**
	 * Sums the first picks entries of the shuffled awards, e.g. picks 2 over [5, 20, 10] gives 25;
	 * no bonus counts as 0. picks must not exceed the number of awards.
	 */
	long getPickAwardAmount(PickAward pickAward) {
		if (pickAward == null) {
			return 0;
		}
		long amount = 0;
		for (int index = 0; index < pickAward.picks; index++) {
			amount = amount + pickAward.awards[index];
		}
		return amount;
	}

	/**
	 * Scores every stop combination from the generator until it returns null, as if all pay lines
	 * were played, so stored awards scale with linesPlayed the same way getSpinStopsAward checks
	 * them. Keeper's target size is the cycle count times scale.
	 */
	private AwardStopsGroup buildAwardStops(RNG random, SlotsModel model, ReelStopGenerator generator, long minKeeps,
			long maxKeeps, double scale, PrintStream out) throws Exception {
		int maxLines = getPayLines().length;
		int progress = 0;
		long size = (long) (getCycleCount() * scale);
		Keeper keeper = new Keeper(this, model, minKeeps, maxKeeps, size);

		short[] states = generator.next();
		while (states != null) {
			// Prints progress every ten million combinations as a percentage of the full cycle
			// count and requests a garbage collection.
			if (progress % 10000000 == 0) {
				double percent = (progress * 100.0) / getCycleCount();
				System.out.print("progress:" + progress + " (" + percent + "%)");
				System.gc();
				System.out.println("..");
			}

			int scatterCount = getScatterCount(states);
			boolean freeSpin = model.getFreeSpins(scatterCount) > 0;
			long reelAward = model.getLineAwards(states);
			long scatterAward = model.getScatterAward(scatterCount) * maxLines;

			for (int i = 0; i < 1; i++) {
				PickAward pickAward = getPickAward(states);
				long spinAward = scatterAward + reelAward + getPickAwardAmount(pickAward) * maxLines;

				// A non-null setter means Keeper wants this spin; the stored SpinStop carries the
				// drawn pick award so replaying these stops pays the same bonus.
				Keeper.Setter setter = keeper.update(spinAward, freeSpin, pickAward != null, states);
				if (setter != null) {
					setter.add(new SpinStop(pickAward, states));
				}

			}
			states = generator.next();
			progress++;
		}

		keeper.outputStats(out);
		return convert(keeper, random, out);
	}

	@Override
	public void validateGame() {
	}
	
	/**
	 * Delegates directly to the player state; superMultiplier is passed through unchanged.
	 */
	@Override
	public void updatePlayerBingoState(PlayerBingoState state, boolean freeSpinPlay, long freeSpins,
			Double superMultiplier) throws Exception {
		state.update(freeSpinPlay, freeSpins, superMultiplier);
	}
}
