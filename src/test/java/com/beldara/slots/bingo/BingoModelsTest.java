/*
 * Runs the bingo model commands on the sample models and checks their printed output: validate
 * must find the award of each pattern in its stops, and simulate must print a return that follows
 * the awards in the sheet. SampleModels supplies the sample folder, its definitions, copies of the
 * folder and a way to run a command and capture its text. Changed definitions or sheets and a
 * missing award-stop file must make loading fail.
 */
package com.beldara.slots.bingo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldara.slots.bingo.SHWMathModel.SHWDefinition;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.ralledor.json.ObjectMapper;

/**
 * The generate, validate and simulate commands on the sample models, and the errors of a definition
 * that does not match its sheet or lacks its award-stop file.
 */
class BingoModelsTest {

	/**
	 * The award-stop file lies where the model reads it, with stops for every pattern award of both games.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "SEAGL3", "DEVCHO", "SHW", "WWHIRL", "DDW", "SEVHEV", "WILDS", "LUX" })
	void generateWritesStopsForEveryPatternAward(String type) throws Throwable {
		// Each model has a definition naming its sheet, and the award-stop file lies beside the
		// sheet with .data in place of .xls.
		Path folder = SampleModels.folder();
		Object definition = SampleModels.definition(folder, type);
		// The definition types differ per model, so the sheet name is read through the public
		// spreadSheetFileName field.
		String sheet = (String) definition.getClass().getField("spreadSheetFileName").get(definition);
		ReelStopMapDefinition data = ObjectMapper.readObject(
				Files.readString(folder.resolve(sheet.replace(".xls", ".data"))), ReelStopMapDefinition.class);
		MathModel model = SampleModels.model(folder, definition, false);
		// Both the base game and the free-spin game are checked against their own stop groups.
		for (boolean freeSpin : new boolean[] { false, true }) {
			AwardStopsGroup group = freeSpin ? data.freeSpinGameGroup : data.baseGameGroup;
			for (BingoPattern pattern : model.getSlotsModel(freeSpin).getAllBingoPatterns()) {
				// Progressive patterns have no fixed award, so no stops are looked for.
				if (pattern.type == PatternType.PROGRESSIVE)
					continue;
				Set<Long> awards = new HashSet<>();
				// Normal patterns are looked up among the normal award stops and every other
				// non-progressive pattern among the free-spin award stops.
				for (AwardStops stops : pattern.type == PatternType.NORMAL ? group.normalAwardStops : group.freeSpinAwardStops)
					if (stops.size() > 0)
						awards.add(stops.award);
				assertTrue(awards.contains(pattern.award), type + " " + pattern.name + " " + pattern.award);
			}
		}
		assertTrue(model.getSlotsModel(false).getAllBingoPatterns().size() >= 5);
	}

	/**
	 * Each base pattern's award comes back from the stops the award-stop file keeps for it.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "SEAGL3", "DEVCHO", "SHW", "WWHIRL", "DDW", "SEVHEV", "WILDS", "LUX" })
	void validatePrintsTheStopsAwardOfEveryPattern(String type) throws Throwable {
		String printed = SampleModels.run("validate", SampleModels.definitions(SampleModels.folder()), type, "92");
		// Each match pairs a pattern's award with the award its stops give; the two must be equal.
		Matcher matcher = Pattern.compile("Award=(\\d+), stops award=(\\d+)").matcher(printed);
		int patterns = 0;
		while (matcher.find()) {
			assertEquals(matcher.group(1), matcher.group(2), type);
			patterns++;
		}
		// Every sample model prints exactly five of these lines.
		assertEquals(5, patterns, type);
		if (type.equals("DDW"))
			assertTrue(printed.contains("C C C Award:5 hits:0") && printed.contains("Payout Percentage: "), printed);
	}

	/**
	 * Takes the payout of the last summary line printed, which is the final one; NaN if no line
	 * matched.
	 */
	private static double payout(String printed) {
		Matcher matcher = Pattern.compile("payoutPercentage=([0-9.]+)%, deviation=.*, games=(\\d+),").matcher(printed);
		double payout = Double.NaN;
		while (matcher.find())
			payout = Double.parseDouble(matcher.group(1));
		return payout;
	}

	/**
	 * The return printed comes from the sheet's awards: a smaller award of the Corners pattern lowers it.
	 */
	@Test
	void simulateReturnFollowsTheSheetsAwards() throws Throwable {
		Path folder = SampleModels.folder();
		double payout = payout(SampleModels.run("simulate", SampleModels.definitions(folder), "SEAGL3", "92", "5", "4", "4000", "3", "1"));

		// The copied folder holds no award-stop files, so the SEAGL3 one is copied in before the
		// sheet is changed.
		Path changed = SampleModels.copy();
		Files.copy(folder.resolve("seagl3.data"), changed.resolve("seagl3.data"));
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(changed.resolve("seagl3.xls").toFile()))) {
			// Sheet Bingo, row index 22 and column index 1 in zero-based POI terms, gets the award
			// 10.
			workbook.getSheet("Bingo").getRow(22).getCell(1).setCellValue(10);
			try (FileOutputStream out = new FileOutputStream(changed.resolve("seagl3.xls").toFile())) {
				workbook.write(out);
			}
		}
		double changedPayout = payout(SampleModels.run("simulate", SampleModels.definitions(changed), "SEAGL3", "92", "5", "4", "4000", "3", "1"));

		// The check also fails on NaN, since NaN is not greater than 0.
		assertTrue(payout > 0, "" + payout);
		assertTrue(changedPayout < payout, changedPayout + " " + payout);
	}

	@Test
	void aDefinitionNamingAMissingSheetOrCellFails() throws Throwable {
		Path folder = SampleModels.folder();
		SHWDefinition definition = (SHWDefinition) SampleModels.definition(folder, "SHW");
		// No sheet named Reels exists, so loading fails with a NullPointerException.
		definition.reels.sheet = "Reels";
		assertThrows(NullPointerException.class, () -> SampleModels.model(folder, definition, false));
		// The sheet is set back to Game so the next failure comes only from the empty cell C99.
		definition.reels.sheet = "Game";
		definition.virtualWildSymbol.cell = "C99";
		assertThrows(NullPointerException.class, () -> SampleModels.model(folder, definition, false));
	}

	@Test
	void aModelWithoutItsAwardStopFileIsRefused() throws Throwable {
		// The copied folder lacks ddw.data, so validate stops before reading the model.
		Throwable thrown = assertThrows(Throwable.class,
				() -> SampleModels.run("validate", SampleModels.definitions(SampleModels.copy()), "DDW", "92"));
		assertEquals("No data file for ddw.xls", thrown.getMessage());
	}
}
