/*
 * Carries a bingo game's reel layout, wild and scatter symbols, pay lines, and the award tables
 * for base play and free spins. It also holds the end-game and end-quorum patterns and a status.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

@SuppressWarnings("unused")
public class GetBingoGameDefinitionResponse {

	public String[] ReelSymbols;

	public short[][] Reels;
	public short WildSymbol;
	public short ScatterSymbol;

	@Description("Array: [index][reel position offset]. 0 is first visible row.")
	public short[][] PayLines;

	public BingoAwardPattern[] BasePatterns;
	public long[] ScatterBaseAwards;
	public CombinationLineAward[] BaseCombinationLineAwards;

	public BingoAwardPattern[] FreeSpinPatterns;
	public long[] ScatterFreeSpinAwards;
	public CombinationLineAward[] FreeSpinCombinationLineAwards;

	public BingoEndPattern EndGamePattern;
	public BingoEndPattern EndQuorumPattern;

	/**
	 * Final and set only by the constructor, so every instance carries a status even when the
	 * other object fields stay null.
	 */
	public final ResponseStatus ResponseStatus;

	public GetBingoGameDefinitionResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
