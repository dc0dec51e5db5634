/*
 * Makes the eight sample math sheets of this folder (one per model type of MathModel.createMathModel),
 * laid out as MathModelReader reads them and as mathModelDefinitions.json points into them. Run once
 * from the project folder (see README):
 *
 *   mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp "$(cat target/cp.txt)" resources/bingo/MakeSheets.java resources/bingo
 *
 * Sheet "Game": symbols in row 1 (LUX free-spin symbols in row 2), reels A3:K10 (stop number and
 * symbol per reel; LUX free-spin reels M3:W10), pay lines A13:E15, base line awards A18:G22,
 * free-spin line awards A25:G29, the progressive line award A33:G33 under its heading A32,
 * progressive ratio and reset B36 and B37, the pick bins A40:O40, stackeds-to-picks A43:D51 and the
 * wild bonus weights A54:D56.
 * Sheet "Bingo": pattern masks A1:U9 (two rows of three blocks), then pattern rows: base normal
 * A21:R23, base free spin A25:R25, no pattern A27:R27, free-spin game normal A29:R31, free-spin
 * game free spin A33:R33 and the SEAGL3 progressive A35:R35.
 */
import java.io.FileOutputStream;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Writes .xls workbooks through Apache POI's HSSF; each write call builds one workbook from
 * scratch and overwrites the file of that name.
 */
public class MakeSheets {

	/**
	 * Rows are numbered from 1 as in the spreadsheet and shifted to POI's 0-based index; an
	 * existing row is reused so that several cells can be written into it.
	 */
	static Row row(Sheet sheet, int row) {
		Row r = sheet.getRow(row - 1);
		return r != null ? r : sheet.createRow(row - 1);
	}

	/**
	 * Columns stay 0-based while rows are 1-based: text(sheet, 3, 1, ...) writes cell B3.
	 */
	static void text(Sheet sheet, int row, int column, String value) {
		row(sheet, row).createCell(column).setCellValue(value);
	}

	static void number(Sheet sheet, int row, int column, double value) {
		row(sheet, row).createCell(column).setCellValue(value);
	}

	/**
	 * Five reels of eight stops each; write swaps the trailing E for that reel's extra symbol, so
	 * stop 7 (counting from 0) holds it.
	 */
	static final String[] STRIPS = {
			"C L 7 C S L C E", "L C W L S 7 C E", "7 C L W S C L E", "C 7 L C S W L E", "L C C 7 S L 7 E" };

	// masks: name and marked cells (row*5+column)
	static final Object[][] MASKS = {
			{ "Top Left", new int[] { 0 } }, { "Bottom Left", new int[] { 20 } }, { "Top Right", new int[] { 4 } },
			{ "Two Corners", new int[] { 0, 24 } }, { "Corners", new int[] { 0, 4, 20, 24 } },
			{ "Top Row", new int[] { 0, 1, 2, 3, 4 } } };

	/**
	 * One pattern row: award, then up to three groups of name, balls and probability.
	 */
	static void pattern(Sheet sheet, int row, String label, long award, Object... groups) {
		// Each of the three groups takes four columns starting at C: name, an empty column, balls
		// and probability, so the groups end at F, J and N. A missing group is written as an empty
		// name and zeros, which keeps every row the same width; the None row, for example, is
		// filled that way in all three groups.
		text(sheet, row, 0, label);
		number(sheet, row, 1, award);
		for (int i = 0; i < 3; i++) {
			int column = 2 + i * 4;
			boolean given = i * 3 < groups.length;
			text(sheet, row, column, given ? (String) groups[i * 3] : "");
			text(sheet, row, column + 1, "");
			// Balls must be passed as Integer and probability as Double, or the casts throw
			// ClassCastException.
			number(sheet, row, column + 2, given ? (Integer) groups[i * 3 + 1] : 0);
			number(sheet, row, column + 3, given ? (Double) groups[i * 3 + 2] : 0);
		}
	}

	/**
	 * The header row holds Reel 1 to 5, Hits and Award, and one row per combination follows,
	 * padded with empty cells to five reels, with Hits always 0. Awards are read by combination
	 * index, so the array needs at least as many entries as there are combinations: with three
	 * combinations only 5, 10 and 50 of the four are used.
	 */
	static void lineAwards(Sheet sheet, int header, String[][] combinations, long[] awards) {
		for (int i = 0; i < 5; i++)
			text(sheet, header, i, "Reel " + (i + 1));
		text(sheet, header, 5, "Hits");
		text(sheet, header, 6, "Award");
		for (int j = 0; j < combinations.length; j++) {
			for (int i = 0; i < 5; i++)
				text(sheet, header + 1 + j, i, i < combinations[j].length ? combinations[j][i] : "");
			number(sheet, header + 1 + j, 5, 0);
			number(sheet, header + 1 + j, 6, awards[j]);
		}
	}

	/**
	 * extra: the symbol at stop 8 of every reel (per reel), symbols: the symbol row, baseAwards and
	 * freeAwards: the normal pattern awards of the two games, baseFree and freeFree the free-spin
	 * pattern awards.
	 */
	static void write(String file, String[] symbols, String[] extra, long[] baseAwards, long baseFree,
			long[] freeAwards, long freeFree, boolean lux) throws Exception {
		try (HSSFWorkbook workbook = new HSSFWorkbook()) {
			Sheet game = workbook.createSheet("Game");
			for (int i = 0; i < symbols.length; i++)
				text(game, 1, i, symbols[i]);
			for (int reel = 0; reel < 5; reel++) {
				// Every E becomes the reel's extra symbol, and an extra of X also replaces stop 6,
				// so X fills the last two stops; reel 0 with extra X reads C L 7 C S L X X.
				String[] strip = STRIPS[reel].replace("E", extra[reel]).split(" ");
				if (extra[reel].equals("X"))
					strip[6] = "X";
				for (int stop = 0; stop < strip.length; stop++) {
					number(game, 3 + stop, reel * 2, stop);
					text(game, 3 + stop, reel * 2 + 1, strip[stop]);
					if (lux) {
						number(game, 3 + stop, 12 + reel * 2, stop);
						// The free-spin strip mirrors the base strip from column M, every symbol
						// suffixed with f, except that a 7 on reels 1 and 3 (counting from 0)
						// becomes Wf.
						text(game, 3 + stop, 13 + reel * 2, (strip[stop].equals("7") && reel % 2 == 1 ? "W" : strip[stop]) + "f");
					}
				}
			}
			// Only the first five symbols get a free-spin counterpart in row 2, and the symbol set
			// lux uses has exactly five.
			if (lux)
				for (int i = 0; i < 5; i++)
					text(game, 2, i, symbols[i] + "f");
			// Each pay line is written as the positions lineRow*5+reel, so the first line gives 5
			// to 9, the second 0 to 4 and the third 10 to 14.
			int[] lineRows = { 1, 0, 2 };
			for (int line = 0; line < 3; line++)
				for (int reel = 0; reel < 5; reel++)
					number(game, 13 + line, reel, lineRows[line] * 5 + reel);
			// The AnyBar combination is added only for symbol sets that contain AnyBar, which in
			// main are the two bar games.
			boolean bars = Arrays.asList(symbols).contains("AnyBar");
			String[][] combinations = bars
					? new String[][] { { "C", "C", "C" }, { "L", "L", "L" }, { "7", "7", "7" }, { "AnyBar", "AnyBar", "AnyBar" } }
					: new String[][] { { "C", "C", "C" }, { "L", "L", "L" }, { "7", "7", "7" } };
			// Base awards start at the header in row 18 and free-spin awards at row 25; each
			// free-spin award is double the base one.
			lineAwards(game, 18, combinations, new long[] { 5, 10, 50, 20 });
			lineAwards(game, 25, combinations, new long[] { 10, 20, 100, 40 });
			text(game, 32, 0, "Progressive");
			for (int i = 1; i < 5; i++)
				text(game, 32, i, "");
			text(game, 32, 5, "Hits");
			text(game, 32, 6, "Award");
			for (int i = 0; i < 5; i++)
				text(game, 33, i, "7");
			number(game, 33, 5, 0);
			number(game, 33, 6, 500);
			text(game, 36, 0, "Progressive contribution ratio");
			number(game, 36, 1, 0.01);
			text(game, 37, 0, "Progressive reset");
			number(game, 37, 1, 1000);
			text(game, 40, 0, "Bin");
			text(game, 40, 1, "");
			number(game, 40, 2, 1000);
			// The pick bin row: C40 holds 1000 and D40 to O40 hold twelve entries of 5.
			for (int i = 0; i < 12; i++)
				number(game, 40, 3 + i, 5);
			String[] quarters = { "1/4", "1/2", "3/4" };
			// Nine rows, 43 to 51, one per pair of quarters from 1/4 + 1/4 to 3/4 + 3/4, each with
			// 1 in column D.
			for (int left = 0; left < 3; left++)
				for (int right = 0; right < 3; right++) {
					int row = 43 + left * 3 + right;
					text(game, row, 0, quarters[left] + " + " + quarters[right]);
					number(game, row, 3, 1);
				}
			long[][] weights = { { 1, 50 }, { 2, 80 }, { 5, 100 } };
			for (int i = 0; i < weights.length; i++) {
				text(game, 54 + i, 0, "Board award");
				number(game, 54 + i, 1, weights[i][0]);
				number(game, 54 + i, 3, weights[i][1]);
			}

			Sheet bingo = workbook.createSheet("Bingo");
			for (int m = 0; m < MASKS.length; m++) {
				// Masks are laid out three to a block row: block m starts at row 1+(m/3)*8 and
				// column (m%3)*7, with the name on its top row and the 5 x 5 grid two rows lower
				// and one column in. Corners (m=4) starts at row 9, column H, and its cell 24
				// lands at row 15, column M.
				int top = 1 + (m / 3) * 8;
				int left = (m % 3) * 7;
				text(bingo, top, left, "Pattern " + MASKS[m][0]);
				// The grid is first filled with empty text so that unmarked positions exist as
				// blank cells, and the marked cells are then overwritten with x.
				for (int r = 0; r < 5; r++)
					for (int c = 0; c < 5; c++)
						text(bingo, top + 2 + r, left + 1 + c, "");
				for (int cell : (int[]) MASKS[m][1])
					text(bingo, top + 2 + cell / 5, left + 1 + cell % 5, "x");
			}
			// Ball counts and probabilities are the same for the base and free-spin rows; only the
			// awards passed in differ.
			pattern(bingo, 21, "Base", baseAwards[0], "Top Left", 5, 0.067, "Bottom Left", 5, 0.067);
			pattern(bingo, 22, "Base", baseAwards[1], "Two Corners", 17, 0.049);
			pattern(bingo, 23, "Base", baseAwards[2], "Corners", 25, 0.0104);
			pattern(bingo, 25, "Base free spins", baseFree, "Top Right", 5, 0.067);
			pattern(bingo, 27, "None", 0);
			pattern(bingo, 29, "Free spin", freeAwards[0], "Top Left", 5, 0.067, "Bottom Left", 5, 0.067);
			pattern(bingo, 30, "Free spin", freeAwards[1], "Two Corners", 17, 0.049);
			pattern(bingo, 31, "Free spin", freeAwards[2], "Corners", 25, 0.0104);
			pattern(bingo, 33, "Free spin free spins", freeFree, "Top Right", 5, 0.067);
			// The progressive row's award is fixed at 1000 for every sheet.
			pattern(bingo, 35, "Progressive", 1000, "Top Row", 20, 0.0004);

			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		// args[0] is the target folder, and the files are written directly into it.
		String folder = args[0] + "/";
		String[] plain = { "C", "L", "7", "S", "W" };
		String[] w = { "W", "W", "W", "W", "W" };
		long[] base = { 5, 10, 50 };
		long[] free = { 10, 20, 100 };
		String[] barSymbols = { "C", "L", "7", "S", "W", "B", "BB", "AnyBar" };
		String[] barReels = { "B", "BB", "B", "BB", "B" };
		// Pairs of games get identical inputs and so identical sheets: seagl3 and sevhev, devcho
		// and ddw, shw and wwhirl.
		write(folder + "seagl3.xls", barSymbols, barReels, base, 6, free, 12, false);
		write(folder + "sevhev.xls", barSymbols, barReels, base, 6, free, 12, false);
		write(folder + "devcho.xls", plain, w, base, 6, free, 12, false);
		write(folder + "ddw.xls", plain, w, base, 6, free, 12, false);
		// Only lux writes free-spin reels and symbols, and its free-spin-game free-spin award is
		// 0.
		write(folder + "lux.xls", plain, w, base, 6, free, 0, true);
		String[] stacked = { "C", "L", "7", "S", "W", "X" };
		// X as the extra symbol on reels 0 and 4 makes those reels end in X X, while the middle
		// reels end in W.
		String[] stackedReels = { "X", "W", "W", "W", "X" };
		write(folder + "shw.xls", stacked, stackedReels, new long[] { 5, 15, 50 }, 6, new long[] { 10, 15, 100 }, 12, false);
		write(folder + "wwhirl.xls", stacked, stackedReels, new long[] { 5, 15, 50 }, 6, new long[] { 10, 15, 100 }, 12, false);
		write(folder + "wilds.xls", new String[] { "C", "L", "7", "S", "W", "BN", "W2" },
				new String[] { "BN", "BN", "BN", "W", "W" }, base, 6, free, 12, false);
	}
}
