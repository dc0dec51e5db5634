/*
 * Lists the categories SymbolTypeMap assigns to symbol numbers; unmapped numbers read as NORMAL.
 */
package com.beldara.slot;

public enum SymbolType {
	NORMAL,
	WILD,
	SCATTER,
	STACKED,
	BAR,
	BONUS,
	EXTRAWILD,
	STICKYWILD
}
