/*
 * Describes how a report cell is rendered: an alignment, an optional width, and at most one of a
 * printf-style pattern or a DateTimeFormatter. Each constructor sets no more than one of the two,
 * so a consumer can test which getter is non-null to choose number or date formatting. All fields
 * are final, so the static constants can be shared.
 */
package com.beldara.common.reporting;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class FormatOption
	{
	private final String formatting;
	private final Alignment alignment;
	private final Float width;
	private final DateTimeFormatter dateTimeFormatter;

	/**
	 * Centered, with no pattern, formatter or width.
	 */
	public static final FormatOption TEXT = new FormatOption();
	/**
	 * With String.format, 1234.5 becomes $1,234.50; NUMBER's %,d needs an integral value and turns
	 * 1234567 into 1,234,567.
	 */
	public static final FormatOption DOLLARS = new FormatOption(Alignment.RIGTH, "$%,.2f");
	public static final FormatOption NUMBER = new FormatOption(Alignment.RIGTH, "%,d");
	public static final FormatOption FLOAT_1 = new FormatOption(Alignment.RIGTH, "%.1f");
	public static final FormatOption FLOAT_2 = new FormatOption(Alignment.RIGTH, "%.2f");
	public static final FormatOption FLOAT_3 = new FormatOption(Alignment.RIGTH, "%.3f");
	/**
	 * Same grouping and two-decimal pattern as DOLLARS without the symbol, so 1234.5 renders as
	 * 1,234.50.
	 */
	public static final FormatOption PERCENTAGE = new FormatOption(Alignment.RIGTH, "%,.2f");
	/**
	 * Locale.US fixes the AM/PM marker in the datetime patterns regardless of the default locale.
	 */
	public static final FormatOption DATE = new FormatOption(Alignment.CENTER,
			DateTimeFormatter.ofPattern("MM/dd/yy", Locale.US));
	public static final FormatOption DATETIME_SHORT = new FormatOption(Alignment.CENTER,
			DateTimeFormatter.ofPattern("MM/dd/yy hh:mm a", Locale.US));
	public static final FormatOption DATETIME_LONG = new FormatOption(Alignment.CENTER,
			DateTimeFormatter.ofPattern("MM/dd/yy hh:mm:ss a", Locale.US));

	public FormatOption(Alignment alignment, String formatting, Float width)
		{
		this.formatting = formatting;
		this.alignment = alignment;
		this.width = width;
		this.dateTimeFormatter = null;
		}

	public FormatOption(Alignment alignment, DateTimeFormatter datetimeFormatter, Float width)
		{
		this.formatting = null;
		this.dateTimeFormatter = datetimeFormatter;
		this.alignment = alignment;
		this.width = width;
		}

	public FormatOption(Alignment alignment, String formatting)
		{
		this(alignment, formatting, null);
		}

	public FormatOption(Alignment alignment, DateTimeFormatter datetimeFormatter)
		{
		this(alignment, datetimeFormatter, null);
		}

	public FormatOption(Alignment alignment)
		{
		this.formatting = null;
		this.alignment = alignment;
		this.width = null;
		this.dateTimeFormatter = null;
		}

	public FormatOption()
		{
		this(Alignment.CENTER);
		}

	public String getFormatting()
		{
		return formatting;
		}

	public Alignment getAlignment()
		{
		return alignment;
		}

	public Float getWidth()
		{
		return width;
		}

	public DateTimeFormatter getDateTimeFormatter()
		{
		return dateTimeFormatter;
		}

	}
