/*
 * Builds a bingo-driven slot math model from a spreadsheet definition, then serves reel stops for
 * awards that are decided elsewhere. create reads symbols, reels, wilds, scatters, pay lines,
 * progressive settings and bingo patterns through MathModelReader. It assembles two SlotsModel
 * instances, one for the base game and one for free spins, which share reels, pay lines, symbol
 * maps and the free spin count map. generateAwardStopsFile walks every reel position, scores each
 * one, and writes the kept stops for each game as a JSON file. getSpinStopsAward picks stops for a
 * requested award, checks that the recomputed award matches, and scales the payout by a multiplier
 * chosen from the first ball.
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
import com.beldara.slot.SymbolTypeMap;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;

import org.ralledor.json.ObjectMapper;
import org.ralledor.utils.MathUtils;

public class DEVCHOMathModel extends MathModel
{
    /**
     * Multiplier table indexed by the first drawn ball in getSpinStopsAward; it must be non-empty
     * or the modulo there has nothing to index.
     */
    private final double[] multipliers;

    /**
     * Plain holder that describes where each piece of the model lives: SheetRange and SheetCell
     * fields locate data in the spreadsheet, while the array fields carry values directly.
     */
    static public class DEVCHODefinition
    {
        public String                             abbreviation;
        public String                             payoutPercentage;
        public String                             spreadSheetFileName;
        public double[]                           multipliers;
        public MathModelReader.SheetRange         symbols;
        public MathModelReader.SheetRange         reels;
        public MathModelReader.SheetRange         wildSymbols;
        public MathModelReader.SheetCell          virtualWildSymbol;
        public MathModelReader.SheetRange         scatterSymbols;
        public MathModelReader.SheetRange         payLines;
        public long[]                             baseScatterAwards;
        public long[]                             freeSpinScatterAwards;
        public long[]                             freeSpinAwards;
        public MathModelReader.SheetCell          progressiveContributionRatio;
        public MathModelReader.SheetCell          progressiveResetValue;
        public int[]                              progressivePayLines;
        public double[]                           progressiveMultipliers;
        public MathModelReader.SheetRange         bingoMasks;
        public MathModelReader.SheetRange         baseGameLineAwards;
        public MathModelReader.SheetCell          baseGameProgressiveLineAwardHeading;
        public String[]                           baseGameProgressiveLineAwards;
        public MathModelReader.SheetRange         baseGameBingoPatterns;
        public MathModelReader.SheetRange         baseGameFreeSpinBingoPatterns;
        public MathModelReader.SheetRange         baseGameProgressiveBingoPatterns;
        public MathModelReader.SheetRange         freeSpinGameLineAwards;
        public MathModelReader.SheetCell          freeSpinGameProgressiveLineAwardHeading;
        public String[]                           freeSpinGameProgressiveLineAwards;
        public MathModelReader.SheetRange         freeSpinGameBingoPatterns;
        public MathModelReader.SheetRange         freeSpinGameFreeSpinBingoPatterns;
        public MathModelReader.SheetRange         freeSpinGameProgressiveBingoPatterns;
    }

    
    /**
     * The reader is opened in try-with-resources, so the spreadsheet is closed whether assembly
     * returns or throws. When loadReelStopMapDefinition yields null, both SlotsModels receive a
     * null stop group.
     */
    static public DEVCHOMathModel create(DEVCHODefinition definition, int shortCount, SourceConfiguration configuration, boolean loadReeStopsMap, boolean useHighestAwardOnly, boolean payEndGameAward, boolean applyMultiplierToEndGameAward, Double targetPayoutPercentage, EndGamePattern endGamePattern, EndGamePattern quorumPattern) throws Throwable
    {
        String spreadSheetFilePath = toSpreadSheetFile(configuration, definition.spreadSheetFileName);
        try (MathModelReader reader = new MathModelReader(spreadSheetFilePath))
        {
            double[] multipliers = definition.multipliers;

            String[] symbols = reader.getSymbols(definition.symbols);

            SymbolToNumberMap symbolToNumberMap = new SymbolToNumberMap();

            // A symbol's number is its position in the sheet's symbol list; reels, wilds, scatters
            // and line awards are then read as these numbers.
            for (int i = 0; i < symbols.length; i++)
                symbolToNumberMap.put(symbols[i], (short)i);

            short[][] reels = reader.getReels(definition.reels, symbolToNumberMap);
            // No bar or stacked symbols are read: null arrays and a virtual bar of 0 go into the
            // SymbolTypeMap.
            short[] bars = null;
            short virtualBar = 0;
            short[] wilds = reader.getSymbolNumbers(definition.wildSymbols, symbolToNumberMap);
            short virtualWild = reader.getSymbolNumber(definition.virtualWildSymbol, symbolToNumberMap);
            short[] scatters = reader.getSymbolNumbers(definition.scatterSymbols, symbolToNumberMap);
            short[] stackeds = null;

            SymbolTypeMap symbolTypeMap = new SymbolTypeMap(virtualWild, wilds, virtualBar, bars, scatters, stackeds);

            short[][] payLines = reader.getPayLines(definition.payLines);

            // Base and free spin games get separate scatter award maps, but the one free spin
            // count map is shared by both SlotsModels.
            CountAwardMap baseScatterAwardMap = new CountAwardMap(definition.baseScatterAwards);

            CountAwardMap freeSpinScatterAwardMap = new CountAwardMap(definition.freeSpinScatterAwards);

            CountAwardMap freeSpinsMap = new CountAwardMap(definition.freeSpinAwards);

            Progressive progressive = new Progressive();
            progressive.multipliers = definition.progressiveMultipliers;
            progressive.contributionRatio = reader.getDouble(definition.progressiveContributionRatio);
            progressive.resetValue = reader.getLong(definition.progressiveResetValue);
            progressive.payLines = definition.progressivePayLines;

            Map<String, boolean[][]> masks = reader.getBingoMasks(definition.bingoMasks);

            MathModelKey key = new MathModelKey(definition.abbreviation, definition.payoutPercentage);

            // The base and free spin groups of this definition are handed to their matching
            // SlotsModel below.
            ReelStopMapDefinition dataDefinition = loadReelStopMapDefinition(loadReeStopsMap, configuration.path, definition.spreadSheetFileName);

            // Base Game....................

            LineAward[] baseGameLineAwards = reader.getLineAwards(definition.baseGameLineAwards, symbolToNumberMap, reels.length);
            // reels.length is passed so that line award entries are read against the number of
            // reels.
            LineAward[] baseGameProgressiveAwards = reader.getProgressiveLineAwards(definition.baseGameProgressiveLineAwardHeading, definition.baseGameProgressiveLineAwards, symbolToNumberMap, reels.length);
            // All six pattern lists resolve mask names against the same masks map; the PatternType
            // tags each list as normal, free spin or progressive.
            ArrayList<BingoPattern> baseGameBingoPatterns = reader.getBingoPatterns(definition.baseGameBingoPatterns, PatternType.NORMAL, masks);
            ArrayList<BingoPattern> baseGameFreeSpinBingoPatterns = reader.getBingoPatterns(definition.baseGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
            ArrayList<BingoPattern> baseGameProgressiveBingoPatterns = reader.getBingoPatterns(definition.baseGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks);

            SlotsModel baseGameSlotsModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap, symbolTypeMap, freeSpinsMap, baseGameLineAwards, baseGameProgressiveAwards, baseScatterAwardMap, baseGameBingoPatterns, baseGameFreeSpinBingoPatterns, baseGameProgressiveBingoPatterns, dataDefinition == null ? null : dataDefinition.baseGameGroup);

            // Free Spin Game....................

            LineAward[] freeSpinGameLineAwards = reader.getLineAwards(definition.freeSpinGameLineAwards, symbolToNumberMap, reels.length);
            LineAward[] freeSpinGameProgressiveAwards = reader.getProgressiveLineAwards(definition.freeSpinGameProgressiveLineAwardHeading, definition.freeSpinGameProgressiveLineAwards, symbolToNumberMap, reels.length);
            ArrayList<BingoPattern> freeSpinGameBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameBingoPatterns, PatternType.NORMAL, masks);
            ArrayList<BingoPattern> freeSpinGameFreeSpinBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
            ArrayList<BingoPattern> freeSpinGameProgressiveBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, masks);

            SlotsModel freeSpinGameSlotsModel = new SlotsModel(useHighestAwardOnly, payLines, reels, symbolToNumberMap, symbolTypeMap, freeSpinsMap, freeSpinGameLineAwards, freeSpinGameProgressiveAwards, freeSpinScatterAwardMap, freeSpinGameBingoPatterns, freeSpinGameFreeSpinBingoPatterns, freeSpinGameProgressiveBingoPatterns, dataDefinition == null ? null : dataDefinition.freeSpinGameGroup);

            DEVCHOMathModel mathModel = new DEVCHOMathModel(key, shortCount, multipliers, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward, targetPayoutPercentage, progressive, symbols, symbolToNumberMap, reels, symbolTypeMap, payLines, endGamePattern, quorumPattern, baseGameSlotsModel, freeSpinGameSlotsModel);            

            return mathModel;
        }
    }

    /**
     * Keeps the multipliers array as given; everything else goes to MathModel.
     */
    public DEVCHOMathModel(MathModelKey key, int shortCount, double[] multipliers,  boolean useHighestAwardOnly, boolean payEndGameAward, boolean applyMultiplierToEndGameAward, Double targetPayoutPercentage, Progressive progressive, String[] symbols, SymbolToNumberMap symbolToNumberMap, short[][] reels, SymbolTypeMap symbolTypeMap, short[][] payLines, EndGamePattern endGamePattern, EndGamePattern quorumPattern, SlotsModel baseGameSlotsModel, SlotsModel freeSpinGameSlotsModel)
    {
        super(key, shortCount, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward, targetPayoutPercentage, progressive, symbols, symbolToNumberMap, reels, symbolTypeMap, payLines, endGamePattern, quorumPattern, baseGameSlotsModel, freeSpinGameSlotsModel);
        this.multipliers = multipliers;
    }

    
    /**
     * One seeded RNG serves both groups, so the free spin group depends on how much randomness the
     * base group consumed. With baseOnly set, freeSpinGameGroup stays unset in the written file.
     */
    @Override
    public void generateAwardStopsFile(boolean baseOnly, String filePath, int seed, long minKeeps, long maxKeeps, double scale, PrintStream out) throws Throwable
    {
        ReelStopMapDefinition dataDefinition = new ReelStopMapDefinition();

        RNG random = new RNG(seed);

        dataDefinition.baseGameGroup = buildAwardStops(random, getProgressive(), getSlotsModel(false), new SequentialReelStopGenerator(getReels()), minKeeps, maxKeeps, scale, out);

        if (!baseOnly)
            dataDefinition.freeSpinGameGroup = buildAwardStops(random, getProgressive(), getSlotsModel(true), new SequentialReelStopGenerator(getReels()), minKeeps, maxKeeps, scale, out);

        ObjectMapper.writeObjectToFileUsingDefaultFormatting(filePath, dataDefinition);

    }
    
    
    
    public double[] getMultipliers() 
    {
        return multipliers;
    }
    
    /**
     * Scores every reel stop combination the generator yields, until next returns null. The keeper
     * target size is the cycle count times scale; for example, 1,000,000 cycles at scale 0.5 gives
     * 500,000.
     */
    private AwardStopsGroup buildAwardStops(RNG random, Progressive progressive, SlotsModel slotsModel, ReelStopGenerator generator, long minKeeps, long maxKeeps, double scale, PrintStream out) throws Exception
    {
        int maxLines = getPayLines().length;

        int progress = 0;

        long size = (long)(getCycleCount() * scale);

        Keeper keeper = new Keeper(this, slotsModel, minKeeps, maxKeeps, size);

        short[] states = generator.next();

        while (states != null)
        {
            // Reports progress at counts 1000, 10,001,000, 20,001,000 and so on, and asks for
            // garbage collection each time.
            if (progress % 10000000 == 1000)
            {
                double percent = progress * 100.0 / getCycleCount();
                System.out.print("progress:" + progress + " (" + percent + "%)");
                System.gc();
                System.out.println("..");
            }

            int scatterCount = getScatterCount(states);
            boolean freeSpin = slotsModel.getFreeSpins(scatterCount) > 0;
            long reelAward = slotsModel.getLineAwards(states);
            // The scatter award is multiplied by the full pay line count, as if all lines were
            // played. For example, a scatter award of 2 with 30 lines adds 60.
            long scatterAward = slotsModel.getScatterAward(scatterCount) * maxLines;
            long spinAward = reelAward + scatterAward;

            // A null setter means the keeper discarded this spin; otherwise the stop is stored
            // through it.
            Keeper.Setter setter = keeper.update(spinAward, freeSpin, false, states);

            if (setter != null)
                setter.add(new SpinStop(states));

            states = generator.next();

            progress++;
        }

        keeper.outputStats(out);

        // Keeper statistics are printed before convert turns the kept stops into the group, using
        // the shared RNG.
        return convert(keeper, random, out);
    }

    /**
     * Asks the matching SlotsModel for stops carrying the given award, then recomputes the line
     * and scatter award with the scatter part scaled by linesPlayed.
     */
    @Override
    public SpinStopAward getSpinStopsAward(Byte[] balls, long award, boolean freeSpin, long denomination, int linesPlayed, long creditsPerLinesPlayed, boolean superSpin, Double superMultiplier, PatternType patternType)
    {
        SlotsModel model = getSlotsModel(freeSpin);

        SpinStop spinStops = model.getNextSpinStops(this, award, patternType);

        long reelAward = model.getLineAwards(spinStops.end) + model.getScatterAward(getScatterCount(spinStops.end)) * linesPlayed;

        // A mismatch between the chosen stops and the requested award is fatal rather than
        // silently paid.
        if (reelAward != award)
            throw new RuntimeException("Award=" + award + ", superSpin=" + superSpin + ", freeSpin=" + freeSpin + ", patternType=" + patternType);

        // balls must hold at least one non-null element. Its first value is reduced with
        // MathUtils.mod against the multiplier count.
        double multiplier = multipliers[MathUtils.mod(balls[0], multipliers.length)];

        long freeSpins = model.getFreeSpins(getScatterCount(spinStops.end));

        // The multiplied award is truncated before denomination and credits are applied. For
        // example, award 15 at multiplier 1.5 gives 22, and with denomination 2 and 3 credits the
        // payout is 132.
        return new SpinStopAward(new SpinStop(spinStops.end, multiplier), (long)(award * multiplier) * denomination * creditsPerLinesPlayed, freeSpins);
    }

    /**
     * Compares element by element over a's length only, so b must be at least as long as a.
     */
    boolean isSame(short[] a, short[] b)
    {
        for (int i = 0; i < a.length; i++)
        {
            if (a[i] != b[i])
                return false;
        }

        return true;
    }

    
    /**
     * Asks for stops for every base game bingo pattern with first balls 0, 1 and 2, so that any
     * award mismatch throws here. It then prints every stop combination produced for each
     * progressive line award.
     */
    @Override
    public void validateGame()
    {
        SlotsModel model = getSlotsModel(false);

        for (BingoPattern pattern : model.getAllBingoPatterns())
        {
            // Uses all pay lines, a denomination of 1 and 1 credit, so the payout stays in award
            // units.
            getSpinStopsAward(new Byte[] { 0, 1 }, pattern.award, false, 1, getPayLines().length, 1, false, null, pattern.type);
            getSpinStopsAward(new Byte[] { 1, 1 }, pattern.award, false, 1, getPayLines().length, 1, false, null, pattern.type);
            getSpinStopsAward(new Byte[] { 2, 1 }, pattern.award, false, 1, getPayLines().length, 1, false, null, pattern.type);
        }

        for (LineAward award : model.getProgressiveLineAwards())
        {
            AwardLineReelStopGenerator awardLineGenerator = new AwardLineReelStopGenerator(getReels(), award.numbers);

            short[] states = awardLineGenerator.next();

            while (states != null)
            {
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < states.length; i++)
                {
                    if (sb.length() > 0)
                        sb.append(',');

                    sb.append(states[i]);
                }

                System.out.println("{" + sb + "}");

                states = awardLineGenerator.next();
            }
        }
    }

    
    /**
     * Multiplier and free spin bookkeeping is left entirely to the state object.
     */
    @Override
    public void updatePlayerBingoState(PlayerBingoState state, boolean freeSpinPlay, long freeSpins, Double superMultiplier) throws Exception
    {
        state.update(freeSpinPlay, freeSpins, superMultiplier);
    }
}
