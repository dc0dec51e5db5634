/*
 * Kinds of per-column totals a report can compute: typed sums or a count.
 */
package com.beldara.common.reporting;

public enum AggregationAction
	{
	LONG_SUM, INTEGER_SUM, DOUBLE_SUM, FLOAT_SUM, COUNT

	}
