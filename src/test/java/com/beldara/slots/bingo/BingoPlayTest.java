/*
 * Runs the bingo play command on sample game rows and checks what it prints against each type's
 * math model. Each printed BingoPlay is checked for three things: the pattern balls it covered,
 * its pay recomputed from the reel stops, and its free spins carried to later rounds. The database
 * row counts are checked too. Every test starts with SampleModels.games, which empties the
 * database before inserting rows, so counts never include an earlier test's writes.
 */
package com.beldara.slots.bingo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldara.lgs.commands.BingoPatternAward;
import com.beldara.lgs.commands.BingoPlay;
import com.beldara.lgs.commands.ReelStopsAward;
import com.beldara.slots.bingo.SampleModels.Play;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.ralledor.json.ObjectMapper;
import org.ralledor.sqldb.Connector;

/**
 * The play command: models loaded from the Games table of the SQL Server stand-in, rounds of BingoGame
 * with their BingoPlays printed and their draws and plays written.
 */
class BingoPlayTest {

	/**
	 * A 5×5 mask with only the top-left cell set. It is spliced as text into configuration
	 * settings and also parsed into boolean[][] for coveredAfter.
	 */
	private static final String TOP_LEFT = "[[true,false,false,false,false],[false,false,false,false,false],"
			+ "[false,false,false,false,false],[false,false,false,false,false],[false,false,false,false,false]]";

	/**
	 * What the reel stops of a play pay in credits per line, as the model reckons them: line awards,
	 * scatters on every line, the respin's line awards and the picks (per line) or the bonus board.
	 */
	private static long pay(MathModel model, String type, BingoPlay play, ReelStopsAward stops) {
		SlotsModel slots = model.getSlotsModel(play.freeSpin);
		int lines = model.getPayLines().length;
		long pay = slots.getLineAwards(stops.EndSpin);
		// LUX free spins get no scatter award; every other play pays the scatter award once per
		// pay line.
		if (!(type.equals("LUX") && play.freeSpin))
			pay += slots.getScatterAward(model.getScatterCount(stops.EndSpin)) * lines;
		if (stops.Respin != null)
			pay += slots.getLineAwards(stops.Respin);
		if (stops.PickAward != null)
			pay += Arrays.stream(stops.PickAward.Awards).limit(stops.PickAward.Picks).sum() * (type.equals("WILDS") ? 1 : lines);
		return pay;
	}

	/**
	 * Patterns hit within their balls, the awarded reel stops pay the pattern's award (times the model's
	 * multipliers), free spins won carry to the player's next rounds, and each draw and play is written.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "SEAGL3", "DEVCHO", "SHW", "WWHIRL", "DDW", "SEVHEV", "WILDS", "LUX" })
	void roundsPayThePatternsHitAndCarryFreeSpins(String type) throws Throwable {
		Connector connector = SampleModels.games(type);
		// There are 12 rounds of 4 players with at least 1 needed, on seed 11. That gives 12×4 =
		// 48 printed plays, one ball draw row per round and one play row per play.
		List<Play> plays = SampleModels.play(SampleModels.configuration(""), 12, 4, 1, 11);
		MathModel model = SampleModels.model(SampleModels.folder(), SampleModels.definition(SampleModels.folder(), type), true);

		assertEquals(48, plays.size());
		assertEquals(12, SampleModels.count(connector, "BingoBallDraws"));
		assertEquals(48, SampleModels.count(connector, "BingoPlayData"));
		// Free spins won but not yet played, indexed by player − 1 since players are printed from
		// 1.
		int[] freeSpinsLeft = new int[4];
		int hits = 0;
		int freeSpinPlays = 0;
		for (Play p : plays) {
			BingoPlay play = p.play;
			// A play must be a free spin exactly when its player still has one left.
			assertEquals(freeSpinsLeft[p.player - 1] > 0, play.freeSpin, type + " " + p.round + " " + p.player);
			if (play.freeSpin) {
				freeSpinsLeft[p.player - 1]--;
				freeSpinPlays++;
			}
			// Spins won here are added after the check above, so they apply only from the player's
			// next round.
			freeSpinsLeft[p.player - 1] += play.freeSpins;
			ReelStopsAward stops = play.reelStopsAwards[0];
			assertEquals(play.patternAwards, stops.Award);
			long award = 0;
			// Each interim pattern must have been covered within its maximumBalls. The award ends
			// up holding the last interim award, or 0 when none hit.
			for (BingoPatternAward patternAward : play.interimAwards) {
				BingoPattern pattern = model.getSlotsModel(play.freeSpin).getBingoPattern(patternAward.BingoPatternName);
				int after = SampleModels.coveredAfter(pattern.getMask(), play.cardNumbers, play.balls);
				assertTrue(after > 0 && after <= pattern.maximumBalls, type + " " + pattern.name + " " + after);
				award = patternAward.Award;
				hits++;
			}
			// The credits the model reckons for the stops must equal that last pattern award.
			assertEquals(award, pay(model, type, play, stops), type + " " + p.round + " " + p.player);
			// A multiplier only scales the award, so stops.Award is a whole multiple of it; the
			// types listed next apply none.
			if (award > 0)
				assertEquals(0, stops.Award % award, type);
			if (Arrays.asList("SEAGL3", "SHW", "WWHIRL", "DDW", "WILDS").contains(type))
				assertEquals(award, stops.Award, type);
			// For example, balls 1, 2, 3, 4 sum to 10, a multiple of 5. On a base spin this must
			// carry a Multiplier, but not on a free spin (10 % 3 ≠ 0).
			if (type.equals("SEVHEV"))
				assertEquals((play.balls[0] + play.balls[1] + play.balls[2] + play.balls[3]) % (play.freeSpin ? 3 : 5) == 0,
						stops.Multiplier != null, "super spin odds of the definition");
		}
		// Across 48 plays, more than four pattern hits and at least one free-spin play are
		// required, so both paths are really exercised.
		assertTrue(hits > 4, type + " " + hits);
		assertTrue(freeSpinPlays > 0, type);
	}

	/**
	 * A round ends at the first ball that covers the end-game pattern on a card once count balls are
	 * drawn, or that covers the quorum pattern before count balls.
	 */
	@Test
	void endGameAndQuorumPatternsOfTheSettingsEndTheRound() throws Throwable {
		SampleModels.games("SEAGL3");
		// The end-game pattern is top-left after 30 balls, with 6 rounds of 3 players.
		List<Play> plays = SampleModels.play(SampleModels.configuration(
				"\"endGamePattern\": {\"bingoMask\": {\"mask\": " + TOP_LEFT + "}, \"count\": 30}"), 6, 3, 1, 5);
		boolean[][] topLeft = ObjectMapper.readObject(TOP_LEFT, boolean[][].class);
		for (int round = 1; round <= 6; round++) {
			int covered = firstCover(plays, round, topLeft);
			// Plays print in order, 3 per round, so round×3 − 1 is the round's last play. A first
			// cover at ball 12 expects 30 balls and one at 41 expects 41. A round no card covers
			// yields Integer.MAX_VALUE and fails.
			assertEquals(Math.max(covered, 30), plays.get(round * 3 - 1).play.balls.length);
		}

		// Empties the database again for the quorum run.
		SampleModels.games("SEAGL3");
		plays = SampleModels.play(SampleModels.configuration(
				"\"quorumPattern\": {\"bingoMask\": {\"mask\": " + TOP_LEFT + "}, \"count\": 30}"), 6, 3, 1, 5);
		int quorums = 0;
		for (int round = 1; round <= 6; round++) {
			int covered = firstCover(plays, round, topLeft);
			// Only rounds covered before ball 30 end by quorum; how the others end is not checked
			// here.
			if (covered < 30) {
				assertEquals(covered, plays.get(round * 3 - 1).play.balls.length);
				quorums++;
			}
		}
		assertTrue(quorums > 0);
	}

	/**
	 * Gives the fewest balls after which any card of the round covers the mask. It returns
	 * Integer.MAX_VALUE when no card does, since coveredAfter's 0 is skipped.
	 */
	private static int firstCover(List<Play> plays, int round, boolean[][] mask) {
		int first = Integer.MAX_VALUE;
		for (Play p : plays)
			if (p.round == round) {
				int after = SampleModels.coveredAfter(mask, p.play.cardNumbers, p.play.balls);
				if (after > 0)
					first = Math.min(first, after);
			}
		return first;
	}

	@Test
	void aMappedAbbreviationPlaysItsDefinitionAndAGameWithoutOneIsLeftOut() throws Throwable {
		// SEAGL3B gets game ID 1 and maps to SEAGL3 in configuration(); NONE gets ID 2 and has no
		// mapping.
		SampleModels.games("SEAGL3B", "NONE");
		List<Play> plays = SampleModels.play(SampleModels.configuration(""), 2, 2, 1, 3);
		// Only game 1 plays: 2 rounds × 2 players.
		assertEquals(4, plays.size());
		for (Play p : plays)
			assertEquals(1, p.gameID);
	}

	@Test
	void aRoundWithTooFewPlayersIsNotPlayed() throws Throwable {
		Connector connector = SampleModels.games("DEVCHO");
		// Needs 3 players but has 2, so each line prints with a null play and nothing is written.
		List<Play> plays = SampleModels.play(SampleModels.configuration(""), 2, 2, 3, 3);
		assertEquals(4, plays.size());
		for (Play p : plays)
			assertNull(p.play);
		assertEquals(0, SampleModels.count(connector, "BingoBallDraws"));
		assertEquals(0, SampleModels.count(connector, "BingoPlayData"));
	}
}
