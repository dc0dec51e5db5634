/*
 * Pairs a column index with a sort direction; DataTableOptions.order reads both package-private
 * fields.
 */
package org.ralledor.html.DataTables;

/**
 * The initial sorting of one column of a DataTables table, the columns counted from 0.
 */
public class DataTableColumnOrder {

	final int column;
	final DataTableOrder order;

	public DataTableColumnOrder(int column, DataTableOrder order) {
		this.column = column;
		this.order = order;
	}
}
