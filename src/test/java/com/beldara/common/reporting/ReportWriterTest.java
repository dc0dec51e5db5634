/*
 * Writes a two-column RowSet once through ReportWriter and checks the three outputs built from
 * that call. These are the HTML table, with a totals footer and DataTable script, the printer
 * output, and an XLSX sheet read back with Apache POI. A RowSet with no rows still gives a header
 * and a zero total.
 */
package com.beldara.common.reporting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.RowSet;

class ReportWriterTest {

	@Test
	void rowSetIsWrittenToTheWebTableThePrinterAndTheSheet() throws Throwable {
		List<Object[]> rows = new ArrayList<Object[]>();
		// Amounts are in cents: 1250 shows as $12.50 under DOLLARS, and LONG_SUM totals 1250 + 250
		// = 1500, shown as $15.00.
		rows.add(new Object[] { "Ann", 1250L });
		rows.add(new Object[] { "Bob", 250L });
		ReportWriter writer = new ReportWriter(ZoneId.of("UTC"), "Sales", "left", "right", false, false, false);
		// Formats and aggregators are given per column; the null aggregator leaves Name without a
		// total.
		writer.writeRowSet(true, new RowSet(new String[] { "Name", "Amount" }, rows),
				new FormatOption[] { FormatOption.TEXT, FormatOption.DOLLARS },
				new ColumnAggregator[] { null, ColumnAggregator.LONG_SUM });

		String html = writer.getWebOutput().toHtml();
		assertTrue(html.startsWith("<table class=\"table table-striped w-100\""), html);
		assertTrue(html.contains(">Amount</th>"), html);
		assertTrue(html.contains(">Ann</td><td style=\"text-align:right;width:6em\">$12.50</td>"), html);
		assertTrue(html.contains("<tfoot><tr class=\"table-success\">"), html);
		assertTrue(html.contains(">$15.00</td></tr></tfoot>"), html);
		assertTrue(html.contains(".DataTable({"), html);

		assertTrue(writer.getPrinterOutput().toString().contains("\"text\":\"$15.00\""));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The workbook is written to memory and parsed back with XSSFWorkbook, so the checks run
		// on the actual file bytes.
		writer.writeSpreadSheetOutput(out);
		writer.close();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
			XSSFSheet sheet = workbook.getSheetAt(0);
			StringBuilder cells = new StringBuilder();
			// Each cell's text is followed by '|', so a name can be matched as a whole cell.
			sheet.forEach(row -> row.forEach(cell -> cells.append(cell.toString()).append('|')));
			assertTrue(cells.toString().contains("Ann|"), cells.toString());
			assertTrue(cells.toString().contains("Bob|"), cells.toString());
		}
	}

	@Test
	void emptyRowSetGivesHeadersAndZeroTotal() throws Throwable {
		ReportWriter writer = new ReportWriter(ZoneId.of("UTC"), "Sales", "", "", false, false, false);
		writer.writeRowSet(true, new RowSet(new String[] { "Name", "Amount" }, new ArrayList<Object[]>()),
				new FormatOption[] { FormatOption.TEXT, FormatOption.DOLLARS },
				new ColumnAggregator[] { null, ColumnAggregator.LONG_SUM });
		String html = writer.getWebOutput().toHtml();
		assertTrue(html.contains(">Name</th>"), html);
		// No rows gives an empty tbody, and LONG_SUM over nothing is 0, shown as $0.00.
		assertTrue(html.contains("<tbody></tbody>"), html);
		assertTrue(html.contains(">$0.00</td></tr></tfoot>"), html);
		writer.close();
	}

}
