/*
 * Builds a bingo-driven slot math model from spreadsheet ranges, and resolves each bingo award
 * into concrete reel stops with an optional super-spin multiplier. The static factory reads
 * symbols, reels, symbol roles, awards and bingo patterns, and assembles one SlotsModel for the
 * base game and one for the free-spin game. The constructor turns the per-multiplier odds into a
 * cumulative table. At play time, getSpinStopsAward picks the stops for a given award and uses the
 * drawn ball values to decide whether a super spin occurs and which multiplier it gets.
 * generateAwardStopsFile walks every reel stop combination for each game, feeds the results to a
 * Keeper, and writes both stop groups to one file.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.slot.AwardInfo;
import com.beldara.slot.CountAwardMap;
import com.beldara.slot.LineAward;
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

public class SEVHEVMathModel extends MathModel {
    /**
     * Plain field holder describing where each part of the model lives in the spreadsheet,
     * together with inline tables such as paylines, scatter and free-spin awards, and super-spin
     * odds and multipliers.
     */
    public static class SEVHEVDefinition {
        public String abbreviation;
        public String payoutPercentage;
        public String spreadSheetFileName;
        public MathModelReader.SheetRange symbols;
        public MathModelReader.SheetRange reels;
        public MathModelReader.SheetRange barSymbols;
        public MathModelReader.SheetCell virtualBarSymbol;
        public MathModelReader.SheetRange wildSymbols;
        public MathModelReader.SheetCell virtualWildSymbol;
        public MathModelReader.SheetRange scatterSymbols;
        public short[][] payLines;
        public long[] baseScatterAwards;
        public long[] freeSpinScatterAwards;
        public long[] freeSpinAwards;
        public MathModelReader.SheetRange bingoMasks;
        public MathModelReader.SheetRange baseGameLineAwards;
        public MathModelReader.SheetRange baseGameBingoPatterns;
        public MathModelReader.SheetRange baseGameFreeSpinBingoPatterns;
        public MathModelReader.SheetRange freeSpinGameLineAwards;
        public MathModelReader.SheetRange freeSpinGameBingoPatterns;
        public MathModelReader.SheetRange freeSpinGameFreeSpinBingoPatterns;

        /**
         * Parallel to superSpinMultipliers: entry i is the relative weight of picking multiplier
         * i.
         */
        public int[] multiplierOdds;
        public double[] superSpinMultipliers;
        public int baseSuperSpinOdd;
        public int freeSpinSuperSpinOdd;
    }

    public static SEVHEVMathModel create(
            SEVHEVDefinition definition,
            int shortCount,
            SourceConfiguration configuration,
            boolean loadReeStopsMap,
            boolean useHighestAwardOnly,
            boolean payEndGameAward,
            boolean applyMultiplierToEndGameAward,
            Double targetPayoutPercentage,
            EndGamePattern endGamePattern,
            EndGamePattern quorumPattern) throws Throwable {
        // The reader is closed by try-with-resources even if any range fails to parse, so a
        // malformed sheet cannot leave the file open.
        String spreadSheetFilePath = toSpreadSheetFile(configuration, definition.spreadSheetFileName);
        try (MathModelReader reader = new MathModelReader(spreadSheetFilePath)) {
            String[] symbols = reader.getSymbols(definition.symbols);
            SymbolToNumberMap symbolToNumberMap = new SymbolToNumberMap();
            // Each symbol's number is its position in the sheet range, cast to short, so every
            // later lookup depends on this order. If a name appears twice, the later position is
            // what the map ends up holding.
            for (int i = 0; i < symbols.length; ++i) {
                symbolToNumberMap.put(symbols[i], (short)i);
            }

            short[][] reels = reader.getReels(definition.reels, symbolToNumberMap);
            short[] bars = reader.getSymbolNumbers(definition.barSymbols, symbolToNumberMap);
            short virtualBar = reader.getSymbolNumber(definition.virtualBarSymbol, symbolToNumberMap);
            short[] wilds = reader.getSymbolNumbers(definition.wildSymbols, symbolToNumberMap);
            short virtualWild = reader.getSymbolNumber(definition.virtualWildSymbol, symbolToNumberMap);
            short[] scatters = reader.getSymbolNumbers(definition.scatterSymbols, symbolToNumberMap);
            SymbolTypeMap symbolTypeMap =
                    new SymbolTypeMap(
                            virtualWild,
                            wilds,
                            virtualBar,
                            bars,
                            scatters, null);
            CountAwardMap baseScatterAwardMap =
                    new CountAwardMap(definition.baseScatterAwards);
            CountAwardMap freeSpinScatterAwardMap =
                    new CountAwardMap(definition.freeSpinScatterAwards);
            CountAwardMap freeSpinsMap =
                    new CountAwardMap(definition.freeSpinAwards);
            Map<String, boolean[][]> masks = reader.getBingoMasks(definition.bingoMasks);
            // Returns null when stored reel stops are not requested. Both SlotsModels then get a
            // null stop group.
            ReelStopMapDefinition dataDefinition =
                    MathModel.loadReelStopMapDefinition(loadReeStopsMap, configuration.path, definition.spreadSheetFileName);

            // The reel count is passed so that each line award can be sized to the number of
            // reels.
            LineAward[] lineAwards = reader.getLineAwards(definition.baseGameLineAwards, symbolToNumberMap, reels.length);
            ArrayList<BingoPattern> bingoPatterns = reader.getBingoPatterns(definition.baseGameBingoPatterns, PatternType.NORMAL, masks);
            ArrayList<BingoPattern> freeSpinBingoPatterns = reader.getBingoPatterns(definition.baseGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
            // The base and free-spin models share paylines, reels, symbol maps and the free-spin
            // count table. They differ only in line awards, scatter awards, bingo patterns and the
            // stored stop group.
            SlotsModel baseModel = new SlotsModel(
                    useHighestAwardOnly,
                    definition.payLines,
                    reels,
                    symbolToNumberMap,
                    symbolTypeMap,
                    freeSpinsMap,
                    lineAwards,
                    null,
                    baseScatterAwardMap,
                    bingoPatterns,
                    freeSpinBingoPatterns,
                    null,
                    dataDefinition == null ? null : dataDefinition.baseGameGroup);

            // The same locals are reused for the free-spin game; baseModel already holds its own
            // references to the base-game values.
            lineAwards = reader.getLineAwards(definition.freeSpinGameLineAwards, symbolToNumberMap, reels.length);
            bingoPatterns = reader.getBingoPatterns(definition.freeSpinGameBingoPatterns, PatternType.NORMAL, masks);
            freeSpinBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameFreeSpinBingoPatterns, PatternType.FREESPIN, masks);
            SlotsModel freeSpinModel = new SlotsModel(
                    useHighestAwardOnly,
                    definition.payLines,
                    reels,
                    symbolToNumberMap,
                    symbolTypeMap,
                    freeSpinsMap,
                    lineAwards,
                    null,
                    freeSpinScatterAwardMap,
                    bingoPatterns,
                    freeSpinBingoPatterns,
                    null,
                    dataDefinition == null ? null : dataDefinition.freeSpinGameGroup);

            return new SEVHEVMathModel(
                    new MathModelKey(definition.abbreviation, definition.payoutPercentage),
                    shortCount,
                    definition.baseSuperSpinOdd,
                    definition.freeSpinSuperSpinOdd,
                    definition.superSpinMultipliers,
                    definition.multiplierOdds,
                    useHighestAwardOnly,
                    payEndGameAward,
                    applyMultiplierToEndGameAward,
                    targetPayoutPercentage,
                    symbols,
                    symbolToNumberMap,
                    reels,
                    symbolTypeMap,
                    definition.payLines,
                    endGamePattern,
                    quorumPattern,
                    baseModel,
                    freeSpinModel);
        }
    }

    /**
     * Divisor tested against the sum of the first four balls: a sum that is an exact multiple
     * triggers a super spin. A value of zero makes that modulo throw ArithmeticException.
     */
    final int baseSuperSpinOdd;
    final int freeSpinSuperSpinOdd;

    /**
     * Sum of all weights, which is also the last entry of the cumulative multiplierOdds table.
     */
    private final int multiplierTotalOdds;
    private final int[] multiplierOdds;
    private final double[] superSpinMultipliers;

    public SEVHEVMathModel(
            MathModelKey key,
            int shortCount,
            int baseSuperSpinOdd,
            int freeSpinSuperSpinOdd,
            double[] superSpinMultipliers,
            int[] multiplierOdds,
            boolean useHighestAwardOnly,
            boolean payEndGameAward,
            boolean applyMultiplierToEndGameAward,
            Double targetPayoutPercentage,
            String[] symbols,
            SymbolToNumberMap symbolToNumberMap,
            short[][] reels,
            SymbolTypeMap symbolTypeMap,
            short[][] payLines,
            EndGamePattern endGamePattern,
            EndGamePattern quorumPattern,
            SlotsModel baseModel,
            SlotsModel freeSpinModel) {
        super(
                key,
                shortCount,
                useHighestAwardOnly,
                payEndGameAward,
                applyMultiplierToEndGameAward,
                targetPayoutPercentage,
                null,
                symbols,
                symbolToNumberMap,
                reels,
                symbolTypeMap,
                payLines,
                endGamePattern,
                quorumPattern,
                baseModel,
                freeSpinModel);

        this.baseSuperSpinOdd = baseSuperSpinOdd;
        this.freeSpinSuperSpinOdd = freeSpinSuperSpinOdd;
        this.superSpinMultipliers = superSpinMultipliers;

        // Cumulative odds, used for the weighted multiplier pick.
        this.multiplierOdds = new int[multiplierOdds.length];
        int multiplierTotalOdds = 0;
        // Example: weights {5, 3, 2} become {5, 8, 10}, with a total of 10. The total must be
        // positive, or the later modulo by it throws.
        for (int i = 0; i < multiplierOdds.length; ++i) {
            multiplierTotalOdds += multiplierOdds[i];
            this.multiplierOdds[i] = multiplierTotalOdds;
        }

        this.multiplierTotalOdds = multiplierTotalOdds;
    }

    public double[] getSuperSpinMultipliers() { return superSpinMultipliers; }

    @Override
    public void generateAwardStopsFile(
            boolean baseOnly,
            String filePath,
            int seed,
            long minKeeps,
            long maxKeeps,
            double scale,
            PrintStream out) throws Throwable {
        ReelStopMapDefinition dataDefinition = new ReelStopMapDefinition();
        // One RNG serves both groups in turn, so the free-spin group depends on how many values
        // the base group consumes. The same seed reproduces the file only if this order is kept.
        RNG random = new RNG(seed);
        dataDefinition.baseGameGroup =
                buildAwardStops(
                        random,
                        false,
                        new SequentialReelStopGenerator(getReels()),
                        minKeeps,
                        maxKeeps,
                        scale,
                        out);

        dataDefinition.freeSpinGameGroup =
                buildAwardStops(
                random,
                true,
                new SequentialReelStopGenerator(getReels()),
                minKeeps,
                maxKeeps,
                scale,
                out);

        // Both groups go into a single ReelStopMapDefinition. create can load it back through
        // loadReelStopMapDefinition when reel stops are requested.
        ObjectMapper.writeObjectToFileUsingDefaultFormatting(filePath, dataDefinition);
    }

    private AwardStopsGroup buildAwardStops(
            RNG random,
            boolean freeSpinAwards,
            ReelStopGenerator generator,
            long minKeeps,
            long maxKeeps,
            double scale,
            PrintStream out) throws Exception {
        // false selects the base-game model and true selects the free-spin model. The same flag
        // convention is used in getSpinStopsAward.
        SlotsModel model = getSlotsModel(freeSpinAwards);
        int maxLines = getPayLines().length;
        int progress = 0;
        // Target size for the Keeper, taken as the cycle count scaled by the given factor and
        // truncated to a long. For example, a cycle count of 1,000,000 with scale 0.5 gives
        // 500,000.
        long size = (long)(getCycleCount() * scale);
        Keeper keeper = new Keeper(this, model, minKeeps, maxKeeps, size);
        short[] states = generator.next();
        // Stops when the generator returns null, after every reel combination has been produced
        // once.
        while (states != null) {
            if (progress % 1000000 == 0) {
                out.println("progress:" + progress);
            }

            int scatterCount = getScatterCount(states);
            long reelAward = model.getLineAwards(states);
            // The scatter award is multiplied by the payline count before being added to the
            // summed line award.
            long scatterAward = model.getScatterAward(scatterCount) * maxLines;
            long spinAward = reelAward + scatterAward;
            boolean freeSpin = model.getFreeSpins(scatterCount) > 0;
            // A non-null setter means the keeper has chosen to store this combination under its
            // award. The stop is copied into a SpinStop only in that case.
            Keeper.Setter setter = keeper.update(spinAward, freeSpin, false, states);
            if (setter != null) {
                setter.add(new SpinStop(states));
            }

            states = generator.next();
            ++progress;
        }

        keeper.outputStats(out);

        out.println("total progress:" + progress);

        // Checks after the scan that every award a bingo pattern can pay was produced by at least
        // one kept stop. Any gap is printed to standard output rather than to out, and building
        // continues.
        for (BingoPattern pattern : model.getAllBingoPatterns()) {
            AwardInfo info = (AwardInfo)keeper.getAwardInfos(pattern.getPatternType()).get(pattern.getAward());
            if (info == null) {
                System.out.println(
                        "Missing: award=" + pattern.getAward() +
                        ", patternType=" + pattern.getPatternType() +
                        ", freeSpinAwards=" + freeSpinAwards);
            }
        }

        return convert(keeper, random, out);
    }

        RNG random = new RNG();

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
                PatternType patternType) {
           // A carried multiplier only applies during free spins. In the base game any passed
           // superMultiplier is ignored and the factor stays 1.0.
           double effectiveSuperMultiplier = 1.0;
            if (freeSpin && superMultiplier != null) {
                effectiveSuperMultiplier = superMultiplier;
            }
            SlotsModel model = getSlotsModel(freeSpin);
            SpinStop spinStops = model.getNextSpinStops(this, award, patternType);
            // No stored stops exist for this award and pattern type in the chosen model, so the
            // award cannot be shown on the reels.
            if (spinStops == null) {
                throw new RuntimeException(
                        "Award=" + award +
                        ", superSpin=" + superSpin +
                        ", freeSpin=" + freeSpin +
                        ", patternType=" + patternType);
            }

            // Free spins are counted from the scatters on the chosen final stops. Those stops are
            // therefore the source of both the displayed result and any retrigger.
            long freeSpins = model.getFreeSpins(getScatterCount(spinStops.end));
            // The caller can force a super spin. Otherwise balls 0 to 3 decide it: for example,
            // balls 3, 5, 7 and 9 sum to 24, and with an odd of 6 the remainder is 0, so a super
            // spin occurs. balls needs at least eight entries if the weighted pick below is
            // reached.
            if (!superSpin) {
                int ballSum = 0;
                for (int i = 0; i < 4; ++i) {
                    ballSum += balls[i];
                }

                int odd = freeSpin ? freeSpinSuperSpinOdd : baseSuperSpinOdd;
                superSpin = (ballSum % odd) == 0;
            }

            // On a plain spin, the free-spin game passes its current multiplier forward unchanged,
            // and the base game passes none.
            if(!superSpin) {
                Double newSuperMultiplier = null;
                if (freeSpin) {
                    newSuperMultiplier = effectiveSuperMultiplier;
                }
                return
                        new SpinStopAward(
                                spinStops,
                                (long)(award * denomination * creditsPerLinesPlayed * effectiveSuperMultiplier),
                                freeSpins, newSuperMultiplier);
            }

            // Balls 4 to 7 drive the weighted pick, so it does not reuse the sum that decided the
            // super spin.
            int ballSum = 0;
            for(int i = 4; i < 8; ++i) {
                ballSum += balls[i];
            }

            // With cumulative table {5, 8, 10}, a ball sum of 26 gives pick 6. That is not below 5
            // but is below 8, so index 1 and its multiplier are chosen.
            int pick = ballSum % multiplierTotalOdds;
            for (int j = 0; j < multiplierOdds.length; ++j) {
                if (pick < multiplierOdds[j]) {
                    double multiplier = superSpinMultipliers[j];
                    Double newSuperMultiplier = null;
                    // Inside free spins, the carried multiplier stays as it is. A base-game super
                    // spin that also awards free spins hands its multiplier to those free spins.
                    // Without free spins, the base game passes null.
                    if (freeSpin) {
                        newSuperMultiplier = effectiveSuperMultiplier;
                    } else if (!freeSpin && freeSpins > 0) {
                        newSuperMultiplier = multiplier;
                    }

                    // The multiplier is attached to the final stops so that the returned stop
                    // carries the factor applied to this award.
                    SpinStop translated = new SpinStop(spinStops.end, multiplier);
                    // The product is truncated to a long. For example, award 10, denomination 1, 2
                    // credits per line and multiplier 2.5 with a carried factor of 1.0 gives 50.
                    return new SpinStopAward(
                            translated,
                            (long)(award * denomination * creditsPerLinesPlayed * multiplier * effectiveSuperMultiplier),
                            freeSpins,
                            newSuperMultiplier);
                }
            }

            throw new RuntimeException(
                    "Award=" + award +
                    ", superSpin=" + superSpin +
                    ", freeSpin=" + freeSpin +
                    ", patternType=" + patternType);
        }

        @Override
        public void validateGame() {
        }

        @Override
        public void updatePlayerBingoState(
                PlayerBingoState state,
                boolean freeSpinPlay,
                long freeSpins,
                Double superMultiplier) throws Exception {
            // Delegates entirely to the state object, which records whether this was free-spin
            // play along with the remaining free spins and the multiplier returned in the
            // SpinStopAward.
            state.update(freeSpinPlay, freeSpins, superMultiplier);
        }
}
