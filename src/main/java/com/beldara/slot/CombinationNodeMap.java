/*
 * HashMap from a short number to the CombinationNode that a node uses to hold its children.
 */
package com.beldara.slot;

import java.util.HashMap;

public class CombinationNodeMap extends HashMap<Short, CombinationNode> {
	private static final long serialVersionUID = 832622835561981001L;
	
	public CombinationNodeMap() {
		super();
	}

}
