/*
 * Checks that the last report a manager's session rendered can be downloaded as an xlsx workbook,
 * printed, and kept after a failed report request. The purchases request made once before all
 * tests is what sets that last report. download and print send no range and rely on the session to
 * remember it. Each test therefore depends on that setup call and on no later request replacing
 * it.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReportDownloadTest {

	private static final String RANGE = "01/10/2024 12:00 AM - 01/11/2024 12:00 AM";
	private static String token;

	/** A manager whose session has shown the purchases of the 10th: $20.00 and $30.00. */
	@BeforeAll
	static void lastReportOfTheSession() throws Throwable {
		RunningService.createUser("max", "secret", "Clerk", "Manager");
		token = RunningService.login("max", "secret");
		insert("INSERT INTO Players (AccountNumber) VALUES (?)", 7L);
		insert("INSERT INTO PINs (PIN,PlayerAccountNumber) VALUES (?,?)", "4242", 7L);
		String purchase = "INSERT INTO PlayerTransactions (PlayerAccountNumber,TransactionTypeValue,CashableCash,ProductTypeValue,Created) VALUES (?,?,?,?,?)";
		// A 2000-cent purchase of product 0 and a 3000-cent purchase of product 1, both inside
		// RANGE.
		insert(purchase, 7L, 0, 2000L, 0, Timestamp.from(LocalDateTime.parse("2024-01-10T10:00").atZone(ZoneId.of("America/Chicago")).toInstant()));
		insert(purchase, 7L, 0, 3000L, 1, Timestamp.from(LocalDateTime.parse("2024-01-10T11:00").atZone(ZoneId.of("America/Chicago")).toInstant()));
		// This request makes the purchases report the session's last report.
		assertEquals(200, get("/report/purchases?" + form("range", RANGE), token).statusCode());
	}

	static void insert(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	static HttpResponse<byte[]> download() throws Throwable {
		// Built by hand instead of with RunningService.get, because the workbook must be read as
		// bytes and get reads bodies as Strings.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + RunningService.start().getPublicServer().getPorts()[0] + "/report/download"))
				.header("Cookie", "X-Token=" + token).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
	}

	@Test
	void lastReportDownloadsAsAWorkbook() throws Throwable {
		HttpResponse<byte[]> response = download();
		assertEquals(200, response.statusCode());
		// The file name is the report title plus .xlsx.
		assertEquals("attachment;filename=Purchases Report.xlsx", response.headers().firstValue("Content-Disposition").orElse(null));
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(response.body()))) {
			Sheet sheet = workbook.getSheet("Purchases Report");
			assertEquals("Purchases Report", sheet.getRow(0).getCell(0).getStringCellValue());
			// title, range, header, two purchases, then the totals: the Amount column sums $50.00
			assertEquals("PIN", sheet.getRow(2).getCell(0).getStringCellValue());
			// Index 3 is the fourth row, the first purchase; column 6 is G, where 2000 cents is
			// stored as 20.0.
			assertEquals(20.0, sheet.getRow(3).getCell(6).getNumericCellValue(), 1e-9);
			// Totals row index 5 holds a formula over spreadsheet rows 4–5 (indices 3–4), not a
			// stored value.
			assertEquals("SUM(G4:G5)", sheet.getRow(5).getCell(6).getCellFormula());
			// The formula has to be evaluated before it reads as 20 + 30 = 50.
			workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
			assertEquals(50.0, sheet.getRow(5).getCell(6).getNumericCellValue(), 1e-9);
		}
	}

	@Test
	void lastReportComesBackAsAPrinterCommand() throws Throwable {
		// An empty body still makes this a POST.
		String script = post("/report/print", token, "").body();
		assertTrue(script.contains("window.external.PrintDocuments(") && script.contains("Purchases Report") && script.contains("$50.00"), script);
	}

	@Test
	void aMalformedRangeFailsAndKeepsTheLastReport() throws Throwable {
		// A lone date with no second bound fails with 500.
		assertEquals(500, get("/report/purchases?" + form("range", "01/10/2024"), token).statusCode());
		// ISO dates in place of the picker's format also fail.
		assertEquals(500, get("/report/dailyTransactionSummaries?" + form("range", "2024-01-10 - 2024-01-11"), token).statusCode());
		// The printed report still shows the purchases total.
		assertTrue(post("/report/print", token, "").body().contains("$50.00"));
	}

}
