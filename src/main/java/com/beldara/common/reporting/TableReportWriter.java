/*
 * Renders a database row set as styled HTML tables inside a given parent element, with a bold
 * summary row and optional page breaks. `writeRowSet` turns each column name into a `Column`,
 * writes the heading, then the rows through `writeRow`. While writing, `writeRow` adds numeric
 * cells into each column's `total`. At the end, `writeSummaries` turns those totals into sums,
 * averages or ratios. When `pageRows` is positive, a counter splits the rows into page-sized
 * tables, each followed by a footer. All times are shown in the zone given at construction.
 */
package com.beldara.common.reporting;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.ralledor.html.elements.InnerElement;
import org.ralledor.html.tags.div;
import org.ralledor.html.tags.h2;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.table;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.th;
import org.ralledor.html.tags.tr;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.utils.Utils;

public class TableReportWriter
{
	/**
	 * Display and summary settings parsed from one result column name split on '_'. Part 0 is the
	 * heading, and any later part may be an option keyword.
	 */
	public static class Column
	{
		public final int rowSetColumnIndex;
		public final String columnName;
		/**
		 * Running total that `writeRow` fills in; it stays null until a non-null number is seen
		 * for a column flagged sum or average.
		 */
		public Object total;
		public final boolean	 sum;
		public final boolean	 hide;
		public final boolean	 average;
		public final boolean	 percentageRatio;
		/**
		 * Kept so that summaries can read positional arguments: index 2 is a label (or, for
		 * percentageRatio, the numerator column), index 3 the denominator, index 4 a prefix.
		 */
		public final String[] columnNameParts;

		public Column(int rowSetColumnIndex, String[] columnNameParts)
		{
			this.rowSetColumnIndex = rowSetColumnIndex;
			// '#' becomes a line break and '@' a space. For example "Net#Sales@USD" shows as
			// "Net", a break, then "Sales USD".
			this.columnName = columnNameParts[0].replace("#", "<br>").replace('@', ' ');
			boolean sum = false;
			boolean hide = false;
			boolean average = false;
			boolean percentageRatio = false;

			// Keywords are matched case-insensitively from index 1 on, so their position does not
			// matter; unrecognized parts are ignored as flags.
			for (int i = 1; i < columnNameParts.length; i++)
			{
				String s = columnNameParts[i];
				if ("sum".equalsIgnoreCase(s))
				{
					sum = true;
				}
				if ("hide".equalsIgnoreCase(s))
				{
					hide = true;
				}
				if ("average".equalsIgnoreCase(s))
				{
					average = true;
				}
				if ("percentageRatio".equalsIgnoreCase(s))
				{
					percentageRatio = true;
				}
			}
			this.columnNameParts = columnNameParts;

			this.sum = sum;
			this.hide = hide;
			this.average = average;
			this.percentageRatio = percentageRatio;
		}

	}

	/**
	 * Zero-based page counter; the footer shows it plus one.
	 */
	protected int 							 pageIndex=0;
	protected final ArrayList<Column> columnList;
	protected final HashMap<String, Column> columnMap;
	protected final InnerElement<?> element;
	/**
	 * Table currently being filled; each new page replaces it, so rows and the final summary go
	 * into the latest table.
	 */
	protected table table;
	protected final int pageRows;
	/**
	 * Rows already on the current page; reaching `pageRows` starts a new page.
	 */
	protected int				 pageRowIndex;
	protected final ZoneId zoneId;
	/**
	 * Fixed when the writer is built, so every footer carries the same timestamp.
	 */
	protected final long	 reportInstantMs = System.currentTimeMillis();

	public TableReportWriter(int timeZoneOffsetMin, InnerElement<?> element, int firstPageRows, int pageRows)
	{
		// Java's / and % keep the dividend's sign, so hours and minutes share a sign as
		// `ofHoursMinutes` requires. For example -330 gives -5 and -30, which negate to +05:30.
		int timeZoneOffsetHr = timeZoneOffsetMin / 60;
		int moduloTimeOffsetMin = timeZoneOffsetMin % 60;

		// timeZoneOffsetMin is UTC time - local time, so negate it to get
		// local time - UTC time
		ZoneOffset zo = ZoneOffset.ofHoursMinutes(-timeZoneOffsetHr, -moduloTimeOffsetMin);
		this.zoneId = ZoneId.ofOffset("UTC", zo);
		this.columnList = new ArrayList<>();
		this.columnMap = new HashMap<>();
		this.element = element;
		this.pageRows = pageRows;
		// Starting part-way through the page makes the first page hold only `firstPageRows`. For
		// example, with pageRows 40 and firstPageRows 30 the counter starts at 10, and the break
		// comes after 30 rows.
		this.pageRowIndex = pageRows - firstPageRows;
	}

	public TableReportWriter(ZoneId zoneId, InnerElement<?> element, int firstPageRows, int pageRows)
	{
		this.zoneId = zoneId;
		this.columnList = new ArrayList<>();
		this.columnMap = new HashMap<>();
		this.element = element;
		this.pageRows = pageRows;
		this.pageRowIndex = pageRows - firstPageRows;
	}

	
	/**
	 * Appends to `columnList` and `columnMap` and uses the `table` field, so totals and columns
	 * carry over if it is called more than once on the same writer.
	 */
	public void writeRowSet(RowSet rowSet) throws Throwable
	{
		// Plain columns come first, columns with '_' options after them
		for (int i = 0; i < rowSet.getColumns(); i++)
		{
			String columnName = rowSet.getColumnName(i);
			String[] columnNameParts = Utils.split(columnName, '_');
			if (columnNameParts.length == 1)
			{
				Column column = new Column(i, columnNameParts);

				this.columnList.add(column);
				// Keyed by the heading part alone; a later column with the same first part
				// replaces the earlier map entry, and ratio lookups then find that one.
				this.columnMap.put(columnNameParts[0], column);
			}
		}

		for (int i = 0; i < rowSet.getColumns(); i++)
		{
			String columnName = rowSet.getColumnName(i);
			String[] columnNameParts = Utils.split(columnName, '_');
			if (columnNameParts.length > 1)
			{
				Column column = new Column(i, columnNameParts);

				this.columnList.add(column);
				this.columnMap.put(columnNameParts[0], column);
			}
		}

		div currentDiv = element.returnAddInner(new div());
		if (this.pageRows > 0)
		{
			currentDiv.addClass("first-page-table-div");
		}
		writeTableHeading(currentDiv);
		for (Row row : rowSet.rows())
		{
			if (this.pageRows > 0)
			{
				// The break check runs before the counter increments, so a page never exceeds
				// `pageRows` rows. An empty row set still gets a heading, a summary row and one
				// footer.
				if (this.pageRowIndex >= pageRows)
				{
					this.pageRowIndex = 0;
					writeFooter();
					this.pageIndex++;
					this.element.addInner(new p());
					currentDiv = this.element.returnAddInner(new div());
					if (this.pageRows > 0)
					{
						currentDiv.addClass("next-page-table-div");
					}
					writeTableHeading(currentDiv);
				}
				this.pageRowIndex++;
			}
			writeRow(row);
		}

		// Averages divide by the full row count, so rows whose cell was null still count in the
		// denominator.
		writeSummaries(rowSet.size());

		if (this.pageRows > 0)
		{
			writeFooter();
		}

	}

	/**
	 * Adds three footer cells: fixed text on the left, the one-based page number in the middle,
	 * and the report creation time on the right.
	 */
	protected void writeFooter()
	{
		int pageNumber = this.pageIndex+1;
		String reportGMTTime = toBrowserDateTime(reportInstantMs);
		div footerDiv = this.element.returnAddInner(new div()).addClass("footer-div");
		footerDiv.addInner(((div) new div().addInner("Acme Analytics")).addClass("footer-left"));
		footerDiv.addInner(((div) new div().addInner("" + pageNumber)).addClass("footer-mid"));
		footerDiv.addInner(((div) new div().addInner(reportGMTTime)).addClass("footer-right"));
	}

	/**
	 * Twelve-hour clock with an AM/PM marker.
	 */
	public static DateTimeFormatter BROWSER_DATETIME_DISPLAY_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss a");

	protected String toBrowserDateTime(long ms)
	{
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(ms), zoneId)
				.format(BROWSER_DATETIME_DISPLAY_FORMAT);
	}



	/**
	 * The subtitle appears only when `fromMs` is given; `toMs` is read only in that case.
	 */
	public void writeTitle(String title, String siteName, Long fromMs, Long toMs)
	{
		String subTitle = null;
		if (fromMs!=null)
		{
			String tzName = zoneId.getDisplayName(TextStyle.FULL, Locale.US);
			subTitle = "From " + toBrowserDateTime(fromMs) + " to " + toBrowserDateTime(toMs)
					+ " " + tzName;
		}
		writeTitle(title, siteName, subTitle);
	}

	/**
	 * With paging on, the block gets the "header-div" class; otherwise it has no class.
	 */
	public void writeTitle(String title, String siteName, String subTitle)
	{
		div td = element.returnAddInner(new div());
		if (this.pageRows > 0)
		{
			td.addClass("header-div");
		}
		
		String marginLeft = "margin-left:0em;";

		td.addInner(((h2) new h2().addInner(title)).style("margin:0em 0em 0.5em 0em;"));
		td.addInner(((div) new div().style(marginLeft)).addInner(siteName));
		if (subTitle != null)
		{
			td.addInner(((div) new div().style(marginLeft)).addInner(subTitle));
		}
	}

	/**
	 * Creates a fresh table inside the given div and points `table` at it, so later `writeRow`
	 * calls fill this table; hidden columns get no header cell.
	 */
	protected void writeTableHeading(div div)
	{
		table = div.returnAddInner(new table());
		table.style("border-collapse: collapse;");
		tr tr = table.returnAddInner(new tr());

		for (Column column : this.columnList)
		{
			if (column.hide)
				continue;
			th th = tr.returnAddInner(new th());
			th.style("padding:0.2em 0.4em 0.2em 0.4em;border-color:#000;border-style:solid none solid none;border-width: 2px 0px 2px 0px;font-weight:bold;");
			th.addInner(column.columnName);
		}
	}

	/**
	 * Emits one cell per visible column, keeping the summary row aligned with the heading.
	 * percentageRatio is checked first, so it wins over sum or average on the same column.
	 */
	private void writeSummaries(long size)
	{
		String tdstyle = "padding:0.2em 0.4em 0.2em 0.4em;border-color:#000;border-style:double none none none;border-width: 3px 0px 0px 0px;font-weight:bold;";
		tr tr = table.returnAddInner(new tr());

		for (Column column : this.columnList)
		{
			if (column.hide)
			{
				continue;
			}

			// Columns with no summary option get an empty cell that still carries the double top
			// border.
			if (!column.sum && !column.average && !column.percentageRatio)
			{
				tr.addInner(new td().style(tdstyle));
				continue;
			}

			// Reads the named columns' totals, not this column's own value. A name such as
			// "Margin_percentageRatio_Profit_Revenue" divides the Profit total by the Revenue
			// total.
			if (column.percentageRatio)
			{
				Column columnA = columnMap.get(column.columnNameParts[2]);
				Column columnB = columnMap.get(column.columnNameParts[3]);
				String percentSignCode = (column.columnNameParts.length > 4) ? column.columnNameParts[4] : "";
				
				Object objA = columnA.total;
				Object objB = columnB.total;

				// Hidden columns and columns without sum or average never build a total, so a
				// ratio over them leaves this cell empty.
				if (objA != null && objB != null)
				{
					Class<?> classA = objA.getClass();
					Class<?> classB = objB.getClass();
					if (classA != classB)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle);
						td.addInner("error " + classA.getSimpleName() + "!=" + classB.getSimpleName());
					} else if (classA == BigDecimal.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:right;");
						// A zero denominator shows "-" rather than dividing.
						if (((BigDecimal) objB).doubleValue() == 0)
						{
							td.addInner("-");
						} else
						{
							double percentage = 100.0 * ((BigDecimal) objA).doubleValue() / ((BigDecimal) objB).doubleValue();
							String text = String.format(percentSignCode + "%.2f", percentage);
							td.addInner(text);
						}
					} else if (classA == Integer.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:center;");
						if (((Integer) objB) == 0)
						{
							td.addInner("-");
						} else
						{
							// Integer arithmetic truncates: totals 7 and 9 give 100*7/9 = 77.
							td.addInner(percentSignCode + 100 * ((Integer) objA) / ((Integer) objB));
						}
					} else if (classA == Long.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:center;");
						if (((Long) objB) == 0)
						{
							td.addInner("-");
						} else
						{
							td.addInner(percentSignCode + 100 * ((Long) objA) / ((Long) objB));
						}
					} else
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle);
						td.addInner("error " + classA.getName());
					}
				} else
				{
					tr.addInner(new td().style(tdstyle));
				}
			}
			else if (column.sum)
			{
				Object obj = column.total;
				// An optional third name part is printed before the value, so "Amount_sum_$" with
				// total 12.5 shows "$12.50".
				String label = (column.columnNameParts.length > 2) ? column.columnNameParts[2] : "";
				if (obj == null)
				{
					tr.addInner(new td().style(tdstyle));
				} else
				{
					Class<?> classX = obj.getClass();
					if (classX == BigDecimal.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:right;");
						String text = String.format(label + "%.2f", obj);
						td.addInner(text);
					} else if (classX == Integer.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:center;");
						td.addInner(label + obj);
					} else if (classX == Long.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:center;");
						td.addInner(label + obj);
					} else
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle);
						td.addInner("error " + classX.getName());
					}
				}
			}
			else if (column.average)
			{
				Object obj = column.total;
				// Unlike sum, the label gets "=" appended: "Cost_average_Avg" with a BigDecimal
				// total of 10.5 over 3 rows shows "Avg=3.50".
				String label = (column.columnNameParts.length > 2) ? column.columnNameParts[2] + "=" : "";
				if (obj == null)
				{
					tr.addInner(new td().style(tdstyle));
				} else
				{
					Class<?> classX = obj.getClass();
					// Zero rows shows "-" instead of dividing; Integer and Long averages below use
					// integer division and drop the fraction.
					if (size == 0)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:right;");
						td.addInner("-");
					}
					else if (classX == BigDecimal.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:right;");
						double average = (((BigDecimal) obj).doubleValue() / size);
						String text = String.format(label + "%.2f", average);
						td.addInner(text);
					} else if (classX == Integer.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:center;");
						td.addInner(label + (((Integer) obj) / size));
					} else if (classX == Long.class)
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle + "text-align:center;");
						td.addInner(label + (((Long) obj) / size));
					} else
					{
						td td = (td) tr.returnAddInner(new td());
						td.style(tdstyle);
						td.addInner("error " + classX.getName());
					}
				}
			}
			
		}
	}

	/**
	 * Writes one visible cell per column into the current table; only BigDecimal, Integer and Long
	 * cells feed `total`, and only for columns flagged sum or average.
	 */
	public void writeRow(Row row)
	{
		String tdstyle = "padding:0.2em 0.4em 0.2em 0.4em;border-color:#888;border-style:none none solid none;border-width: 0px 0px 1px 0px;";
		tr tr = table.returnAddInner(new tr());

		for (Column column : this.columnList)
		{
			if (column.hide)
				continue;
			// Indexed by the original result position, not the display order.
			Object obj = row.get(column.rowSetColumnIndex);

			if (obj == null)
			{
				tr.addInner(new td().style(tdstyle));
			} else
			{
				Class<?> classX = obj.getClass();
				if (classX == BigDecimal.class)
				{
					td td = (td) tr.returnAddInner(new td());
					td.style(tdstyle + "text-align:right;");
					String text = String.format("%.2f", obj);
					td.addInner(text);
					// Columns that are neither sum nor average stop here, so their `total` stays
					// null.
					if (!column.sum && !column.average)
					{
						continue;
					}
					if (column.total == null)
					{
						column.total = obj;
					} else
					{
						BigDecimal total = (BigDecimal) column.total;
						total = total.add((BigDecimal) obj);
						column.total = total;
					}
				}
				else if (classX == Integer.class)
				{
					td td = (td) tr.returnAddInner(new td());
					td.style(tdstyle + "text-align:center;");
					td.addInner(obj);
					if (column.sum || column.average)
					{
						if (column.total == null)
						{
							column.total = obj;
						} else
						{
							column.total = (Integer) column.total + (Integer) obj;
						}
					}
				}
				else if (classX == Long.class)
				{
					td td = (td) tr.returnAddInner(new td());

					td.style(tdstyle + "text-align:center;");
					td.addInner(obj);

					if (!column.sum && !column.average)
					{
						continue;
					}
					if (column.total == null)
					{
						column.total = obj;
					} else
					{
						column.total = (Long) column.total + (Long) obj;
					}
				}
				else if (classX == String.class)
				{
					td td = (td) tr.returnAddInner(new td());
					td.style(tdstyle + "text-align:center;");
					td.addInner(obj);
				}
				else if (classX == Timestamp.class)
				{
					td td = (td) tr.returnAddInner(new td());
					td.style(tdstyle + "text-align:right;");

					// Rendered in the writer's zone with the same format as the footer and title.
					long ms = ((java.sql.Timestamp) obj).getTime();
					td.addInner(toBrowserDateTime(ms));
				} else
				{
					td td = (td) tr.returnAddInner(new td());
					td.style(tdstyle);
					td.addInner("*** " + classX.getName());
				}

			}
		}
	}
}
