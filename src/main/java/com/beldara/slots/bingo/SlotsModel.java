/*
 * Holds a slot game's reels, paylines, award tables and bingo patterns, and works out line wins
 * for given reel stop positions. The constructor builds a prefix tree of line award symbol
 * sequences and indexes the bingo patterns by award. A pattern whose award has no entry in a
 * supplied award stops map is dropped. Line evaluation walks the tree one reel at a time, reading
 * the symbol at each reel's stop plus the payline offset, and also tries each symbol's virtual
 * number, keeping the highest award. Award stops lookups pick one of three maps by pattern type.
 */
package com.beldara.slots.bingo;

import com.beldara.slot.CombinationNode;
import com.beldara.slot.CombinationNodeMap;
import com.beldara.slot.CountAwardMap;
import com.beldara.slot.LineAward;
import com.beldara.slot.Progressive;
import com.beldara.slot.SpinStop;
import com.beldara.slot.SymbolToNumberMap;
import com.beldara.slot.SymbolTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SlotsModel {
	private final SymbolToNumberMap symbolToNumberMap;
	private final short[][] reels;
	private final CombinationNodeMap combinationNodeMap;
	private final LineAward[] lineAwards;
	private final LineAward[] progressiveLineAwards;
	final SymbolTypeMap symbolTypeMap;
	private final CountAwardMap scatterAwardMap;
	private final CountAwardMap freeSpinsMap;
	private final short[][] payLines;
	private final List<BingoPattern> allBingoPatterns;
	private final List<BingoPattern> normalBingoPatterns;
	private final List<BingoPattern> freeSpinBingoPatterns;
	private final List<BingoPattern> progressiveBingoPatterns;
	/**
	 * Maps each award value to every kept pattern with that award, across all three pattern lists;
	 * the TreeMap keeps awards in ascending order.
	 */
	private final TreeMap<Long, List<BingoPattern>> awardMap;
	private final boolean useHighestAwardOnly;
	private final AwardStopsGroup awardStopsGroup;
	private final TreeMap<Long, AwardStops> normalAwardStopsMap;
	private final TreeMap<Long, AwardStops> progressiveAwardStops;
	private final TreeMap<Long, AwardStops> freeSpinAwardStops;

	public SlotsModel(boolean useHighestAwardOnly, short[][] payLines, short[][] reels, SymbolToNumberMap symbolToNumberMap,
			SymbolTypeMap symbolTypeMap, CountAwardMap freeSpinsMap, LineAward[] lineAwards,
			LineAward[] progressiveLineAwards, CountAwardMap scatterAwardMap, List<BingoPattern> bingoPatterns,
			List<BingoPattern> freeSpinPatterns, List<BingoPattern> progressiveBingoPatterns, AwardStopsGroup awardStopsGroup)
			throws Exception {
		this.useHighestAwardOnly = useHighestAwardOnly;
		this.reels = reels;
		this.payLines = payLines;
		this.lineAwards = lineAwards;
		this.progressiveLineAwards = progressiveLineAwards;
		this.symbolToNumberMap = symbolToNumberMap;
		this.scatterAwardMap = scatterAwardMap;
		this.freeSpinsMap = freeSpinsMap;
		this.symbolTypeMap = symbolTypeMap;
		// Reads lineAwards, so that field must already be set, as it is above.
		combinationNodeMap = buildCombinationNodes();
		normalBingoPatterns = bingoPatterns;
		freeSpinBingoPatterns = freeSpinPatterns;
		this.progressiveBingoPatterns = progressiveBingoPatterns;
		this.awardStopsGroup = awardStopsGroup;
		// A null group leaves all three maps null, so addPatterns keeps every pattern and every
		// stops lookup returns null or 0.
		if (awardStopsGroup != null) {
			normalAwardStopsMap = buildAwardStopsMap(awardStopsGroup.normalAwardStops);
			freeSpinAwardStops = buildAwardStopsMap(awardStopsGroup.freeSpinAwardStops);
			progressiveAwardStops = buildAwardStopsMap(awardStopsGroup.progressiveAwardStops);
		} else {
			progressiveAwardStops = normalAwardStopsMap = freeSpinAwardStops = null;
		}

		allBingoPatterns = new ArrayList<>();
		awardMap = new TreeMap<>();
		// Call order sets the order of allBingoPatterns and of each award list: normal, then free
		// spin, then progressive. getBingoPattern therefore finds a normal pattern before a
		// same-named free spin one.
		addPatterns(bingoPatterns, normalAwardStopsMap);
		addPatterns(freeSpinBingoPatterns, freeSpinAwardStops);
		addPatterns(progressiveBingoPatterns, progressiveAwardStops);
	}

	private void addPatterns(List<BingoPattern> bingoPatterns, TreeMap<Long, AwardStops> map) {
		if (bingoPatterns == null)
			return;

		for (BingoPattern p : bingoPatterns) {
			// With a map present, a pattern whose award has no AwardStops is skipped entirely;
			// with a null map every pattern is kept. A pattern appearing twice is added twice.
			if (map != null && map.get(p.award) == null)
				continue;

			List<BingoPattern> list = awardMap.get(p.award);
			if (list == null) {
				list = new ArrayList<>();
				awardMap.put(p.award, list);
			}

			list.add(p);
			allBingoPatterns.add(p);
		}
	}

	/**
	 * A null array gives a null map, a null element throws, and a later entry with the same award
	 * replaces the earlier one.
	 */
	private static TreeMap<Long, AwardStops> buildAwardStopsMap(AwardStops[] awardStops) throws Exception {
		if (awardStops == null)
			return null;

		TreeMap<Long, AwardStops> map = new TreeMap<>();
		for (AwardStops a : awardStops) {
			if (a == null)
				throw new Exception();

			map.put(a.award, a);
		}

		return map;
	}

	private CombinationNodeMap buildCombinationNodes() {
		CombinationNodeMap map = new CombinationNodeMap();
		for (LineAward a : lineAwards)
			buildCombination(map, a, 0);

		return map;
	}

	/**
	 * Each award's numbers become one path, one level per reel. For example, {3,3,5} creates or
	 * reuses node 3, then child 3, then child 5, which holds the award. Shared prefixes share
	 * nodes, and numbers must be non-empty because index 0 is read.
	 */
	private void buildCombination(CombinationNodeMap nodeMap, LineAward lineAward, int index) {
		short n = lineAward.numbers[index];
		CombinationNode node = nodeMap.get(n);
		if (node == null) {
			node = new CombinationNode(n);
			nodeMap.put(n, node);
		}

		if (index == lineAward.numbers.length - 1)
			node.setLineAward(lineAward);
		else
			buildCombination(node.createChildNodes(), lineAward, index + 1);
	}

	public boolean isUseHighestAwardOnly() {
		return useHighestAwardOnly;
	}

	public long[] getScatterAwards() {
		if (scatterAwardMap == null)
			return new long[] {};

		return scatterAwardMap.getAwards();
	}

	public LineAward[] getLineAwards() {
		return lineAwards;
	}

	public int getNumberOfReels() {
		return reels.length;
	}

	public short[][] getReels() {
		return reels;
	}

	public long getScatterAward(int count) {
		if (scatterAwardMap == null)
			return 0;

		return scatterAwardMap.getAward(count);
	}

	/**
	 * The long award is cast to int, so values beyond int range are truncated.
	 */
	public int getFreeSpins(int count) {
		if (freeSpinsMap == null)
			return 0;

		return (int) freeSpinsMap.getAward(count);
	}

	/**
	 * Returns the best award reachable from this reel onward, or null. The symbol index wraps
	 * around the reel: with length 20, stop 18 and payline offset 3, (18+3)%20 = 1. Recursion ends
	 * where a node has no child.
	 */
	private LineAward getLineAward(int reelIndex, short[] reelStates, CombinationNodeMap node,
			short[] payLine) {
		LineAward la = null;
		CombinationNodeMap n = node;
		short[] reel = reels[reelIndex];
		short symbolNo = reel[(reelStates[reelIndex] + payLine[reelIndex]) % reel.length];

		CombinationNode combinationNode = n.get(symbolNo);
		if (combinationNode != null) {
			la = combinationNode.getLineAward();
			CombinationNodeMap child = combinationNode.getChild();
			if (child != null) {
				LineAward x = getLineAward(reelIndex + 1, reelStates, child, payLine);
				la = max(la, x);
			}
		}

		// a symbol may also match through its virtual (substitute) number
		short vn = symbolTypeMap.getVirtual(symbolNo);
		// Both the real and the substitute branch are explored, and the larger award of the two
		// wins.
		if (vn != symbolNo && (combinationNode = n.get(vn)) != null) {
			LineAward nla = combinationNode.getLineAward();
			la = max(la, nla);

			CombinationNodeMap child = combinationNode.getChild();
			if (child != null) {
				LineAward x = getLineAward(reelIndex + 1, reelStates, child, payLine);
				la = max(la, x);
			}
		}

		return la;
	}

	/**
	 * On equal awards b is returned, because the comparison is strict.
	 */
	LineAward max(LineAward a, LineAward b) {
		if (a == null)
			return b;
		else if (b == null)
			return a;
		else
			return (a.award > b.award ? a : b);
	}

	public LineAward getLineAward(short[] reelStates, int payLineNo) {
		return getLineAward(0, reelStates, combinationNodeMap, payLines[payLineNo]);
	}

	/**
	 * Each payline adds at most its single best award.
	 */
	public long getLineAwards(short[] reelStates) {
		long linesAward = 0;
		for (int i = 0; i < payLines.length; i++) {
			LineAward la = getLineAward(reelStates, i);
			if (la != null)
				linesAward += la.award;
		}

		return linesAward;
	}

	/**
	 * Holds one entry per winning payline, in payline order; losing lines are omitted rather than
	 * stored as null.
	 */
	public List<LineAward> getLineAward(short[] reelPositions) {
		List<LineAward> list = new ArrayList<LineAward>(payLines.length);
		for (int i = 0; i < payLines.length; i++) {
			LineAward la = getLineAward(reelPositions, i);
			if (la != null)
				list.add(la);
		}

		return list;
	}

	public AwardStopsGroup getAwardStopsGroup() {
		return awardStopsGroup;
	}

	/**
	 * Returns null when the type has no map or the award has no stops; otherwise it delegates the
	 * choice to AwardStops.
	 */
	public SpinStop getNextSpinStops(MathModel mathModel, long award, PatternType pt) {
		AwardStops awardStops = null;
		switch (pt) {
		case NORMAL:
			awardStops = normalAwardStopsMap == null ? null : normalAwardStopsMap.get(award);
			break;

		case FREESPIN:
			awardStops = freeSpinAwardStops == null ? null : freeSpinAwardStops.get(award);
			break;

		case PROGRESSIVE:
			awardStops = progressiveAwardStops == null ? null : progressiveAwardStops.get(award);
			break;
		}

		if (awardStops == null)
			return null;

		return awardStops.getNextSpinStops(mathModel);
	}

	/**
	 * Uses the same lookup as getNextSpinStops but yields 0 instead of null.
	 */
	public int getSpinStopSize(MathModel mathModel, long award, PatternType pt) {
		AwardStops a = null;
		switch (pt) {
		case NORMAL:
			a = normalAwardStopsMap == null ? null : normalAwardStopsMap.get(award);
			break;

		case FREESPIN:
			a = freeSpinAwardStops == null ? null : freeSpinAwardStops.get(award);
			break;

		case PROGRESSIVE:
			a = progressiveAwardStops == null ? null : progressiveAwardStops.get(award);
			break;
		}

		if (a == null)
			return 0;

		return a.size();
	}

	public List<BingoPattern> getNormalBingoPatterns() {
		return normalBingoPatterns;
	}

	public List<BingoPattern> getFreeSpinBingoPatterns() {
		return freeSpinBingoPatterns;
	}

	public List<BingoPattern> getProgressiveBingoPatterns() {
		return progressiveBingoPatterns;
	}

	public TreeMap<Long, AwardStops> getAwardStops(PatternType patternType) {
		switch (patternType) {
		case NORMAL:
			return normalAwardStopsMap;

		case FREESPIN:
			return freeSpinAwardStops;

		case PROGRESSIVE:
			return progressiveAwardStops;

		// Any other pattern type yields null.
		default:
			return null;
		}
	}

	public TreeMap<Long, AwardStops> getNormalAwardStops() {
		return normalAwardStopsMap;
	}

	public TreeMap<Long, AwardStops> getFreeSpinAwardStops() {
		return freeSpinAwardStops;
	}

	public TreeMap<Long, AwardStops> getProgressiveAwardStops() {
		return progressiveAwardStops;
	}

	public LineAward[] getProgressiveLineAwards() {
		return progressiveLineAwards;
	}

	/**
	 * Requires an exact symbol match on reels 0 to numbers.length-1, without the virtual
	 * substitution that getLineAward applies.
	 */
	public boolean matchLine(short[] numbers, short[] payLine, short[] reelStates) {
		for (int i = 0; i < numbers.length; i++) {
			short[] reel = reels[i];
			short x = numbers[i];
			short p = reel[(reelStates[i] + payLine[i]) % reel.length];
			if (x != p)
				return false;
		}

		return true;
	}

	public TreeMap<Long, List<BingoPattern>> getAwardMap() {
		return awardMap;
	}

	/**
	 * p.payLines holds indexes into payLines. The method returns true on the first progressive
	 * pattern matching any of those lines.
	 */
	public boolean isProgressiveReelstop(Progressive p, short[] reelStates) {
		if (progressiveLineAwards == null)
			return false;

		for (int payLineNo : p.payLines) {
			short[] payLine = payLines[payLineNo];

			for (LineAward linePattern : progressiveLineAwards) {
				if (matchLine(linePattern.numbers, payLine, reelStates))
					return true;
			}
		}

		return false;
	}

	public List<BingoPattern> getAllBingoPatterns() {
		return allBingoPatterns;
	}

	/**
	 * Progressive patterns are not reachable through this method.
	 */
	public List<BingoPattern> getBingoPatterns(boolean freeSpins) {
		return freeSpins ? freeSpinBingoPatterns : normalBingoPatterns;
	}

	public List<BingoPattern> getBasePatterns() {
		return normalBingoPatterns;
	}

	/**
	 * Linear scan that returns the first pattern whose name equals id, in the order that
	 * addPatterns built, or null.
	 */
	public BingoPattern getBingoPattern(String id) {
		for (BingoPattern p : allBingoPatterns) {
			if (p.getName().equals(id))
				return p;
		}

		return null;
	}
}
