/*
 * Builds one report in three forms at once: an HTML fragment holding DataTables tables and text
 * blocks, a buffer of print commands, and a one-sheet XLSX workbook. The constructor writes the
 * print page setup and footer block and creates the workbook. After that, writeTitle, writeLine
 * and writeRowSet each append to all three outputs in call order and share the spreadSheetRow
 * cursor, so the order of calls is the order of the report. writeRowSet first measures every
 * column, then writes header rows, data rows, an optional totals row and a closing footer row. The
 * caller then reads getWebOutput and getPrinterOutput, calls writeSpreadSheetOutput, and calls
 * close last.
 */
package com.beldara.common.reporting;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.ralledor.collections.ContentCache;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.attributes.unit;
import org.ralledor.html.bootstrap4.ClassBuilder;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.deprecated.TableFooter;
import org.ralledor.html.deprecated.TableHeader;
import org.ralledor.html.ext.Content;
import org.ralledor.html.tags.h3;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.th;
import org.ralledor.net.printing.Align;
import org.ralledor.net.printing.BeginFooterCommand;
import org.ralledor.net.printing.Border;
import org.ralledor.net.printing.DrawHorizontalLineCommand;
import org.ralledor.net.printing.EndFooterCommand;
import org.ralledor.net.printing.Justify;
import org.ralledor.net.printing.Margin;
import org.ralledor.net.printing.NewLinesCommand;
import org.ralledor.net.printing.PrintColumnCommand;
import org.ralledor.net.printing.PrintCommand;
import org.ralledor.net.printing.PrintCommandBuffer;
import org.ralledor.net.printing.PrintLineCommand;
import org.ralledor.net.printing.PrintPageCounterCommand;
import org.ralledor.net.printing.SetFontCommand;
import org.ralledor.net.printing.SetMarginCommand;
import org.ralledor.net.printing.SetPageCommand;
import org.ralledor.net.printing.Size;
import org.ralledor.net.printing.Unit;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;

/**
 * Instances keep state between calls and are filled step by step, so one writer builds one report.
 */
public class ReportWriter 
    {
    private final Content webOutput;
    private final PrintCommandBuffer printerOutput;
    private final String leftFooter;
    private final String rightFooter;
    private final String title;
    private final ZoneId zoneId;
    private final XSSFWorkbook workbook;
    /**
     * Zero-based index of the next sheet row to create. Every write method advances it, and the
     * no-argument writeLine advances it without creating a row, which leaves a blank row.
     */
    int spreadSheetRow = 0;
    final XSSFSheet sheet;
    /**
     * Data and totals cells take their styles from here by key instead of creating a new style for
     * each cell. Alignment, format and border are set on the returned style after each lookup.
     */
    final CellStyleCache cellStyleCache;
    /**
     * Only the sheet reads this flag. Web and print text still go through format, which divides
     * Long cents by 100 either way.
     */
    final boolean ignoreDollarFormat;
    /**
     * Becomes the DataTables ordering option of every table this writer emits.
     */
    final boolean sortable;
    
    /**
     * The key only names the slot. load ignores it and creates a style with default settings in
     * the bound workbook, so a style is only usable on cells of that workbook.
     */
    static class CellStyleCache extends ContentCache<String, XSSFCellStyle>
        {
        private XSSFWorkbook workbook;
        public CellStyleCache(XSSFWorkbook workbook)
            {
            super(0, 0, 0, 0);
            this.workbook = workbook;
            }

        @Override
        protected ValueSize<XSSFCellStyle> load(Trace parent, String key) throws Throwable
            {
            XSSFCellStyle cellStyle = workbook.createCellStyle();
            return new ValueSize<XSSFCellStyle>(cellStyle);
            }
        }

    
    /**
     * zoneID is used only to render Timestamp values. landscape sets the print page orientation.
     * The two footer texts go into the print footer block here, and writeRowSet also writes them
     * into the sheet after each table.
     */
    public ReportWriter(ZoneId zoneID, String title, String leftFooter, String rightFooter, boolean landscape, boolean ignoreDollarFormat, boolean sortable)
	{
	this.ignoreDollarFormat = ignoreDollarFormat;
	this.zoneId = zoneID;
	this.leftFooter = leftFooter;
	this.rightFooter = rightFooter;
	this.webOutput = new Content();
	this.title = title;
	this.printerOutput = new PrintCommandBuffer();
	this.sortable = sortable;
	
	// Page setup and a 40-point outer margin come first. The commands between BeginFooter and
	// EndFooter make up a 30-point footer holding the left text, the right text and a page counter
	// prefixed "Page ".
	this.printerOutput.add(new SetPageCommand(landscape));
	this.printerOutput.add(new SetMarginCommand(new Margin(40f, Unit.Point)));
	this.printerOutput.add(new BeginFooterCommand(new Size(30, Unit.Point)));
	    this.printerOutput.add(new SetFontCommand("Arial", 8, false, false, false));
        this.printerOutput.add(new SetMarginCommand(new Margin(4, 12, 8, 12, Unit.Point)));
        this.printerOutput.add(new PrintCommand(leftFooter, Align.Left));
        this.printerOutput.add(new PrintCommand(rightFooter, Align.Right));
        this.printerOutput.add(new PrintPageCounterCommand("Page ", null, Align.Center));
	this.printerOutput.add(new EndFooterCommand());
	

	// The sheet takes the report title as its name, and the style cache is tied to this same
	// workbook.
	this.workbook = new XSSFWorkbook();
	this.sheet = workbook.createSheet(this.title);
	this.cellStyleCache = new CellStyleCache(workbook);
	}
    
    public String getTitle()
	{
	return title;
	}
    
    public Content getWebOutput()
	{
	return webOutput;
	}
    
    public PrintCommandBuffer getPrinterOutput()
	{
	return printerOutput;
	}
    
    /**
     * Serializes the whole workbook to the stream, so call it after the last write. The stream
     * itself is left open.
     */
    public void writeSpreadSheetOutput(OutputStream outputStream) throws IOException
	{
	workbook.write(outputStream);
	}

    /**
     * Releases the workbook. Call it only after writeSpreadSheetOutput, since the workbook is not
     * written after this.
     */
    public void close() throws IOException
	{
	workbook.close();
	}

    /**
     * Splits a header into two lines by taking words alternately from the end into the bottom line
     * and from the start into the top line until they meet. "Total Net Sales Amount" gives top
     * "Total Net" and bottom "Sales Amount". "Net Sales Amount" gives "Net" and "Sales Amount". A
     * single word gives {null, word}. A null header throws, so callers skip nulls.
     */
    String[] splitHeader(String header)
	{
	String top = "";
	String bottom = "";
	header = header.trim();
	
	for (;;)
	    {
	    int right = header.lastIndexOf(' ');
	    if (right < 0)
		{
		bottom = header + bottom;
		break;
		}
	    bottom = header.substring(right) + bottom;
	    header = header.substring(0, right).trim();
	    int left = header.indexOf(' ');
	    if (left < 0)
		{
		top = top + header;
		break;
		}
	    top = top + header.substring(0, left+1);
	    header = header.substring(left+1).trim();
	    }
	
	top = top.trim();
	bottom = bottom.trim();
	
	if (top.length() == 0)
	    return new String[] {null, bottom};

	return new String[] {top, bottom};
	}
    
    /**
     * Turns a cell value into display text. A Timestamp becomes a date in zoneId when the option
     * has a date formatter. DOLLARS scales Long cents. The option's pattern is then applied with
     * String.format, and without a pattern toString is used. A null object with no date formatter
     * and no pattern throws, which is why callers test for null first.
     */
    String format(Object object, FormatOption formatOption)
	{

	    DateTimeFormatter dateTimeFormatter = formatOption.getDateTimeFormatter();
	    
	    if (dateTimeFormatter != null)
		{
		// A value that is not a Timestamp fails the cast, and the code then falls through to the
		// pattern or toString path below.
		try
		    {
		    Timestamp ts = (Timestamp) object;
		    ZonedDateTime zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(ts.getTime()), zoneId);
		    String value = zdt.format(dateTimeFormatter);
		    return value;
		    }
		catch (Throwable t)
		    {
		    // Ignore. Continue below
		    }
		}
	    // This is an identity comparison, so only the shared DOLLARS instance triggers the
	    // scaling.
	    if (formatOption == FormatOption.DOLLARS)
    		{
    		if (object != null)
    	            {
        	    Class<?> type = object.getClass();
        	    // Only Long values are scaled: 12345 becomes the Double 123.45 before the pattern
        	    // is applied. Integer, Double and BigDecimal pass through unchanged.
        	    if (type == long.class || type == Long.class)
        		{
            		Long value = (Long) object;
            		object = (value / 100.0);
        		}
    	            }
	    	}
	    String formatting = formatOption.getFormatting();
	    if (formatting != null)
		{
		return String.format(formatting, object);
		}
	    return object.toString();
	}
    
    /**
     * This and the other short overloads pass null for the omitted arguments. Without options,
     * every column uses one default FormatOption, and there is no totals row or row adjustment.
     */
    public void writeRowSet(boolean writeHeaders, RowSet rowSet, FormatOption formatOptions[]) throws Throwable
    	{
    	writeRowSet(writeHeaders, rowSet, formatOptions, null, null);
    	}
    
	public void writeRowSet(boolean writeHeaders, RowSet rowSet) throws Throwable
		{
		writeRowSet(writeHeaders, rowSet, null, null, null);
		}
	
	           
    /**
     * The type of the first non-null value in the column picks the cast used for the rest of the
     * column. The inner loop then consumes the remaining rows and breaks out, so a later value of
     * another type throws ClassCastException. Nulls are skipped, and an empty or all-null column
     * gives 0.
     */
    long longSum(RowSet rowSet, int columnIndex)
	{
	long sum = 0;
	for (int i=0; i<rowSet.size(); i++)
	    {
	    Row row = rowSet.getRow(i);
	    Object value = row.get(columnIndex);
	    if (value == null)
		continue;
	    if (value instanceof Long)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Long) value).longValue();
		    }
		break;
		}
	    if (value instanceof Integer)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Integer) value).intValue();
		    }
		break;
		}
	    // Compound assignment casts each partial sum back to long. For example, 1.6 plus 1.6 gives
	    // 1 after the first row and 2 after the second. BigDecimal.longValue below also drops the
	    // fraction.
	    if (value instanceof Double)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Double) value).doubleValue();
		    }
		break;
		}
	    if (value instanceof Float)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Float) value).floatValue();
		    }
		break;
		}
	    if (value instanceof BigDecimal)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((BigDecimal) value).longValue();
		    }
		break;
		}
	    }
	return sum;
	}
    
    /**
     * Uses the same first-value type dispatch as longSum, but accumulates in an int. Long values
     * are narrowed by intValue, each double or float addition is truncated back to int, and a
     * total beyond the int range wraps.
     */
    int intSum(RowSet rowSet, int columnIndex)
	{
	int sum = 0;
	for (int i=0; i<rowSet.size(); i++)
	    {
	    Row row = rowSet.getRow(i);
	    Object value = row.get(columnIndex);
	    if (value == null)
		continue;
	    if (value instanceof Long)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Long) value).intValue();
		    }
		break;
		}
	    if (value instanceof Integer)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Integer) value).intValue();
		    }
		break;
		}
	    if (value instanceof Double)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Double) value).doubleValue();
		    }
		break;
		}
	    if (value instanceof Float)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Float) value).floatValue();
		    }
		break;
		}
	    if (value instanceof BigDecimal)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((BigDecimal) value).intValue();
		    }
		break;
		}
	    }
	return sum;
	}
    
    /**
     * Uses the same first-value type dispatch as longSum. Every supported type is widened to
     * double, so fractions are kept.
     */
    double doubleSum(RowSet rowSet, int columnIndex)
	{
	double sum = 0;
	for (int i=0; i<rowSet.size(); i++)
	    {
	    Row row = rowSet.getRow(i);
	    Object value = row.get(columnIndex);
	    if (value == null)
		continue;
	    if (value instanceof Long)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Long) value).doubleValue();
		    }
		break;
		}
	    if (value instanceof Integer)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Integer) value).doubleValue();
		    }
		break;
		}
	    if (value instanceof Double)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Double) value).doubleValue();
		    }
		break;
		}
	    if (value instanceof Float)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Float) value).doubleValue();
		    }
		break;
		}
	    if (value instanceof BigDecimal)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((BigDecimal) value).doubleValue();
		    }
		break;
		}
	    }
	return sum;
	}
    
    /**
     * Uses the same first-value type dispatch as longSum. Each Double addition is rounded back to
     * float by the compound assignment.
     */
    float floatSum(RowSet rowSet, int columnIndex)
	{
	float sum = 0;
	for (int i=0; i<rowSet.size(); i++)
	    {
	    Row row = rowSet.getRow(i);
	    Object value = row.get(columnIndex);
	    if (value == null)
		continue;
	    if (value instanceof Long)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Long) value).floatValue();
		    }
		break;
		}
	    if (value instanceof Integer)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Integer) value).floatValue();
		    }
		break;
		}
	    if (value instanceof Double)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Double) value).doubleValue();
		    }
		break;
		}
	    if (value instanceof Float)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((Float) value).floatValue();
		    }
		break;
		}
	    if (value instanceof BigDecimal)
		{
		for (; i<rowSet.size(); i++)
		    {
		    row = rowSet.getRow(i);
		    value = row.get(columnIndex);
		    if (value == null)
			continue;		    
		    sum += ((BigDecimal) value).floatValue();
		    }
		break;
		}
	    }
	return sum;
	}
    
    /**
     * Converts a zero-based column index to sheet letters. 0 gives "A", 25 gives "Z", 27 gives
     * "AB" (left 1, right 1), and 675 gives "YZ", the last index accepted before the throw.
     */
    String toSpreadSheetColumn(int column) throws Exception
	{
	if (column >= 676)
	    throw new Exception("Column size not supported. Column=" + column);
	int left = column / 26;
	int right = column % 26;
	// Two-letter columns start at "AA" for index 26
	if (left > 0)
	    return new String(new char[] {(char) ('A'+left-1), (char) ('A'+right)});
	return new String(new char[] {(char) ('A'+right)});
	}
    
    /**
     * POI row heights are in twentieths of a point, so 20 × 18 = 360 makes each row 18 points
     * tall.
     */
    static short rowHeight = (short) (20f * 18f); 

    /**
     * Adds totals; the five-argument overload adds the row adjustment and uses the normal web
     * font.
     */
    public void writeRowSet(boolean writeHeaders, RowSet rowSet, FormatOption formatOptions[], ColumnAggregator columnAggregators[]) throws Throwable
	{
	writeRowSet(writeHeaders, rowSet, formatOptions, columnAggregators, null);
	}
    
	public void writeRowSet(boolean writeHeaders, RowSet rowSet, FormatOption formatOptions[], ColumnAggregator columnAggregators[], RowSetAdjustment rowAdjustment) throws Throwable
		{
		writeRowSet(false, writeHeaders, rowSet, formatOptions, columnAggregators, rowAdjustment);
		}
		
    @SuppressWarnings("deprecation")
	public void writeRowSet(boolean smallWebFont, boolean writeHeaders, RowSet rowSet, FormatOption formatOptions[], ColumnAggregator columnAggregators[], RowSetAdjustment rowAdjustment) throws Throwable
	{
	// Point size of the print font for both header and data lines.
	float baseFontSize = 8f;
	
	if (formatOptions == null || formatOptions.length == 0)
	    {
	    formatOptions = new FormatOption[] {new FormatOption()};
	    }
	int optionIndex = 0;

	// The web table has no paging, search box or info line. Only column ordering is switchable.
	DataTableOptions dataTableOption = new DataTableOptions();
	dataTableOption.paging = false;
	dataTableOption.searching = false;
	dataTableOption.info = false;
	dataTableOption.ordering = sortable;
	
	DataTableBootstrap4 table = new DataTableBootstrap4(dataTableOption);
	if (smallWebFont)
	    table.style("font-size:16px;");
	webOutput.addInner(table);
	// Start and end columns belong to the row adjustment and are added to the web rows only. The
	// last N RowSet columns it names are neither shown nor summed.
	int extraColumns = 0;
	int displayColumns = rowSet.getColumns();
	
	if (rowAdjustment != null)
	    {
	    extraColumns = rowAdjustment.getStartColumnNames().length + rowAdjustment.getEndColumnNames().length;
	    displayColumns -= rowAdjustment.getNumberOfLastColumnsToIgnore(); 
	    }
	
	// Holds the width in characters for each column. It is later read as em units, at full size
	// for web and scaled for print. Slots for adjustment columns stay 0 unless a header widens
	// them.
	float[] widths = new float[displayColumns+extraColumns];
	// The measuring pass uses the same formatting as the output pass, so widths match the printed
	// text. Null and empty values do not count. A formatting failure is rethrown with the value
	// type, pattern and column name.
	for (Row row : rowSet.rows())
	    {
	    optionIndex = 0;
	    for (int i=0; i<displayColumns; i++)
		{
		if (optionIndex >= formatOptions.length)
		    optionIndex = formatOptions.length-1;
		FormatOption formatOption = formatOptions[optionIndex++];
		
		Object object = row.get(i);
		
		if (object == null)
		    continue;

		try
		    {
		    String value = format(object, formatOption);

		    if (TypeUtils.isNullOrEmpty(value))
			continue;
			
		    int width = value.length();
		    if (width > widths[i])
			widths[i] = width;
		    }
		catch (Throwable t)
		    {
		    throw new Exception("type=" + object.getClass().getName() + ", formatting=" + formatOption.getFormatting() + ", column=" + rowSet.getColumnName(i), t);	
		    }
		}
	    }
	
	// Print columns get 0.7 em per character, web columns 1 em. A 10-character column is 7 em in
	// print and 10 em on the web.
	float scaleFactor = 0.7f;
	
	if (writeHeaders)
	    {
	    printerOutput.add(new SetFontCommand("Arial", baseFontSize, true, false, false));
	    String[] headers = new String[displayColumns+extraColumns];
	    // Headers are stored data first, then end and start columns, so each index matches the
	    // data column widths and options. The web header is still written in display order.
	    int startColumns = (rowAdjustment != null) ? rowAdjustment.getStartColumnNames().length : 0;
	    int rowHeaderIndex = 0;
	    for (int i=0; i<displayColumns; i++)
		{
		String header = rowSet.getColumnName(i);
		headers[rowHeaderIndex++] = header;
		}
	    if (rowAdjustment != null)
		for (String header: rowAdjustment.getEndColumnNames())
		    headers[rowHeaderIndex++] = header;
	    if (rowAdjustment != null)
		for (String header: rowAdjustment.getStartColumnNames())
		    headers[rowHeaderIndex++] = header;
	    
	    // A header longer than its widest value is split, and the column widens to the longer
	    // half. With width 9, "Total Net Sales Amount" becomes "Total Net" / "Sales Amount" and
	    // the width becomes 12. Shorter headers stay whole on the bottom line.
	    String[][] twoRowHeaders = new String[displayColumns+extraColumns][2]; 
	    for (int i=0; i<headers.length; i++)
		{
		String header = headers[i];
		if (header == null)
		    continue;

		int width = header.length();
		if (width > widths[i])
		    {
		    twoRowHeaders[i] = splitHeader(header);
		    if (twoRowHeaders[i][0] != null)
			{
			width = twoRowHeaders[i][0].length();
			if (width > widths[i])
			    widths[i] = width;
			}
		    width = twoRowHeaders[i][1].length();
		    if (width > widths[i])
			widths[i] = width;
		    }
		else
		    twoRowHeaders[i] = new String[] {null, header};
		}

	    // If any column split, an extra top header row is written to the sheet and to print. The
	    // web header shows both lines in one cell instead.
	    boolean twoLines = false;

	    for (String[] header : twoRowHeaders)
		{
		if (header[0] != null)
		    {
		    twoLines = true;
		    break;
		    }
		}
	   
	    TableHeader header = new TableHeader();
	    header.tr().addClass(new ClassBuilder().addClass("table", StyleColor.primary).toString());
	    table.setHeader(header);

	    if (twoLines)
		{
		// Only columns with top text get a sheet cell in this row.
		XSSFRow xlRow = sheet.createRow(spreadSheetRow++);
		xlRow.setHeight(rowHeight);
		
		optionIndex = 0;

		for (int i=0; i<twoRowHeaders.length; i++)
		    {
		    // Start columns appear on the web only, where the data rows carry them.
		    if (i >= twoRowHeaders.length - startColumns)
			continue;
		    if (optionIndex >= formatOptions.length)
			optionIndex = formatOptions.length-1;
		    FormatOption formatOption = formatOptions[optionIndex++];
		    
		    Float width = formatOption.getWidth();
		    if (width == null)
			width = widths[i];
		    
		    String value = twoRowHeaders[i][0];
		    
		    text_align webAlign = null;
		    Justify printJustify = null;
		    // Header cells create their own styles instead of using the cache, so their alignment
		    // is not shared with data cells.
		    XSSFCellStyle headingStyle = workbook.createCellStyle();

		    if (value != null)
		    		{
			    switch (formatOption.getAlignment())
				{
				case CENTER:
				    webAlign = text_align.center;
				    printJustify = Justify.Center;
				    headingStyle.setAlignment(HorizontalAlignment.CENTER);
				    break;
				case LEFT:
				    webAlign = text_align.left;
				    printJustify = Justify.Left;
				    headingStyle.setAlignment(HorizontalAlignment.LEFT);
				    break;
				case RIGTH:
				    webAlign = text_align.right;
				    printJustify = Justify.Right;
				    headingStyle.setAlignment(HorizontalAlignment.RIGHT);
				    break;
				default:
				    break;
				}

			    printerOutput.add(new PrintColumnCommand(value, new Size(width * scaleFactor, Unit.Em), printJustify));
			    XSSFCell cell = xlRow.createCell(i);
			    cell.setCellStyle(headingStyle);
			    cell.setCellValue(value);
		    		}
		    	else
			    {
			    // Columns without top text still print an empty column of the same width so the
			    // next columns stay aligned.
			    printerOutput.add(new PrintColumnCommand("", new Size(width * scaleFactor, Unit.Em), printJustify));
			    }
		    }
		printerOutput.add(new NewLinesCommand());
		}
	
	    // The bottom header row is always written and carries the full header for columns that did
	    // not split.
	    optionIndex = 0;
	    XSSFRow xlRow = sheet.createRow(spreadSheetRow++);
	    xlRow.setHeight(rowHeight);
	
	    for (int p=0; p<twoRowHeaders.length; p++)
		{
		// p is the display position and i the stored index, which rotates the start columns from
		// the end of headers to the front. With 2 start columns and 6 headers, p 0 maps to i 4, p
		// 1 to i 5, and p 2 to i 0.
		int i = (p - startColumns + twoRowHeaders.length) % twoRowHeaders.length;
		FormatOption formatOption = formatOptions[Math.min(i, formatOptions.length-1)];
		
		Float width = formatOption.getWidth();
		if (width == null)
		    width = widths[i];
	
		String value = twoRowHeaders[i][1];
		
		text_align webAlign = null;
		Justify printJustify = null;
		XSSFCellStyle headingStyle = workbook.createCellStyle();

		switch (formatOption.getAlignment())
		    {
		    case CENTER:
			webAlign = text_align.center;
			printJustify = Justify.Center;
			headingStyle.setAlignment(HorizontalAlignment.CENTER);
			break;
		    case LEFT:
			webAlign = text_align.left;
			printJustify = Justify.Left;
			headingStyle.setAlignment(HorizontalAlignment.LEFT);
			break;
		    case RIGTH:
			webAlign = text_align.right;
			printJustify = Justify.Right;
			headingStyle.setAlignment(HorizontalAlignment.RIGHT);
			break;
		    default:
			break;
		    }
		
		String webValue = (twoRowHeaders[i][0] != null) ? twoRowHeaders[i][0] + "<br />" + value : value; 
		// Web header widths are in em, one per character, with no scaling.
		header.add(((th)new th().addInner(webValue)).style(new Style().text_align(webAlign).width(new org.ralledor.html.attributes.Size(width, org.ralledor.html.attributes.unit.em))));
		// Start columns appear on the web only, where the data rows carry them.
		if (p < startColumns)
		    continue;
		// Print uses a 1-point bottom border under the header, while the sheet uses a double
		// bottom border.
		printerOutput.add(new PrintColumnCommand(value, new Size(width * scaleFactor, Unit.Em), printJustify, null, new Border(null, null, new Size(1, Unit.Point), null), null));
		headingStyle.setBorderBottom(BorderStyle.DOUBLE);
		XSSFCell cell = xlRow.createCell(i);
		cell.setCellStyle(headingStyle);
		cell.setCellValue(value);
		
		}
	    printerOutput.add(new NewLinesCommand());
	    }
	
	// First data row index, kept for the formula ranges in the totals row.
	int spreadSheetValueStartRow = spreadSheetRow;
	printerOutput.add(new SetFontCommand("Arial", baseFontSize, false, false, false));
	for (Row row : rowSet.rows())
	    {
	    XSSFRow xlRow = sheet.createRow(spreadSheetRow++);
	    xlRow.setHeight(rowHeight);
	    TableRow tr = new TableRow();
	    tr.table_color(StyleColor.light);
	    // The adjustment may add web cells before and after the data cells of this row. It runs
	    // before and after the column loop so those cells land at the ends.
	    if (rowAdjustment != null)
		rowAdjustment.adjustStartRow(row, tr);
	    optionIndex = 0;
	    for (int i=0; i<displayColumns; i++)
		{
		if (optionIndex >= formatOptions.length)
		    optionIndex = formatOptions.length-1;
		FormatOption formatOption = formatOptions[optionIndex++];
		Object object = row.get(i);
		String value = null;
		if (object != null)
		    value = format(object, formatOption);
		else 
		    value = "";
		
		// An explicit option width overrides the measured one and is stored back into widths, so
		// the rule length below uses it.
		Float width = formatOption.getWidth();
		if (width == null)
		    width = widths[i];
		else
		    widths[i] = width;
		
		text_align webAlign = null;
		Justify printJustify = null;
		XSSFCellStyle cellStyle = null;

		switch (formatOption.getAlignment())
		    {
		    case CENTER:
			webAlign = text_align.center;
			printJustify = Justify.Center;
			// The cached style is shared by every cell that uses this key, so its alignment is set
			// again on each use.
			cellStyle = cellStyleCache.get("CENTER");
			cellStyle.setAlignment(HorizontalAlignment.CENTER);
			break;
		    case LEFT:
			webAlign = text_align.left;
			printJustify = Justify.Left;
			cellStyle = cellStyleCache.get("LEFT");
			cellStyle.setAlignment(HorizontalAlignment.LEFT);
			break;
		    case RIGTH:
			webAlign = text_align.right;
			printJustify = Justify.Right;
			cellStyle = cellStyleCache.get("RIGHT");
			cellStyle.setAlignment(HorizontalAlignment.RIGHT);
			break;
		    default:
			break;
		    }
		
		tr.add(((td)new td().addInner(value)).style(new Style().text_align(webAlign).width(new org.ralledor.html.attributes.Size(width, org.ralledor.html.attributes.unit.em))));
		printerOutput.add(new PrintColumnCommand(value, new Size(width * scaleFactor, Unit.Em), printJustify));
		
		// A sheet cell is created even for a null value and is left blank.
		XSSFCell cell = xlRow.createCell(i);

		if (object != null)
		    {
		    // Sheet money cells use built-in data format 8 and hold numbers. A Long is read as
		    // cents and scaled by 0.01, so 12345 becomes 123.45, matching format, while other
		    // numeric types go in as they are. Any other type goes in as its text. With
		    // ignoreDollarFormat set, values take the branch below and are written unscaled.
		    if (formatOption == FormatOption.DOLLARS && !ignoreDollarFormat)
			{
			cellStyle = cellStyleCache.get("DOLLARS");
			cellStyle.setAlignment(HorizontalAlignment.RIGHT);
			cellStyle.setDataFormat((short) 8);
			cell.setCellStyle(cellStyle);
			if (object instanceof Float)
			    cell.setCellValue(((Float) object).floatValue()); 	
			else if (object instanceof Double)
			    cell.setCellValue(((Double) object).doubleValue()); 	
			else if (object instanceof Integer)
			    cell.setCellValue(((Integer) object).intValue()); 	
			else if (object instanceof Long)
			    cell.setCellValue(0.01 * ((Long) object).longValue()); 	
			else if (object instanceof BigDecimal)
			    cell.setCellValue(((BigDecimal) object).doubleValue());
			else
			    {
			    cell.setCellValue(value);
			    }
			}
		    else
			{
			// Numbers are stored as numeric cells, so the spreadsheet can sum them. Long is stored
			// unscaled on this path.
			cell.setCellStyle(cellStyle);			
		
			if (object instanceof Float)
			    cell.setCellValue(((Float) object).floatValue()); 	
			else if (object instanceof Double)
			    cell.setCellValue(((Double) object).doubleValue()); 	
			else if (object instanceof Integer)
			    cell.setCellValue(((Integer) object).intValue()); 	
			else if (object instanceof Long)
			    cell.setCellValue(((Long) object).longValue()); 	
			else if (object instanceof BigDecimal)
			    cell.setCellValue(((BigDecimal) object).doubleValue());
			else
			    {
			    cell.setCellValue(value);
			    }
			}
		    }
		}
	    
	    if (rowAdjustment != null)
		rowAdjustment.adjustEndRow(row, tr);

	    printerOutput.add(new NewLinesCommand());
	    table.addRow(tr);

	    }

	// Last data row index. For an empty RowSet it is one less than the start row.
	int spreadSheetValueEndRow = spreadSheetRow-1;
	
	// The rule under the data spans all column widths at print scale. Widths of 10 and 12 give 22
	// × 0.7 = 15.4 em.
	float length = 0;
	for (int i=0; i<widths.length; i++)
	    {
	    Float width = widths[i];
	    if (width != null)
	    	length += width;
	    }
	printerOutput.add(new DrawHorizontalLineCommand(new Size(length * scaleFactor, Unit.Em), new Size(1, Unit.Point), Align.Left, null));
			    
	// The aggregator array is read by column index and must have at least displayColumns entries.
	// A null entry gives empty web and print cells and no sheet cell.
	if (columnAggregators != null)
	    {
	    XSSFRow xlRow = sheet.createRow(spreadSheetRow++);
	    xlRow.setHeight(rowHeight);
	    printerOutput.add(new NewLinesCommand());
	    optionIndex = 0;
	    TableFooter footer = new TableFooter();
	    table.setFooter(footer);
	    footer.tr().addClass(new ClassBuilder().addClass("table", StyleColor.success).toString());
	    // Blank web cells for the start columns here, and for the end columns after the loop, keep
	    // the totals aligned with the web data rows.
	    if (rowAdjustment != null)
		for (String header: rowAdjustment.getStartColumnNames())
		    footer.add("");

	    for (int columnIndex=0; columnIndex<displayColumns; columnIndex++)
		{
		ColumnAggregator columnAggregator = columnAggregators[columnIndex];

		if (optionIndex >= formatOptions.length)
		    optionIndex = formatOptions.length-1;
		FormatOption formatOption = formatOptions[optionIndex++];

		Float width = formatOption.getWidth();
		if (width == null)
		    width = widths[columnIndex];
		
		text_align webAlign = null;
		Justify printJustify = null;
		XSSFCellStyle cellStyle = null;

		switch (formatOption.getAlignment())
		    {
		    case CENTER:
			webAlign = text_align.center;
			printJustify = Justify.Center;
			cellStyle = cellStyleCache.get("CENTER");
			cellStyle.setAlignment(HorizontalAlignment.CENTER);
			break;
		    case LEFT:
			webAlign = text_align.left;
			printJustify = Justify.Left;
			cellStyle = cellStyleCache.get("LEFT");
			cellStyle.setAlignment(HorizontalAlignment.LEFT);
			break;
		    case RIGTH:
			webAlign = text_align.right;
			printJustify = Justify.Right;
			cellStyle = cellStyleCache.get("RIGHT");
			cellStyle.setAlignment(HorizontalAlignment.RIGHT);
			break;
		    default:
			break;
		    }

		if (columnAggregator == null)
		    {
		    String value = "";
		    footer.add(((td)new td().addInner(value)).style(new Style().text_align(webAlign).width(new org.ralledor.html.attributes.Size(width, org.ralledor.html.attributes.unit.em))));
		    printerOutput.add(new PrintColumnCommand(value, new Size(width * scaleFactor, Unit.Em), printJustify));
		    continue;
		    }
		
		Object object = null;
		// Zero-based row indexes become 1-based sheet row numbers. Column 2 with data rows 3 to 9
		// gives "C4:C10".
		String column = toSpreadSheetColumn(columnIndex);
		int adjustedStartRow = spreadSheetValueStartRow + 1;
		int adjustedEndRow = spreadSheetValueEndRow + 1;
		String range = column + adjustedStartRow + ":" + column + adjustedEndRow;
			
		String formula = null;
		
		// Web and print show a value computed here, while the sheet gets a formula evaluated by
		// the spreadsheet. COUNT shows the RowSet size including null cells, but COUNTA counts
		// only non-blank cells.
		switch (columnAggregator.aggregationAction)
		    {
		    case COUNT:
			object = "Count=" + rowSet.size();
			formula = "COUNTA(" + range + ")";
			break;
		    case INTEGER_SUM:
			object = intSum(rowSet, columnIndex);
			formula = "SUM(" + range + ")";
		    	break;
		    case LONG_SUM:
				object = longSum(rowSet, columnIndex);
				formula = "SUM(" + range + ")";
			    break;
		    case FLOAT_SUM:
				object = floatSum(rowSet, columnIndex);
				formula = "SUM(" + range + ")";
			    break;
		    case DOUBLE_SUM:
				object = doubleSum(rowSet, columnIndex);
				formula = "SUM(" + range + ")";
				break;
		    default:
			break;
		    }
		
		// Totals cells use their own cache keys, so the medium top border is not applied to the
		// data-row styles.
		cellStyle = cellStyleCache.get("TOP");

		if (formatOption == FormatOption.DOLLARS && !ignoreDollarFormat)
		    {
		    cellStyle = cellStyleCache.get("TOP_DOLLAR");
		    cellStyle.setAlignment(HorizontalAlignment.RIGHT);
		    cellStyle.setDataFormat((short) 8);
		    }

		cellStyle.setBorderTop(BorderStyle.MEDIUM);
		
		try
		    {
		    XSSFCell cell = xlRow.createCell(columnIndex);
    		
		    cell.setCellStyle(cellStyle);
		    cell.setCellFormula(formula);
		    
		    String value = null;
		    // For a DOLLARS column with a Long sum, format divides the sum by 100 as cents, while
		    // the sheet formula sums cells that already hold dollars.
		    if (object != null)
			value = format(object, formatOption);
	    	else 
			value = "";
	
		    footer.add(((td)new td().addInner(value)).style(new Style().text_align(webAlign).width(new org.ralledor.html.attributes.Size(width, org.ralledor.html.attributes.unit.em))));
		    printerOutput.add(new PrintColumnCommand(value, new Size(width * scaleFactor, Unit.Em), printJustify));
		    }
		catch (Throwable t)
		    {
		    throw new Exception("type=" + object.getClass().getName() + ", formatting=" + formatOption.getFormatting() + ", column=" + rowSet.getColumnName(columnIndex), t);	
		    }
		    
		}
	    if (rowAdjustment != null)
		for (String header: rowAdjustment.getEndColumnNames())
		    footer.add("");

	    }
	
	
	// Leaves one blank sheet row, then writes the left footer in column A and the right footer in
	// column C.
	spreadSheetRow++;
	XSSFRow xlRow = sheet.createRow(spreadSheetRow++);
	
	if (this.leftFooter != null)
	    {
	    XSSFCell cell = xlRow.createCell(0);
	    cell.setCellValue(this.leftFooter);
	    }
	
	if (this.rightFooter != null)
	    {
	    XSSFCell cell = xlRow.createCell(2);
	    cell.setCellValue(this.rightFooter);
	    }
	}
    
    /**
     * Writes a heading line: 9-point text in print, an h3 block on the web, and a sheet cell whose
     * column follows the alignment. LEFT uses A, CENTER uses B and RIGTH uses C. Any other
     * alignment leaves the sheet row empty and the web and print alignment unset.
     */
    public void writeTitle(String line, Alignment alignment)
	{
	printerOutput.add(new SetFontCommand("Arial", 9f, false, false, false));
	TextAlign webAlign = null;
	Align printAlign = null;

	XSSFRow xlRow = sheet.createRow(spreadSheetRow++);
	xlRow.setHeight(rowHeight);

	switch (alignment)
	    {
	    case CENTER:
		webAlign = TextAlign.center;
		printAlign = Align.Center;
		XSSFCell cell = xlRow.createCell(1);
		cell.setCellValue(line);
		break;
	    case LEFT:
		webAlign = TextAlign.left;
		printAlign = Align.Left;
		cell = xlRow.createCell(0);
		cell.setCellValue(line);
		break;
	    case RIGTH:
		webAlign = TextAlign.right;
		printAlign = Align.Right;
		cell = xlRow.createCell(2);
		cell.setCellValue(line);
		break;
	    default:
		break;
	    }
	
	// The web block is full width with a white background, dark text, no margin and padding 1.
	Item item = (Item) ((Item) ((Item) ((Item) (new Item().addInner(new h3().addInner(line))).text(webAlign).w(100).bg(StyleColor.white)).text(StyleColor.dark)).m(0)).p(1);

	webOutput.addInner(item);
	printerOutput.add(new PrintLineCommand(line, printAlign));
	}

    /**
     * Works like writeTitle, but the web block holds plain text instead of an h3 heading.
     */
    public void writeLine(String line, Alignment alignment)
	{
	printerOutput.add(new SetFontCommand("Arial", 9f, false, false, false));
	TextAlign webAlign = null;
	Align printAlign = null;
	XSSFRow xlRow = sheet.createRow(spreadSheetRow++);
	xlRow.setHeight(rowHeight);
	
	switch (alignment)
	    {
	    case CENTER:
		webAlign = TextAlign.center;
		printAlign = Align.Center;
		XSSFCell cell = xlRow.createCell(1);
		cell.setCellValue(line);
		break;
	    case LEFT:
		webAlign = TextAlign.left;
		printAlign = Align.Left;
		cell = xlRow.createCell(0);
		cell.setCellValue(line);
		break;
	    case RIGTH:
		webAlign = TextAlign.right;
		printAlign = Align.Right;
		cell = xlRow.createCell(2);
		cell.setCellValue(line);
		break;
	    default:
		break;
	    }
	
	Item item = (Item) ((Item) ((Item) ((Item) (new Item().addInner(line)).text(webAlign).w(100).bg(StyleColor.white)).text(StyleColor.dark)).m(0)).p(1);
	webOutput.addInner(item);
	printerOutput.add(new PrintLineCommand(line, printAlign));
	}
    
    /**
     * Adds a blank paragraph on the web and a new line in print, and skips one sheet row without
     * creating it.
     */
    public void writeLine()
	{
	webOutput.addInner(new p());
	printerOutput.add(new NewLinesCommand());
	spreadSheetRow++;
	}
    }
