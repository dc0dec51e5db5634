/*
 * Reads an .xls workbook with Apache POI and turns A1-style cell ranges into the arrays and maps
 * the math model uses: symbol lists, reel strips, pay lines, line awards, weighted bins, and bingo
 * patterns with their masks and probabilities. Each reader method converts its corner references
 * to zero-based row and column through getRowColumn, looks up the named sheet, then walks rows and
 * fixed column offsets. The workbook and its stream are opened in the constructor and held until
 * close, so every read must happen between the two; the class implements AutoCloseable for
 * try-with-resources. Symbol text is turned into short codes through a SymbolToNumberMap the
 * caller supplies.
 */
package com.beldara.slots.bingo;

import com.beldara.slot.Bin;
import com.beldara.slot.LineAward;
import com.beldara.slot.RowColumn;
import com.beldara.slot.StackedsToPicksMap;
import com.beldara.slot.SymbolToNumberMap;
import com.beldara.slot.WildBonusAwardCumulativeWeight;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.ralledor.utils.TypeUtils;
import org.ralledor.utils.Utils;

public class MathModelReader implements AutoCloseable
{
	/**
	 * A sheet name plus two A1 corner references, both inclusive; begin must be the top-left
	 * corner because every loop counts upward from it.
	 */
	public static class SheetRange
	{
		public String sheet;
		public String begin;
		public String end;
	}

	/**
	 * Callback that processCell invokes once per cell of a range.
	 */
	static interface CellProcessing
	{
		void process(Cell i);
	}

	/**
	 * Callback that processRow invokes once per row of a range.
	 */
	static interface RowProcessing
	{
		void process(Row i);
	}

	/**
	 * Visits the rectangle row by row, left to right within each row, so callbacks that append to
	 * a list keep row-major order. Each cell is passed exactly as getCell returns it.
	 */
	private void processCell(SheetRange sheetRange, CellProcessing cellProcessing)
	{
		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		for (int row = begin.row; row <= end.row; row++)
		{
			final Row theRow = sheet.getRow(row);

			for (int column = begin.column; column <= end.column; column++)
			{
				final Cell cell = theRow.getCell(column);

				cellProcessing.process(cell);
			}
		}
	}

	/**
	 * Only the row parts of begin and end matter here; their columns are ignored, and the callback
	 * receives whole rows.
	 */
	private void processRow(String sheet, String begin, String end, RowProcessing rowProcessing)
	{
		final RowColumn beginRowColumn = getRowColumn(begin);
		final RowColumn endRowColumn = getRowColumn(end);

		final HSSFSheet theSheet = workbook.getSheet(sheet);

		for (int row = beginRowColumn.row; row <= endRowColumn.row; row++)
		{
			final Row theRow = theSheet.getRow(row);

			rowProcessing.process(theRow);
		}
	}

	/**
	 * Kept so that close can release the file after the workbook.
	 */
	private final InputStream inputStream;

	private final HSSFWorkbook workbook;

	/**
	 * Parses the whole workbook up front through POIFSFileSystem; an unreadable or non-.xls file
	 * makes the constructor throw.
	 */
	public MathModelReader(String spreadsheetFileName) throws Exception
	{
		System.out.println("Spreadsheet: " + spreadsheetFileName);

		inputStream = new FileInputStream(spreadsheetFileName);

		workbook = new HSSFWorkbook(new POIFSFileSystem(inputStream));
	}

	@Override
	public void close() throws Exception
	{
		// The workbook is closed before the stream it was read from.
		workbook.close();

		inputStream.close();
	}

	/**
	 * Splits the reference at its first digit: the letters before it name the column and the rest
	 * is a one-based row. For example "C12" gives column index 2 and row 11. Text with no digit
	 * returns null.
	 */
	private RowColumn getRowColumn(String name)
	{
		for (int i = 0; i < name.length(); i++)
		{
			final char ch = name.charAt(i);

			if (Character.isDigit(ch))
			{
				final String column = name.substring(0, i);
				final String row = name.substring(i, name.length());

				return new RowColumn(Integer.parseInt(row) - 1, CellReference.convertColStringToIndex(column));
			}
		}

		return null;
	}

	/**
	 * Returns every cell's text in the range in row-major order; every cell must hold a string.
	 */
	public String[] getSymbols(SheetRange sheetRange)
	{
		final List<String> symbols = new ArrayList<>();

		processCell(
			sheetRange,

			i ->
			{
				symbols.add(i.getStringCellValue());
			});

		return symbols.toArray(new String[symbols.size()]);
	}

	/**
	 * The cast truncates toward zero, so a cell holding 2.9 yields 2.
	 */
	public long getLong(MathModelReader.SheetCell sheetCell)
	{
		final RowColumn rowColumn = getRowColumn(sheetCell.cell);

		final HSSFSheet sheet = workbook.getSheet(sheetCell.sheet);

		final Row row = sheet.getRow(rowColumn.row);

		final long value = (long) row.getCell(rowColumn.column).getNumericCellValue();

		return value;
	}

	public double getDouble(MathModelReader.SheetCell sheetCell)
	{
		final RowColumn rowColumn = getRowColumn(sheetCell.cell);

		final HSSFSheet sheet = workbook.getSheet(sheetCell.sheet);

		final Row row = sheet.getRow(rowColumn.row);

		final double value = row.getCell(rowColumn.column).getNumericCellValue();

		return value;
	}

	public short[][] getReels(SheetRange sheetRange, SymbolToNumberMap symbolToNumberMap)
	{
		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final int numberOfReels = (end.column - begin.column) / 2;

		@SuppressWarnings("unchecked")
		final ArrayList<Short>[] reels = (ArrayList<Short>[]) new ArrayList<?>[numberOfReels];

		for (int reel = 0; reel < numberOfReels; reel++)
			reels[reel] = new ArrayList<>();

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		for (int row = begin.row; row <= end.row; row++)
		{
			final Row theRow = sheet.getRow(row);

			for (int column = begin.column + 1; column <= end.column; column += 2)
			{
				final Cell cell = theRow.getCell(column);

				final int reelNumber = (column - begin.column - 1) / 2;

				final ArrayList<Short> reel = reels[reelNumber];

				final String strSymbol = cell.getStringCellValue();

				// Text missing from the map is skipped rather than stored, so reels can end up
				// with different lengths.
				final Short symbol = symbolToNumberMap.get(strSymbol);

				if (symbol != null)
					reel.add(symbol);
			}
		}

		final short[][] reelsArray = new short[numberOfReels][];

		for (int i = 0; i < numberOfReels; i++)
			reelsArray[i] = TypeUtils.shortListToArray(reels[i]);

		return reelsArray;
	}

	public static class SheetCell
	{
		public String sheet;

		public String cell;
	}

	/**
	 * Each row of the range becomes one pay line with one entry per column, so the reel count is
	 * the column span plus one.
	 */
	public short[][] getPayLines(SheetRange sheetRange)
	{
		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final int numberOfReels = end.column - begin.column + 1;

		final ArrayList<short[]> payLines = new ArrayList<>();

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		for (int row = begin.row; row <= end.row; row++)
		{
			final Row theRow = sheet.getRow(row);

			final short[] payLine = new short[numberOfReels];

			payLines.add(payLine);

			for (int column = begin.column; column <= end.column; column++)
			{
				final Cell cell = theRow.getCell(column);

				final int reelNumber = column - begin.column;

				// The cell holds payLineIndex * numberOfReels + reelNumber
				int payLineIndex = (int) cell.getNumericCellValue();

				// Worked example: with 5 reels, a cell for reel 2 holding 17 stores (17 - 2) / 5 =
				// 3 for that reel.
				payLineIndex = (payLineIndex - reelNumber) / numberOfReels;

				payLine[reelNumber] = (short) payLineIndex;
			}
		}

		return payLines.toArray(new short[payLines.size()][]);
	}

	/**
	 * Unmapped cell text is dropped; when nothing matches the method returns null, not an empty
	 * array.
	 */
	public short[] getSymbolNumbers(SheetRange sheetRange, SymbolToNumberMap symbolToNumberMap)
	{
		final List<Short> symbolNumberList = new ArrayList<>();

		processCell(
			sheetRange,

			i ->
			{
				final String strSymbol = i.getStringCellValue();

				final Short symbol = symbolToNumberMap.get(strSymbol);

				if (symbol != null)
					symbolNumberList.add(symbol);
			});

		if (symbolNumberList.size() == 0)
			return null;

		return TypeUtils.shortListToArray(symbolNumberList);
	}

	/**
	 * The cell text must be a key of the map, since unboxing a missing mapping into the short
	 * return throws NullPointerException.
	 */
	public short getSymbolNumber(SheetCell sheetCell, SymbolToNumberMap symbolToNumberMap)
	{
		final RowColumn rowColumn = getRowColumn(sheetCell.cell);

		final HSSFSheet sheet = workbook.getSheet(sheetCell.sheet);

		final Row row = sheet.getRow(rowColumn.row);

		final Cell cell = row.getCell(rowColumn.column);

		final String strSymbol = cell.getStringCellValue();

		final Short symbol = symbolToNumberMap.get(strSymbol);

		return symbol;
	}

	/**
	 * The first row of the range is a header scanned for the "Hits" and "Award" columns; each
	 * later row holds a symbol combination followed by those values. The combination stops at the
	 * first empty or unmapped cell, so it may be shorter than numberOfReels.
	 */
	public LineAward[] getLineAwards(SheetRange sheetRange, SymbolToNumberMap symbolToNumberMap, int numberOfReels)
	{
		final ArrayList<LineAward> lineAwardList = new ArrayList<>();

		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		Integer hitsColumn = null;
		Integer awardColumn = null;

		Row row = sheet.getRow(begin.row);

		for (int i = begin.column; i <= end.column; i++)
		{
			final Cell cell = row.getCell(i);

			if (cell.getCellTypeEnum() == CellType.STRING)
			{
				switch (cell.getStringCellValue())
				{
					case "Hits":
						hitsColumn = i;

						break;

					case "Award":
						awardColumn = i;

						break;

					default:
					{
					}
				}
			}
		}

		// Data rows start just below the header and run to end.row inclusive.
		for (int j = begin.row + 1; j <= end.row; j++)
		{
			row = sheet.getRow(j);

			final ArrayList<Short> numbers = new ArrayList<>();

			for (int i = begin.column; i < begin.column + numberOfReels; i++)
			{
				final Cell cell = row.getCell(i);

				if (cell == null)
					break;

				final String strSymbol = cell.getStringCellValue();

				final Short symbol = symbolToNumberMap.get(strSymbol);

				if (symbol == null)
					break;

				numbers.add(symbol);
			}

			// Rows with no leading symbol are skipped, which lets blank or heading rows sit inside
			// the range.
			if (numbers.size() == 0)
				continue;

			try
			{
				final Cell cellHits = row.getCell(hitsColumn);

				// A text Hits cell means the row carries no numeric hit count, and the row adds no
				// award.
				if (cellHits.getCellTypeEnum() == CellType.STRING)
				{

				}
				else
				{
					final int hits = (int) cellHits.getNumericCellValue();

					final long award = (long) row.getCell(awardColumn).getNumericCellValue();

					lineAwardList.add(new LineAward(TypeUtils.shortListToArray(numbers), award, hits));
				}
			}
			catch (final Throwable t)
			{
				System.out.println(j);
			}
		}

		return lineAwardList.toArray(new LineAward[lineAwardList.size()]);
	}

	/**
	 * Each listed cell starts a horizontal run of at most numberOfReels symbols, cut at the first
	 * unmapped text. Runs with no symbols are dropped, so the result can be shorter than cells,
	 * and it keeps the order of cells.
	 */
	public short[][] getProgressiveReelStops(String sheetName, String[] cells, SymbolToNumberMap symbolToNumberMap, int numberOfReels)
	{
		final HSSFSheet sheet = workbook.getSheet(sheetName);

		final ArrayList<short[]> progressiveReels = new ArrayList<>();

		for (int k = 0; k < cells.length; k++)
		{
			final RowColumn rowColumn = getRowColumn(cells[k]);

			final Row row = sheet.getRow(rowColumn.row);

			final ArrayList<Short> numbers = new ArrayList<>();

			for (int i = rowColumn.column; i < rowColumn.column + numberOfReels; i++)
			{
				final Cell cell = row.getCell(i);

				final String strSymbol = cell.getStringCellValue();

				final Short symbol = symbolToNumberMap.get(strSymbol);

				if (symbol == null)
					break;

				numbers.add(symbol);
			}

			if (numbers.size() > 0)
			{
				final short[] progressiveReel = TypeUtils.shortListToArray(numbers);

				progressiveReels.add(progressiveReel);
			}
		}

		return progressiveReels.toArray(new short[progressiveReels.size()][]);
	}

	/**
	 * Works like getLineAwards, but the header is a single cell, and the combinations start at the
	 * listed cells rather than filling a range. Unlike getLineAwards, a failing row throws instead
	 * of being skipped.
	 */
	public LineAward[] getProgressiveLineAwards(MathModelReader.SheetCell heading, String[] cells, SymbolToNumberMap symbolToNumberMap, int numberOfReels)
	{
		final HSSFSheet sheet = workbook.getSheet(heading.sheet);

		final RowColumn labelRowColumn = getRowColumn(heading.cell);

		Integer hitsColumn = null;
		Integer awardColumn = null;

		Row row = sheet.getRow(labelRowColumn.row);

		// The header scan has no right-hand limit; it moves right until both "Hits" and "Award"
		// have been seen.
		for (int i = labelRowColumn.column;; i++)
		{
			final Cell cell = row.getCell(i);

			if (cell.getCellTypeEnum() == CellType.STRING)
			{
				switch (cell.getStringCellValue())
				{
					case "Hits":
						hitsColumn = i;

						break;

					case "Award":
						awardColumn = i;

						break;

					default:
					{
					}
				}
			}

			if (hitsColumn != null && awardColumn != null)
				break;
		}

		final ArrayList<LineAward> lineAwardList = new ArrayList<>();

		for (int k = 0; k < cells.length; k++)
		{
			final RowColumn rowColumn = getRowColumn(cells[k]);

			row = sheet.getRow(rowColumn.row);

			final ArrayList<Short> numbers = new ArrayList<>();

			for (int i = rowColumn.column; i < rowColumn.column + numberOfReels; i++)
			{
				final Cell cell = row.getCell(i);

				final String strSymbol = cell.getStringCellValue();

				final Short symbol = symbolToNumberMap.get(strSymbol);

				if (symbol == null)
					break;

				numbers.add(symbol);
			}

			if (numbers.size() == 0)
				continue;

			final Cell cellHits = row.getCell(hitsColumn);

			if (cellHits.getCellTypeEnum() == CellType.STRING)
			{

			}
			else
			{
				final int hits = (int) cellHits.getNumericCellValue();

				final long award = (long) row.getCell(awardColumn).getNumericCellValue();

				lineAwardList.add(new LineAward(TypeUtils.shortListToArray(numbers), award, hits));
			}
		}

		return lineAwardList.toArray(new LineAward[lineAwardList.size()]);
	}

	/**
	 * Each row holds the award one column right of begin and then three pattern blocks four
	 * columns wide, starting at begin + 2. Within a block the name is at offset 0, the ball count
	 * at offset 2 and the probability at offset 3. For example block 1 reads its name at begin +
	 * 6, balls at begin + 8 and probability at begin + 9.
	 */
	public HashMap<String, AwardProbability> getBingoPatternProbabilityMap(String sheet, String begin, String end)
	{
		final HashMap<String, AwardProbability> patterns = new HashMap<>();

		final RowColumn beginRowColumn = getRowColumn(begin);
		final RowColumn endRowColumn = getRowColumn(end);

		final HSSFSheet theSheet = workbook.getSheet(sheet);

		final int beginColumn = beginRowColumn.column;

		for (int row = beginRowColumn.row; row <= endRowColumn.row; row++)
		{
			final Row theRow = theSheet.getRow(row);

			final long award = (long) theRow.getCell(beginColumn + 1).getNumericCellValue();

			// Rows whose award is zero contribute no patterns.
			if (award == 0)
				continue;

			for (int i = 0; i < 3; i++)
			{
				final Cell cell = theRow.getCell(beginColumn + 2 + i * 4);

				final String patternName = cell.getStringCellValue().trim();

				if (patternName.length() == 0)
					continue;

				final int balls = (int) theRow.getCell(beginColumn + 2 + i * 4 + 2).getNumericCellValue();

				final double probability = theRow.getCell(beginColumn + 2 + i * 4 + 3).getNumericCellValue();

				// A name seen again replaces the earlier entry, so the last row wins.
				patterns.put(patternName, new AwardProbability(balls, award, probability));
			}
		}

		return patterns;
	}

	/**
	 * Each row yields one Bin: the cumulative weight two columns right of begin, then twelve
	 * awards in begin + 3 through begin + 14, all truncated to long.
	 */
	public Bin[] getBins(SheetRange sheetRange)
	{
		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		final ArrayList<Bin> bins = new ArrayList<>();

		final int beginColumn = begin.column;

		for (int row = begin.row; row <= end.row; row++)
		{
			final Row theRow = sheet.getRow(row);

			final long cumulativeWeight = (long) theRow.getCell(beginColumn + 2).getNumericCellValue();

			final long[] awards = new long[12];

			for (int i = 0; i < awards.length; i++)
				awards[i] = (long) theRow.getCell(beginColumn + 3 + i).getNumericCellValue();

			bins.add(new Bin(cumulativeWeight, awards));
		}

		return bins.toArray(new Bin[bins.size()]);
	}

	/**
	 * Each row gives a cumulative award at begin + 1 and a cumulative weight at begin + 3,
	 * truncated to long and int.
	 */
	public WildBonusAwardCumulativeWeight[] getWildBonusAwardCumulativeWeights(SheetRange sheetRange)
	{
		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		final ArrayList<WildBonusAwardCumulativeWeight> dts = new ArrayList<>();

		final int beginColumn = begin.column;

		for (int row = begin.row; row <= end.row; row++)
		{
			final Row theRow = sheet.getRow(row);

			final long cumulativeAwards = (long) theRow.getCell(beginColumn + 1).getNumericCellValue();

			final int cumulativeWeight = (int) theRow.getCell(beginColumn + 3).getNumericCellValue();

			dts.add(new WildBonusAwardCumulativeWeight(cumulativeAwards, cumulativeWeight));
		}

		return dts.toArray(new WildBonusAwardCumulativeWeight[dts.size()]);
	}

	/**
	 * Maps a leading fraction label to quarters: "1/4" gives 1, "1/2" gives 2, "3/4" gives 3 and
	 * "Full" gives 4. Any other text throws with the text as the message.
	 */
	int getPick(String strPick)
	{
		if (strPick.startsWith("1/4"))
			return 1;

		if (strPick.startsWith("1/2"))
			return 2;

		if (strPick.startsWith("3/4"))
			return 3;

		if (strPick.startsWith("Full"))
			return 4;

		throw new RuntimeException(strPick);
	}

	/**
	 * The first cell of each row holds two labels joined by '+', such as "1/2 + Full", which gives
	 * 2 and 4. The pick count is read three columns right of begin.
	 */
	public StackedsToPicksMap getStackedsToPicksMap(SheetRange sheetRange)
	{
		final StackedsToPicksMap stackedsToPicksMap = new StackedsToPicksMap();

		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		final int beginColumn = begin.column;

		for (int row = begin.row; row <= end.row; row++)
		{
			final Row theRow = sheet.getRow(row);

			final String strStackedsSize = theRow.getCell(beginColumn).getStringCellValue();

			final String[] segements = Utils.split(strStackedsSize, '+');

			final int stackedRoll1Picks = getPick(segements[0].trim());

			final int stackedRoll5Picks = getPick(segements[1].trim());

			final int picks = (int) theRow.getCell(beginColumn + 3).getNumericCellValue();

			stackedsToPicksMap.add(stackedRoll1Picks, stackedRoll5Picks, picks);
		}

		return stackedsToPicksMap;
	}

	/**
	 * Patterns are laid out in bands eight rows tall, with up to three patterns per band at column
	 * offsets 0, 7 and 14. Each header reads "Pattern <name>", and its 5x5 mask fills rows +2 to
	 * +6 and columns +1 to +5, where an "x" marks a set square. Every named pattern must appear in
	 * patternProbabilities, which supplies its ball count and award.
	 */
	public BingoAwardPattern[] getBingoAwardPatterns(String sheet, String begin, String end, HashMap<String, AwardProbability> patternProbabilities)
	{
		final ArrayList<BingoAwardPattern> patterns = new ArrayList<>();

		final RowColumn beginRowColumn = getRowColumn(begin);
		final RowColumn endRowColumn = getRowColumn(end);

		final HSSFSheet theSheet = workbook.getSheet(sheet);

		for (int row = beginRowColumn.row; row <= endRowColumn.row; row += 8)
		{
			final Row theRow = theSheet.getRow(row);

			for (int k = 0; k < 3; k++)
			{
				final Cell patternCell = theRow.getCell(beginRowColumn.column + k * 7);

				if (patternCell.getCellTypeEnum() == CellType.STRING)
				{
					String patternName = patternCell.getStringCellValue();

					// Strips the "Pattern" prefix by length, so "Pattern  L " becomes "L"; the
					// header must be at least seven characters long.
					patternName = patternName.trim().substring("Pattern".length()).trim();

					if (patternName.length() == 0)
						continue;

					final boolean[][] pattern = new boolean[5][5];

					for (int j = 0; j < 5; j++)
					{
						final Row theRowMask = theSheet.getRow(row + 2 + j);

						for (int i = 0; i < 5; i++)
						{
							final Cell patternMaskCell = theRowMask.getCell(beginRowColumn.column + k * 7 + 1 + i);

							// Every mask cell must exist; any blank cell inside a 5x5 block
							// throws.
							if (patternMaskCell == null)
								throw new RuntimeException();

							final String patternMask = patternMaskCell.getStringCellValue();

							if (patternMask != null)
							{
								final boolean bit = "x".equals(patternMask);

								if (bit)
									pattern[j][i] = true;
							}
						}
					}

					final AwardProbability patternProbability = patternProbabilities.get(patternName);

					if (patternProbability == null)
						throw new RuntimeException(patternName);

					final BingoAwardPattern bingoAwardPattern = new BingoAwardPattern(patternName, patternProbability.balls, pattern, patternProbability.award);

					patterns.add(bingoAwardPattern);
				}
			}
		}

		return patterns.toArray(new BingoAwardPattern[patterns.size()]);
	}

	/**
	 * Reads the same banded layout as getBingoAwardPatterns but returns only name to mask, with no
	 * probability lookup; a repeated name keeps the later mask.
	 */
	public Map<String, boolean[][]> getBingoMasks(SheetRange sheetRange)
	{
		final var patternMasks = new HashMap<String, boolean[][]>();

		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		for (int row = begin.row; row <= end.row; row += 8)
		{
			final Row theRow = sheet.getRow(row);

			for (int k = 0; k < 3; k++)
			{
				final Cell patternCell = theRow.getCell(begin.column + k * 7);

				if (patternCell.getCellTypeEnum() == CellType.STRING)
				{
					String patternName = patternCell.getStringCellValue();

					patternName = patternName.trim().substring("Pattern".length()).trim();

					if (patternName.length() == 0)
						continue;

					final boolean[][] pattern = new boolean[5][5];

					for (int j = 0; j < 5; j++)
					{
						final Row theRowMask = sheet.getRow(row + 2 + j);

						for (int i = 0; i < 5; i++)
						{
							final Cell patternMaskCell = theRowMask.getCell(begin.column + k * 7 + 1 + i);

							if (patternMaskCell == null)
								throw new RuntimeException();

							final String patternMask = patternMaskCell.getStringCellValue();

							if (patternMask != null)
							{
								final boolean bit = "x".equals(patternMask);

								if (bit)
									pattern[j][i] = true;
							}
						}
					}

					patternMasks.put(patternName, pattern);
				}
			}
		}

		return patternMasks;
	}

	/**
	 * Uses the same row layout as getBingoPatternProbabilityMap, adds a skip flag at begin + 17
	 * and joins each pattern to its mask by name. Map.get returns null for a name with no mask, so
	 * that pattern gets a null mask. Every pattern read is tagged with the given type.
	 */
	public ArrayList<BingoPattern> getBingoPatterns(SheetRange sheetRange, PatternType type, Map<String, boolean[][]> bingoMasks)
	{
		final ArrayList<BingoPattern> patterns = new ArrayList<>();

		final RowColumn begin = getRowColumn(sheetRange.begin);
		final RowColumn end = getRowColumn(sheetRange.end);

		final HSSFSheet sheet = workbook.getSheet(sheetRange.sheet);

		final int beginColumn = begin.column;

		for (int row = begin.row; row <= end.row; row++)
		{
			final Row theRow = sheet.getRow(row);

			// Rows marked with "x" in the skip column are ignored
			final Cell skipCell = theRow.getCell(beginColumn + 17);

			if (skipCell != null)
			{
				final String skip = skipCell.getStringCellValue();

				if (skip != null && skip.trim().equals("x"))
					continue;
			}

			final long award = (long) theRow.getCell(beginColumn + 1).getNumericCellValue();

			if (award == 0)
				continue;

			for (int i = 0; i < 3; i++)
			{
				final Cell cell = theRow.getCell(beginColumn + 2 + i * 4);

				final String patternName = cell.getStringCellValue().trim();

				if (patternName.length() == 0)
					continue;

				final int balls = (int) theRow.getCell(beginColumn + 2 + i * 4 + 2).getNumericCellValue();

				final double probability = theRow.getCell(beginColumn + 2 + i * 4 + 3).getNumericCellValue();

				final boolean[][] mask = bingoMasks.get(patternName);

				patterns.add(new BingoPattern(patternName, balls, mask, award, probability, type));
			}
		}

		return patterns;
	}
}
