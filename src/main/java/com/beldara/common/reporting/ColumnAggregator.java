/*
 * Pairs an aggregation kind with an optional label for a report column's total.
 */
package com.beldara.common.reporting;

public class ColumnAggregator
	{
	final AggregationAction aggregationAction;
	final String label;

	public ColumnAggregator(AggregationAction aggregationAction, String label)
		{
		this.aggregationAction = aggregationAction;
		this.label = label;
		}

	public ColumnAggregator(AggregationAction aggregationAction)
		{
		// Leaves the label null; the shared constants below are built this way.
		this(aggregationAction, null);
		}

	/**
	 * Shared instances, one per AggregationAction, that callers needing no label can reuse instead
	 * of constructing new ones.
	 */
	public static final ColumnAggregator INTEGER_SUM = new ColumnAggregator(AggregationAction.INTEGER_SUM);
	public static final ColumnAggregator LONG_SUM = new ColumnAggregator(AggregationAction.LONG_SUM);
	public static final ColumnAggregator FLOAT_SUM = new ColumnAggregator(AggregationAction.FLOAT_SUM);
	public static final ColumnAggregator DOUBLE_SUM = new ColumnAggregator(AggregationAction.DOUBLE_SUM);
	public static final ColumnAggregator COUNT = new ColumnAggregator(AggregationAction.COUNT);
	}
