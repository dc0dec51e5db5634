/*
 * Forms a tree node keyed by a short number: its children live in a CombinationNodeMap that is
 * created only on the first createChildNodes call, and each node can hold one LineAward.
 */
package com.beldara.slot;

public class CombinationNode {

	private final short number;
	private CombinationNodeMap nodes;
	private LineAward lineAward;
	
	public CombinationNode(short number) {
		this.number = number;
	}

	public void setLineAward(LineAward lineAward) {
		if (this.lineAward == null)
			this.lineAward = lineAward;
		else {
			// Replacing an existing award with a smaller one throws, so a node's stored award can
			// only stay the same or grow.
			if (lineAward.award < this.lineAward.award) throw new RuntimeException();
			this.lineAward = lineAward;
		}
	}

	public short getNumber() {
		return number;
	}
	
	/**
	 * Walks the whole subtree, this node included, and returns its largest award; on a tie the
	 * first one found is kept, and null means no node in the subtree has an award.
	 */
	public LineAward getHighestLineAward() {
		LineAward highest = this.lineAward;
		if (this.nodes != null) {
			for (CombinationNode childNode : this.nodes.values()) {
				LineAward lineAward = childNode.getHighestLineAward();
				if (highest == null)
					highest = lineAward;
				else if (lineAward != null) {
					if (lineAward.award > highest.award) highest = lineAward;
				}
			}
		}
		return highest;
	}
	
	public CombinationNodeMap createChildNodes() {
		if (this.nodes == null) this.nodes = new CombinationNodeMap();
		return this.nodes;
	}
	
	public CombinationNodeMap getChild() {
		return this.nodes;
	}

	public LineAward getLineAward() {
		return this.lineAward;
	}

}
