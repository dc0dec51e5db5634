/*
 * Sort directions whose names DataTableOptions sends to DataTables unchanged.
 */
package org.ralledor.html.DataTables;

/**
 * The direction a DataTables column is sorted in; constants print as DataTables names them.
 */
public enum DataTableOrder {
	asc, desc
}
