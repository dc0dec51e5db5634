/*
 * Holds the row and column of one sheet cell as a fixed pair.
 */
package com.beldara.slot;

/**
 * A zero-based cell position in a sheet.
 */
public class RowColumn {
	public final int row;
	public final int column;

	public RowColumn(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
