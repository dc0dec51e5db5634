package org.ralledor.html.enums;

/**
 * With no toString override, each constant name is its attribute value.
 */
public enum scope {
	col,//	The header cell applies to all the cells in the column
	colgroup,//	The header cell applies to all the cells in the column group this cell belongs to
	row,//	The header cell applies to all the cells in the row
	rowgroup,//	The header cell applies to all the cells in the row group this cell belongs to

}
