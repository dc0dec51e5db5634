/*
 * Tracks one 5x5 bingo card through a single game. Each drawn ball goes to markAndAward, which
 * marks coverage and records newly met patterns from the slots model. award then turns those
 * patterns into spin-stop awards through the math model, isEndGameAndUpdate tests the end-game,
 * quorum and full-card conditions, and end reports the totals to the math model and fills in the
 * BingoPlay result. resetMarkAndAwards clears coverage and all award state, and the constructor
 * calls it, so a new instance starts with only the center free space marked.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.lgs.commands.BingoPlay;
import com.beldara.slot.SpinStopAward;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BingoState {

    private final byte[][] cardNumbers;
    private final boolean freeSpin;
    private final boolean superSpin;
    /**
     * Indexed [row][column] like cardNumbers; covers counts the true cells, so 25 means the whole
     * card is marked.
     */
    private boolean[][] coverage;
    private int covers;
    private final int linesPlayed;
    private long endGameAward;
    private long freeSpins;
    private long patternAwards;
    /**
     * Names of patterns already recorded this game, so a pattern enters bingoPatterns once even
     * though its cover check keeps passing on later balls.
     */
    private HashSet<String> patternsAwarded;
    private List<BingoPattern> bingoPatterns;
    private List<SpinStopAward> spinStopsAwards;
    /**
     * Counts every ball passed to mark, including balls not on the card; compared with pattern
     * maximumBalls and with the end-game and quorum counts.
     */
    private int ballCount;
    final RNG random;
    private final long denomination;
    private BingoPlay bingoPlay;
    private final String groupUniqueID;
    private final String uniqueID;
    private final double superMultiplier;
    private final long creditsPerLinesPlayed;
    private final MathModel mathModel;
    private final SlotsModel slotsModel;
    private boolean progressiveWin;
    private boolean endQuorumPlay;
    private long gameTerminalID;
    private final long sales;
    private final long gameID;

    public BingoState(long sales, long gameTerminalID, String uniqueID, String groupUniqueID, byte[][] cardNumbers, Double superMultiplier, long denomination, int linesPlayed, long creditsPerLinesPlayed, boolean freeSpin, boolean superSpin, MathModel mathModel, long gameID, RNG random) {
        this.gameTerminalID = gameTerminalID;
        this.gameID = gameID;
        // The multiplier applies only on free spins: paid spins and a null argument both get 1.
        this.superMultiplier = (superMultiplier == null || !freeSpin) ? 1 : superMultiplier;
        // The slots model is chosen once by the free-spin flag and supplies every pattern checked
        // in markAndAward.
        this.slotsModel = mathModel.getSlotsModel(freeSpin);
        this.uniqueID = uniqueID;
        this.groupUniqueID = groupUniqueID;
        this.random = random;
        this.cardNumbers = cardNumbers;
        this.superSpin = superSpin;
        this.sales = sales;
        this.linesPlayed = linesPlayed;
        this.freeSpin = freeSpin;
        this.patternsAwarded = new HashSet<>();
        this.bingoPatterns = new ArrayList<>();
        this.spinStopsAwards = new ArrayList<>();
        this.mathModel = mathModel;
        this.denomination = denomination;
        this.creditsPerLinesPlayed = creditsPerLinesPlayed;
        // This also allocates coverage and sets covers, so it must run before any ball is marked.
        resetMarkAndAwards();
    }

    public boolean isFreeSpin() {
        return freeSpin;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getGroupUniqueID() {
        return groupUniqueID;
    }

    public byte[][] getCardNumbers() {
        return cardNumbers;
    }

    public boolean getProgressiveWin() {
        return progressiveWin;
    }

    public long getDenomination() {
        return denomination;
    }

    public long getCreditsPerLinesPlayed() {
        return creditsPerLinesPlayed;
    }

    /**
     * Scans column by column and stops at the first cell holding the ball; ballCount rises for
     * every ball, hit or miss, and a repeated ball on a marked cell leaves covers unchanged.
     */
    private void mark(byte ballNumber) {
        ballCount++;
        for (int column = 0; column < 5; column++) {
            for (int row = 0; row < 5; row++) {
                if (cardNumbers[row][column] == ballNumber) {
                    if (!coverage[row][column]) {
                        coverage[row][column] = true;
                        covers++;
                    }
                    return;
                }
            }
        }
    }

    public void resetMarkAndAwards() {
        patternsAwarded.clear();
        bingoPatterns.clear();
        spinStopsAwards.clear();
        patternAwards = 0;
        freeSpins = 0;
        endGameAward = 0;
        progressiveWin = false;
        ballCount = 0;
        coverage = new boolean[5][5];
        // the center square is a free space
        coverage[2][2] = true;
        // Starts at 1 because the free center cell is already covered.
        covers = 1;
    }

    public long getGameID() {
        return gameID;
    }

    /**
     * A null play is stored and nothing else happens. Otherwise the bonus flag comes from the last
     * recorded spin-stop award, so award must have run first. For a paid spin with sales 100,
     * pattern awards 40 and end-game award 60, the math model gets in 100 and out 100; on a free
     * spin in is 0. A progressive win also reports the same out total.
     */
    public void end(BingoPlay bingoPlay) {
        this.bingoPlay = bingoPlay;
        if (bingoPlay != null) {
            this.endGameAward = this.mathModel.applyEndGameMultiplier(endGameAward, this.spinStopsAwards);
            bingoPlay.bonus = this.spinStopsAwards.get(this.spinStopsAwards.size() - 1).spinStop.isBonus();
            bingoPlay.endGameAward = this.endGameAward;
            long out = this.patternAwards + this.endGameAward;
            long in = this.freeSpin ? 0 : sales;
            this.mathModel.updateGame(in, out, this.freeSpin, this.freeSpins);
            if (progressiveWin) {
                this.mathModel.updateProgressive(out);
            }
        }
    }

    public BingoPlay getBingoPlay() throws Throwable {
        return this.bingoPlay;
    }

    /**
     * After marking, each slots-model pattern that is covered and whose maximumBalls is at least
     * the current ballCount is recorded; a pattern with maximumBalls 10 is skipped at ball 11 even
     * when covered.
     */
    public void markAndAward(byte ballNumber) {
        mark(ballNumber);
        for (BingoPattern bingoPattern : slotsModel.getAllBingoPatterns()) {
            if (ballCount <= bingoPattern.maximumBalls) {
                if (bingoPattern.isCovered(getCoverage())) {
                    if (patternsAwarded.add(bingoPattern.name)) {
                        bingoPatterns.add(bingoPattern);
                    }
                }
            }
        }
    }

    /**
     * Progressive patterns win first: the highest award among them, with ties keeping the earlier
     * one. If none were recorded, the highest award among all patterns wins, and on a tie a later
     * FREESPIN pattern replaces the current choice. Returns null when no pattern was recorded.
     */
    BingoPattern getHighestBingoPattern() {
        BingoPattern highestAwardingBingoPattern = null;
        for (BingoPattern bingoPattern : bingoPatterns) {
            if (bingoPattern.type == PatternType.PROGRESSIVE) {
                if (highestAwardingBingoPattern == null) {
                    highestAwardingBingoPattern = bingoPattern;
                } else if (bingoPattern.award > highestAwardingBingoPattern.award) {
                    highestAwardingBingoPattern = bingoPattern;
                } else if (bingoPattern.award == highestAwardingBingoPattern.award) {
                    if (bingoPattern.type == PatternType.FREESPIN) {
                        highestAwardingBingoPattern = bingoPattern;
                    }
                }
            }
        }
        if (highestAwardingBingoPattern == null) {
            for (BingoPattern bingoPattern : bingoPatterns) {
                if (highestAwardingBingoPattern == null) {
                    highestAwardingBingoPattern = bingoPattern;
                } else if (bingoPattern.award > highestAwardingBingoPattern.award) {
                    highestAwardingBingoPattern = bingoPattern;
                } else if (bingoPattern.award == highestAwardingBingoPattern.award) {
                    if (bingoPattern.type == PatternType.FREESPIN) {
                        highestAwardingBingoPattern = bingoPattern;
                    }
                }
            }
        }
        return highestAwardingBingoPattern;
    }

    /**
     * Every recorded pattern's hit count is incremented. With no patterns, one NORMAL award with
     * amount 0 is added and the totals stay untouched.
     */
    public void award(Byte balls[]) throws Exception {
        SpinStopAward spinStopAward;
        for (BingoPattern bingoPattern : bingoPatterns) {
            bingoPattern.incrementHitCount();
        }
        if (bingoPatterns.size() == 0) {
            spinStopAward = this.mathModel.getSpinStopsAward(balls, 0, freeSpin, denomination, linesPlayed, creditsPerLinesPlayed, superSpin, superMultiplier, PatternType.NORMAL);
            spinStopsAwards.add(spinStopAward);
        } else if (mathModel.useHighestAwardOnly()) {
            BingoPattern highestAwardingBingoPattern = getHighestBingoPattern();
            // progressiveWin follows only the chosen pattern's type.
            this.progressiveWin = (highestAwardingBingoPattern.type == PatternType.PROGRESSIVE);
            spinStopAward = this.mathModel.getSpinStopsAward(balls, highestAwardingBingoPattern.award, freeSpin, denomination, linesPlayed, creditsPerLinesPlayed, superSpin, superMultiplier, highestAwardingBingoPattern.type);
            this.freeSpins = spinStopAward.freeSpins;
            // In this mode the totals are replaced, not added to.
            this.patternAwards = spinStopAward.award;
            spinStopsAwards.add(spinStopAward);
        } else {
            BingoPattern highestAwardingBingoPattern = getHighestBingoPattern();
            this.progressiveWin = (highestAwardingBingoPattern.type == PatternType.PROGRESSIVE);
            // Every pattern's award and free spins are summed into the totals, but only the
            // spin-stop award of the highest pattern is kept in the list.
            for (BingoPattern bingoPattern : bingoPatterns) {
                spinStopAward = this.mathModel.getSpinStopsAward(balls, bingoPattern.award, freeSpin, denomination, linesPlayed, creditsPerLinesPlayed, superSpin, superMultiplier, bingoPattern.type);
                if (highestAwardingBingoPattern.name.equals(bingoPattern.name)) {
                    spinStopsAwards.add(spinStopAward);
                }
                this.freeSpins += spinStopAward.freeSpins;
                this.patternAwards += spinStopAward.award;
            }
        }

    }

    public boolean isEndQuorumPlay() {
        return endQuorumPlay;
    }

    public long getGameTerminalID() {
        return gameTerminalID;
    }

    /**
     * In highest-award-only mode this first trims the recorded patterns to the single best one.
     * Then three tests run in order: the end-game pattern covered with at least its ball count;
     * the quorum pattern covered with fewer than its count, which also sets endQuorumPlay; or a
     * full card. For example, a quorum count of 20 covered at ball 15 yields the quorum award and
     * true. When no test passes, it returns false and endGameAward is left unchanged.
     */
    public boolean isEndGameAndUpdate() {
        if (mathModel.useHighestAwardOnly()) {
            BingoPattern highestAwardingBingoPattern = getHighestBingoPattern();
            if (highestAwardingBingoPattern != null) {
                this.bingoPatterns.clear();
                this.bingoPatterns.add(highestAwardingBingoPattern);
            }
        }
        EndGamePattern endGamePattern = mathModel.getEndGamePattern();
        if (endGamePattern != null) {
            if (ballCount >= endGamePattern.count) {
                if (endGamePattern.bingoMask.isCovered(coverage)) {
                    endGameAward = this.mathModel.getEndGameAward(ballCount, linesPlayed, denomination, creditsPerLinesPlayed);
                    return true;
                }
            }
        }
        endGamePattern = mathModel.getQuorumPattern();
        if (endGamePattern != null) {
            if (ballCount < endGamePattern.count) {
                if (endGamePattern.bingoMask.isCovered(coverage)) {
                    endGameAward = this.mathModel.getQuorumAward(ballCount, linesPlayed, denomination, creditsPerLinesPlayed);
                    endQuorumPlay = true;
                    return true;
                }
            }
        }
        // Fallback: a full card, 24 drawn cells plus the free center, ends the game with the
        // normal end-game award.
        if (covers < 25) {
            return false;
        }
        endGameAward = this.mathModel.getEndGameAward(ballCount, linesPlayed, denomination, creditsPerLinesPlayed);
        return true;
    }

    public boolean[][] getCoverage() {
        return coverage;
    }

    public List<BingoPattern> getBingoPatterns() {
        return bingoPatterns;
    }

    public long getFreeSpins() {
        return freeSpins;
    }

    public List<SpinStopAward> getSpinStopsAwards() {
        return spinStopsAwards;
    }

    public long getPatternAwards() {
        return patternAwards;
    }
}
