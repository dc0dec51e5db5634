/*
 * Maps each symbol name to its array index; if a name repeats, its later index wins.
 */
package com.beldara.slot;

import java.util.HashMap;

public class SymbolToNumberMap extends HashMap<String, Short> {
	private static final long serialVersionUID = 2832104177867167015L;

	public SymbolToNumberMap() {
	}

	public SymbolToNumberMap(String[] symbols) {

		for (int i = 0; i < symbols.length; i++)
			put(symbols[i], (short) i);

	}
}
