/*
 * Optional hooks for adding leading or trailing columns to a rendered table and trimming its last
 * columns; every default adds nothing and leaves rows unchanged.
 */
package com.beldara.common.reporting;

import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.sqldb.Row;

public interface RowSetAdjustment
	{
	default String[] getStartColumnNames()
		{
		return new String[0];
		}

	default String[] getEndColumnNames()
		{
		return new String[0];
		}

	default int getNumberOfLastColumnsToIgnore()
		{
		return 0;
		}

	default void adjustStartRow(Row row, TableRow tr) throws Throwable
		{
		}

	default void adjustEndRow(Row row, TableRow tr) throws Throwable
		{
		}

	}
