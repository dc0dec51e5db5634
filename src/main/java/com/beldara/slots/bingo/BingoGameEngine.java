/*
 * Holds the configuration for a bingo game: scatter credits, the combination tree root, the keep
 * map, the combination lines and their lookup by code, and the award patterns. Every field is
 * final and is set once in the constructor.
 */
package com.beldara.slots.bingo;

import com.beldara.slot.CombinationNode;

import java.util.Map;

public class BingoGameEngine
{
	private final long[] scatterCredits;
	final CombinationNode combinationLineNodeRoot;
	final Map<Long, Integer> keeps;
	final CombinationLineInfo[] combinationLines;
	final Map<Long, CombinationLineInfo> codeToCombinationLineMap;
	final BingoAwardPattern[] bingoAwardPatterns;

	public BingoGameEngine(long[] scatterCredits, CombinationNode combinationLineNodeRoot, Map<Long, Integer> keeps,
			CombinationLineInfo[] combinationLines, Map<Long, CombinationLineInfo> codeToCombinationLineMap,
			BingoAwardPattern[] bingoAwardPatterns)
	{
		// Arrays and maps are stored as passed, without copying, so later changes to them by the
		// caller show through here.
		this.scatterCredits = scatterCredits;
		this.combinationLineNodeRoot = combinationLineNodeRoot;
		this.keeps = keeps;
		this.combinationLines = combinationLines;
		this.codeToCombinationLineMap = codeToCombinationLineMap;
		this.bingoAwardPatterns = bingoAwardPatterns;
	}
}
