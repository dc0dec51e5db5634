/*
 * Models a reel slot machine whose reels are circular arrays of symbol numbers. A reel state is
 * the index of a reel's top visible cell, and a pay line gives a row offset for each reel. The
 * constructor works out the visible row count and the cycle count, then builds a prefix tree of
 * the line awards. getLineAward walks that tree reel by reel along a pay line, following both the
 * shown symbol and its wild or bar substitute, and keeps the highest award. The counting methods
 * scan each reel's visible window, wrapping past the end of the strip.
 */
package com.beldara.slot;

public class SlotGame {
	private final String[] symbols;
	private final SymbolToNumberMap symbolToNumberMap;
	/**
	 * One strip per reel; a cell is read at (state + row) % length, so the strip wraps around.
	 */
	private final short[][] reels;
	private final SymbolTypeMap symbolTypeMap;
	/**
	 * One row offset per reel; it is added to that reel's state to find the cell on the line.
	 */
	private final short[][] payLines;
	private final int visibleRows;
	private final long cycleCount;
	private final CountAwardMap freeSpinsMap;
	private final CountAwardMap scatterAwardMap;
	private final LineAward[] lineAwards;
	private final LineAward[] progressiveLineAwards;
	/**
	 * Tree of line awards: level k is keyed by the symbol number on reel k, and each node may hold
	 * the award for the combination that ends there.
	 */
	private final CombinationNodeMap combinationNodeMap;
	/**
	 * Indexes into payLines, not pay lines themselves.
	 */
	private final int[] progressivePayLines;

	/**
	 * The largest offset on any line plus one; for example lines {0,1,2} and {2,2,2} give 3 rows.
	 * If there are no pay lines the result is 1, because max starts at 0.
	 */
	static int getVisibleRows(short[][] payLines) {
		int max = 0;

		for (short[] payLine : payLines)
			for (short offset : payLine)
				if (offset > max)
					max = offset;

		return max + 1;
	}

	/**
	 * The product of all strip lengths, which is the number of distinct stop combinations; reels
	 * of length 20, 30 and 25 give 15000. With no reels the result is 1.
	 */
	static long getCycleCount(short[][] reels) {
		long total = 1;
		for (short[] reel : reels)
			total *= reel.length;

		return total;
	}

	/**
	 * The arrays and maps are stored by reference, not copied.
	 */
	public SlotGame(String[] symbols, short[][] payLines, short[][] reels,
			SymbolToNumberMap symbolToNumberMap, SymbolTypeMap symbolTypeMap ,
			CountAwardMap freeSpinsMap,LineAward[] lineAwards, LineAward[] progressiveLineAwards,int[] progressivePayLines, CountAwardMap scatterAwardMap) throws Exception{
		this.symbols = symbols;
		this.symbolToNumberMap = symbolToNumberMap;
		this.reels = reels;
		this.symbolTypeMap = symbolTypeMap;
		this.lineAwards = lineAwards;
		this.progressiveLineAwards = progressiveLineAwards;
		this.freeSpinsMap = freeSpinsMap;
		this.payLines = payLines;
		this.scatterAwardMap = scatterAwardMap;
		visibleRows = getVisibleRows(this.payLines);
		cycleCount = getCycleCount(this.reels);
		// Reads lineAwards, so it must run after that field is assigned above.
		combinationNodeMap = buildCombinationNodes();
		this.progressivePayLines = progressivePayLines;
	}

	/**
	 * Each award becomes a path from reel 0, and awards that share leading symbols share nodes.
	 */
	private CombinationNodeMap buildCombinationNodes() {
		CombinationNodeMap map = new CombinationNodeMap();

		for (LineAward lineAward : lineAwards)
			buildCombination(map, lineAward, 0);

		return map;
	}

	/**
	 * Free spins are looked up by the total number of scatter cells on screen.
	 */
	public int getFreeSpins(short[] reelStates) {
		return getFreeSpins(getScatterCount(reelStates));
	}

	/**
	 * Returns true on the first progressive award that exactly matches every reel on any
	 * progressive pay line. Numbers are compared as they are, with no wild or bar substitution;
	 * lineAward.numbers needs one entry per reel. The result is false when no progressive awards
	 * are set.
	 */
	public boolean isProgressive(short[] reelStates) {
		if (progressiveLineAwards == null)
			return false;
		
		for (LineAward lineAward : progressiveLineAwards) {
			for (int payLineIndex : progressivePayLines) {
				short[] payLine = payLines[payLineIndex];

				boolean isProgressive = true;

				for (int reelIndex = 0; reelIndex < getReels().length; reelIndex++) {
					short[] reel = getReels()[reelIndex];
					short state = reelStates[reelIndex];

					for (int i = 0; i < visibleRows; i++) {
						// This is the cell on the pay line's row for this reel, wrapped by the
						// strip length.
						short number = reel[(state + payLine[reelIndex]) % reel.length];

						if (number != lineAward.numbers[reelIndex]) {
							isProgressive = false;
							break;
						}
					}

					if (isProgressive == false)
						break;
				}

				if (isProgressive)
					return true;
			}
		}

		return false;
	}

	//According to the progressive line awards get the start
	//state of each reel
	public short[] getProgressiveReelStates(int progressivePayLineIndex, LineAward progressiveLineAward)
	{
		// progressivePayLineIndex picks an entry of progressivePayLines, which in turn picks the
		// pay line.
		short[] payLine = payLines[progressivePayLines[progressivePayLineIndex]];
		
		short[] states = new short[getReels().length];
		for (int reelIndex = 0; reelIndex < getReels().length; reelIndex++) {
			short[] reel = getReels()[reelIndex];
			boolean found = false;
			
			// Calculate top symbol
			short lineAwardNumber = progressiveLineAward.numbers[reelIndex];
			for (int i = 0; i < reel.length; i++)
				if (reel[i] == lineAwardNumber) {
					// Moves the reel back by the line offset so the first matching cell lands on
					// the line's row. For a strip of length 10 with the symbol at position 1 and
					// an offset of 2, this gives (1-2+10)%10 = 9, and reel[(9+2)%10] is reel[1].
					states[reelIndex] = (short)((i - payLine[reelIndex] + reel.length ) % reel.length);
					found = true;
					break;
				}
			
			// The strip does not contain the award's symbol on this reel.
			if (!found)
				throw new RuntimeException();
		}

		return states;
	}
	
	public LineAward[] getProgressiveLineAwards() {
		return progressiveLineAwards;
	}
	
	public int[] getProgressivePayLines() {
		return progressivePayLines;
	}

	/**
	 * Counts every visible SCATTER cell, so two scatters on one reel count twice. With state 8 on
	 * a strip of length 10 and 3 rows, it reads positions 8, 9 and 0.
	 */
	public int getScatterCount(short[] reelStates) {
		int hits = 0;
		for (int reelIndex = 0; reelIndex < getReels().length; reelIndex++) {
			short[] reel = getReels()[reelIndex];

			short state = reelStates[reelIndex];

			for (int i = 0; i < visibleRows; i++) {
				short number = reel[(state + i) % reel.length];

				if (symbolTypeMap.getSymbolType(number) == SymbolType.SCATTER)
					hits++;
			}
		}

		return hits;
	}

	public int getSymbolTypeCount(short[] reelStates, SymbolType symbolType)
	{
		int hits = 0;
		for (int reelIndex = 0; reelIndex < getReels().length; reelIndex++) {
			short[] reel = getReels()[reelIndex];

			short state = reelStates[reelIndex];

			for (int i = 0; i < visibleRows; i++) {
				short number = reel[(state + i) % reel.length];

				if (symbolTypeMap.getSymbolType(number) == symbolType)
					hits++;
			}
		}

		return hits;
	}

	public int getSymbolCount(short[] reelStates, short symbol)
	{
		int hits = 0;
		for (int reelIndex = 0; reelIndex < getReels().length; reelIndex++) {
			short[] reel = getReels()[reelIndex];

			short state = reelStates[reelIndex];

			for (int i = 0; i < visibleRows; i++) {
				short number = reel[(state + i) % reel.length];

				if (number == symbol)
					hits++;
			}
		}

		return hits;
	}
	
	/**
	 * A reel is true if any of its visible cells is a scatter.
	 */
	public boolean[] getScatterReels(short[] reelStates) {
		boolean[] scatterReels = new boolean[getReels().length];

		for (int reelIndex = 0; reelIndex < scatterReels.length; reelIndex++) {
			scatterReels[reelIndex] = false;
			
			short[] reel = getReels()[reelIndex];
			short state = reelStates[reelIndex];
			
			for (int i = 0; i < getVisibleRows(); i++) {
				short number = reel[(state + i) % reel.length];
				if (getSymbolTypeMap().getSymbolType(number) == SymbolType.SCATTER)
					scatterReels[reelIndex] = true;
			}
		}

		return scatterReels;
	}

	/**
	 * Gives the visible row of the symbol on each reel, or -1 when it is absent. If the symbol is
	 * shown more than once, the last matching row wins because later rows overwrite.
	 */
	public int[] getIndexOfReelSymbols(short[] reelStates, short symbol) {
		int[] indexes = new int[getReels().length];

		for (int reelIndex = 0; reelIndex < indexes.length; reelIndex++) {
			indexes[reelIndex] = -1;
			
			short[] reel = getReels()[reelIndex];
			short state = reelStates[reelIndex];
			
			for (int i = 0; i < getVisibleRows(); i++) {
				short number = reel[(state + i) % reel.length];
				if (number == symbol)
					indexes[reelIndex] = i;
			}
		}

		return indexes;
	}
	
	
	public boolean[] getSymbolReels(short[] reelStates, SymbolType symbolType) {
		boolean[] scatterReels = new boolean[getReels().length];

		for (int reelIndex = 0; reelIndex < scatterReels.length; reelIndex++) {
			scatterReels[reelIndex] = false;
			
			short[] reel = getReels()[reelIndex];
			short state = reelStates[reelIndex];
			
			for (int i = 0; i < getVisibleRows(); i++) {
				short number = reel[(state + i) % reel.length];
				if (getSymbolTypeMap().getSymbolType(number) == symbolType)
					scatterReels[reelIndex] = true;
			}
		}

		return scatterReels;
	}
	
	/**
	 * Recurses one reel deeper per symbol number and creates nodes only when they are missing. The
	 * award is attached at the node of the last number. An empty numbers array fails on
	 * numbers[0].
	 */
	private void buildCombination(CombinationNodeMap nodeMap,
			LineAward lineAward, int index) {
		short number = lineAward.numbers[index];

		CombinationNode node = nodeMap.get(number);
		if (node == null) {
			node = new CombinationNode(number);
			nodeMap.put(number, node);
		}

		if (index == lineAward.numbers.length - 1)
			node.setLineAward(lineAward);
		else
			buildCombination(node.createChildNodes(), lineAward, index + 1);
	}

	public long getCycleCount() {
		return cycleCount;
	}

	public int getVisibleRows() {
		return visibleRows;
	}

	public short[][] getPayLines() {
		return payLines;
	}

	public String[] getSymbols() {
		return symbols;
	}

	public SymbolTypeMap getSymbolTypeMap() {
		return symbolTypeMap;
	}

	public short[][] getReels() {
		return reels;
	}

	public LineAward[] getLineAwards() {
		return lineAwards;
	}

	public int getNumberOfReels() {
		return reels.length;
	}

	public long getScatterAward(int count) {
		if (scatterAwardMap == null)
			return 0;
		else
			return scatterAwardMap.getAward(count);
	}

	public int getFreeSpins(int count) {
		if (freeSpinsMap == null)
			return 0;
		else
			return (int) freeSpinsMap.getAward(count);
	}

	/**
	 * Null-safe; on equal awards lineAward1 is returned, because the test is strict.
	 */
	LineAward max(LineAward lineAward0, LineAward lineAward1) {
		if (lineAward0 == null)
			return lineAward1;
		else if (lineAward1 == null)
			return lineAward0;
		else {
			if (lineAward0.award > lineAward1.award)
				return lineAward0;
			else
				return lineAward1;
		}
	}

	/**
	 * Reads the symbol on the pay line for this reel. It takes the exact-number node's own award,
	 * which covers a combination ending here, and the best award deeper in that node's subtree. If
	 * the symbol has a virtual substitute, the substitute's branch is searched the same way. The
	 * maximum of these is returned, so pay tables must spell wild or bar positions with the
	 * virtual number.
	 */
	private LineAward getLineAward(int reelIndex, short[] reelStates,
			CombinationNodeMap parent, short[] payLine) {
		LineAward award = null;

		CombinationNodeMap map = parent;
		short[] reel = reels[reelIndex];

		short number = reel[(reelStates[reelIndex] + payLine[reelIndex])
				% reel.length];

		CombinationNode node = map.get(number);
		if (node != null) {

			award = node.getLineAward();

			CombinationNodeMap childNodes = node.getChild();
			if (childNodes != null) {
				LineAward childAward = getLineAward(reelIndex + 1, reelStates,
						childNodes, payLine);
				award = max(award, childAward);
			}
		}

		// A wild or bar maps to its virtual number; any other symbol maps to itself and is skipped
		// here.
		short virtualNumber = symbolTypeMap.getVirtual(number);
		if (virtualNumber != number) {
			node = map.get(virtualNumber);
			if (node != null) {
				LineAward nodeAward = node.getLineAward();
				award = max(award, nodeAward);

				CombinationNodeMap child = node.getChild();
				if (child != null) {
					LineAward childAward = getLineAward(reelIndex + 1,
							reelStates, child, payLine);
					award = max(award, childAward);
				}
			}
		}

		return award;
	}

	/**
	 * The walk starts at reel 0 from the root of the tree.
	 */
	public LineAward getLineAward(short[] reelStates, int payLineIndex) {
		return getLineAward(0, reelStates, combinationNodeMap,
				payLines[payLineIndex]);
	}

	/**
	 * Sums the best award of every pay line; lines with no award add 0.
	 */
	public long getLineAwards(short[] reelStates) {
		long total = 0;

		for (int i = 0; i < payLines.length; i++) {
			LineAward lineAward = getLineAward(reelStates, i);
			if (lineAward != null)
				total += lineAward.award;

		}
		return total;
	}

	/**
	 * Returns the largest single line award, or null if none pays. On a tie the earlier line is
	 * kept.
	 */
	public LineAward getMaxLineAwards(short[] reelStates) {
		LineAward maxLineAward = null;

		for (int i = 0; i < payLines.length; i++) {
			LineAward lineAward = getLineAward(reelStates, i);

			if (lineAward != null)
				if (maxLineAward == null || lineAward.award > maxLineAward.award)
					maxLineAward = lineAward;
		}

		return maxLineAward;
	}

	/**
	 * Builds a visibleRows-tall grid for each reel. The row given by replaceIndexes[reelIndex]
	 * gets the replacement symbol instead of the strip cell, and -1 (as returned by
	 * getIndexOfReelSymbols) replaces nothing. replaceIndexes needs at least states.length
	 * entries.
	 */
	public short[][] buildVisibleReels(short[] states, int[] replaceIndexes, short replacement)
	{
		short[][] visibleReels = new short[reels.length][];
		
		int visibleRows = getVisibleRows();
		
		for (int reelIndex = 0; reelIndex < states.length; reelIndex++)
		{
			short[] visibleReel = new short[visibleRows];
			visibleReels[reelIndex] = visibleReel;
			
			short[] reel = reels[reelIndex];
			
				
			for (int i = 0; i < visibleRows; i++)
			{
				if (i == replaceIndexes[reelIndex])
				{
					visibleReel[i] = replacement;
				}
				else
				{
					short number = reel[(states[reelIndex] + i) % reel.length];
					visibleReel[i] = number;
				}
			}
		}
		
		return visibleReels;
	}
	
	/**
	 * Does the same walk as the state-based overload, but reads symbols from a prebuilt grid, so
	 * replaced cells take part in matching.
	 */
	private LineAward getLineAward(int reelIndex, short[] reelStates,
			CombinationNodeMap parent, short[] payLine, short[][] visibleReels) {
		LineAward award = null;

		CombinationNodeMap map = parent;

		short[] reel = visibleReels[reelIndex];

		// The offset wraps within the grid's row count.
		short number = reel[payLine[reelIndex] % reel.length];

		CombinationNode node = map.get(number);
		if (node != null) {

			award = node.getLineAward();

			CombinationNodeMap childNodes = node.getChild();
			if (childNodes != null) {
				LineAward childAward = getLineAward(reelIndex + 1, reelStates,
						childNodes, payLine, visibleReels);
				award = max(award, childAward);
			}
		}

		short virtualNumber = symbolTypeMap.getVirtual(number);
		if (virtualNumber != number) {
			node = map.get(virtualNumber);
			if (node != null) {
				LineAward nodeAward = node.getLineAward();
				award = max(award, nodeAward);

				CombinationNodeMap child = node.getChild();
				if (child != null) {
					LineAward childAward = getLineAward(reelIndex + 1,
							reelStates, child, payLine, visibleReels);
					award = max(award, childAward);
				}
			}

		}

		return award;
	}
}
