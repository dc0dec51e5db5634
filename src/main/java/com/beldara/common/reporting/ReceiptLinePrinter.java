/*
 * Builds a receipt as a list of fixed-width text lines, padding with spaces to center content or
 * push it to the right edge of maxColumns. Callers print lines in order, then collect them with
 * getLines.
 */
package com.beldara.common.reporting;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReceiptLinePrinter
	{
	private final int maxColumns;
	final ArrayList<String> lines;
	private final int currencyDigits;
	private final String currencySymbol;
	final DecimalFormat currencyformatter;
	/**
	 * maxColumns ASCII spaces; each pad is a slice of this array, so a pad count must lie between
	 * 0 and maxColumns.
	 */
	final byte[] spaces;

	public ReceiptLinePrinter(int maxColumns, int currencyDigits, String currencySymbol,
			DecimalFormat currencyformatter)
		{
		this.maxColumns = maxColumns;
		this.currencyDigits = currencyDigits;
		this.currencySymbol = currencySymbol;
		spaces = new byte[maxColumns];
		for (int i = 0; i < maxColumns; i++)
			spaces[i] = 0x20;
		this.currencyformatter = currencyformatter;
		lines = new ArrayList<String>();
		}

	public ReceiptLinePrinter(int maxColumns)
		{
		this(maxColumns, 10, "$", new DecimalFormat("###,###.##"));
		}

	public void printTitle(String text)
		{
		this.printCentered(text);
		}

	public void printCentered(String text)
		{
		// With 40 columns and a 10-character title, (40 - 10) / 2 gives 15 leading spaces; text
		// longer than maxColumns gives a negative count and the String constructor throws.
		int leadingSpaces = (maxColumns - text.length()) / 2;
		lines.add(new String(this.spaces, 0, leadingSpaces, StandardCharsets.US_ASCII) + text);
		}

	public void printLabelCurrencyItem(String label, double amount) throws Exception
		{

		// Right-aligns the symbol and formatted amount after the label and padding.
		int spaces = maxColumns - label.length() - currencySymbol.length() - currencyformatter.format(amount).length();
		// With 40 columns, label Total, symbol $ and 1234.5 formatted as 1,234.5, the pad is 40 -
		// 5 - 1 - 7 = 27; a negative pad means the line would overflow.
		if (spaces < 0)
			throw new Exception("spaces=" + spaces);
		lines.add(label + new String(this.spaces, 0, spaces, StandardCharsets.US_ASCII) + currencySymbol + currencyformatter.format(amount));
		}

	public void printLabelItem(String label, Object value) throws Exception
		{
		String valueText = value.toString();

		int spaces = maxColumns - label.length() - valueText.length();
		if (spaces < 0)
			throw new Exception("spaces=" + spaces);
		lines.add(label + new String(this.spaces, 0, spaces, StandardCharsets.US_ASCII) + valueText);
		}

	public void printLine()
		{
		lines.add(new String());
		}

	public String[] getLines()
		{
		// Returns a new array each call.
		return lines.toArray(new String[lines.size()]);
		}
	}
