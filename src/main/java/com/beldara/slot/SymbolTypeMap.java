/*
 * Assigns a type to each symbol number and maps wilds and bars to shared virtual numbers for the
 * pay-table walk. The constructor fills wilds, bars, scatters and stackeds in that order, so a
 * number listed twice keeps its later type. addSymbol overwrites any earlier type.
 */
package com.beldara.slot;

import java.util.HashMap;

public class SymbolTypeMap {
	private final HashMap<Short, SymbolType> map = new HashMap<Short, SymbolType>();
	private final short virtualWild;
	private final short virtualBar;

	public SymbolTypeMap(short virtualWild, short[] wilds, short virtualBar, short[] bars,
			short[] scatters, short[] stackeds) {
		if (wilds != null)
		{
			for (short number : wilds)
				map.put(number, SymbolType.WILD);
		}

		this.virtualWild = virtualWild;

		if (bars != null)
		{
			for (short number : bars)
				map.put(number, SymbolType.BAR);
		}

		this.virtualBar = virtualBar;

		if (scatters != null)
		{
			for (short number : scatters)
				map.put(number, SymbolType.SCATTER);
		}
		
		if (stackeds != null)
		{
			for (short number : stackeds)
				map.put(number, SymbolType.STACKED);
		}
	}

	public void addSymbol(short number, SymbolType type)
	{
		map.put(number, type);
	}
	
	public short getVirtualWild(short number) {
		if (map.get(number) == SymbolType.WILD)
			return virtualWild;
		else
			return number;
	}

	/**
	 * If the wilds are 5 and 6 and virtualWild is 9, both wilds return 9; bars likewise return
	 * virtualBar.
	 */
	public short getVirtual(short number) {
		SymbolType type = map.get(number);

		if (type == SymbolType.WILD)
			return virtualWild;
		else if (type == SymbolType.BAR)
			return virtualBar;
		else
			return number;
	}

	/**
	 * Numbers with no entry count as NORMAL.
	 */
	public SymbolType getSymbolType(short number) {
		SymbolType type = map.get(number);
		if (type != null)
			return type;
		else
			return SymbolType.NORMAL;
	}

}
