/*
 * Holds DataTables settings as public fields, plus the sort order and the length menu built
 * through methods. Gson writes every field by its name, and it leaves out the null order and
 * lengthMenu when they were never set.
 */
package org.ralledor.html.DataTables;

import java.util.ArrayList;

/**
 * Options of a DataTables table (https://datatables.net), named as DataTables names them and written as
 * JSON by the tables that take them. The public fields start at the DataTables defaults.
 */
public class DataTableOptions {

	public boolean info = true;
	public boolean lengthChange = true;
	public boolean ordering = true;
	public boolean paging = true;
	public boolean searching = true;
	public int pageLength = 10;

	/**
	 * Pairs of column and direction, as DataTables reads them: [[0,"desc"]].
	 */
	private ArrayList<Object[]> order;
	/**
	 * The page lengths and their labels: [[-1,25],["All",25]].
	 */
	private Object[][] lengthMenu;

	/**
	 * Adds a column to the initial sorting; the first added sorts first.
	 */
	public void order(DataTableColumnOrder columnOrder) {
		if (order == null) {
			order = new ArrayList<Object[]>();
		}
		// The direction is stored by its enum name, so asc or desc reach the JSON as the strings
		// DataTables expects.
		order.add(new Object[] { columnOrder.column, columnOrder.order.name() });
	}

	/**
	 * The page lengths offered to the user; -1 is offered as "All". When pageLength is not among them, the
	 * first becomes the page length.
	 */
	public void lengthMenu(int... lengths) {
		Object[] labels = new Object[lengths.length];
		Object[] values = new Object[lengths.length];
		boolean offered = false;
		for (int i = 0; i < lengths.length; i++) {
			values[i] = lengths[i];
			labels[i] = lengths[i] == -1 ? "All" : (Object) lengths[i];
			// This records whether the current pageLength is among the offered lengths, so the
			// page length can be kept when it is.
			offered |= lengths[i] == pageLength;
		}
		lengthMenu = new Object[][] { values, labels };
		// For example, with the default pageLength of 10, lengthMenu(25, 50) sets pageLength to
		// 25, and lengthMenu(10, 25) leaves it at 10; an empty call writes two empty arrays and
		// keeps pageLength.
		if (!offered && lengths.length > 0) {
			pageLength = lengths[0];
		}
	}
}
