/*
 * Serves the report pages under /report/. Each page handler builds a UserPage whose GET form holds
 * an action bar with a range picker and download/print controls. It converts the range query
 * parameter into start and end timestamps, runs SQL through the service's connector and renders
 * the rows with a ReportWriter obtained from the session; the print and download endpoints later
 * read that writer back from the session. Daily reports split a date range into gaming days that
 * start startOfDayOffset minutes after midnight, an offset read from the key-value store on each
 * use. Other endpoints stream CSV exports, edit kiosk settings and show a self-refreshing
 * tournament leaderboard whose rotation is kept in a per-client map.
 */
package com.beldara.copos;
import com.beldara.common.ui.CommonIcons;
import com.beldara.ui.FormattingUtils;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;

import org.ralledor.configuration.Configuration;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.InputText;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.LinkButton;
import org.ralledor.html.bootstrap4.SubmitButton;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.DateRange;
import org.ralledor.html.bootstrap4.ext.DateTimeLabelRange;
import org.ralledor.html.bootstrap4.ext.DateTimeRange;
import org.ralledor.html.bootstrap4.ext.DateTimeRangeLocale;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePicker;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePickerEvents;
import org.ralledor.html.bootstrap4.ext.DateTimeRangePickerOptions;
import org.ralledor.html.elements.FormElement;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.ext.Head;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.remoting.CallBuilder;
import org.ralledor.html.remoting.DocumentResult;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.html.tags.form_post;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.http.server.Context;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.JSONPatchContentReader;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.Filters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.http.server.annotations.StateParam;
import org.ralledor.services.AllowGroups;
import org.ralledor.services.SessionFilter;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.FileUtils;
import org.ralledor.utils.TypeUtils;
import com.beldara.cogas.messaging.PlayerTransactionType;
import com.beldara.common.db.SqlUtils;
import com.beldara.common.reporting.ColumnAggregator;
import com.beldara.common.reporting.FormatOption;
import com.beldara.common.reporting.ReportWriter;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.attributes.Color;
import org.ralledor.html.attributes.Size;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.attributes.unit;
import org.ralledor.html.bootstrap4.CardDocument;
import org.ralledor.html.bootstrap4.ClassBuilder;
import org.ralledor.html.bootstrap4.DataTables.DataTableBootstrap4;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.elements.Element;
import org.ralledor.html.tags.form_get;
import org.ralledor.html.tags.h4;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.th;
import org.ralledor.http.server.annotations.QueryParam;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.CallResult;
import org.ralledor.sqldb.Param;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import java.util.HashMap;
import org.ralledor.html.bootstrap4.classes.Justify;
import com.beldara.common.cogas.ProductType;
import com.beldara.messaging.pos.PlayerState;
import java.util.Comparator;
import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Table;
import org.ralledor.html.bootstrap4.TableHeading;
import org.ralledor.html.bootstrap4.classes.Font;
import org.ralledor.html.tags.ext.meta_refresh;
import org.ralledor.utils.NetUtils;
import java.io.PrintWriter;
import java.util.function.UnaryOperator;
import org.ralledor.http.client.JSONClient;
import org.ralledor.http.client.TextResponse;
import com.beldara.common.reporting.Alignment;
import com.beldara.common.tp.net.EntityStatus;
import org.ralledor.html.bootstrap4.InputCheckbox;
import org.ralledor.html.bootstrap4.InputNumber;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.ext.ModalDocument;
import org.ralledor.html.ext.InputHidden;
import org.ralledor.html.remoting.ModalOption;
import com.beldara.common.reporting.RowSetAdjustment;

/**
 * Report controller. Builds the date and time range pickers, the action bar
 * with download and print buttons, and the PIN entry form used by the report
 * pages.
 */
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({

})
@Path("/report/#")
public class ReportController {

	// Shared service that supplies the time zone, the database connector, configuration, the
	// key-value store holding startOfDayOffset, and the community-prize and aggregation helpers
	// the handlers call.
	private final Service service;
	// Text of resources/cashier.sql, read once when the controller is built; a read failure
	// propagates out of the constructor, so construction fails rather than the first request.
	private final String cashierSql;
	// Value passed to meta_refresh on the leaderboard page when it has rows to show; taken from
	// Application.infoPageRefreshInterval, 10 when the key is absent.
	private final int infoPageRefreshInterval;
	// Catalog name placed before .dbo.GamePlays in several queries, from Application.database with
	// "warehouse" as the default; it is concatenated into SQL text, so it has to be a plain
	// identifier.
	private final String database;

	// Reads every setting eagerly, so a missing cashier.sql or a configuration problem surfaces
	// when the controller is built.
	public ReportController(Service service) throws Throwable {
		this.service = service;
		this.cashierSql = FileUtils.readTextFile("./resources/cashier.sql");
		Configuration configuration = service.getConfiguration();
		this.infoPageRefreshInterval = configuration.getIntegerValue("Application.infoPageRefreshInterval", 10);
		this.database = configuration.getValue("Application.database", "warehouse");
	}

	// Default date-only range text "start - end", from seven days ago through today in the service
	// zone and formatted with DATE_FORMAT, so convertDateRange and the date picker can both read
	// it; on the 15th of a month it spans the 8th to the 15th.
	String getDefaultRange() {
		ZonedDateTime nowZDT = ZonedDateTime.now(service.getTimeZone().toZoneId());
		return nowZDT.minusDays(7).format(FormattingUtils.DATE_FORMAT) + " - "
				+ nowZDT.format(FormattingUtils.DATE_FORMAT);
	}

	// Turns the picker's "start - end" text into a DateRange in the service time zone. A null
	// range falls back to the same seven-day window getDefaultRange builds, so a handler passing
	// the raw query parameter still gets bounds.
	DateRange convertDateRange(String range) throws Throwable {
		if (range == null) {
			ZonedDateTime nowZDT = ZonedDateTime.now(service.getTimeZone().toZoneId());
			range = nowZDT.minusDays(7).format(FormattingUtils.DATE_FORMAT) + " - "
					+ nowZDT.format(FormattingUtils.DATE_FORMAT);
		}
		// The format given here has to match the format used to produce the text, otherwise the
		// two dates cannot be parsed from it.
		DateRange dateRange = new DateRange(range, service.getTimeZone(), FormattingUtils.DATE_FORMAT);
		return dateRange;
	}

	// Date-time counterpart using DATETIME_UI; a null range becomes the 24 hours ending now. Most
	// handlers pass the raw query parameter here and then hand that same, possibly null, string to
	// the picker and the writer, so only the query bounds receive the default.
	DateTimeRange convertDateTimeShort(String range) throws Throwable {
		if (range == null) {
			ZonedDateTime nowZDT = ZonedDateTime.now(service.getTimeZone().toZoneId());
			range = nowZDT.minusDays(1).format(FormattingUtils.DATETIME_UI) + " - "
					+ nowZDT.format(FormattingUtils.DATETIME_UI);
		}
		DateTimeRange dateTimeRange = new DateTimeRange(range, service.getTimeZone(), FormattingUtils.DATETIME_UI);
		return dateTimeRange;
	}

	// Action bar container: a full-width flex row on a light background with small padding and a
	// bottom margin; handlers append pickers and buttons to it in display order.
	Item buildActionBar() {
		Item item = new Item();
		item.d_flex().p(1).mt(0).mx(0).mb(1).bg(StyleColor.light).w(100);
		return item;
	}

	// Print endpoint behind the print button from getDownloadPrintItem. It runs no query: it takes
	// the printer output of the ReportWriter the session currently returns and wraps it in a
	// script calling the host page's window.external.PrintDocuments, so it prints whatever report
	// the session's last newReportWriter call produced.
	@POST
	@Filters(SessionFilter.class)
	@AllowGroups
	public DocumentResult print(Trace parent, @StateParam UserSession session) throws Throwable {
		DocumentResult result = new DocumentResult();
		result.setScript(HtmlUtils.returnFunction("window.external.PrintDocuments", "form",
				session.getReportWriter().getPrinterOutput().toString(), 1));
		return result;
	}

	// Download endpoint behind the download link. The spreadsheet of the session's current report
	// writer is written straight to the servlet output stream, so it too reflects the last report
	// page the session built.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public void download(Trace parent, @StateParam UserSession session, Context context) throws Throwable {
		// The file name is the report title plus .xlsx; a page titled "Vendor Sales Report"
		// downloads as "Vendor Sales Report.xlsx".
		String filename = session.getReportWriter().getTitle() + ".xlsx";
		context.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename=" + filename);
		session.getReportWriter().writeSpreadSheetOutput(context.getHttpServletResponse().getOutputStream());
	}

	// Date-only range picker used by the gaming-day reports and by the aggregate and export pages.
	// The quick ranges are computed on the server from the current wall-clock time in the service
	// zone, so they are fixed at the moment the page is rendered.
	Item buildReportDateRangePicker(Head head, String range, FormElement<?> form) {
		DateTimeRangePickerOptions options = new DateTimeRangePickerOptions();

		options.locale = new DateTimeRangeLocale();
		// This client-side display format and the server-side DATE_FORMAT must describe the same
		// layout, because the text the picker writes is what convertDateRange parses.
		options.locale.format = "MM/DD/YYYY";
		options.alwaysShowCalendars = true;
		options.autoUpdateInput = true;
		options.showDropdowns = true;
		options.autoApply = true;
		options.singleDatePicker = false;
		options.opens = DateTimeRangePickerOptions.OpenPosition.left;
		options.drops = DateTimeRangePickerOptions.DropPosition.down;
		options.timePicker = false;

		// This is the current time in the service's zone. The quick ranges and the min/max bounds are
		// all built from this value.
		LocalDateTime nowZDT = LocalDateTime.now(service.getTimeZone().toZoneId());

		// Selectable dates are bounded to twelve months back and three days ahead of now.
		options.maxDate = nowZDT.plusDays(3).format(FormattingUtils.DATETIME_UI);
		options.minDate = nowZDT.minusMonths(12).format(FormattingUtils.DATE_FORMAT);

		LocalDate ld = nowZDT.toLocalDate();
		// getValue uses ISO numbering, Monday 1 through Sunday 7, so thisWeek, now minus that many
		// days, is always the most recent Sunday strictly before today: three days back on a
		// Wednesday, a full week back on a Sunday.
		int dayOfWeek = ld.getDayOfWeek().getValue();
		int dayOfMonth = ld.getDayOfMonth();
		LocalDateTime thisMonth = nowZDT.minusDays(dayOfMonth - 1);
		LocalDateTime thisWeek = nowZDT.minusDays(dayOfWeek);

		// The weekly presets count from that Sunday: "This Week to Date" starts the Monday after
		// it, "Last Week" runs from the Monday six days before it through that Sunday, each "N
		// Weeks Ago" shifts that seven-day window back by another seven days, and "Last 2 Weeks"
		// spans thisWeek minus 13 days through thisWeek.
		options.ranges = new DateTimeLabelRange[] {
				new DateTimeLabelRange("Today", nowZDT.minusDays(0).format(FormattingUtils.DATE_FORMAT),
						nowZDT.format(FormattingUtils.DATE_FORMAT)),
				new DateTimeLabelRange("Yesterday", nowZDT.minusDays(1).format(FormattingUtils.DATE_FORMAT),
						nowZDT.minusDays(1).format(FormattingUtils.DATE_FORMAT)),
				new DateTimeLabelRange("Last 7 Days", nowZDT.minusDays(6).format(FormattingUtils.DATE_FORMAT),
						nowZDT.format(FormattingUtils.DATE_FORMAT)),
				new DateTimeLabelRange("This Week to Date",
						thisWeek.plusDays(1).format(FormattingUtils.DATE_FORMAT),
						nowZDT.format(FormattingUtils.DATE_FORMAT)),
				new DateTimeLabelRange("Last Week", thisWeek.minusDays(6).format(FormattingUtils.DATE_FORMAT),
						thisWeek.format(FormattingUtils.DATE_FORMAT)),
				new DateTimeLabelRange("2 Weeks Ago", thisWeek.minusDays(13).format(FormattingUtils.DATE_FORMAT),
						thisWeek.minusDays(7).format(FormattingUtils.DATE_FORMAT)),
				new DateTimeLabelRange("3 Weeks Ago", thisWeek.minusDays(20).format(FormattingUtils.DATE_FORMAT),
						thisWeek.minusDays(14).format(FormattingUtils.DATE_FORMAT)),
				new DateTimeLabelRange("4 Weeks Ago", thisWeek.minusDays(27).format(FormattingUtils.DATE_FORMAT),
						thisWeek.minusDays(21).format(FormattingUtils.DATE_FORMAT)),
				new DateTimeLabelRange("Last 2 Weeks", thisWeek.minusDays(13).format(FormattingUtils.DATE_FORMAT),
						thisWeek.format(FormattingUtils.DATE_FORMAT)) };

		// Applying a range submits the enclosing form at once; with a form_get that reloads the
		// page with the picker's text as the range query parameter.
		DateTimeRangePickerEvents events = new DateTimeRangePickerEvents();
		String query = HtmlUtils.js_submit(form);
		events.apply = "function(ev,picker){" + query + ";}";

		// The input's name and id are "range", the name every handler reads through
		// @QueryParam("range"); changing it would disconnect the picker from the handlers.
		DateTimeRangePicker picker = new DateTimeRangePicker(head, "range", range, 22, options, events);
		picker.id("range");
		picker.px(1);

		// Label and picker share one item so the action bar treats them as a single flex child.
		Item item = new Item();
		item.addInner("Gaming Days: ").m(0).py(0).pl(2).pr(0);
		item.addInner(picker);

		return item;
	}

	// Date-time picker used by most reports. Besides rolling calendar-day presets it offers
	// gaming-day presets, where a gaming day starts startOfDayOffset minutes after local midnight;
	// the offset is read from the key-value store on every call, with 0 as the fallback passed to
	// parseLong.
	Item buildDateTimeRangePicker(Trace parent, Head head, String range, FormElement<?> form) throws Throwable {
		DateTimeRangePickerOptions options = new DateTimeRangePickerOptions();

		options.locale = new DateTimeRangeLocale();
		// Same pairing rule as the date picker: this client format and DATETIME_UI must agree,
		// since convertDateTimeShort parses the submitted text with DATETIME_UI.
		options.locale.format = "MM/DD/YYYY hh:mm A";
		options.alwaysShowCalendars = true;
		options.autoUpdateInput = true;
		options.autoApply = true;
		options.singleDatePicker = false;
		options.opens = DateTimeRangePickerOptions.OpenPosition.left;
		options.drops = DateTimeRangePickerOptions.DropPosition.down;
		options.timePicker = true;

		LocalDateTime nowZDT = LocalDateTime.now(service.getTimeZone().toZoneId());

		options.maxDate = nowZDT.plusDays(3).format(FormattingUtils.DATETIME_UI);
		options.minDate = nowZDT.minusMonths(12).format(FormattingUtils.DATETIME_UI);

		LocalDate ld = nowZDT.toLocalDate();
		long startOfDayOffset = TypeUtils
				.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
		// Start of the current gaming day. With an offset of 360 minutes and the time now 03:00,
		// today's 06:00 is still ahead, so the check below moves it to yesterday's 06:00; at 07:00
		// it stays at today's 06:00.
		LocalDateTime gdt = LocalDateTime.of(ld, LocalTime.of(0, 0)).plusMinutes(startOfDayOffset);
		if (gdt.isAfter(nowZDT))
			gdt = gdt.minusDays(1);

		int dayOfWeek = ld.getDayOfWeek().getValue();
		int dayOfMonth = ld.getDayOfMonth();
		// thisMonth keeps the current time of day: on the 10th at 14:00 it is the 1st at 14:00, so
		// "This Month to Date" starts there and "Last Month" runs from the previous month's 1st to
		// that month's last day, both at 14:00.
		LocalDateTime thisMonth = nowZDT.minusDays(dayOfMonth - 1);
		LocalDateTime thisWeek = nowZDT.minusDays(dayOfWeek);

		// Calendar-day presets are rolling windows ending at the current clock time, not
		// midnight-aligned. Gaming-day presets are aligned to gdt: "N Gaming Days Ago" spans gdt
		// minus N days to gdt minus N-1 days, and "Last 7 Gaming Days" spans gdt minus 7 days up
		// to gdt, ending where the current gaming day begins.
		options.ranges = new DateTimeLabelRange[] {
				new DateTimeLabelRange("Today", nowZDT.minusDays(0).format(FormattingUtils.DATETIME_UI),
						nowZDT.format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("Last Day", nowZDT.minusDays(1).format(FormattingUtils.DATETIME_UI),
						nowZDT.minusDays(0).format(FormattingUtils.DATETIME_UI)),

				new DateTimeLabelRange("2 Days Ago", nowZDT.minusDays(2).format(FormattingUtils.DATETIME_UI),
						nowZDT.minusDays(1).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("3 Days Ago", nowZDT.minusDays(3).format(FormattingUtils.DATETIME_UI),
						nowZDT.minusDays(2).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("Last 7 Days", nowZDT.minusDays(6).format(FormattingUtils.DATETIME_UI),
						nowZDT.format(FormattingUtils.DATETIME_UI)),

				new DateTimeLabelRange("This Gaming Day", gdt.format(FormattingUtils.DATETIME_UI),
						gdt.plusDays(1).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("Last Gaming Day", gdt.minusDays(1).format(FormattingUtils.DATETIME_UI),
						gdt.format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("2 Gaming Days Ago", gdt.minusDays(2).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(1).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("3 Gaming Days Ago", gdt.minusDays(3).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(2).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("4 Gaming Days Ago", gdt.minusDays(4).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(3).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("5 Gaming Days Ago", gdt.minusDays(5).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(4).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("6 Gaming Days Ago", gdt.minusDays(6).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(5).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("7 Gaming Days Ago", gdt.minusDays(7).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(6).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("8 Gaming Days Ago", gdt.minusDays(8).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(7).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("Last 7 Gaming Days", gdt.minusDays(7).format(FormattingUtils.DATETIME_UI),
						gdt.format(FormattingUtils.DATETIME_UI)),

				new DateTimeLabelRange("This Month to Date", thisMonth.format(FormattingUtils.DATETIME_UI),
						nowZDT.format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("Last Month", thisMonth.minusMonths(1).format(FormattingUtils.DATETIME_UI),
						thisMonth.minusDays(1).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("Two Months Ago",
						thisMonth.minusMonths(2).format(FormattingUtils.DATETIME_UI),
						thisMonth.minusMonths(1).minusDays(1).format(FormattingUtils.DATETIME_UI)), };
		DateTimeRangePickerEvents events = new DateTimeRangePickerEvents();

		String query = HtmlUtils.js_submit(form);
		events.apply = "function(ev,picker){" + query + ";}";

		// Same name and id "range" as the other picker builders; each handler adds exactly one
		// picker, so the id stays unique on a page.
		DateTimeRangePicker picker = new DateTimeRangePicker(head, "range", range, 42, options, events);
		picker.id("range");
		picker.addClass("daterangepicker-font");
		picker.px(1);

		Item item = new Item();
		item.addInner("Range: ");
		item.addInner(picker);

		return item;
	}

	// Variant used by gameTerminalTransactions. It adds dropdowns, sets maxSpan to 2 to cap the
	// span the picker lets the user choose, and keeps only presets that cover a single day or
	// gaming day.
	Item buildShortDateTimeRangePicker(Trace parent, Head head, String range, FormElement<?> form) throws Throwable {
		DateTimeRangePickerOptions options = new DateTimeRangePickerOptions();

		options.locale = new DateTimeRangeLocale();
		options.locale.format = "MM/DD/YYYY hh:mm A";
		options.alwaysShowCalendars = true;
		options.autoUpdateInput = true;
		options.showDropdowns = true;
		options.autoApply = true;
		options.singleDatePicker = false;
		options.opens = DateTimeRangePickerOptions.OpenPosition.left;
		options.drops = DateTimeRangePickerOptions.DropPosition.down;
		options.timePicker = true;

		LocalDateTime nowZDT = LocalDateTime.now(service.getTimeZone().toZoneId());

		options.maxDate = nowZDT.plusDays(3).format(FormattingUtils.DATETIME_UI);
		options.minDate = nowZDT.minusMonths(12).format(FormattingUtils.DATETIME_UI);
		options.maxSpan = 2;

		LocalDate ld = nowZDT.toLocalDate();
		long startOfDayOffset = TypeUtils
				.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
		// Gaming-day start computed exactly as in buildDateTimeRangePicker, moved back a day when
		// today's offset time has not arrived yet.
		LocalDateTime gdt = LocalDateTime.of(ld, LocalTime.of(0, 0)).plusMinutes(startOfDayOffset);
		if (gdt.isAfter(nowZDT))
			gdt = gdt.minusDays(1);

		int dayOfWeek = ld.getDayOfWeek().getValue();
		int dayOfMonth = ld.getDayOfMonth();
		LocalDateTime thisMonth = nowZDT.minusDays(dayOfMonth - 1);
		LocalDateTime thisWeek = nowZDT.minusDays(dayOfWeek);

		options.ranges = new DateTimeLabelRange[] {
				new DateTimeLabelRange("Today", nowZDT.minusDays(0).format(FormattingUtils.DATETIME_UI),
						nowZDT.format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("Last Day", nowZDT.minusDays(1).format(FormattingUtils.DATETIME_UI),
						nowZDT.minusDays(0).format(FormattingUtils.DATETIME_UI)),

				new DateTimeLabelRange("2 Days Ago", nowZDT.minusDays(2).format(FormattingUtils.DATETIME_UI),
						nowZDT.minusDays(1).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("3 Days Ago", nowZDT.minusDays(3).format(FormattingUtils.DATETIME_UI),
						nowZDT.minusDays(2).format(FormattingUtils.DATETIME_UI)),

				new DateTimeLabelRange("This Gaming Day", gdt.format(FormattingUtils.DATETIME_UI),
						gdt.plusDays(1).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("Last Gaming Day", gdt.minusDays(1).format(FormattingUtils.DATETIME_UI),
						gdt.format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("2 Gaming Days Ago", gdt.minusDays(2).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(1).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("3 Gaming Days Ago", gdt.minusDays(3).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(2).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("4 Gaming Days Ago", gdt.minusDays(4).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(3).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("5 Gaming Days Ago", gdt.minusDays(5).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(4).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("6 Gaming Days Ago", gdt.minusDays(6).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(5).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("7 Gaming Days Ago", gdt.minusDays(7).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(6).format(FormattingUtils.DATETIME_UI)),
				new DateTimeLabelRange("8 Gaming Days Ago", gdt.minusDays(8).format(FormattingUtils.DATETIME_UI),
						gdt.minusDays(7).format(FormattingUtils.DATETIME_UI)) };
		DateTimeRangePickerEvents events = new DateTimeRangePickerEvents();

		String query = HtmlUtils.js_submit(form);
		events.apply = "function(ev,picker){" + query + ";}";

		DateTimeRangePicker picker = new DateTimeRangePicker(head, "range", range, 42, options, events);
		picker.id("range");
		picker.addClass("daterangepicker-font");
		picker.px(1);

		Item item = new Item();
		item.addInner("Range: ");
		item.addInner(picker);

		return item;
	}

	// Compact action-bar button: no vertical margin or padding so it lines up with the picker, and
	// a small left gap.
	Button createActionBarButton() {
		return new Button().my(0).py(0).ml(1);
	}

	// Download and print controls added by most report pages. The download link is a plain GET to
	// /report/download; the print button posts through CallBuilder to /report/print and runs the
	// script it returns. Both act on the session's current ReportWriter, so they only make sense
	// after the page has called newReportWriter.
	Item getDownloadPrintItem() {
		Item item = new Item();
		LinkButton downloadButton = new LinkButton("/report/download");
		downloadButton.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success)
				.style("width:2.25em;").my(0).ml(1).mr(0).pt(1).pb(0);
		item.addInner(downloadButton);

		Button printButton = new Button();
		printButton.addInner(CommonIcons.PRINT.getHtmlValue()).title("Print").color(StyleColor.success)
				.style("width:2.25em;").p(0).my(0).ml(1).mr(0).pt(1).pb(0);
		printButton.onclick(new CallBuilder().js_post(new PathAndQuery("/report/print")));
		item.addInner(printButton);
		return item;
	}

	// PIN search box used by playerActivity. A known PIN is echoed back into the field; when there
	// is none the field takes focus so the user can type straight away.
	Item getPINInputItem(String PIN) {
		Item item = new Item().m(0).pl(2).pr(0);
		form_post form = item.returnAddInner(new form_post());
		form.action("#");
		form.addInner("PIN: ");
		// The field name "PIN" is the name playerActivity reads through @QueryParam("PIN").
		InputText inputText = form.returnAddInner(new InputText().size(8).name("PIN"));
		if (PIN != null)
			inputText.value(PIN);
		else
			inputText.autofocus();
		SubmitButton button = new SubmitButton("&#x1F50D;").color(StyleColor.success).text(StyleColor.light)
				.rounded(0).p(0).mb(1).pb(1).px(1);
		form.addInner(button);
		return item;
	}


	// Card wrapper for table pages. A size of 0 stretches it to full width; any other value sets a
	// width in em, so 80 gives the kiosk list an 80em card. A null title leaves the card without a
	// header; otherwise the title becomes a centred h4 with id "title".
	CardDocument createCardDocument(String title, int size)
	{
		CardDocument CHECK_ACCOUNT_WARNING;

		{
			CHECK_ACCOUNT_WARNING = new CardDocument();
			CHECK_ACCOUNT_WARNING.rounded(0);
			CHECK_ACCOUNT_WARNING.mx_auto();
			if (size == 0)
				CHECK_ACCOUNT_WARNING.w(100);
			else
				CHECK_ACCOUNT_WARNING.style(new Style().width(new Size(size, unit.em)));

			if (title != null)
			{
				CHECK_ACCOUNT_WARNING.header().addInner(new h4().id("title").addInner(title)
						.addClass(new ClassBuilder().text(TextAlign.center).m(0).p(0).toString()));
			}
		}

		return CHECK_ACCOUNT_WARNING;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element gameTerminals(Trace parent, @StateParam UserSession session) throws Throwable
	{
		// Status page listing every game terminal with its latest session and the latest play in
		// that session; it builds a plain table and no report writer, and offers no download or
		// print controls.
		UserPage page = new UserPage(service, session, "GAME TERMINALS");

		// Latest session per terminal and the latest game play of that session
		String sql = "SELECT GT.Vendor,GT.GameTerminal,SS.Host,SS.Location,SS.NotificationEndPoint,SS.PIN,SS.Closed,GP.Created,GP.CashableCashBalance+GP.NonCashableCashBalance as 'Balance' "
				+ "FROM GameTerminals AS GT "
				+ "OUTER APPLY (SELECT TOP 1 * FROM Sessions WITH (NOLOCK) WHERE GT.Vendor=Sessions.Vendor AND GT.GameTerminal=Sessions.GameTerminal ORDER BY Opened DESC) AS SS "
				+ "OUTER APPLY (SELECT TOP 1 * FROM GamePlays WITH (NOLOCK) WHERE GamePlays.SessionID=SS.SessionID ORDER BY GamePlayID DESC) AS GP";

		// The NOLOCK hints make the reads skip waiting on writers, so the figures may include rows
		// not yet committed.
		RowSet rowSet = SqlUtils.executeQuery(parent, service.getConnector(), null, sql);

		DataTableOptions options = new DataTableOptions();
		options.lengthMenu(25, 50, 100);

		DataTableBootstrap4 table = new DataTableBootstrap4(options);

		Style alignRight = new Style().text_align(text_align.right);

		// Nine header cells; every row must add exactly nine cells, which is why each branch below
		// pads with empty strings.
		table.setHeaderWithBlankColumnsNotOrderable("Vendor", "Game Terminal", "Host", "Location", "Notification End Point", "PIN", "Session Closed", "Last Play", new th().style(alignRight).addInner("Balance"));

		for (Row row : rowSet.rows())
		{
			TableRow tr = new TableRow();
			tr.add(row.getVARCHAR("Vendor"));
			tr.add(row.getVARCHAR("GameTerminal"));
			tr.add(row.getVARCHAR("Host"));
			tr.add(row.getVARCHAR("Location"));
			tr.add(row.getVARCHAR("NotificationEndPoint"));

			// When the OUTER APPLY finds no session, or the session has no PIN, the four session
			// cells (PIN, Closed, Last Play, Balance) are all left blank.
			String PIN = row.getVARCHAR("PIN");
			if (PIN != null)
			{
				tr.add(PIN);

				Timestamp closed = row.getTIMESTAMP("Closed");
				// Only a closed session shows a close time, and its row gets an explicit white
				// background.
				if (closed != null)
				{
					tr.add(FormattingUtils.formatAsLongLocalDateTime(closed.getTime(), service.getTimeZone()));
					tr.style(new Style().background_color(Color.rgb(255, 255, 255)));
				}
				else
					tr.add("");

				// Without a play there is neither a play time nor a balance, so both cells stay
				// blank; Balance is cashable plus non-cashable from that latest play.
				Timestamp created = row.getTIMESTAMP("Created");
				if (created != null)
				{
					tr.add(FormattingUtils.formatAsLongLocalDateTime(created.getTime(), service.getTimeZone()));
					tr.add(new td().style(alignRight).addInner(FormattingUtils.formatThousands(row.getBIGINT("Balance"))));
				}
				else
				{
					tr.add("");
					tr.add("");
				}
			}
			else
			{
				tr.add("");
				tr.add("");
				tr.add("");
				tr.add("");
			}

			table.addRow(tr);
		}
		// Full-width card, size 0, titled "Game Terminals", holding the table.
		CardDocument card = page.container().returnAddInner(createCardDocument("Game Terminals", 0));
		card.body().addInner(table);

		return page;
	}

	// Combines two stored procedures, one per data source, which must return the same layout:
	// Vendor, Games, Wagered, Won, Hold, Payout %. Both run on one accessor that the
	// try-with-resources closes before the rows are merged in memory.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element vendorSales(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		String name = "Vendor Sales Report";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());

		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		RowSet wareHouseRowSet;
		RowSet depotRowSet;

		try (Accessor accessor = service.getConnector().openAccessor(parent))
		{
			// Each procedure takes the range start and end timestamps, in that order.
			CallResult<Void> result = accessor.executeCall(parent, null, Void.class, "sp_VendorSales_warehouse", Param.In(startTs), Param.In(endTs));
			wareHouseRowSet = result.getRowSet(0);

			CallResult<Void> result2 = accessor.executeCall(parent, null, Void.class, "sp_VendorSales_depot", Param.In(startTs), Param.In(endTs));
			depotRowSet = result2.getRowSet(0);
		}

		// 1. Put warehouse results into a map, keyed by lowercase Vendor name
		TreeMap<String, Row> map = new TreeMap<>();
		// The TreeMap sorts vendors by lowercased name, which becomes the output order; names
		// differing only in case share one key, and a later warehouse row under the same key
		// replaces the earlier one.
		for (Row row : wareHouseRowSet.rows())
		{
			String vendor = row.getVARCHAR("Vendor").toLowerCase();
			map.put(vendor, row);
		}

		// 2. Add depot results
		for (Row row : depotRowSet.rows())
		{
			String vendor = row.getVARCHAR("Vendor").toLowerCase();

			// A depot vendor not already present is taken as-is; a second depot row for the same
			// vendor merges into the first.
			if (!map.containsKey(vendor))
				map.put(vendor, row);
			else
			{
				// Overlapping Depot & Warehouse vendor, combine stats

				System.out.println("Overlapping");

				Row existing = map.get(vendor);

				// Totals are assigned by position into the array getObjects returns for the stored
				// row, so indexes 1 to 5 must keep the Games, Wagered, Won, Hold, Payout % order
				// the procedures return.
				Object[] objects = existing.getObjects();

				int existingGames = existing.getINTEGER("Games");
				int games = row.getINTEGER("Games");
				int totalGames = existingGames + games;

				objects[1] = totalGames;
				objects[2] = existing.getBIGINT("Wagered") + row.getBIGINT("Wagered");
				objects[3] = existing.getBIGINT("Won") + row.getBIGINT("Won");
				// Payout % is weighted by game count: 100 games at 90 and 300 at 94 give (9000 +
				// 28200) / 400 = 93. With zero games on both sides the double division is 0.0 / 0,
				// which yields NaN.
				objects[4] = existing.getBIGINT("Hold") + row.getBIGINT("Hold");

				// Compute weighted average percentage
				objects[5] = (existing.getDECIMAL("Payout %").doubleValue() * existingGames + row.getDECIMAL("Payout %").doubleValue() * games) / totalGames;
			}
		}

		// 3. Convert map back to RowSet
		Row[] rows = map.values().toArray(new Row[map.size()]);
		// The rebuilt set uses the warehouse procedure's column names, so the depot procedure's
		// names never appear.
		RowSet rowSet = new RowSet(wareHouseRowSet.getColumnNames(), rows);

		// Write report
		ReportWriter writer = session.newReportWriter(false, name, range);

		// Six format options and aggregators match the six columns; Games, Wagered, Won and Hold
		// are summed in the footer, while Payout % has no aggregator and so no total.
		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.PERCENTAGE, }, new ColumnAggregator[] { null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

	// Per-terminal totals, grouped by vendor, location and terminal, over plays created in the
	// range.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element gameTerminalSales(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Game Terminal Sales Report";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		// Payout % adds 0.0001 to the wagered sum so a terminal with nothing wagered yields 0
		// instead of a division error; 5000 wagered and 4500 won give 450000 / 5000.0001, just
		// under 90.
		String sql = "SELECT Vendor,GameTerminal as 'Game Terminal', Location, "
				+ "COUNT(*) as 'Games Played',"
				+ "SUM(CashableCashWagered) as Wagered,"
				+ "SUM(CashableCashWon) as Won,"
				+ "SUM(CashableCashWagered)-SUM(CashableCashWon) as Hold,"
				+ "SUM(CashableCashWon)*100.0/(SUM(CashableCashWagered)+0.0001) as 'Payout %' "
				+ "FROM " + database + ".dbo.GamePlays WITH (NOLOCK) "
				+ "LEFT JOIN Sessions WITH (NOLOCK) ON Sessions.SessionID=GamePlays.SessionID "
				+ "WHERE Created>=? AND Created<? "
				+ "GROUP BY Vendor,Location,GameTerminal "
				+ "ORDER BY Vendor";

		// The two timestamps bind to Created>=? and Created<?, a half-open window: a play exactly
		// at the end instant is excluded.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.TEXT, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.PERCENTAGE, }, new ColumnAggregator[] { null, ColumnAggregator.COUNT, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

	// Cash-desk withdrawals: rows with TransactionTypeValue 1 and no KioskDeviceName, ordered by
	// time. Each is either a skill or a bingo cashout, and the same CashableCash value fills both
	// Points and Amount.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element withdrawals(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Withdrawals Report";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		// ISNULL takes the skill-play value when a skill play matched and otherwise the bingo
		// cashout's; the Type column is 'Skill' exactly when a skill-play PIN is present.
		String sql = "SELECT ISNULL(SkillGamePlays.PIN,BingoGameCashouts.PIN) AS PIN,PlayerTransactions.Created as Date,CASE WHEN SkillGamePlays.PIN IS Not NULL THEN 'Skill' ELSE 'Bingo' END as 'Type',ISNULL(SkillGamePlays.SequenceNumber,BingoGameCashouts.SequenceNumber) as 'Sequence Number',ISNULL(GameName,BingoGameCashouts.DeskNumber) as 'Game Type / Desk Number',CashableCash as 'Points',CashableCash as 'Amount',Users.[User] as 'Cashier'"
				+ "FROM PlayerTransactions "
				+ "LEFT JOIN Users WITH (NOLOCK) ON Users.ID=PlayerTransactions.CashierID "
				+ "left JOIN BingoGameCashouts On BingoGameCashouts.PlayerTransactionID=PlayerTransactions.ID "
				+ "left JOIN SkillGamePlays On SkillGamePlays.PlayerTransactionID=PlayerTransactions.ID "
				+ "left JOIN SkillGames ON SkillGames.SkillGameID=SkillGamePlays.SkillGameID "
				+ "WHERE PlayerTransactions.Created>=? AND PlayerTransactions.Created<? and TransactionTypeValue=1 AND KioskDeviceName IS NULL ORDER BY PlayerTransactions.Created";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(true, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.TEXT, }, new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

	// Moves an instant forward by startOfDayOffset minutes, read fresh from the key-value store.
	// Working in UTC makes the result simply epochMs plus offset × 60000, truncated to whole
	// seconds by toEpochSecond; an offset of 360 turns an instant at local midnight into 06:00
	// local on the same day.
	private Timestamp getGameDateTimeTs(Trace parent, long epochMs) throws Throwable
	{
		String startOfDayOffsetValue = service.getKeyValueStore().read(parent, "startOfDayOffset");

		long startOfDayOffset = TypeUtils.parseLong(startOfDayOffsetValue, 0L);

		OffsetDateTime odt = OffsetDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneOffset.UTC);
		OffsetDateTime gdt = odt.plusMinutes(startOfDayOffset);

		long millis = gdt.toEpochSecond() * 1000l;

		Timestamp ts = new Timestamp(millis);
		return ts;
	}

	// Renders gaming days as yyyy-MM-dd, the text compared with the GamingDay column in summaries.
	DateTimeFormatter GAMING_DAY_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	// Maps an instant to the gaming day that contains it, shifted by plusDays. It takes the local
	// wall-clock time in the service zone, drops sub-second precision, subtracts the offset and
	// keeps the date. With offset 360, local 03:00 falls in the previous date's gaming day and
	// 07:00 in today's; plusDays of -1 then selects the day before that.
	private String getGameDay(Trace parent, long epochMs, long plusDays) throws Throwable
	{
		String startOfDayOffsetValue = service.getKeyValueStore().read(parent, "startOfDayOffset");

		long startOfDayOffset = TypeUtils.parseLong(startOfDayOffsetValue, 0L);

		ZoneId zoneId = service.getTimeZone().toZoneId();

		ZonedDateTime zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMs), zoneId);
		LocalDateTime ldt = LocalDateTime.of(zdt.getYear(), zdt.getMonthValue(), zdt.getDayOfMonth(), zdt.getHour(), zdt.getMinute(), zdt.getSecond());

		LocalDate gamingDayLd = ldt.minusMinutes(startOfDayOffset).toLocalDate().plusDays(plusDays);
		String gamingDay = gamingDayLd.format(GAMING_DAY_FORMATTER);

		return gamingDay;
	}

	// Builds the boundaries between consecutive gaming days of a date range: each entry is a range
	// day's start moved by startOfDayOffset, and the last entry is endMs moved the same way.
	// Callers pair entry i with entry i+1, so n entries describe n-1 days. If endMs is exactly two
	// days after the start, the list holds start, start+1d and start+2d, each plus the offset: two
	// gaming days.
	List<Timestamp> computeDays(Trace parent, DateRange range) throws Throwable
	{
		String startOfDayOffsetValue = service.getKeyValueStore().read(parent, "startOfDayOffset");

		long startOfDayOffset = TypeUtils.parseLong(startOfDayOffsetValue, 0L);

		long epochMs = range.startEpochMillis();

		// Stepping in UTC makes each day exactly 24 hours of epoch time, whatever daylight-saving
		// changes occur in the local zone.
		OffsetDateTime odt = OffsetDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneOffset.UTC);

		ArrayList<Timestamp> list = new ArrayList<>();

		long endMs = range.dateAfterEndEpochMillis(1L);
		// The end is compared in whole seconds, matching toEpochSecond on the stepped value.
		long endSecond = endMs / 1000L;

		while (true)
		{
			OffsetDateTime gamingODT = odt.plusMinutes(startOfDayOffset);
			Timestamp ts = new Timestamp(gamingODT.toEpochSecond() * 1000l);
			odt = odt.plusDays(1L);

			long epochSecond = odt.toEpochSecond();
			// Stops once the next day start would pass endMs. If endMs lies before the first step
			// completes, the list holds only the shifted end, and the callers' loops produce no
			// rows.
			if (epochSecond > endSecond)
			{
				// The last entry is the shifted end of the range
				odt = OffsetDateTime.ofInstant(Instant.ofEpochMilli(endMs), ZoneOffset.UTC);
				ts = new Timestamp(odt.plusMinutes(startOfDayOffset).toEpochSecond() * 1000l);
				list.add(ts);
				break;
			}

			list.add(ts);
		}
		return list;
	}

	// Start of the query window: the range's first instant moved to the gaming-day start.
	private Timestamp getStartTs(Trace parent, DateRange range) throws Throwable
	{
		return getGameDateTimeTs(parent, range.startEpochMillis());
	}

	// End of the window: the instant dateAfterEndEpochMillis(1L) reports, moved by the same offset
	// and used as an exclusive bound.
	private Timestamp getEndTs(Trace parent, DateRange range) throws Throwable
	{
		return getGameDateTimeTs(parent, range.dateAfterEndEpochMillis(1L));
	}

	// Tournament prize payouts in the range. Each transaction's ExternalTransactionID is matched
	// to a tournament, and the optional award tournament supplies the entry-award name; only
	// players with a non-retired PIN appear.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewTournamentWinners(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "View Tournament Winners";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT PIN,PlayerTransactions.Created as 'Date',CouponTournaments.Name as 'Tournament',PlayerTransactions.CashableCash as 'Point Award',A.Name as 'Tournament Entry Award' "
				+ "FROM PlayerTransactions "
				+ "JOIN Pins ON Pins.PlayerAccountNumber=PlayerTransactions.PlayerAccountNumber AND Pins.Retired IS NULL "
				+ " JOIN CouponTournaments ON CouponTournaments.TournamentID=PlayerTransactions.ExternalTransactionID "
				+ "LEFT JOIN CouponTournaments AS A ON A.TournamentID=CouponTournaments.AwardTournamentID "
				+ "WHERE TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";

		// The type value is boxed as a Short before binding; the two timestamps then fill the
		// remaining placeholders in order.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, Short.valueOf(PlayerTransactionType.TournamentPrize.getValue()), startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.TEXT }, new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, ColumnAggregator.LONG_SUM, null, });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

	// Change kept on withdrawals: KeptCents rows joined to their transaction, player, skill-game
	// play and cashier. The inner joins drop any kept amount lacking one of those, so only
	// cashouts with a skill-game play and a cashier are listed.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element changeKept(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String sql = "SELECT PIN,PlayerTransactions.Created as Date,Cents as 'Change Kept',Users.[User] as 'Cashier' "
				+ "FROM KeptCents "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=KeptCents.PlayerTransactionID "
				+ "JOIN Players ON Players.AccountNumber=PlayerTransactions.PlayerAccountNumber "
				+ "JOIN SkillGamePlays ON PlayerTransactions.ID=SkillGamePlays.PlayerTransactionID "
				+ "JOIN SkillGames ON SkillGames.SkillGameID=SkillGamePlays.SkillGameID "
				+ "JOIN Users ON Users.ID=PlayerTransactions.CashierID "
				+ "WHERE PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";

		String name = "Change Kept Report";
		UserPage page = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.DOLLARS, FormatOption.TEXT }, new ColumnAggregator[] { ColumnAggregator.COUNT, null, ColumnAggregator.LONG_SUM, null, });
		page.container().addInner(writer.getWebOutput());

		return page;
	}

    // Alternative cashier session report driven by resources/cashier2.sql, read from disk on each
    // request. The file must take exactly two parameters, start and end, and return the 13 columns
    // the format and aggregator arrays below describe.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element cashierSessions2(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        final String pageTitle = "Cashier Session Report";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        final DateTimeRange dateRange = convertDateTimeShort(range);
        final Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
        final Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
        actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());
         
        String sqlFile = "./resources/cashier2.sql";
        final String sql = FileUtils.readTextFile(sqlFile);
        
        final RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + pageTitle, sql, startTs, endTs);
        final ReportWriter writer = session.newReportWriter(true, pageTitle, range);
        FormatOption[] formatOptions = new FormatOption[] {FormatOption.TEXT, FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DATETIME_SHORT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS};
        ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, null, null, null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM};
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());

        return page;
      }
    
    // Cashier session report from resources/cashier.sql, also read on each request. Besides the
    // web table it builds receipt-printer text for every session plus range totals, and adds a
    // button that runs that print script on the client.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element cashierSessions(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        final String pageTitle = "Cashier Session Report";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        final DateTimeRange dateRange = convertDateTimeShort(range);
        final Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
        final Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
        actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());
         
        String sqlFile = "./resources/cashier.sql";
        final String sql = FileUtils.readTextFile(sqlFile);
        
        final RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + pageTitle, sql, startTs, endTs);
        final ReportWriter writer = session.newReportWriter(true, pageTitle, range);
        FormatOption[] formatOptions = new FormatOption[] {FormatOption.TEXT, FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.DATETIME_SHORT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS};
        ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, null, null, null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM};
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());
        
        // The receipt text relies on the query returning columns named Session ID, Cashier, Cash
        // Drawer, Opened, Closed, Purchase Deposits, Cashout Withdrawals and Closer.
        ReceiptPrinter printer = new ReceiptPrinter(session);
        printer.printAction("Cashier Sessions");
        printer.printLeftRight("Report Range", FormattingUtils.formatAsShortLocalDateTime(startTs.getTime(),service.getTimeZone()) + "-" + FormattingUtils.formatAsShortLocalDateTime(endTs.getTime(), service.getTimeZone()));
        printer.printLine();
        long totalDeposits = 0;
        long totalWithdrawals = 0;
        long totalCloser = 0;
        for(Row row : rowSet.rows())
          {
            printer.printLeftRight("Session ID", row.getBIGINT("Session ID"));
            printer.printLeftRight("Cashier",row.getVARCHAR("Cashier"));
            printer.printLeftRight("Cash Drawer",row.getVARCHAR("Cash Drawer"));
            printer.printLeftRight("Opened", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Opened").getTime(), service.getTimeZone()));
            printer.printLeftRight("Closed", FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Closed").getTime(), service.getTimeZone()));
            // A null Purchase Deposits counts as 0; the other two amounts are read as non-nullable
            // values.
            long deposits = TypeUtils.replaceIfNull(row.getNullableBIGINT("Purchase Deposits"), 0L);
            long withdrawals = row.getBIGINT("Cashout Withdrawals");
            long closer = row.getBIGINT("Closer");
            // Totals accumulate over all sessions for the closing lines, where the report range is
            // printed again above them.
            totalDeposits += deposits;
            totalWithdrawals += withdrawals;
            totalCloser += closer;
            printer.printLeftRight("Purchase Deposits", FormattingUtils.formatCash(deposits));
            printer.printLeftRight("Cashout Withdrawals", FormattingUtils.formatCash(withdrawals));
            printer.printLeftRight("Closer", FormattingUtils.formatCash(closer));
            printer.printLine();
          }
        printer.printLeftRight("Report Range", FormattingUtils.formatAsShortLocalDateTime(startTs.getTime(),service.getTimeZone()) + "-" + FormattingUtils.formatAsShortLocalDateTime(endTs.getTime(), service.getTimeZone()));
        printer.printLeftRight("Total Deposits", FormattingUtils.formatCash(totalDeposits));
        printer.printLeftRight("Total Withdrawals", FormattingUtils.formatCash(totalWithdrawals));
        printer.printLeftRight("Total Closer", FormattingUtils.formatCash(totalCloser));
        // The receipt print call goes on its own button, separate from the generic print button
        // that prints the web report.
        String action = printer.getPrintFunction(0);
        String html = "Print to Receipt Printer";
        
        Button printButton = new Button().addInner(html).color(StyleColor.success).my(0).ml(1).mr(0).pt(1).pb(0);
        printButton.onclick(action);
        actionBar.addInner(printButton);
        return page;
      }

    // Cash-drawer totals per cashier: each amount is Count × Denomination, counted as a deposit
    // for type 0 and a withdrawal for type 1, and Hold is their difference. Three units of 2000
    // deposited and one of 500 withdrawn give 6000, 500 and a hold of 5500.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element cashierTransactions(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        final String pageTitle = "Cashier Transaction Summary";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        final DateTimeRange dateRange = convertDateTimeShort(range);
        final Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
        final Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
        actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());
        String sql = "SELECT Users.[User] as 'Cashier',SUM(CASE WHEN TransactionTypeValue=0 THEN CashDrawerTransactionAmounts.Count*CashDrawerTransactionAmounts.Denomination ELSE 0 END) as 'Deposits',SUM(CASE WHEN TransactionTypeValue=1 THEN CashDrawerTransactionAmounts.Count*CashDrawerTransactionAmounts.Denomination ELSE 0 END) as 'Withdrawals',SUM(CASE WHEN TransactionTypeValue=0 THEN CashDrawerTransactionAmounts.Count*CashDrawerTransactionAmounts.Denomination ELSE 0 END)-SUM(CASE WHEN TransactionTypeValue=1 THEN CashDrawerTransactionAmounts.Count*CashDrawerTransactionAmounts.Denomination ELSE 0 END) as 'Hold'  FROM CashDrawerTransactions JOIN CashDrawerTransactionAmounts ON CashDrawerTransactionAmounts.TransactionID=CashDrawerTransactions.ID  JOIN CashDrawerSessions ON CashDrawerSessions.ID=CashDrawerTransactions.CashDrawerSessionID  JOIN Users ON Users.ID=CashDrawerSessions.CashierID WHERE CashdrawerTransactions.Created>=? AND CashdrawerTransactions.Created<? GROUP BY Users.[User]";
        final RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + pageTitle, sql, startTs, endTs);
        final ReportWriter writer = session.newReportWriter(true, pageTitle, range);
        final FormatOption[] formatOptions = new FormatOption[] {FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS};
        final ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM};
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());       

        return page;
      }

    // Cash-desk purchases (no kiosk device) on non-retired PINs. Bingo is filled only for product
    // type 0 and Skills only for type 1, so each row carries one of them and the other is null;
    // Points and Amount both repeat CashableCash.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element purchases(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        final DateTimeRange dateRange = convertDateTimeShort(range);
        final Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
        final Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

        final String pageTitle = "Purchases Report";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());
        String sql = "SELECT PIN,PlayerTransactions.Created,CashableCash as 'Points',ProductTypeValues.Name as 'Type',CASE WHEN PlayerTransactions.ProductTypeValue=0 THEN CashableCash END as 'Bingo',CASE WHEN PlayerTransactions.ProductTypeValue=1 THEN CashableCash END as 'Skills',CashableCash as 'Amount',Users.[User] as 'Cashier' FROM PlayerTransactions WITH (NOLOCK) JOIN PINs WITH (NOLOCK) ON PINs.PlayerAccountNumber=PlayerTransactions.PlayerAccountNumber AND PINs.Retired IS NULL LEFT JOIN Users WITH (NOLOCK) ON Users.ID=PlayerTransactions.CashierID LEFT JOIN ProductTypeValues WITH (NOLOCK) ON ProductTypeValues.Value=PlayerTransactions.ProductTypeValue WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<? AND PlayerTransactions.KioskDeviceName IS NULL";
        // The purchase type value binds first, to the TransactionTypeValue placeholder that
        // precedes the date window.
        final RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + pageTitle, sql, PlayerTransactionType.Purchase.getValue(), startTs, endTs);
        final ReportWriter writer = session.newReportWriter(false, pageTitle, range);
        final FormatOption[] formatOptions = new FormatOption[] {FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.NUMBER, FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.TEXT};
        final ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, null, ColumnAggregator.LONG_SUM, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null};
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());
        return page;
      }
    
    // One row per gaming day. The range is defaulted before conversion so the picker shows the
    // same text the queries use; computeDays then splits it and each day is queried separately.
    @GET
    @Filters({ SessionFilter.class })
    @AllowGroups
    public Element dailyTransactionSummaries(Trace parent, @StateParam UserSession session, @QueryParam("range") String range) throws Throwable
      {
        if (range == null)
          {
            range = getDefaultRange();
          }
        final DateRange dateRange = convertDateRange(range);
        final String pageTitle = "Daily Transaction Summaries";
        UserPage page = new UserPage(service, session, pageTitle);
        final form_get form = new form_get().action("#");
        page.container().addInner(form);
        Item actionBar = form.returnAddInner(buildActionBar());
        actionBar.addInner(buildReportDateRangePicker(page.head(), range, form));
        actionBar.addInner(getDownloadPrintItem());

        final List<Timestamp> days = computeDays(parent, dateRange);

        final ArrayList<Object[]> rows = new ArrayList<>();

        final String changeKeptSql = "SELECT Sum(Cents) as Kept FROM KeptCents JOIN PlayerTransactions ON KeptCents.PlayerTransactionID=PlayerTransactions.ID WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        final String purchasesSql = "SELECT COUNT(*) as Count,Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE (PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=?) AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        final String withDrawalsSql = "SELECT COUNT(*) as Count,Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE (PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=?) AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        final String voidWithDrawalsSql = "SELECT COUNT(*) as Count,Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        final String voidPurchasesSql = "SELECT COUNT(*) as Count,Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
        // All five queries of every day share one accessor, closed after the last day.
        try (Accessor accessor = service.getConnector().openAccessor(parent))
          {
            // size()-1 because the last boundary only closes the final day; each day's window is
            // days[i] inclusive to days[i+1] exclusive.
            for (int i = 0; i < days.size() - 1; i++)
              {
                int j = 0;
                Object[] row = new Object[11];
                Long purchasesAmount = null;
                Long withdrawAmount = null;
                Long voidPurchasesAmount = null;
                Long voidWithdrawalsAmount = null;
                row[j++] = days.get(i);
                // The purchase count includes voided purchases and the withdrawal count includes
                // voided withdrawals; the void figures are queried separately afterwards.
                Row purchases = SqlUtils.executeQueryOne(parent, accessor, null, purchasesSql, PlayerTransactionType.Purchase.getValue(), PlayerTransactionType.VoidedPurchase.getValue(), days.get(i), days.get(i + 1));
                row[j++] = purchases.getINTEGER("Count");
                // SUM over no rows is null, so a day without matches becomes 0; COUNT already
                // returns 0.
                row[j++] = purchasesAmount = TypeUtils.replaceIfNull(purchases.getNullableBIGINT("Amount"),0L);
                Row withdrawals = SqlUtils.executeQueryOne(parent, accessor, null, withDrawalsSql, PlayerTransactionType.Withdrawal.getValue(), PlayerTransactionType.VoidedWithdrawal.getValue(), days.get(i), days.get(i + 1));
                row[j++] = withdrawals.getINTEGER("Count");
                row[j++] = withdrawAmount = TypeUtils.replaceIfNull(withdrawals.getNullableBIGINT("Amount"),0L);
                Row voidPurchases = SqlUtils.executeQueryOne(parent, accessor, null, voidPurchasesSql,  PlayerTransactionType.VoidedPurchase.getValue(), days.get(i), days.get(i + 1));
                row[j++] = voidPurchases.getINTEGER("Count");
                row[j++] = voidPurchasesAmount = TypeUtils.replaceIfNull(voidPurchases.getNullableBIGINT("Amount"),0L);
                Row voidWithdrawals = SqlUtils.executeQueryOne(parent, accessor, null, voidWithDrawalsSql, PlayerTransactionType.VoidWithdrawal.getValue(), days.get(i), days.get(i + 1));
                row[j++] = voidWithdrawals.getINTEGER("Count");
                row[j++] = voidWithdrawalsAmount = TypeUtils.replaceIfNull(voidWithdrawals.getNullableBIGINT("Amount"),0L);
                // Cashdrawer Hold = purchases − withdrawals − voided purchases + void withdrawals.
                // With 10000 purchased including a 1000 void, 4000 withdrawn and no void
                // withdrawals, the hold is 10000 − 4000 − 1000 + 0 = 5000.
                row[j++] = purchasesAmount - withdrawAmount - voidPurchasesAmount + voidWithdrawalsAmount;
                // Kept change is summed over Withdrawal transactions in the day only.
                Row changeKept = SqlUtils.executeQueryOne(parent, accessor, null, changeKeptSql, PlayerTransactionType.Withdrawal.getValue(), days.get(i), days.get(i + 1));
                row[j++] = TypeUtils.replaceIfNull(changeKept.getNullableBIGINT("Kept"),0L);
                rows.add(row);
              }
          }

        // Eleven names for the eleven values written into each row array, in the same order.
        final String[] columnNames = new String[] {"Gaming Day", "Purchases", "Purchase Amount", "With drawals", "Withdrawn Amount", "Void Purchases", "Void Purchase Amount", "Void Withdawals", "Void Withdawal Amount", "Cashdrawer Hold", "Change Kept"};
        final RowSet rowSet = new RowSet(columnNames, rows);
        final ReportWriter writer = session.newReportWriter(true, pageTitle, range);

        final FormatOption[] formatOptions = new FormatOption[] {FormatOption.DATE, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.NUMBER, FormatOption.DOLLARS,
        FormatOption.NUMBER, FormatOption.DOLLARS,FormatOption.NUMBER, FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.DOLLARS};

        // Every numeric column, hold and change included, is summed in the footer; the day column
        // shows a row count.
        final ColumnAggregator[] aggregators = new ColumnAggregator[] {ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, 
            ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM};
        
        writer.writeRowSet(true, rowSet, formatOptions, aggregators);
        page.container().addInner(writer.getWebOutput());
        return page;
      }

	// Gaming-day game totals from the configured database's GamePlays table, one row per day,
	// built the same way as the daily transaction summaries.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element dailyGameSummaries(Trace parent, @StateParam UserSession session, @QueryParam("range") String range)
			throws Throwable {
		if (range == null) {
			range = getDefaultRange();
		}
		DateRange dateRange = convertDateRange(range);

		String name = "Daily Game Summaries";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildReportDateRangePicker(page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		List<Timestamp> days = computeDays(parent, dateRange);

		ArrayList<Object[]> rows = new ArrayList<>();
		String gameTerminalSummaries = "SELECT COUNT(*) as Count,SUM(CashableCashWagered) as Wagered,SUM(CashableCashWon) as Won FROM "
				+ database + ".dbo.GamePlays WHERE Created>=? AND Created<?";
		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			for (int i = 0; i < days.size() - 1; i++) {
				int index = 0;
				// Six values per day, matching the six column names below.
				Object[] items = new Object[6];
				Long purchases = null;
				Long withdrawals = null;
				items[index++] = days.get(i);
				// The Start and End lines print the day index to standard output before and after
				// that day's query.
				System.out.println("Start:" + i);
				Row row = SqlUtils.executeQueryOne(parent, accessor, null, gameTerminalSummaries, days.get(i),
						days.get(i + 1));
				System.out.println("End:" + i);
				items[index++] = row.getINTEGER("Count");
				long wagered = TypeUtils.replaceIfNull(row.getNullableBIGINT("Wagered"), 0L);
				items[index++] = wagered;
				long won = TypeUtils.replaceIfNull(row.getNullableBIGINT("Won"), 0L);
				items[index++] = won;
				items[index++] = (wagered - won);
				// Payout % is 100 × won / wagered, or 0 when nothing was wagered; 20000 wagered
				// and 18000 won give a hold of 2000 and 90.0.
				items[index++] = 100 * (wagered > 0 ? ((double) won) / ((double) wagered) : 0);
				rows.add(items);
			}
		}

		String[] columnNames = { "Gaming Day", "Games Played", "Wagered", "Won", "Gaming Hold", "Payout %" };
		RowSet rowSet = new RowSet(columnNames, rows);

		ReportWriter writer = session.newReportWriter(true, name, range);
		writer.writeRowSet(true, rowSet, new FormatOption[] { FormatOption.DATE, FormatOption.NUMBER,
				FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.PERCENTAGE },
				new ColumnAggregator[] { ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// One-row summary for the whole date range: cash movements, kept change, game totals, the
	// change in recorded daily liability across the range and the current total liability.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element summaries(Trace parent, @StateParam UserSession session, @QueryParam("range") String range)
			throws Throwable {
		if (range == null) {
			range = getDefaultRange();
		}
		DateRange dateRange = convertDateRange(range);

		String name = "Summary Report";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildReportDateRangePicker(page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());
		computeDays(parent, dateRange);
		ArrayList<Object[]> rows = new ArrayList<>();
		String changeSql = "SELECT Sum(Cents) as Kept FROM KeptCents JOIN PlayerTransactions ON KeptCents.PlayerTransactionID=PlayerTransactions.ID WHERE PlayerTransactions.TransactionTypeValue=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
		String purchasesSql = "SELECT Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE (PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=?) AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
		String withDrawalsSql = "SELECT Sum(CashableCash) as 'Amount' FROM PlayerTransactions WHERE (PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=? OR PlayerTransactions.TransactionTypeValue=?) AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";
		String gameTerminalSummaries = "SELECT COUNT(*) as Count,SUM(CashableCashWagered) as Wagered,SUM(CashableCashWon) as Won FROM GamePlays WHERE Created>=? AND Created<?";
		String totalLiability = "SELECT SUM(CashableCashBalance) AS Liability from Balances";
		// The bounds are the range start and the instant after its end, both moved to gaming-day
		// starts.
		Timestamp startTs = getStartTs(parent, dateRange);
		Timestamp endTs = getEndTs(parent, dateRange);
		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			int index = 0;

			// Twelve slots filled in column order; index tracks the next one.
			Object[] items = new Object[12];

			long purchases = 0;
			long withdrawals = 0;
			// This purchase sum covers purchases, voided purchases and voided withdrawals; the
			// withdrawal sum below covers withdrawals, voided withdrawals and void purchases. Cash
			// Drawer Hold is the first sum minus the second.
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, purchasesSql,
					PlayerTransactionType.Purchase.getValue(), PlayerTransactionType.VoidedPurchase.getValue(),
					PlayerTransactionType.VoidedWithdrawal.getValue(), startTs, endTs);
			items[index++] = purchases = TypeUtils.replaceIfNull(row.getNullableBIGINT("Amount"), 0L);

			row = SqlUtils.executeQueryOne(parent, accessor, null, withDrawalsSql,
					PlayerTransactionType.Withdrawal.getValue(), PlayerTransactionType.VoidedWithdrawal.getValue(),
					PlayerTransactionType.VoidPurchase.getValue(), startTs, endTs);
			items[index++] = withdrawals = TypeUtils.replaceIfNull(row.getNullableBIGINT("Amount"), 0L);
			long cashHold = purchases - withdrawals;
			items[index++] = cashHold;

			row = SqlUtils.executeQueryOne(parent, accessor, null, changeSql, PlayerTransactionType.Withdrawal.getValue(),
					startTs, endTs);
			items[index++] = TypeUtils.replaceIfNull(row.getNullableBIGINT("Kept"), 0L);

			long gamingHold = 0;
			// Same counts, sums and payout rule as the daily game summary, applied once over the
			// whole window.
			row = SqlUtils.executeQueryOne(parent, accessor, null, gameTerminalSummaries, startTs, endTs);
			items[index++] = row.getINTEGER("Count");
			long wagered = TypeUtils.replaceIfNull(row.getNullableBIGINT("Wagered"), 0L);
			items[index++] = wagered;
			long won = TypeUtils.replaceIfNull(row.getNullableBIGINT("Won"), 0L);
			items[index++] = won;
			items[index++] = gamingHold = (wagered - won);
			items[index++] = 100 * (wagered > 0 ? ((double) won) / ((double) wagered) : 0);
			// A cash hold of 5000 against a gaming hold of 4200 leaves 800.
			long cashMinusGamingHold = cashHold - gamingHold;
			items[index++] = cashMinusGamingHold;
			// getGameDay undoes the offset that getStartTs and getEndTs added, then -1 steps back
			// a day. For a range starting at local midnight, the start lookup reads the liability
			// row of the day before the range; the end lookup reads the row of the day before
			// endTs's gaming day.
			String startGamingDay = getGameDay(parent, startTs.getTime(), -1);
			String endGamingDay = getGameDay(parent, endTs.getTime(), -1);
			Row startLiability = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT * FROM DialyLiabilities WHERE GamingDay=?", startGamingDay);
			Row endLiability = SqlUtils.executeQueryOne(parent, accessor, null,
					"SELECT * FROM DialyLiabilities WHERE GamingDay=?", endGamingDay);
			// If either day lacks a DialyLiabilities row the cell shows NO DATA; otherwise the end
			// value minus the start value is formatted as cash here, which is why that column uses
			// the TEXT format.
			if (startLiability != null && endLiability != null) {
				long rangeLiability = endLiability.getBIGINT("CashableCash") - startLiability.getBIGINT("CashableCash");
				 items[index++] = FormattingUtils.formatCash(rangeLiability);
			} else {
				items[index++] = "NO DATA";
			}
			// Total liability sums every current cashable balance and does not depend on the
			// range.
			row = SqlUtils.executeQueryOne(parent, accessor, null, totalLiability);
			items[index++] = row.getBIGINT("Liability");
			rows.add(items);
		}

		// Twelve names, twelve values and twelve format options; no aggregators, since there is a
		// single row.
		String[] columnNames = { "Deposit Amount", "Withdrawal Amount", "Cash Drawer Hold", "Change Kept",
				"Games Played", "Wagered", "Won", "Gaming Hold", "Payout %", "Cash - Gaming Hold","Range Liability","Total Liability" };
		RowSet rowSet = new RowSet(columnNames, rows);

		ReportWriter writer = session.newReportWriter(true, name, range);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.DOLLARS, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.DOLLARS, FormatOption.PERCENTAGE, FormatOption.DOLLARS,FormatOption.TEXT,
						FormatOption.DOLLARS });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// Unawarded community prizes, ordered by ID. The Contribute button and the award-threshold
	// line appear only when the service has a community prize definition.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewActiveCommunityPrizes(Trace parent, @StateParam UserSession session) throws Throwable {

		String name = "Upcoming Community Prizes";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		if (service.getCommunityPrizeDefinition() != null)
			actionBar.returnAddInner(createActionBarButton()).addInner("Contribute").color(StyleColor.primary)
					.onclick(HtmlUtils.js_location("/user/community/contribute"));

		actionBar.addInner(getDownloadPrintItem());
		String sql = "SELECT BaseAmount+ProgressiveAmount as 'Total Prize', BaseAmount as 'Base',ProgressiveAmount as 'Contributions',Created FROM CommunityPrizes WHERE AWARDED IS NULL ORDER BY ID";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql);

		// The writer gets a null range because this list does not depend on one.
		ReportWriter writer = session.newReportWriter(false, name, null);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER,
						FormatOption.DATETIME_SHORT },
				new ColumnAggregator[] { ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						null });

		page.container().addInner(writer.getWebOutput());
		if (service.getCommunityPrizeDefinition() != null)
			page.container().addInner(
					"Award threshold: " + FormattingUtils.formatThousands(service.getCommunityPrizeDefinition().awardThreshold));
		return page;
	}

	// Manager contributions to community prizes in the range, with the contribution amounts summed
	// in the footer.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element communityPrizeContributions(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String range) throws Throwable {

		String name = "Community Prize Contributions Report";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());
		String sql = "SELECT Users.[User] as Manager,Contribution,CommunityPrizeContributions.Created FROM CommunityPrizeContributions JOIN Users ON Users.ID=CommunityPrizeContributions.UserID WHERE CommunityPrizeContributions.Created>=? AND CommunityPrizeContributions.Created<?";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DATETIME_SHORT },
				new ColumnAggregator[] { null, ColumnAggregator.LONG_SUM, null });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// Awarded prizes, newest first. For each prize, the two CROSS APPLY counts give winners as all
	// rows and claims as rows with a PlayerTransactionID, so claims never exceed winners.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewPastCommunityPrizes(Trace parent, @StateParam UserSession session) throws Throwable {

		String name = "Past Community Prizes";
		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(getDownloadPrintItem());
		String sql = "SELECT BaseAmount+ProgressiveAmount as 'Total Prize', BaseAmount as 'Base',ProgressiveAmount as 'Contributions', Created, Awarded, ActivePrize as 'Active Prize',PresencePrize as 'Presence Prize',AW.Winners as 'Active Winners',AW.Claims as 'Active Claims',PW.Winners as 'Presence Winners',PW.Claims as 'Presence Claims' FROM CommunityPrizes CROSS APPLY (SELECT COUNT(*) AS Winners,COUNT(PlayerTransactionID) AS Claims FROM ActiveCommunityPrizeWinners WHERE ActiveCommunityPrizeWinners.CommunityPrizeID=CommunityPrizes.ID) AS AW CROSS APPLY (SELECT COUNT(*) AS Winners,COUNT(PlayerTransactionID) AS Claims FROM PresenceCommunityPrizeWinners WHERE PresenceCommunityPrizeWinners.CommunityPrizeID=CommunityPrizes.ID) AS PW WHERE Awarded IS NOT NULL ORDER BY ID DESC";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql);

		ReportWriter writer = session.newReportWriter(false, name, null);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER,
						FormatOption.DATETIME_SHORT, FormatOption.DATETIME_SHORT, FormatOption.NUMBER, FormatOption.NUMBER,
						FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER, FormatOption.NUMBER },
				new ColumnAggregator[] { ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						null, null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// Adds one leaderboard cell: a name part plus the partial PIN on the left and the score on the
	// right. The name is the first initial and the last name; when that totals two characters or
	// fewer it is dropped. First "Al" and last "Bo" give "A. Bo " followed by the PIN; a first
	// name alone gives "A.", which is discarded.
	private void addRowToLeaderboard(TableRow tr, Row row) {
		String first = row.getVARCHAR("FirstName");
		String last = row.getVARCHAR("LastName");
		StringBuilder sb = new StringBuilder();
		if (first != null && first.length() > 0)
			sb.append(first.substring(0, 1) + ".");
		if (last != null && last.length() > 0) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(last);
		}
		if (sb.length() > 2)
			sb.append(" ");
		else
			sb = new StringBuilder();
		sb.append(Service.buildPartialPIN(row.getVARCHAR("PIN")));
		Item name = new Item().addInner(sb.toString()).text(TextAlign.left).w(75);
		Item span = new Item().addInner(FormattingUtils.formatThousands(row.getINTEGER("Score"))).pl(24)
				.text(TextAlign.right);
		Item td = new Item().d_flex().justify_content(Justify.between);
		td.addInners(name, span);
		tr.add(td);
	}

	// Rotation counters for skillGameLeaderboard, keyed by the client's remote host; each request
	// adds or increments an entry, and nothing in this class removes them.
	private final HashMap<String, Integer> refreshStates = new HashMap<String, Integer>();
	// Picks the leaderboard layout: true shows the running tournament's top ten since its start;
	// false shows three top-ten columns for the current and two previous gaming days.
	boolean activeTournamentLeaderboard = true;

  // Display page with no SessionFilter. Each request picks one unfinished tournament in rotation,
  // renders its leaderboard on an InfoPage and adds a meta refresh, so the next load advances to
  // the next tournament.
  @GET
  @AllowGroups
  public Element skillGameLeaderboard(Trace parent, Context context) throws Throwable
  {
    // Each refresh from the same client rotates to the next active tournament.
    String remote = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
    Integer refreshState = refreshStates.get(remote);
    if (refreshState == null)
      refreshState = 0;
    // The map stores the next index while this request uses the value read before the increment,
    // so a client's first visit shows tournament 0.
    refreshStates.put(remote, refreshState + 1);

    // The offset is in minutes, the zone offset in seconds; both are applied to UTC time below.
    long startOfDayOffset = TypeUtils.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
    long offsetSeconds = service.getCurrentTimeZoneOffset().getTotalSeconds();
    Timestamp nowTs = SqlUtils.now();
    OffsetDateTime nowODT = OffsetDateTime.ofInstant(Instant.ofEpochMilli(nowTs.getTime()), ZoneOffset.UTC);

    // Converts now to local wall-clock time, then steps back by the offset so the date of nowGDT
    // is the current gaming day. With a zone offset of −18000 s, an offset of 360 minutes and
    // 10:00 UTC, local time is 05:00 and the shifted time is 23:00 of the previous date, which is
    // the gaming day.
    OffsetDateTime nowGDT = nowODT.plusSeconds(offsetSeconds).minusMinutes(startOfDayOffset);
    OffsetDateTime thisDayGDT = OffsetDateTime.of(nowGDT.toLocalDate(), LocalTime.MIDNIGHT, ZoneOffset.UTC);
    int dayOfWeek = thisDayGDT.getDayOfWeek().getValue();
    int dayOfMonth = thisDayGDT.getDayOfMonth();

    OffsetDateTime thisWeekGDT = thisDayGDT.minusDays(dayOfWeek - 1);
    OffsetDateTime thisMonthGDT = thisDayGDT.minusDays(dayOfMonth - 1);

    // Reverses the shift to get the instant the gaming day began; in the same example, midnight of
    // that date plus 5 hours and plus 6 hours is 11:00 UTC, which is 06:00 local.
    OffsetDateTime thisDay = thisDayGDT.minusSeconds(offsetSeconds).plusMinutes(startOfDayOffset);
    OffsetDateTime thisWeek = thisWeekGDT.minusSeconds(offsetSeconds).plusMinutes(startOfDayOffset);
    OffsetDateTime thisMonth = thisMonthGDT.minusSeconds(offsetSeconds).plusMinutes(startOfDayOffset);

    Timestamp thisDayTs = new Timestamp(thisDay.toEpochSecond() * 1000);
    new Timestamp(thisWeek.toEpochSecond() * 1000);
    new Timestamp(thisMonth.toEpochSecond() * 1000);
    // The two previous gaming days start 24 and 48 hours before the current one.
    Timestamp lastDayTs = new Timestamp(thisDay.minusDays(1).toEpochSecond() * 1000);
    Timestamp twoDaysAgoTs = new Timestamp(thisDay.minusDays(2).toEpochSecond() * 1000);

    InfoPage page = new InfoPage();

    int nonEmptyRows = 0;
    // Tournaments not marked Ended whose End lies in the future or within the last 24 hours count
    // as active.
    Timestamp endTs = new Timestamp(System.currentTimeMillis() - 24 * 60 * 60 * 1000);

    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      RowSet games = accessor.executeQuery(parent, null, "SELECT * FROM CouponTournaments WHERE Ended IS NULL AND [End]>?", endTs);
      if (games.rows().length > 0)
      {
        // With three active tournaments, counter values 0, 1, 2, 3, 4 show tournaments 0, 1, 2, 0,
        // 1.
        Row game = games.getRow(refreshState % games.rows().length);

        long gameID = game.getBIGINT("TournamentID");

        Item title = page.body().returnAddInner(new Item()).d_flex().justify_content(Justify.center);
        ((Item) title.addInner(game.getVARCHAR("Name") + " Leaderboard").style(new Style().font_size(new Size(4, unit.em))).my(4)).font(Font.weight_bold);

        if (!activeTournamentLeaderboard)
        {
          TableHeading th = new TableHeading().color(StyleColor.primary).style(new Style().font_size(new Size(2, unit.em))).my(4)
              .font(Font.weight_bold);
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Rank")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Daily")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Yesterday")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Two Days Ago")).text(TextAlign.center)));

          Table table = new Table(th);

          table.striped();
          table.bordered();

          // The inner query takes the ten highest scores for this game in one time window; the
          // outer join keeps only players whose state matches the bound Active value.
          String sql = "SELECT Players.FirstName,Players.LastName,PIN,Score FROM Players JOIN (SELECT TOP (10) ActivityPlays.PlayerAccountNumber,PIN,Score FROM ActivityPlays JOIN Players ON Players.AccountNumber=ActivityPlays.PlayerAccountNumber JOIN PINs on PINs.PlayerAccountNumber=Players.AccountNumber WHERE ProductTypeValue=? AND GameID=? AND ActivityPlays.Recorded>=? AND ActivityPlays.Recorded<? ORDER BY Score DESC) AS S ON S.PlayerAccountNumber=Players.AccountNumber WHERE PlayerStateValue=?";

          // The windows are: from the current gaming day's start until now, the previous gaming
          // day, and the one before it, filling the Daily, Yesterday and Two Days Ago columns in
          // that order.
          RowSet dailyRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), gameID, thisDayTs, nowTs, PlayerState.Active.getValue());
          RowSet weeklyRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), gameID, lastDayTs, thisDayTs, PlayerState.Active.getValue());
          RowSet montlyRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), gameID, twoDaysAgoTs, lastDayTs,
              PlayerState.Active.getValue());

          // At most ten ranks; the loop stops at the first rank where all three windows have run
          // out of rows, so an empty board has no rows at all.
          for (int i = 0; i < 10; i++)
          {
            TableRow tr = new TableRow();
            ((TableRow) tr.style(new Style().font_size(new Size(1.5, unit.em)))).my(2);

            // The rank cell comes first, then one cell per window, padded with an empty string
            // when that window has fewer rows.
            Item span = new Item().addInner(i + 1).pr(4).text(TextAlign.center);
            tr.add(span);

            boolean empty = true;

            if (i < dailyRowSet.size())
            {
              empty = false;
              Row row = dailyRowSet.getRow(i);
              addRowToLeaderboard(tr, row);
            }
            else
              tr.add("");

            if (i < weeklyRowSet.size())
            {
              empty = false;
              Row row = weeklyRowSet.getRow(i);
              addRowToLeaderboard(tr, row);
            }
            else
              tr.add("");

            if (i < montlyRowSet.size())
            {
              empty = false;
              Row row = montlyRowSet.getRow(i);
              addRowToLeaderboard(tr, row);
            }
            else
              tr.add("");

            if (empty)
              break;

            nonEmptyRows++;

            table.addRow(tr);

          }
          Item tableContent = page.body().returnAddInner(new Item());
          ((Item) tableContent.d_flex().justify_content(Justify.center)).px(4);
          tableContent.addInner(table);
        }
        else
        {
          // Top ten plays for this tournament recorded since its Start, highest score first.
          String sql = "SELECT TOP (10) Players.FirstName,Players.LastName,PIN,Score,Recorded FROM ActivityPlays JOIN Players ON Players.AccountNumber=ActivityPlays.PlayerAccountNumber JOIN PINs on PINs.PlayerAccountNumber=Players.AccountNumber JOIN CouponTournaments ON CouponTournaments.TournamentID=ActivityPlays.GameID WHERE ActivityPlays.Created>=Coupontournaments.Start AND ProductTypeValue=? AND GameID=? AND CouponTournaments.Ended IS NULL ORDER BY Score DESC";

          RowSet playersRowSet = accessor.executeQuery(parent, null, sql, ProductType.Skills.getValue(), gameID);

          TableHeading th = new TableHeading().color(StyleColor.primary).style(new Style().font_size(new Size(2, unit.em))).my(4)
              .font(Font.weight_bold);
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Rank")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Name")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("PIN")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Score")).text(TextAlign.center)));
          th.add(new th().colspan(1).addInner(((Item) new Item().addInner("Timestamp")).text(TextAlign.center)));

          Table table = new Table(th);

          table.striped();
          table.bordered();

          for (int i = 0; i < playersRowSet.size(); i++)
          {
            TableRow tr = new TableRow();
            ((TableRow) tr.style(new Style().font_size(new Size(1.5, unit.em)))).my(2);

            Item span = new Item().addInner(i + 1).pr(4).text(TextAlign.center);
            tr.add(span);

            Row row = playersRowSet.getRow(i);

            // Rows with a null score are left out of the table and are not counted in
            // nonEmptyRows.
            Integer score = row.getNullableINTEGER("Score");
            if (score != null)
            {
              String first = row.getVARCHAR("FirstName");
              String last = row.getVARCHAR("LastName");
              String timeStamp = FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Recorded").getTime(), service.getTimeZone());

              StringBuilder sb = new StringBuilder();
              if (first != null && first.length() > 0)
                sb.append(first);

              if (last != null && last.length() > 0)
              {
                if (sb.length() > 0)
                  sb.append(" ");

                sb.append(last);
              }

              // This layout uses the full first name; a combined name of two characters or fewer
              // is blanked, the PIN having its own column.
              if (sb.length() > 2)
                sb.append(" ");
              else
                sb = new StringBuilder();

              Item name = new Item().addInner(sb.toString()).text(TextAlign.left).w(75);
              Item PIN = new Item().addInner(Service.buildPartialPIN(row.getVARCHAR("PIN")));
              Item scoreItem = new Item().addInner(FormattingUtils.formatThousands(row.getINTEGER("Score"))).pl(24).text(TextAlign.right);
              Item timestampItem = new Item().addInner(timeStamp).pl(24).text(TextAlign.center);

              tr.add(name, PIN, scoreItem, timestampItem);

              table.addRow(tr);

              nonEmptyRows++;
            }
          }

          Item tableContent = page.body().returnAddInner(new Item());
          ((Item) tableContent.d_flex().justify_content(Justify.center)).px(4);
          tableContent.addInner(table);
        }
      }
      else
      {
        // With no active tournament the page shows one large message; nonEmptyRows stays 0, so the
        // quick reload below applies.
        Item tableContent = page.body().returnAddInner(new Item());
        ((Item) tableContent.d_flex().justify_content(Justify.center).px(4).py(5).style(new Style().font_size(new Size(4, unit.em)))).my(4).font(Font.weight_bold);
        tableContent.addInner("No active tournaments");
      }
    }

    // With rows shown the page reloads after the configured interval; otherwise after 2, which
    // also moves the rotation quickly past empty boards.
    if (nonEmptyRows > 0)
      page.head().addInner(new meta_refresh(infoPageRefreshInterval));
    else
      page.head().addInner(new meta_refresh(2));

    return page;

  }

  // Lists users who have role value 1, with Manager set to Yes when they also have role value 2;
  // all query columns are written as returned.
  @GET
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element viewCashiers(Trace parent, @StateParam UserSession session) throws Throwable
  {
    String name = "View Cashiers";
    UserPage page = new UserPage(service, session, name);

    form_get form = new form_get().action("#");
    page.container().addInner(form);
    Item actionBar = form.returnAddInner(buildActionBar());

    actionBar.addInner(getDownloadPrintItem());

    String sql = "SELECT [User] as 'User',FirstName as 'FirstName', LastName as 'LastName',Password,CASE WHEN R.RoleValue IS NULL Then 'No' ELSE 'Yes' END as 'Manager' FROM Users JOIN Roles ON Roles.UserID=Users.ID AND Roles.RoleValue=1 LEFT JOIN Roles as R ON R.UserID=Users.ID AND R.RoleValue=2";

    RowSet rowSet = service.getConnector().executeQuery(parent, null, sql);

    ReportWriter writer = session.newReportWriter(false, name, null);
    writer.writeRowSet(true, rowSet);

    page.container().addInner(writer.getWebOutput());
    return page;
  }

  // Player activity ledger: finds the player by PIN, merges that player's game plays and cash
  // transactions in the range into one time-ordered table, and marks balance changes the movements
  // do not account for.
  @GET
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element playerActivity(Trace parent, @StateParam UserSession session, @QueryParam("range") String range, @QueryParam("PIN") String PIN)
      throws Throwable
  {
    Row playerRow = SqlUtils.executeQueryOne(parent, service.getConnector(), null,
        "SELECT * FROM PINs JOIN Players ON Players.AccountNumber=PINs.PlayerAccountNumber WHERE PIN=?", PIN);

    // An unknown or missing PIN yields a page with only the PIN box, so the user can search again.
    if (playerRow == null)
    {
      UserPage page = new UserPage(service, session, "Player Not Found");

      form_get form = new form_get().action("#");
      page.container().addInner(form);
      Item actionBar = form.returnAddInner(buildActionBar());
      actionBar.addInner(getPINInputItem(PIN));

      return page;
    }

    // The title shows the names with the partial PIN rather than the full one.
    String player = (playerRow.getVARCHAR("FirstName") + " " + playerRow.getVARCHAR("LastName") + " " + Service.buildPartialPIN(PIN)).trim();

    String name = "Player Game Activity Report For " + player;

    // The account number links both queries below to this player.
    long playerAccountNumber = playerRow.getBIGINT("AccountNumber");
    UserPage page = new UserPage(service, session, name);

    form_get form = new form_get().action("#");
    page.container().addInner(form);
    Item actionBar = form.returnAddInner(buildActionBar());
    actionBar.addInner(getPINInputItem(PIN));

    DateTimeRange dateRange = convertDateTimeShort(range);
    Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
    Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

    actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));

    actionBar.addInner(getDownloadPrintItem());

    ReportWriter writer = session.newReportWriter(false, name, range);

    ArrayList<Object[]> rows = new ArrayList<>();

    String sql = "SELECT Created,GamePlays.CashableCashBalance as Balance,CashableCashWagered as Wager,CashableCashWon as Won,Vendor, GameTerminal as 'Game Terminal',TransactionID FROM GamePlays JOIN Sessions ON Sessions.SessionID=GamePlays.SessionID WHERE Sessions.PlayerAccountNumber=? AND Created>=? AND Created<?";

    RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, playerAccountNumber, startTs, endTs);

    // Game plays fill slots 0 to 6 of an 11-slot row: Created, Balance, Wager, Won, Vendor, Game
    // Terminal, TransactionID.
    for (Row row : rowSet.rows())
    {
      int index = 0;
      Object[] items = new Object[11];
      for (int i = 0; i < rowSet.getColumns(); i++)
        items[i] = row.get(i);
      rows.add(items);
    }

    boolean maxed = false;
    // max binds to TOP(?) in the transaction query and is also the threshold for the warning.
    int max = 10000;
    // Transactions use the same slot layout: Created and balance in 0 and 1, five nulls standing
    // in for the game-play columns, Purchase in 7, Withdrawal in 8 and the cashier or kiosk in 9.
    // Slot 10 is left for the gap.
    String sql1 = "SELECT TOP(?) PlayerTransactions.Created,CashableCashBalance,null,null,null,null,null,CASE WHEN TransactionTypeValue=0 THEN CashableCash ELSE null END as 'Purchase', CASE WHEN TransactionTypeValue=1 THEN CashableCash ELSE null END as 'Withdrawal',CASE WHEN [USER]!='' THEN [User] ELSE PlayerTransactions.KioskDeviceName END as 'Cashier'  FROM [cogas].[dbo].[PlayerTransactions] LEFT JOIN Users ON Users.ID=PlayerTransactions.CashierID WHERE (TransactionTypeValue=0 OR TransactionTypeValue=1) AND PlayerAccountNumber=? AND PlayerTransactions.Created>=? AND PlayerTransactions.Created<?";

    RowSet rowSet2 = service.getConnector().executeQuery(parent, "select:" + name, sql1, max, playerAccountNumber, startTs, endTs);

    for (Row row : rowSet2.rows())
    {
      int index = 0;
      Object[] items = new Object[11];
      for (int i = 0; i < rowSet2.getColumns(); i++)
        items[i] = row.get(i);
      rows.add(items);
    }

    // Only the transaction query is capped, so the warning appears when it returns max rows.
    if (rowSet2.size() >= max)
      maxed = true;

    // Sorts by the timestamp in slot 0. List.sort is stable, so rows with equal timestamps keep
    // game plays ahead of transactions, the order in which they were added.
    rows.sort(new Comparator<Object[]>()
    {

      @Override
      public int compare(Object[] o1, Object[] o2)
      {
        Timestamp t1 = (Timestamp) o1[0];
        Timestamp t2 = (Timestamp) o2[0];
        if (t1.before(t2))
          return -1;
        else if (t1.after(t2))
          return 1;
        else
          return 0;
      }

    });

    // Flag any balance change that the wagers, wins, purchases and withdrawals do not explain.
    for (int i = 1; i < rows.size(); i++)
    {
      long previous = (long) rows.get(i - 1)[1];
      long wager = TypeUtils.replaceIfNull((Long) rows.get(i)[2], 0L);
      long won = TypeUtils.replaceIfNull((Long) rows.get(i)[3], 0L);
      long purchase = TypeUtils.replaceIfNull((Long) rows.get(i)[7], 0L);
      long withdraw = TypeUtils.replaceIfNull((Long) rows.get(i)[8], 0L);
      long current = (long) rows.get(i)[1];
      // Gap = current balance − (previous balance + won − wager + purchase − withdrawal). Previous
      // 1000, wager 200, won 50 and current 850 give 0, so nothing is written; a current balance
      // of 900 writes 50 into slot 10.
      long gap = current - (previous + won - wager + purchase - withdraw);
      if (gap != 0)
        rows.get(i)[10] = gap;
    }

    String[] columnNames =
    { "Created", "Balance", "Wager", "Won", "Vendor", "Game Terminal", "TransactionID", "GC Purchases", "Withdraw", "Cashier/Kiosk", "Gap" };
    RowSet rowSet3 = new RowSet(columnNames, rows);

    // Only the first column is aggregated, showing a row count.
    writer.writeRowSet(true, rowSet3, new FormatOption[]
    { FormatOption.DATETIME_LONG, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.TEXT,
        FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.DOLLARS }, new ColumnAggregator[]
    { ColumnAggregator.COUNT, null, null, null, null, null, null, null, null, null, null });

    if (maxed)
      page.container().addInner(new Alert().addInner("Only showing " + max + " game plays. Decrease time range to get complete results.").color(StyleColor.warning));

    page.container().addInner(writer.getWebOutput());
    return page;
  }

  // Page with a single link to the demographics CSV endpoint.
  @GET
  @Filters(SessionFilter.class)
  @AllowGroups
  public Element exportPlayerDemographics(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage page = new UserPage(service, session, "Export");

    page.container();
    Item actionBar = page.container().returnAddInner(buildActionBar());
    ((Item) actionBar.returnAddInner(new Item().addInner("Download Player Demographics").mt(1))).mr(1);

    LinkButton downloadButton = new LinkButton("/report/doExportPlayerDemographics");
    ((LinkButton) ((LinkButton) ((LinkButton) ((LinkButton) downloadButton.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success)
        .style("width:2.25em;").my(0)).ml(1)).mr(0)).pt(1)).pb(0);
    actionBar.addInner(downloadButton);

    return page;
  }

  // Streams a CSV of player details with each player's most recent session time and PIN. CROSS
  // APPLY drops players who have never opened a session.
  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public void doExportPlayerDemographics(Trace parent, @StateParam UserSession session,Context context) throws Throwable
  {
    String n = "Player demographics.csv";
    context.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename="+n);
    PrintWriter w = new PrintWriter(context.getHttpServletResponse().getOutputStream());
    // A title line precedes the header row, so the first CSV line is not the column names.
    w.write("Player Demographics\r\n");
    String s = "SELECT FirstName,LastName,Address1,Address2,City,State,Zipcode,Phone,Email,ID 'DL/ID',ReceiveEmails,ReceiveMail,ReceivePhoneMessages,Last as 'Last Visit',T.PIN as 'PIN',Created AS 'Joined',CASE WHEN PlayerStateValue=0 THEN 'Active' ELSE 'Inactive' END as 'Status',Notes "+
               "FROM Players WITH (NOLOCK) "+
               "CROSS APPLY (SELECT TOP(1) Opened as Last,PIN FROM Sessions WITH (NOLOCK) WHERE Sessions.PlayerAccountNumber=Players.AccountNumber ORDER BY OPENED DESC) as T "+
               "ORDER BY CREATED";
    RowSet rs = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerDemographics", s);
    export(w,rs);
  }

  // Looks up missing ZIP codes with the USPS ZipCodeLookup API and stores them.
  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public Element fixZip(Trace parent, @StateParam UserSession session,Context context) throws Throwable
  {
    // Walks every player; for those with a blank Zipcode but a street, city and state, it sends
    // one lookup request and writes the returned Zip5 back with its own UPDATE on a shared
    // accessor. Outcomes are logged to standard output, and the returned page carries no results.
    UserPage                   result = new UserPage(service, session, "FIX ZIP");
    String s = "SELECT * FROM Players";
    RowSet rs = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerDemographics", s);
    JSONClient client = new JSONClient(service.getTraceManager(), service.getLogger(), service.getConfiguration().getValue("Application.ZipCodeLookup.address", "https://secure.shippingapis.com"));
    // & is escaped first so the ampersands introduced by the later replacements are not escaped
    // again; "A&B <x>" becomes "A&amp;B &lt;x&gt;".
    UnaryOperator<String> escape = value -> value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    try (Accessor accessor = service.getConnector().openAccessor(parent))
    {
      for (Row r : rs.rows())
      {
        String zip = r.getVARCHAR("Zipcode");
        if (TypeUtils.isNullOrSpace(zip))
        {
          String address = r.getVARCHAR("Address1");
          String city = r.getVARCHAR("City");
          String state = r.getVARCHAR("State");
          if ((TypeUtils.isNullOrSpace(address)==false)&&(TypeUtils.isNullOrSpace(city)==false)&&(TypeUtils.isNullOrSpace(state)==false))
          {
            long id = r.getBIGINT("AccountNumber");
            String format = "<ZipCodeLookupRequest USERID=\"USPS_USER_ID_PLACEHOLDER\"><Address ID=\"1\"><Address1></Address1><Address2>%s</Address2><City>%s</City><State>%s</State><Zip5></Zip5><Zip4></Zip4></Address></ZipCodeLookupRequest>";
            String text = String.format(format, escape.apply(address), escape.apply(city), escape.apply(state));
            // The XML request travels as the XML query parameter alongside API=ZipCodeLookup.
            TextResponse response = client.getText(parent, null, new PathAndQuery("/ShippingAPI.dll").addQuery("API", "ZipCodeLookup").addQuery("XML", text).toString());
            String answer = response.get();
            // Any response containing "Error" is logged and the player is skipped.
            if (answer.contains("Error")==false)
            {
              // The +6 skips the six characters of "<Zip5>". If the tag is missing, indexOf gives
              // −1 and begin becomes 5; unless "</Zip5>" occurs later, end is −1, and the end >
              // begin check sends the response to the parse-error log.
              int begin = answer.indexOf("<Zip5>")+6;
              int end = answer.indexOf("</Zip5>", begin);
              if (end>begin)
              {
                String code = answer.substring(begin, end);
                System.out.println("OK:"+code+","+answer);
                accessor.executeUpdate(parent, null, "UPDATE Players SET Zipcode=? WHERE AccountNumber=?", code, id);
              }
              else
              {
                System.out.println("PARSE ERROR:"+answer);
              }
            }
            else
            {
              System.out.println("ERROR:"+answer);
            }
          }
        }
      }
    }
    return result;
  }
  
  // CSV writer shared by the export endpoints: a header of raw column names, then one line per
  // row. Timestamps are written as long local date-times without quotes, other values are wrapped
  // in double quotes and nulls leave the field empty, so a row of "x", null and a timestamp
  // becomes "x",,<formatted time>. Lines end in CRLF, and the writer is flushed once at the end.
  void export(PrintWriter w,RowSet rs)
  {
    for (int i=0; i<rs.getColumns(); i++)
    {
      if (i>0)
        w.write(",");
      w.write(rs.getColumnName(i));
    }
    w.write("\r\n");
    for (Row r : rs.rows())
    {
      for (int i=0; i<rs.getColumns(); i++)
      {
        if (i>0)
          w.write(",");
        Object o = r.get(i);
        if (o!=null)
        {
          if (o instanceof Timestamp)
          {
            Timestamp tsa = (Timestamp)o;
            String s = FormattingUtils.formatAsLongLocalDateTime(tsa.getTime(), service.getTimeZone());
            w.write(s);
          }
          else
            w.write('"'+o.toString()+'"');
        }
      }
      w.write("\r\n");
    }
    w.flush();
  }

  // Same layout as export, plus a final totals line for the last three columns, whose values must
  // be Long; the totals line leaves the other cells empty. With six columns, indexes 3, 4 and 5
  // are summed.
  void exportBalances(PrintWriter w,RowSet rs)
  {
    int cols = rs.getColumns();
    for (int i=0; i<cols; i++)
    {
      if (i>0)
        w.write(",");
      w.write(rs.getColumnName(i));
    }
    w.write("\r\n");
    long pt = 0;
    long bt = 0;
    long st = 0;
    for (Row r : rs.rows())
    {
      for (int i=0; i<cols; i++)
      {
        if (i>0)
          w.write(",");
        Object o = r.get(i);
        if (o!=null)
        {
          if (o instanceof Timestamp)
          {
            Timestamp tsa = (Timestamp)o;
            String s = FormattingUtils.formatAsLongLocalDateTime(tsa.getTime(), service.getTimeZone());
            w.write(s);
          }
          else
          {
            w.write('"'+o.toString()+'"');
            // Positions are counted from the end, so a column added before the balances still
            // leaves the totals on the last three.
            if (i==cols-3)
              pt += (Long)o;
            else if (i==cols-2)
              bt += (Long)o;
            else if (i==cols-1)
              st += (Long)o;
          }
        }
      }
      w.write("\r\n");
    }
    for (int i=0; i<cols; i++)
    {
      if (i>0)
        w.write(",");
      if (i==cols-3)
        w.write('"'+Long.toString(pt)+'"');
      else if (i==cols-2)
        w.write('"'+Long.toString(bt)+'"');
      else if (i==cols-1)
        w.write('"'+Long.toString(st)+'"');
    }
    w.write("\r\n");
    w.flush();
  }


  // Page whose form targets the CSV endpoint directly, so applying a range in the picker and
  // pressing the download button both start the download.
  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public Element exportPlayerActivities2(Trace parent, @StateParam UserSession session,@QueryParam("range")String range,@QueryParam("PIN")String pin) throws Throwable
  {
    UserPage                   result = new UserPage(service, session, "Player Activity Export");
    form_get f = new form_get().action("/report/doExportPlayerActivities2");
    result.container().addInner(f);
    Item b = f.returnAddInner(buildActionBar());
    b.returnAddInner(new Item().addInner("Enter time range and download Player Activities").py(1)).px(2).bg(StyleColor.info).text(StyleColor.light);
    DateTimeRange dateRange = convertDateTimeShort(range);
    Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
    Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
    
    b.addInner(buildDateTimeRangePicker(parent, result.head(), range, f));
    SubmitButton s = new SubmitButton();
    s.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success).style("width:2.25em;").my(0).ml(1).mr(0).pt(1).pb(0);
    b.addInner(s);
    return result;
  }

  // Per-player activity CSV from live tables: wagers and wins from warehouse.dbo.GamePlays,
  // deposits (types 0 and 9) and withdrawals (types 1 and 10), each limited to the same window,
  // plus the last session open time. The final filter keeps only players who wagered in the
  // window.
  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public void doExportPlayerActivities2(Trace parent, @StateParam UserSession session,Context context,@QueryParam("range")String range) throws Throwable
  {
    String n = "Player Activities.csv";
    context.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename="+n);
    PrintWriter w = new PrintWriter(context.getHttpServletResponse().getOutputStream());
    w.write("Player Activities "+range+"\r\n");
    DateTimeRange dateRange = convertDateTimeShort(range);
    Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
    Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
    String s = "SELECT PIN,ISNULL(PlayerDesignationValues.Name,''),FirstName,LastName,Address1,Address2,State,Zipcode,ISNULL(CI,0) as 'Wagered',ISNULL(CO,0) as 'Won',ISNULL(CI,0)-ISNULL(CO,0) as 'Game Hold',ISNULL(Deposits,0) as Deposits,ISNULL(Withdrawals,0) as Withdrawals,ISNULL(Deposits,0)-ISNULL(Withdrawals,0) as 'Cash Hold', Last as 'Last Visit' "+
               "FROM Players WITH (NOLOCK)"+
               "CROSS APPLY (SELECT SUM(CashableCashWagered) as CI,SUM(CashableCashWon) as CO "+
               "FROM warehouse.dbo.GamePlays WITH (NOLOCK) JOIN Sessions WITH (NOLOCK) ON Sessions.SessionID=GamePlays.SessionID AND Sessions.PlayerAccountNumber=Players.AccountNumber "+
               "AND Created>=? AND Created<?) AS G "+
               "CROSS APPLY (SELECT SUM(CashableCash) as Deposits FROM PlayerTransactions WITH (NOLOCK) WHERE PlayerTransactions.PlayerAccountNumber=Players.AccountNumber "+
               "AND (PlayerTransactions.TransactionTypeValue=0 OR PlayerTransactions.TransactionTypeValue=9) AND Created>=? AND Created<?) AS D "+
               "CROSS APPLY (SELECT SUM(CashableCash) as Withdrawals FROM PlayerTransactions WITH (NOLOCK) WHERE PlayerTransactions.PlayerAccountNumber=Players.AccountNumber "+
               "AND (PlayerTransactions.TransactionTypeValue=1 OR PlayerTransactions.TransactionTypeValue=10) AND Created>=? AND Created<?) AS W "+
               "CROSS APPLY (SELECT MAX(Opened) as Last FROM Sessions WITH (NOLOCK) WHERE Sessions.PlayerAccountNumber=Players.AccountNumber) as T "+
               "JOIN PINs ON PINs.PlayerAccountNumber=Players.AccountNumber AND PIns.Retired IS NULL "+
               "LEFT JOIN PlayerDesignationValues ON PlayerDesignationValues.Value=Players.PlayerDesignationValue where G.CI>0";


    // The window is bound three times, once per windowed CROSS APPLY, in the order its
    // placeholders appear.
    RowSet rs = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerActivities", s,startTs,endTs,startTs,endTs,startTs,endTs);
    export(w,rs);
  }



  // Page whose form submits straight to the balances CSV endpoint.
  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public Element exportPlayerBalances(Trace parent, @StateParam UserSession session) throws Throwable
  {
    UserPage                   result = new UserPage(service, session, "Player Balances Export");
    form_get f = new form_get().action("/report/doExportPlayerBalances");
    result.container().addInner(f);
    Item b = f.returnAddInner(buildActionBar());
    b.returnAddInner(new Item().addInner("Download Player Balances").py(1)).px(2);
    
    SubmitButton s = new SubmitButton();
    s.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success).style("width:2.25em;").my(0).ml(1).mr(0).pt(1).pb(0);
    b.addInner(s);
    return result;
  }

  // Balances CSV for players with a non-retired PIN and any positive balance; exportBalances
  // totals the three balance columns, which the query keeps last.
  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public void doExportPlayerBalances(Trace parent, @StateParam UserSession session, Context context) throws Throwable
  {
    String n = "Player Balances.csv";
    context.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename="+n);
    PrintWriter w = new PrintWriter(context.getHttpServletResponse().getOutputStream());
    
    String s = 
    "SELECT PIN,FirstName,LastName,CashableCashBalance,BingoBalance,SkillBalance FROM Players "+
                "JOIN PINs ON PINs.PlayerAccountNumber=Players.AccountNumber AND PIns.Retired IS NULL "+
                "JOIN Balances ON Balances.PlayerAccountNumber=Players.AccountNumber WHERE CashableCashBalance>0 OR BingoBalance>0 OR SkillBalance>0";


    RowSet rs = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerActivities", s);
    exportBalances(w,rs);
  }


  // Date-only version of the activity export page; its form targets doExportPlayerActivities,
  // which reads pre-aggregated daily rows.
  @Filters(SessionFilter.class)
  @AllowGroups
  @GET
  public Element exportPlayerActivities(Trace parent, @StateParam UserSession session,@QueryParam("range")String range,@QueryParam("PIN")String pin) throws Throwable
  {
    UserPage                   result = new UserPage(service, session, "Player Activity Export");
    form_get f = new form_get().action("/report/doExportPlayerActivities");
    result.container().addInner(f);
    Item b = f.returnAddInner(buildActionBar());
    b.returnAddInner(new Item().addInner("Enter time range and download Player Activities").py(1)).px(2).bg(StyleColor.info).text(StyleColor.light);
    DateRange dateRange = convertDateRange(range);
    Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
    Timestamp endTs = new Timestamp(dateRange.endEpochMillis());
    
    b.addInner(buildReportDateRangePicker(result.head(), range, f));
    SubmitButton s = new SubmitButton();
    s.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success).style("width:2.25em;").my(0).ml(1).mr(0).pt(1).pb(0);
    b.addInner(s);
    return result;
  }

	// Activity CSV from aggregates.dbo.PlayerActivities: sums each player's daily rows whose
	// GamingDay lies between the two converted bounds, both ends inclusive, and adds the last
	// session opened before lastDayTs.
	@GET
	@Filters({SessionFilter.class}) @AllowGroups
	public void doExportPlayerActivities(Trace trace
		,@StateParam UserSession session
		,Context context
		,@QueryParam("range") String range
		) throws Throwable
	{
		String filename="Player Activities.csv";
		context.getHttpServletResponse().addHeader("Content-Disposition","attachment;filename="+filename);
		PrintWriter writer=new PrintWriter(context.getHttpServletResponse().getOutputStream());		
		
		writer.write("Player Activities "+range+"\r\n");

		DateRange dateRange=convertDateRange(range);
		Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs=new Timestamp(dateRange.endEpochMillis());

		// Both range ends are taken as UTC instants before Service.minusTime converts them into
		// the GamingDay bounds.
		OffsetDateTime startODT=OffsetDateTime.ofInstant(Instant.ofEpochMilli(startTs.getTime()),ZoneId.of("UTC"));
		OffsetDateTime endODT=OffsetDateTime.ofInstant(Instant.ofEpochMilli(endTs.getTime()),ZoneId.of("UTC"));

		OffsetDateTime gamingDayStartODT=Service.minusTime(startODT);
		OffsetDateTime gamingDayEndODT=Service.minusTime(endODT);
		Timestamp gamingDayStartTs=new Timestamp(gamingDayStartODT.toEpochSecond()*1000L);
		Timestamp gamingDayEndTs=new Timestamp(gamingDayEndODT.toEpochSecond()*1000L);

		long startOfDayOffset=TypeUtils.parseLong(service.getKeyValueStore().read(trace,"startOfDayOffset"),0L);
		
		// Last visit only counts sessions opened before the end of the range's final gaming day
		Timestamp lastDayTs=new Timestamp(endODT.plusDays(1).plusMinutes(startOfDayOffset).toEpochSecond()*1000L);
		
		String playerActivitiesSql
		="SELECT PIN,PlayerDesignationValues.Name as Designation,FirstName,LastName,Address1,Address2,City,State,Zipcode"
		+",Wagered,Won,Wagered-Won as 'Gaming Hold',Deposits,Withdrawals,Deposits-Withdrawals as 'Cash Hold'"
		+", Last as 'Last Visit'"
		+" FROM Players"
		+" JOIN (SELECT PlayerAccountNumber,SUM(Wagered) as Wagered,SUM(Won) as Won,SUM(Deposits) as Deposits,SUM(Withdrawals) as Withdrawals FROM aggregates.dbo.PlayerActivities WHERE GamingDay>=? AND GamingDay<=? group by aggregates.dbo.PlayerActivities.PlayerAccountNumber ) AS A ON A.PlayerAccountNumber=Players.AccountNumber"
		+" JOIN PINs ON PINs.PlayerAccountNumber=Players.AccountNumber AND PIns.Retired IS NULL"
		+" LEFT JOIN PlayerDesignationValues ON PlayerDesignationValues.Value=Players.PlayerDesignationValue"
		+" CROSS APPLY (SELECT MAX(Opened) as Last FROM Sessions WITH (NOLOCK) WHERE Sessions.PlayerAccountNumber=Players.AccountNumber AND Opened<? ) as T"
		;
		// Parameter order follows the placeholders: the two GamingDay bounds, then the Opened
		// cutoff.
		RowSet rowSet=SqlUtils.executeQuery(trace,service.getConnector(),"select:exportPlayerActivities",playerActivitiesSql,gamingDayStartTs,gamingDayEndTs,lastDayTs);
		
		export(writer,rowSet);
	}
		
	// Page for choosing a date range to aggregate; its form submits to
	// doAggregatePlayerActivities.
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element aggregatePlayerActivities(Trace trace
			,@StateParam UserSession session
			,@QueryParam("range") String range
			,@QueryParam("PIN") String PIN
			) throws Throwable
	{		
		UserPage page=new UserPage(service,session,"Aggregate Player Activity ");
		

		form_get form;
		page.container().addInner(form = new form_get().action("/report/doAggregatePlayerActivities"));
			
			Item actionBar=form.returnAddInner(buildActionBar());
	
			actionBar.returnAddInner(new Item()
				.addInner("Enter date range to aggregate player activities")
				.py(1)).px(2).bg(StyleColor.info).text(StyleColor.light)
			;
			DateRange dateRange=convertDateRange(range);
			Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
			Timestamp endTs=new Timestamp(dateRange.endEpochMillis());
			
			actionBar.addInner(buildReportDateRangePicker(page.head(),range,form));
			
			SubmitButton downloadButton=new SubmitButton();
				downloadButton
					.addInner("Aggregate")
					.color(StyleColor.success)
					.my(0)
					.ml(1)
					.mr(0)
					.pt(0)
					.pb(0)
				;
					
			actionBar.addInner(downloadButton);
		
		return page;
	}

	// Calls service.aggregatePlayerActivities once per day, starting at the range start and
	// continuing while the day is not after the range end, all on one accessor, then reports Done.
	// If the end instant is exactly two days after the start, three days are aggregated.
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element doAggregatePlayerActivities(Trace trace
			,@StateParam UserSession session
			,Context context
			,@QueryParam("range") String range
			) throws Throwable
	{		
		
		UserPage page=new UserPage(service,session,"Aggregate Player Activity ");

		PrintWriter writer=new PrintWriter(context.getHttpServletResponse().getOutputStream());		
		
		writer.write("Player Activities "+range+"\r\n");

		DateRange dateRange=convertDateRange(range);
		
		Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs=new Timestamp(dateRange.endEpochMillis());

		OffsetDateTime startODT=OffsetDateTime.ofInstant(Instant.ofEpochMilli(startTs.getTime()),ZoneId.of("UTC"));
		OffsetDateTime endODT=OffsetDateTime.ofInstant(Instant.ofEpochMilli(endTs.getTime()),ZoneId.of("UTC"));

		try(Accessor accessor=service.getConnector().openAccessor(trace))
		{
			for(OffsetDateTime odt=startODT;odt.compareTo(endODT)<=0;odt=odt.plusDays(1))
			{
				service.aggregatePlayerActivities(trace,accessor,odt);
			}
		}
		page.body().addInner(new Alert().addInner("Done"));
		
		return page;
	}
			
	// Per-vendor terminal summary over sessions opened in the range. The LEFT JOIN keeps sessions
	// that have no plays; Count is the number of distinct terminals, and Hold Per Game Terminal
	// divides the vendor's hold by it.
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element activeGameTerminals(Trace trace
			,@StateParam UserSession session
			,@QueryParam("range") String range
			,@QueryParam("PIN") String PIN
			) throws Throwable
	{
		String name="Game Terminal Summary";
		
		UserPage page=new UserPage(service,session,name);

		form_get form;
		page.container().addInner(form = new form_get().action("#"));
			
			Item actionBar=form.returnAddInner(buildActionBar());
	
			DateTimeRange dateRange=convertDateTimeShort(range);
			Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
			Timestamp endTs=new Timestamp(dateRange.endEpochMillis());
			
			actionBar.addInner(buildDateTimeRangePicker(trace,page.head(),range,form));
			
			actionBar.addInner(getDownloadPrintItem());
		
			// Payout % is won × 100.0 divided by the wagered sum, so 4500 won on 5000 wagered
			// gives 90.
			String sql="SELECT Vendor,COUNT(DISTINCT GameTerminal) as 'Count', COUNT(*) as 'Game Plays',SUM(CashableCashWagered) as 'Wagered',SUM(CashableCashWon) as 'Won',SUM(CashableCashWagered)-SUM(CashableCashWon) as 'Hold',(SUM(CashableCashWagered)-SUM(CashableCashWon))/COUNT(DISTINCT GameTerminal) as 'Hold Per Game Terminal',(SUM(CashableCashWon)*100.0)/SUM(CashableCashWagered) as 'Payout %'";
			
			sql+="      FROM Sessions LEFT JOIN GamePlays ON GamePlays.SessionID=Sessions.SessionID";
			sql+=" WHERE Opened>=? AND Opened<? GROUP BY Vendor";
			
				RowSet rowSet=service.getConnector().executeQuery(trace,"select:"+name,sql,startTs,endTs);
		
			ReportWriter writer=session.newReportWriter(false,name,null);
			
			writer.writeRowSet(true,rowSet, new FormatOption[] {FormatOption.TEXT,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.NUMBER,FormatOption.FLOAT_2},new ColumnAggregator[] {null,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,null,null});
			
			page.container().addInner(writer.getWebOutput());
			
		return page;
	}
		
		
	// Kiosk list with an edit dialog. Each row's "..." button reloads this page with its
	// deviceName; when that name matches a row, a modal form prefilled from that row is added,
	// shown on load, and posts to editKiosks.
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element manageKiosks(Trace trace
			,@StateParam UserSession session
			,@QueryParam("deviceName") String selectedDeviceName
			) throws Throwable
	{
		String name="Kiosks";
		
		UserPage page=new UserPage(service,session,name);
		
		
		String sql="SELECT * FROM Kiosks";
		RowSet rowSet=SqlUtils.executeQuery(trace,service.getConnector(),null,sql);


		DataTableOptions options=new DataTableOptions();
		options.lengthMenu(25,50,100);
		DataTableBootstrap4 table=new DataTableBootstrap4(options);
		Style style=new Style();
		style.text_align(text_align.right);
		// The null fifth header is the unlabelled button column.
		table.setHeaderWithBlankColumnsNotOrderable("DeviceName","Created","Location","Active",null);
		
		Row selectedRow=null;
			
		for(Row row : rowSet.rows())
		{
			TableRow tr=new TableRow();
			
			String deviceName=row.getVARCHAR("DeviceName");
			// A null selectedDeviceName never equals a device name, so without the parameter no
			// dialog is built.
			if(deviceName.equals(selectedDeviceName))
			{
				selectedRow=row;
			}
			
			tr.add(deviceName);
			tr.add(FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Created").getTime(),service.getTimeZone()));
			tr.add(row.getVARCHAR("Location"));
			// The stored status value becomes a checked icon for ACTIVE and an unchecked icon
			// otherwise.
			EntityStatus status=EntityStatus.fromValue(row.getSMALLINT("StatusValue"));
			tr.add(status==EntityStatus.ACTIVE?CommonIcons.CHECKED.getHtmlValue():CommonIcons.UNCHECKED.getHtmlValue());

			tr.add(((Button)new Button().addInner("...").color(StyleColor.light)).onclick(HtmlUtils.js_location(new PathAndQuery("/report/manageKiosks").addQuery("deviceName", deviceName))));
			
			table.addRow(tr);
		}
		
		CardDocument card=page.container().returnAddInner(createCardDocument("Kiosks",80));
		card.body().addInner(table);
		
		if(selectedRow!=null)
		{
			form_post form=page.body().returnAddInner(new form_post().action("/report/editKiosks"));
			// The device name travels as a hidden field so editKiosks knows which row to update.
			form.addInner(new InputHidden("deviceName",selectedDeviceName));
			ModalDocument modal=form.returnAddInner(new ModalDocument(DeviceClass.lg));
			modal.header().bg(StyleColor.warning).addInner(new h4().addInner("Edit: "+selectedDeviceName));
					
			EntityStatus status=EntityStatus.fromValue(selectedRow.getSMALLINT("StatusValue"));
				
			KeyValueForm keyValueForm=new KeyValueForm();
			keyValueForm.add("Location",new InputText().name("location").w(100).value(selectedRow.getVARCHAR("Location")));
			keyValueForm.add("PIN Pad COM Port",new InputNumber().name("PINPadComPort").w(25).value(selectedRow.getNullableINTEGER("PINPadComPort")));
			keyValueForm.add("Indicator COM PORT",new InputNumber().name("IndicatorComPort").w(25).value(selectedRow.getNullableINTEGER("IndicatorComPort")));
			keyValueForm.add("Bill Acceptor COM PORT",new InputNumber().name("BAComPort").w(25).value(selectedRow.getNullableINTEGER("BAComPort")));
			keyValueForm.add("Bill Acceptor Currency",new InputText().name("BACurrency").w(25).value(selectedRow.getVARCHAR("BACurrency")));
			keyValueForm.add("Cash Dispenser Unit COM PORT",new InputNumber().name("CDUComPort").w(25).value(selectedRow.getNullableINTEGER("CDUComPort")));
			keyValueForm.add("Receipt Printer COM PORT",new InputNumber().name("ReceiptPrinterComPort").w(25).value(selectedRow.getNullableINTEGER("ReceiptPrinterComPort")));

			// The checkbox starts checked when the stored status is ACTIVE.
			keyValueForm.add("Status",((InputCheckbox)new InputCheckbox().checked(status==EntityStatus.ACTIVE).mt(0)).name("status"));
			
			modal.body().addInner(keyValueForm);
			modal.footer().addInner(new SubmitButton("Submit").w(100).color(StyleColor.success));
			
			page.body().onload(modal.js_option(ModalOption.show));
		}
		return page;
	
	}

	// Writes every editable kiosk field for the device in one UPDATE; status true stores ACTIVE
	// and false stores OFFLINE. The kiosk list is then rendered again with no selection, so no
	// dialog is shown.
	@POST
	@Filters({SessionFilter.class})  @AllowGroups
	public Element editKiosks(Trace trace
			,@StateParam UserSession session
			,@QueryParam("deviceName") String deviceName
			,@QueryParam("PINPadComPort") Integer PINPadComPort
			,@QueryParam("IndicatorComPort") Integer IndicatorComPort
			,@QueryParam("BAComPort") Integer BAComPort
			,@QueryParam("BACurrency") String BACurrency
			,@QueryParam("CDUComPort") Integer CDUComPort
			,@QueryParam("ReceiptPrinterComPort") Integer ReceiptPrinterComPort
			,@QueryParam("location") String location
			,@QueryParam("status") boolean status
			) throws Throwable
	{
		SqlUtils.executeUpdate(trace,service.getConnector(),null
			, "UPDATE Kiosks SET PINPadComPort=?,IndicatorComPort=?,BAComPort=?,BACurrency=?,CDUComPort=?,ReceiptPrinterComPort=?,Location=?,StatusValue=?"
				+" WHERE DeviceName=?"
			,PINPadComPort,IndicatorComPort,BAComPort,BACurrency,CDUComPort,ReceiptPrinterComPort,location
			,status?EntityStatus.ACTIVE.getValue():EntityStatus.OFFLINE.getValue(),deviceName
			);

		
		return manageKiosks(trace, session, null);
	}
	
	// Cash-dispenser sessions opened in the range. Dispensed sums, over four cassettes,
	// denomination × (opening count − remaining count); a 2000 cassette going from 100 notes to 60
	// contributes 80000.
	@GET
	@Filters({SessionFilter.class})  @AllowGroups
	public Element viewKioskDispensers(Trace trace
			,@StateParam UserSession session
			,@QueryParam("deviceName") String selectedDeviceName
			,@QueryParam("range") String range
			) throws Throwable
	{
			
		DateTimeRange dateRange=convertDateTimeShort(range);
		Timestamp startTs=new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs=new Timestamp(dateRange.endEpochMillis());

		String name="Kiosk Dispensers";
		String sql="SELECT Kiosks.DeviceName as Kiosk,CashDispenserSessions.Opened,O.[User] as 'Open User',CashDispenserSessions.Closed,C.[User] as 'Close User',Denomination1*(OpenCassette1-Cassette1)+Denomination2*(OpenCassette2-Cassette2)+Denomination3*(OpenCassette3-Cassette3)+Denomination4*(OpenCassette4-Cassette4) as Dispensed"
			+",Denomination1 AS Den1,Denomination2 AS Den2,Denomination3 AS Den3,Denomination4 AS Den4"
			+",OpenCassette1-Cassette1 AS 'Disp1',OpenCassette2-Cassette2 AS 'Disp2',OpenCassette3-Cassette3 AS 'Disp3',OpenCassette4-Cassette4 AS 'Disp4'"
			+",Rejected1 as 'Rej1',Rejected2 as 'Rej2',Rejected3 as 'Rej3',Rejected4 as 'Rej4'"
			+",Cassette1 AS 'Rem1',Cassette2 AS 'Rem2',Cassette3 AS 'Rem3',Cassette4 AS 'Rem4'"
			+" FROM CashDispenserSessions"
			+" JOIN Kiosks ON CashDispenserSessions.DeviceName=Kiosks.DeviceName"
			+" JOIN Users AS O ON O.ID=OpenUserID"
			+" LEFT JOIN Users AS C ON C.ID=CloseUserID"
			+" WHERE CashDispenserSessions.Opened>=? AND CashDispenserSessions.Opened<?"
			;
		
		UserPage page=new UserPage(service,session,name);

		form_get form;
		page.container().addInner(form = new form_get().action("#"));
			
			Item actionBar=form.returnAddInner(buildActionBar());
	
			
			actionBar.addInner(buildDateTimeRangePicker(trace,page.head(),range,form));
			

			actionBar.addInner(getDownloadPrintItem());
		
			RowSet rowSet=service.getConnector().executeQuery(trace,null,sql,startTs,endTs);
		
			ReportWriter writer=session.newReportWriter(true,name,null);
			
			
			writer.writeRowSet(true,rowSet, new FormatOption[] {FormatOption.TEXT,FormatOption.DATETIME_SHORT,FormatOption.TEXT,FormatOption.DATETIME_SHORT,FormatOption.TEXT, FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.DOLLARS,FormatOption.NUMBER},new ColumnAggregator[] {ColumnAggregator.COUNT,null,null,null,null,ColumnAggregator.LONG_SUM,null,null,null,null,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM,ColumnAggregator.LONG_SUM});
			
			// Legend for the abbreviated column names, written below the table.
			writer.writeLine("Den=Denomination, Disp=Dispensed, Rej=Rejected, Rem=Remaining",Alignment.LEFT);
			
			page.container().addInner(writer.getWebOutput());
			
		return page;
	
	}

	// Bill-acceptor sessions opened in the range with per-denomination bill counts, read from
	// kiosk bingo purchase bills; the aliases label values 100 to 10000 as $1 to $100. The CROSS
	// APPLY aggregate yields a row for every session, with null sums when it had no bills.
	@GET
	@Filters({SessionFilter.class})
	@AllowGroups
	public Element viewKioskBillAcceptors1(
			Trace parent,
			@StateParam UserSession session,
			@QueryParam("range") String range
	) throws Throwable {
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Kiosk Bill Acceptors";
		String sql = "SELECT DeviceName AS Kiosk,Opened,O.[User] as 'Open User',Closed,C.[User] as 'Close User',A.*  FROM [cogas]" +
				".[dbo].[BillAcceptorSessions] CROSS APPLY(SELECT SUM(CASE WHEN Denomination=100 THEN 1 ELSE 0 END) " +
				"as '$1',SUM(CASE WHEN Denomination=200 THEN 1 ELSE 0 END) as '$2',SUM(CASE WHEN Denomination=500 " +
				"THEN 1 ELSE 0 END) as '$5',SUM(CASE WHEN Denomination=1000 THEN 1 ELSE 0 END) as '$10',SUM(CASE WHEN " +
				"Denomination=2000 THEN 1 ELSE 0 END) as '$20',SUM(CASE WHEN Denomination=5000 THEN 1 ELSE 0 END) as " +
				"'$50',SUM(CASE WHEN Denomination=10000 THEN 1 ELSE 0 END) as '$100',SUM(Denomination) AS Total  FROM" +
				" KioskBingoGamePurchases JOIN KioskBingoGameBills ON KioskBingoGameBills.PurchaseID=KioskBingoGamePurchases.PurchaseID WHERE KioskBingoGamePurchases" +
				".BillAcceptorSessionID=BillAcceptorSessions.SessionID) AS A JOIN Users AS O ON O.ID=OpenUserID LEFT " +
				"JOIN Users AS C ON C.ID=CloseUserID WHERE Opened>=? AND Opened<?";

		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		RowSet rowSet = service.getConnector()
				.executeQuery(
						parent,
						null,
						sql,
						startTs,
						endTs
				);

		ReportWriter writer = session.newReportWriter(true, name, null);
		writer.writeRowSet(true,
				rowSet,
				new FormatOption[]{
						FormatOption.TEXT,
						FormatOption.DATETIME_SHORT,
						FormatOption.TEXT,
						FormatOption.DATETIME_SHORT,
						FormatOption.TEXT,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.DOLLARS
				},
				new ColumnAggregator[]{
						ColumnAggregator.COUNT,
						null,
						null,
						null,
						null,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM
				}
		);
		page.container().addInner(
				writer.getWebOutput()
		);
		page.container().addInner("Den=Denomination, Disp=Dispensed, Rej=Rejected, Rem=Remaining");

		return page;
	}

	// Same report shape, but it counts bills from coupon receipts and their purchases.
	@GET
	@Filters({SessionFilter.class})
	@AllowGroups
	public Element viewKioskBillAcceptors(
			Trace parent,
			@StateParam UserSession session,
			@QueryParam("range") String range
	) throws Throwable {
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Kiosk Bill Acceptors";
		String sql = "SELECT DeviceName AS Kiosk,Opened,O.[User] as 'Open User',Closed,C.[User] as 'Close User'," +
				"A.*  FROM [cogas]" +
				".[dbo].[BillAcceptorSessions] CROSS APPLY(SELECT SUM(CASE WHEN Denomination=100 THEN 1 ELSE 0 END) " +
				"as '$1',SUM(CASE WHEN Denomination=200 THEN 1 ELSE 0 END) as '$2',SUM(CASE WHEN Denomination=500 " +
				"THEN 1 ELSE 0 END) as '$5',SUM(CASE WHEN Denomination=1000 THEN 1 ELSE 0 END) as '$10',SUM(CASE WHEN " +
				"Denomination=2000 THEN 1 ELSE 0 END) as '$20',SUM(CASE WHEN Denomination=5000 THEN 1 ELSE 0 END) as " +
				"'$50',SUM(CASE WHEN Denomination=10000 THEN 1 ELSE 0 END) as '$100',SUM(Denomination) AS Total  FROM" +
				" CouponReceipts JOIN CouponPurchases ON CouponPurchases.ReceiptID=CouponReceipts.ReceiptID WHERE CouponReceipts" +
				".BillAcceptorSessionID=BillAcceptorSessions.SessionID) AS A JOIN Users AS O ON O.ID=OpenUserID LEFT " +
				"JOIN Users AS C ON C.ID=CloseUserID WHERE Opened>=? AND Opened<?";

		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		RowSet rowSet = service.getConnector()
				.executeQuery(
						parent,
						null,
						sql,
						startTs,
						endTs
				);

		ReportWriter writer = session.newReportWriter(true, name, null);
		writer.writeRowSet(true,
				rowSet,
				new FormatOption[]{
						FormatOption.TEXT,
						FormatOption.DATETIME_SHORT,
						FormatOption.TEXT,
						FormatOption.DATETIME_SHORT,
						FormatOption.TEXT,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.NUMBER,
						FormatOption.DOLLARS
				},
				new ColumnAggregator[]{
						ColumnAggregator.COUNT,
						null,
						null,
						null,
						null,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM
				}
		);
		page.container().addInner(
				writer.getWebOutput()
		);
		page.container().addInner("Den=Denomination, Disp=Dispensed, Rej=Rejected, Rem=Remaining");

		return page;
	}

	// Detailed view of one kiosk purchase, written as sections of one report: the purchase row,
	// its items, the bills inserted and, when change was owed, the dispenser transaction that paid
	// it.
	@GET
	@Filters({SessionFilter.class})
	@AllowGroups
	public Element viewKioskTransaction(
			Trace parent,
			@StateParam UserSession session,
			@QueryParam("purchaseID") long purchaseID
	) throws Throwable {

		String name = "Kiosk Detailed Purchase Report";

		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT PurchaseID as 'PID',PIN,KioskBingoGamePurchases.Created,CashableCash as Points," +
				"CashableCash as Amount,Paid,CASE WHEN StatusValue=? THEN Paid ELSE Change END as Change,CASE WHEN " +
				"StatusValue=? THEN 'Fix' ELSE '' END as Status,DeviceName AS 'Kiosk' FROM " +
				"KioskBingoGamePurchases LEFT JOIN PlayerTransactions ON PlayerTransactions.ID=KioskBingoGamePurchases" +
				".PlayerTransactionID CROSS APPLY (SELECT SUM(Denomination) as Paid FROM KioskBingoGameBills WHERE " +
				"PurchaseID=KioskBingoGamePurchases.PurchaseID) as B WHERE KioskBingoGamePurchases.PurchaseID=?";

		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			// For a cancelled purchase, Change shows the whole paid amount and Status shows 'Fix';
			// the cancelled value binds to both CASE placeholders before the purchase ID.
			RowSet rowSet = accessor.executeQuery(
					parent,
					"select:" + name,
					sql,
					EntityStatus.CANCELLED.getValue(),
					EntityStatus.CANCELLED.getValue(),
					purchaseID
			);

			ReportWriter writer = session.newReportWriter(true, name);
			writer.writeRowSet(true,
					rowSet,
					new FormatOption[]{
							FormatOption.TEXT,
							FormatOption.TEXT,
							FormatOption.DATETIME_SHORT,
							FormatOption.NUMBER,
							FormatOption.DOLLARS,
							FormatOption.DOLLARS,
							FormatOption.DOLLARS,
							FormatOption.TEXT,
							FormatOption.TEXT
					}
			);

			// Read from row 0, so the purchase ID must exist.
			Long change = rowSet.getRow(0).getNullableBIGINT("Change");

			// Items show 'Bingo' for product type 0 and 'Skill' otherwise, with Amount = Value ×
			// Count; only Amount is summed.
			RowSet purchaseRowSet = accessor.executeQuery(
					parent,
					null,
					"SELECT CASE WHEN ProductTypeValue=0 THEN 'Bingo' ELSE 'Skill' END as 'Type',[Count] " +
							"as 'Quantity',[Name] as 'Product',[Value] as 'Price',Value*Count as 'Amount' FROM " +
							"[cogas]" +
							".[dbo].[KioskBingoGameItems] WHERE PurchaseID=?",
					purchaseID
			);
			writer.writeLine();
			writer.writeTitle("Purchases", Alignment.LEFT);
			writer.writeRowSet(true,
					purchaseRowSet,
					new FormatOption[]{
							FormatOption.TEXT,
							FormatOption.NUMBER,
							FormatOption.TEXT,
							FormatOption.DOLLARS,
							FormatOption.DOLLARS
					},
					new ColumnAggregator[]{
							null,
							null,
							null,
							null,
							ColumnAggregator.LONG_SUM
					}
			);

			writer.writeLine();
			writer.writeTitle("Bills Inserted", Alignment.LEFT);
			// The LEFT JOIN keeps the purchase row even with no bills, in which case the bill
			// fields are null.
			RowSet billsRowSet = accessor.executeQuery(
					parent,
					null,
					"select TransactionID,KioskBingoGameBills.Created as 'Bill Inserted',KioskBingoGameBills.Closed " +
							"as 'Bill Stacked',KioskBingoGameBills.Denomination as 'Bill' from " +
							"KioskBingoGamePurchases left join KioskBingoGameBills ON KioskBingoGameBills.PurchaseID=KioskBingoGamePurchases.PurchaseID where KioskBingoGamePurchases.PurchaseID=?",
					purchaseID
			);
			writer.writeRowSet(true,
					billsRowSet,
					new FormatOption[]{
							FormatOption.TEXT,
							FormatOption.DATETIME_LONG,
							FormatOption.DATETIME_LONG,
							FormatOption.DOLLARS
					},
					new ColumnAggregator[]{
							null,
							null,
							null,
							ColumnAggregator.LONG_SUM,
					}
			);

			// The paying dispenser transaction is taken as the first one on the same kiosk created
			// at or after the purchase.
			if(change != null && change > 0) {
				//GET CASH DISPENSER TO FIGURE OUT CHANGE AMOUNT FOR GIVEN $$
				String deviceName = rowSet.getRow(0).getVARCHAR("Kiosk");
				Timestamp created = rowSet.getRow(0).getTIMESTAMP("Created");
				String dispenserSql = "select top(1) T.*,Denomination1,Denomination2,Denomination3,Denomination4 " +
						"from CashDispenserTransactions AS T JOIN CashDispenserSessions ON CashDispenserSessions" +
						".SessionID=T.SessionID " +
						"where T.Created>=? AND CashDispenserSessions.DeviceName=? order by Created";
				RowSet changeRowSet = accessor.executeQuery(
						parent,
						"select CashDispenserTransactions JOIN  CashDispenserSessions ",
						dispenserSql,
						created, deviceName
				);

				writer.writeLine();
				Row changeRow = changeRowSet.getRow(0);

				long transactionID = changeRow.getBIGINT("TransactionID");
				Integer requested1 = changeRow.getNullableINTEGER("Requested1");
				Integer requested2 = changeRow.getNullableINTEGER("Requested2");
				Integer requested3 = changeRow.getNullableINTEGER("Requested3");
				Integer requested4 = changeRow.getNullableINTEGER("Requested4");

				StringBuilder sb = new StringBuilder("Dispenser: ");
				Timestamp ts = changeRow.getTIMESTAMP("Created");

				// Start and End are appended only when the transaction has those times.
				if(ts != null) {
					sb.append("Start = " + FormattingUtils.formatAsLongLocalDateTime(ts.getTime(), service.getTimeZone()));
				}

				Timestamp ts1 = changeRow.getTIMESTAMP("Closed");
				if(ts1 != null) {
					sb.append(", ");
					sb.append("End = " + FormattingUtils.formatAsLongLocalDateTime(ts1.getTime(), service.getTimeZone()));
				}
				writer.writeTitle(sb.toString(), Alignment.LEFT);

				String[] columnNames = {
						"Bill",
						"Requested",
						"Completed",
						"Passed",
						"Dispensed",
						"Total Rejected",
						"Skews",
						"Abnormals",
						"Longs",
						"Shorts",
						"Doubles"
				};

				ArrayList<Object[]> list = new ArrayList<>();

				// The Bill label divides the denomination by 100 in integer arithmetic: 2000 gives
				// "$20", and 250 would give "$2".
				list.add(
						new Object[]{
								"$" + changeRow.getBIGINT("Denomination1") / 100,
								changeRow.getNullableINTEGER("Requested1"),
								changeRow.getNullableINTEGER("Completed1"),
								changeRow.getNullableINTEGER("Passed1"),
								changeRow.getNullableINTEGER("Dispensed1"),
								changeRow.getNullableINTEGER("TotalRejected1"),
								changeRow.getNullableINTEGER("Skews1"),
								changeRow.getNullableINTEGER("Abnormals1"),
								changeRow.getNullableINTEGER("Longs1"),
								changeRow.getNullableINTEGER("Shorts1"),
								changeRow.getNullableINTEGER("Doubles1"),
						}
				);
				list.add(
						new Object[]{
								"$" + changeRow.getBIGINT("Denomination2") / 100,
								changeRow.getNullableINTEGER("Requested2"),
								changeRow.getNullableINTEGER("Completed2"),
								changeRow.getNullableINTEGER("Passed2"),
								changeRow.getNullableINTEGER("Dispensed2"),
								changeRow.getNullableINTEGER("TotalRejected2"),
								changeRow.getNullableINTEGER("Skews2"),
								changeRow.getNullableINTEGER("Abnormals2"),
								changeRow.getNullableINTEGER("Longs2"),
								changeRow.getNullableINTEGER("Shorts2"),
								changeRow.getNullableINTEGER("Doubles2"),
						}
				);
				list.add(
						new Object[]{
								"$" + changeRow.getBIGINT("Denomination3") / 100,
								changeRow.getNullableINTEGER("Requested3"),
								changeRow.getNullableINTEGER("Completed3"),
								changeRow.getNullableINTEGER("Passed3"),
								changeRow.getNullableINTEGER("Dispensed3"),
								changeRow.getNullableINTEGER("TotalRejected3"),
								changeRow.getNullableINTEGER("Skews3"),
								changeRow.getNullableINTEGER("Abnormals3"),
								changeRow.getNullableINTEGER("Longs3"),
								changeRow.getNullableINTEGER("Shorts3"),
								changeRow.getNullableINTEGER("Doubles3"),
						}
				);
				list.add(
						new Object[]{
								"$" + changeRow.getBIGINT("Denomination4") / 100,
								changeRow.getNullableINTEGER("Requested4"),
								changeRow.getNullableINTEGER("Completed4"),
								changeRow.getNullableINTEGER("Passed4"),
								changeRow.getNullableINTEGER("Dispensed4"),
								changeRow.getNullableINTEGER("TotalRejected4"),
								changeRow.getNullableINTEGER("Skews4"),
								changeRow.getNullableINTEGER("Abnormals4"),
								changeRow.getNullableINTEGER("Longs4"),
								changeRow.getNullableINTEGER("Shorts4"),
								changeRow.getNullableINTEGER("Doubles4"),
						}
				);
				RowSet resultSet = new RowSet(columnNames, list);
				writer.writeRowSet(true, resultSet);
			}
			page.container().addInner(
					writer.getWebOutput()
			);
			return page;
		}
	}

	// Kiosk purchases and withdrawals for the range, written as two titled tables in one report.
	@GET
	@Filters({SessionFilter.class})
	@AllowGroups
	public Element kioskSummary(
			Trace parent, @StateParam UserSession session, @QueryParam("range") String range
	) throws Throwable {
		DateTimeRange dateRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateRange.endEpochMillis());

		String name = "Kiosk Summary Report";

		UserPage page = new UserPage(service, session, name);
		form_get form = new form_get().action("#");
		page.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT DeviceName,SUM(Denomination) as Purchases FROM CouponPurchases JOIN CouponReceipts ON " +
				"CouponReceipts.ReceiptID=CouponPurchases.ReceiptID WHERE CouponReceipts.Created>=? AND " +
				"CouponReceipts.Created<? GROUP BY DeviceName";

		RowSet rowSet = service.getConnector()
				.executeQuery(parent, "select:" + name, sql, startTs, endTs);

		ReportWriter writer = session.newReportWriter(false, name, range);

		writer.writeLine();
		writer.writeTitle("Purchases", Alignment.LEFT);
		writer.writeRowSet(true,
				rowSet,
				new FormatOption[]{
						FormatOption.TEXT,
						FormatOption.DOLLARS,
				},
				new ColumnAggregator[]{
						ColumnAggregator.COUNT,
						ColumnAggregator.LONG_SUM,
				}
		);

		// Per kiosk, Start sums the opening cassette values of sessions opened in the range,
		// Withdrawals is the kiosk's withdrawn amount net of kept cents, and Dispensed sums closed
		// dispenser transactions. MAX is used for Withdrawals because the joined value repeats
		// once per session, so SUM would multiply it. Start 100000, withdrawals 30000 and
		// dispensed 29000 give projected 70000, hard count 71000 and variance 1000.
		String withdrawalSQL = "SELECT S.DeviceName,S.Start as 'Starting Amount',S.Withdrawals,Start-Withdrawals as 'Projected Count',Start-Dispensed as 'Hard Count',Withdrawals-Dispensed as 'Variance' FROM (SELECT D.DeviceName" +
				",SUM(T.Dispensed) as Dispensed,SUM(OpenCassette1*Denomination1+OpenCassette2*Denomination2+OpenCassette3*Denomination3+OpenCassette4*Denomination4) as Start,MAX(W.Withdrawals) as Withdrawals FROM CashDispenserSessions AS D JOIN (SELECT DeviceName,SUM(Amount-ISNULL(KeptCents.Cents,0)) as Withdrawals FROM KioskWithdrawals LEFT JOIN KeptCents ON KeptCents.PlayerTransactionID=KioskWithdrawals.PlayerTransactionID WHERE Created>=? AND Created<? Group BY KioskWithdrawals.DeviceName) AS W ON W.DeviceName=D.DeviceName CROSS APPLY (SELECT SUM" +
				"(Amount) AS Dispensed FROM CashDispenserTransactions WHERE CashDispenserTransactions.SessionID=D.sessionID AND Closed IS NOT NULL) AS T WHERE D.Opened>=? AND D.Opened<? GROUP BY D.DeviceName) AS S";


		// The first timestamp pair bounds the withdrawals subquery by Created; the second bounds
		// the dispenser sessions by Opened.
		RowSet withdrawalRowSet = service.getConnector()
				.executeQuery(parent, "select: summary kiosk " +
						"withdrawal", withdrawalSQL, startTs, endTs, startTs, endTs);

		writer.writeLine();
		writer.writeTitle("Withdrawals", Alignment.LEFT);
		writer.writeRowSet(true,
				withdrawalRowSet,
				new FormatOption[]{
						FormatOption.TEXT,
						FormatOption.DOLLARS,
						FormatOption.DOLLARS,
						FormatOption.DOLLARS,
						FormatOption.DOLLARS,
						FormatOption.DOLLARS
				},
				new ColumnAggregator[]{
						ColumnAggregator.COUNT,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM,
				}
		);

		page.container().addInner(
				writer.getWebOutput()
		);

		return page;
	}

	// Kiosk purchase totals per device for the range, with bingo and skill amounts split out.
	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskPurchaseSummary(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String rangeS) throws Throwable {

		DateTimeRange range = convertDateTimeShort(rangeS);

		Timestamp t1 = new Timestamp(range.startEpochMillis());
		Timestamp t2 = new Timestamp(range.endEpochMillis());

		String name = "Kiosk Purchase Summary Report";

		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);

		Item actionBar = formGet.returnAddInner(buildActionBar());

		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), rangeS, formGet));
		actionBar.addInner(getDownloadPrintItem());

		// Product type 0 is bingo (B), 1 is skills (S)
		String sql = "SELECT DeviceName,"
				+ "count(DISTINCT CouponReceipts.ReceiptID) as 'Purchase',"
				+ "sum(S.Denomination)+sum(B.Denomination) as 'Total Amount',"
				+ "sum(B.Denomination) as 'Bingo Amount',"
				+ "sum(S.Denomination) as 'Skills Amount' "
				+ "FROM CouponReceipts"
				+ " LEFT JOIN CouponPurchases as B ON B.ReceiptID=CouponReceipts.ReceiptID "
				+ "and CouponReceipts.ProductTypeValue=0"
				+ " LEFT JOIN CouponPurchases as S ON S.ReceiptID=CouponReceipts.ReceiptID "
				+ "and CouponReceipts.ProductTypeValue=1"
				+ " WHERE CouponReceipts.Created>=? AND CouponReceipts.Created<? GROUP BY DeviceName";

		// The ON conditions attach each receipt only to its own product's alias, and
		// count(DISTINCT ReceiptID) counts each receipt once even though the joins repeat it for
		// each of its purchases.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, t1, t2);
		ReportWriter writer = session.newReportWriter(false, name, rangeS);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.DOLLARS },
				new ColumnAggregator[] { ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// One row per receipt and product type, summing the purchase denominations, ordered by receipt
	// ID.
	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskItemsPurchased(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String rangeS) throws Throwable {

		DateTimeRange range = convertDateTimeShort(rangeS);

		Timestamp t1 = new Timestamp(range.startEpochMillis());
		Timestamp t2 = new Timestamp(range.endEpochMillis());

		String name = "Detailed Item Purchase Report";
		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);
		Item actionBar = formGet.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), rangeS, formGet));

		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT PIN,"
				+ "CouponReceipts.Created as 'Time stamp',CouponReceipts.ReceiptID as 'RID',"
				+ "ProductTypeValues.Name as 'Type',"
				+ "SUM(Denomination) as Amount,"
				+ "DeviceName AS 'Kiosk' "
				+ "FROM CouponReceipts "
				+ "JOIN CouponPurchases on CouponReceipts.ReceiptID=CouponPurchases.ReceiptID "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=CouponPurchases.PlayerTransactionID "
				+ "JOIN ProductTypeValues ON ProductTypeValues.Value=CouponReceipts.ProductTypeValue "
				+ "WHERE CouponPurchases.Created>=? AND CouponPurchases.Created<? "
				+ "GROUP BY ProductTypeValues.Name,CouponReceipts.ReceiptID,PIN,CouponReceipts.Created,CouponReceipts.DeviceName "
				+ "ORDER BY RID";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, t1, t2);
		ReportWriter writer = session.newReportWriter(false, name, rangeS);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT, FormatOption.TEXT,
						FormatOption.DOLLARS, FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, null, ColumnAggregator.LONG_SUM, null });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// Kiosk withdrawals in the range that did not reach END status or were refunded. Max Jammed is
	// the points less any kept cents, and each row gets a Details button leading to
	// viewKioskWithdrawal.
	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskJammedWithdrawals(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String rangeS) throws Throwable {

		DateTimeRange range = convertDateTimeShort(rangeS);

		Timestamp t1 = new Timestamp(range.startEpochMillis());
		Timestamp t2 = new Timestamp(range.endEpochMillis());

		String name = "Kiosk Withdrawals Jam Report";
		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);
		Item actionBar = formGet.returnAddInner(buildActionBar());

		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), rangeS, formGet));
		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT WithDrawalID as WID,PIN,KioskWithdrawals.Created as Date,"
				+ "ProductTypeValues.Name as Type,"
				+ "SequenceNumber as 'Sequence Number',"
				+ "ISNULL(GameName,ActivityPlays.DeskNumber) as 'Game Type / Desk Number',"
				+ "CashableCash as Points,"
				+ "CashableCash-ISNULL(Cents,0) as 'Max Jammed',"
				+ "Cents as 'Change Kept',"
				+ "DeviceName as Kiosk "
				+ "FROM KioskWithdrawals "
				+ "LEFT JOIN KeptCents ON KeptCents.PlayerTransactionID=KioskWithdrawals.PlayerTransactionID "
				+ "JOIN ActivityPlays ON ActivityPlays.ID=KioskWithdrawals.SequenceClaimID "
				+ "JOIN ProductTypeValues WITH (NOLOCK) ON ProductTypeValues.Value=ActivityPlays.ProductTypeValue "
				+ "LEFT JOIN SkillGames ON SkillGames.SkillGameID=ActivityPlays.GameID "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=KioskWithdrawals.PlayerTransactionID "
				+ "WHERE KioskWithdrawals.Created>=? AND KioskWithdrawals.Created<? AND (KioskWithdrawals.StatusValue!=?"
				+ " OR RefundPlayerTransactionID IS NOT NULL)";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, t1, t2,
				EntityStatus.END.getValue());
		ReportWriter writer = session.newReportWriter(false, name, rangeS);

		// Adds a trailing column with a blank header; adjustEndRow builds its button from the
		// row's WID, and returning 0 ignored columns keeps every query column visible.
		RowSetAdjustment adjustment = new RowSetAdjustment() {

			@Override
			public String[] getEndColumnNames() {
				return new String[] { "" };
			}

			@Override
			public void adjustEndRow(Row row, TableRow endRow) throws Throwable {
				long id = row.getBIGINT("WID");
				Button button = new Button().addInner(CommonIcons.MORE.getHtmlValue()).title("Details")
						.color(StyleColor.primary)
						.onclick(HtmlUtils
								.js_location(
										new PathAndQuery("/report/viewKioskWithdrawal").addQuery("withdrawalID", id))); //$NON-NLS-1$
				endRow.add(new td().addInner(button).style(new Style().text_align_last(text_align.right)));

			}

			@Override
			public int getNumberOfLastColumnsToIgnore() {
				return 0;
			}
		};

		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT,
						FormatOption.NUMBER, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS,
						FormatOption.DOLLARS, FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, null, null, null, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null },
				adjustment);

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// Detail for one withdrawal: the withdrawal row, then the dispenser transaction linked through
	// CashDispenserTransactionID, with its session's times and per-cassette counts.
	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskWithdrawal(Trace parent, @StateParam UserSession session,
			@QueryParam("withdrawalID") long withdrawalID) throws Throwable {

		String name = "Kiosk Detailed Withdrawal Report";
		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);
		Item actionBar = formGet.returnAddInner(buildActionBar());

		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT WithDrawalID as WID,PIN,KioskWithdrawals.Created as Date,"
				+ "ProductTypeValues.Name as Type,"
				+ "SequenceNumber as 'Sequence Number',"
				+ "ISNULL(GameName,ActivityPlays.DeskNumber) as 'Game Type / Desk Number',"
				+ "CashableCash as Points,"
				+ "CashableCash-ISNULL(Cents,0) as 'Max Jammed',"
				+ "Cents as 'Change Kept',"
				+ "DeviceName as Kiosk "
				+ "FROM KioskWithdrawals "
				+ "LEFT JOIN KeptCents ON KeptCents.PlayerTransactionID=KioskWithdrawals.PlayerTransactionID "
				+ "JOIN ActivityPlays ON ActivityPlays.ID=KioskWithdrawals.SequenceClaimID "
				+ "JOIN ProductTypeValues WITH (NOLOCK) ON ProductTypeValues.Value=ActivityPlays.ProductTypeValue "
				+ "LEFT JOIN SkillGames ON SkillGames.SkillGameID=ActivityPlays.GameID "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=KioskWithdrawals.PlayerTransactionID "
				+ "WHERE KioskWithdrawals.WithdrawalID=?";

		try (Accessor accessor = service.getConnector().openAccessor(parent)) {
			RowSet rowSet = accessor.executeQuery(parent, "select:" + name, sql, withdrawalID);
			ReportWriter writer = session.newReportWriter(true, name);

			writer.writeRowSet(true, rowSet,
					new FormatOption[] { FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT,
							FormatOption.NUMBER, FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS,
							FormatOption.DOLLARS, FormatOption.TEXT });

			String sql2 = "select top(1) T.*,S.* "
					+ "from CashDispenserTransactions AS T "
					+ "JOIN KioskWithdrawals ON KioskWithdrawals.CashDispenserTransactionID=" //$NON-NLS-1$
					+ "T.TransactionID " //$NON-NLS-1$
					+ "JOIN CashDispenserSessions as S ON S.SessionID=T.SessionID " //$NON-NLS-1$
					+ "WHERE KioskWithdrawals.WithdrawalID=?";

			RowSet rowSet2 = accessor.executeQuery(parent,
					"select CashDispenserTransactions JOIN  CashDispenserSessions ", sql2, withdrawalID); //$NON-NLS-1$

			writer.writeLine();
			// Row 0 must exist, so the withdrawal needs a linked dispenser transaction.
			Row row2 = rowSet2.getRow(0);
			long transactionID2 = row2.getBIGINT("TransactionID"); //$NON-NLS-1$

			@SuppressWarnings("unused")
			Integer total1 = row2.getNullableINTEGER("Requested1"); //$NON-NLS-1$
			@SuppressWarnings("unused")
			Integer total2 = row2.getNullableINTEGER("Requested2"); //$NON-NLS-1$
			@SuppressWarnings("unused")
			Integer total3 = row2.getNullableINTEGER("Requested3"); //$NON-NLS-1$
			@SuppressWarnings("unused")
			Integer total4 = row2.getNullableINTEGER("Requested4"); //$NON-NLS-1$

			StringBuilder sb = new StringBuilder("Dispenser: "); //$NON-NLS-1$

			// Start and End are added to the title only when present.
			Timestamp created2 = row2.getTIMESTAMP("Created"); //$NON-NLS-1$
			if (created2 != null) {
				sb.append("Start = " + FormattingUtils //$NON-NLS-1$
						.formatAsLongLocalDateTime(created2.getTime(), service.getTimeZone()));
			}

			Timestamp closed2 = row2.getTIMESTAMP("Closed"); //$NON-NLS-1$
			if (closed2 != null) {
				sb.append(", "); //$NON-NLS-1$
				sb.append("End = " + FormattingUtils //$NON-NLS-1$
						.formatAsLongLocalDateTime(closed2.getTime(), service.getTimeZone()));
			}

			writer.writeTitle(sb.toString(), Alignment.LEFT);

			String[] columnNames = new String[] { "Bill", "Requested", "Completed", "Passed", "Dispensed", //$NON-NLS-1$
					"Total Rejected", "Skews", "Abnormals", "Longs", "Shorts", "Doubles" };

			// One row per dispenser cassette; denominations are stored in cents
			ArrayList<Object[]> data = new ArrayList<Object[]>();
			data.add(new Object[] {
					"$" + row2.getBIGINT("Denomination1") / 100, //$NON-NLS-1$
					row2.getNullableINTEGER("Requested1"), row2.getNullableINTEGER("Completed1"), //$NON-NLS-1$
					row2.getNullableINTEGER("Passed1"), row2.getNullableINTEGER("Dispensed1"), //$NON-NLS-1$
					row2.getNullableINTEGER("TotalRejected1"), row2.getNullableINTEGER("Skews1"), //$NON-NLS-1$
					row2.getNullableINTEGER("Abnormals1"), row2.getNullableINTEGER("Longs1"), //$NON-NLS-1$
					row2.getNullableINTEGER("Shorts1"), row2.getNullableINTEGER("Doubles1") });

			data.add(new Object[] {
					"$" + row2.getBIGINT("Denomination2") / 100, //$NON-NLS-1$
					row2.getNullableINTEGER("Requested2"), row2.getNullableINTEGER("Completed2"), //$NON-NLS-1$
					row2.getNullableINTEGER("Passed2"), row2.getNullableINTEGER("Dispensed2"), //$NON-NLS-1$
					row2.getNullableINTEGER("TotalRejected2"), row2.getNullableINTEGER("Skews2"), //$NON-NLS-1$
					row2.getNullableINTEGER("Abnormals2"), row2.getNullableINTEGER("Longs2"), //$NON-NLS-1$
					row2.getNullableINTEGER("Shorts2"), row2.getNullableINTEGER("Doubles2") });

			data.add(new Object[] {
					"$" + row2.getBIGINT("Denomination3") / 100, //$NON-NLS-1$
					row2.getNullableINTEGER("Requested3"), row2.getNullableINTEGER("Completed3"), //$NON-NLS-1$
					row2.getNullableINTEGER("Passed3"), row2.getNullableINTEGER("Dispensed3"), //$NON-NLS-1$
					row2.getNullableINTEGER("TotalRejected3"), row2.getNullableINTEGER("Skews3"), //$NON-NLS-1$
					row2.getNullableINTEGER("Abnormals3"), row2.getNullableINTEGER("Longs3"), //$NON-NLS-1$
					row2.getNullableINTEGER("Shorts3"), row2.getNullableINTEGER("Doubles3") });

			data.add(new Object[] {
					"$" + row2.getBIGINT("Denomination4") / 100, //$NON-NLS-1$
					row2.getNullableINTEGER("Requested4"), row2.getNullableINTEGER("Completed4"), //$NON-NLS-1$
					row2.getNullableINTEGER("Passed4"), row2.getNullableINTEGER("Dispensed4"), //$NON-NLS-1$
					row2.getNullableINTEGER("TotalRejected4"), row2.getNullableINTEGER("Skews4"), //$NON-NLS-1$
					row2.getNullableINTEGER("Abnormals4"), row2.getNullableINTEGER("Longs4"), //$NON-NLS-1$
					row2.getNullableINTEGER("Shorts4"), row2.getNullableINTEGER("Doubles4") });

			RowSet rowSet3 = new RowSet(columnNames, data);

			writer.writeRowSet(true, rowSet3);

			page.container().addInner(writer.getWebOutput());
		}
		return page;
	}

	// Completed kiosk withdrawals: END status and a Closed time. Amount is the points less kept
	// cents; 2537 points with 37 kept give 2500.
	@SuppressWarnings("deprecation")
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskWithdrawals(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String rangeS) throws Throwable {

		DateTimeRange range = convertDateTimeShort(rangeS);

		Timestamp t1 = new Timestamp(range.startEpochMillis());
		Timestamp t2 = new Timestamp(range.endEpochMillis());
		String name = "Kiosk Withdrawals Report";

		UserPage page = new UserPage(service, session, name);

		form_get formGet = new form_get().action("#");
		page.container().addInner(formGet);
		Item actionBar = formGet.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, page.head(), rangeS, formGet));

		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT PIN,KioskWithdrawals.Created as Date,"
				+ "ProductTypeValues.Name as Type,"
				+ "SequenceNumber as 'Sequence Number',"
				+ "ISNULL(GameName,ActivityPlays.DeskNumber) as 'Game Type / Desk Number',"
				+ "CashableCash as Points,"
				+ "CashableCash-ISNULL(Cents,0) as Amount,"
				+ "Cents as 'Change Kept',"
				+ "DeviceName as Kiosk "
				+ "FROM KioskWithdrawals "
				+ "LEFT JOIN KeptCents ON KeptCents.PlayerTransactionID=KioskWithdrawals.PlayerTransactionID "
				+ "JOIN ActivityPlays ON ActivityPlays.ID=KioskWithdrawals.SequenceClaimID "
				+ "JOIN ProductTypeValues WITH (NOLOCK) ON ProductTypeValues.Value=ActivityPlays.ProductTypeValue "
				+ "LEFT JOIN SkillGames ON SkillGames.SkillGameID=ActivityPlays.GameID "
				+ "JOIN PlayerTransactions ON PlayerTransactions.ID=KioskWithdrawals.PlayerTransactionID "
				+ "WHERE KioskWithdrawals.Created>=? AND KioskWithdrawals.Created<? "
				+ "AND KioskWithdrawals.StatusValue=? AND Closed IS NOT NULL";

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, t1, t2,
				EntityStatus.END.getValue());
		ReportWriter writer = session.newReportWriter(false, name, rangeS);
		writer.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT, FormatOption.NUMBER,
						FormatOption.TEXT, FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, null, null, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null });

		page.container().addInner(writer.getWebOutput());
		return page;
	}

	// Cancelled kiosk purchases in the range with their paid and change amounts; each row's
	// Details button opens viewKioskTransaction for its PID.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewKioskItemsFixedPurchased(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());
		String name = "Kiosk Purchase Fix Transactions Report";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		String sql = "SELECT PIN,KioskBingoGamePurchases.Created,PurchaseID as 'PID',CashableCash as Points,CashableCash as Amount,Paid,Change,DeviceName AS 'Kiosk' FROM KioskBingoGamePurchases JOIN PlayerTransactions ON PlayerTransactions.ID=KioskBingoGamePurchases.PlayerTransactionID CROSS APPLY (SELECT SUM(Denomination) as Paid FROM KioskBingoGameBills WHERE PurchaseID=KioskBingoGamePurchases.PurchaseID) as B WHERE KioskBingoGamePurchases.Created>=? AND KioskBingoGamePurchases.Created<? AND KioskBingoGamePurchases.StatusValue=?";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs,
				EntityStatus.CANCELLED.getValue());

		ReportWriter rwo = session.newReportWriter(false, name, range);
		RowSetAdjustment adjsutment = new RowSetAdjustment()
		{
			@Override
			public String[] getEndColumnNames()
			{
				return new String[] { "" };
			}

			@Override
			public int getNumberOfLastColumnsToIgnore()
			{
				return 0;
			}

			@Override
			public void adjustEndRow(Row row, TableRow tr) throws Throwable
			{
				long pid = row.getBIGINT("PID");
				Button button = new Button().addInner(CommonIcons.MORE.getHtmlValue())
						.title("Details").color(StyleColor.primary)
						.onclick(HtmlUtils.js_location(new PathAndQuery("/report/viewKioskTransaction").addQuery("purchaseID", pid)));
				tr.add((td) new td().addInner(button).style(new Style().text_align_last(text_align.right)));
			}
		};
		rwo.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.DATETIME_SHORT, FormatOption.TEXT,
						FormatOption.NUMBER, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.TEXT, FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null },
				adjsutment);
		up.container().addInner(rwo.getWebOutput());
		return up;
	}

	// Cash-drawer sessions that opened or closed in the range, newest first; each row offers
	// Transactions and Reprint buttons.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewCashierSessions(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String range) throws Throwable
	{
		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());
		String name = "Cashier Sessions";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));

		String sql = "SELECT CashDrawerSessions.ID,Users.[User] as Cashier,Opened,Closed,Name,DeviceUniqueID FROM CashDrawerSessions "
				+ "JOIN Users ON CashDrawerSessions.CashierID=Users.ID "
				+ "JOIN CashDrawers ON CashDrawers.ID=CashDrawerSessions.CashDrawerID "
				+ "WHERE (Opened>=? AND Opened<?) OR (Closed>=? AND Closed<?) ORDER BY Opened DESC";
		// The range is bound twice, once for Opened and once for Closed, so a session opened
		// before the start is still listed if it closed inside the range.
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs, startTs, endTs);

		DataTableOptions options = new DataTableOptions();
		options.lengthMenu(25, 50, 100);
		// Turning ordering off keeps the query's Opened DESC order in the table.
		options.ordering = false;
		DataTableBootstrap4 dataTable = new DataTableBootstrap4(options);

		Style rightJustified = new Style().text_align(text_align.right);
		dataTable.setHeaderWithBlankColumnsNotOrderable("Session ID", "Cashier", "Opened", "Closed", "POS", "Cash Drawer", null);

		for (Row row : rowSet.rows())
		{
			TableRow tr = new TableRow();
			long id = row.getBIGINT("ID");
			tr.add(id);
			String cashier = row.getVARCHAR("Cashier");
			tr.add(cashier);
			tr.add(FormattingUtils.formatAsShortLocalDateTime(row.getTIMESTAMP("Opened").getTime(), service.getTimeZone()));

			Timestamp closedTs = row.getTIMESTAMP("Closed");

			// Sessions without a close time show "-still open-".
			if (closedTs != null)
				tr.add(FormattingUtils.formatAsShortLocalDateTime(closedTs.getTime(), service.getTimeZone()));
			else
				tr.add("-still open-");
			tr.add(row.getVARCHAR("DeviceUniqueID"));
			tr.add(row.getVARCHAR("Name"));

			dataTable.addRow(tr);

			td td1 = new td();

			Button button = new Button();
			button.addInner("Transactions").color(StyleColor.success).mr(2);
			// The cashier name travels in the link so the transactions page can show it in its
			// title.
			button.onclick(HtmlUtils.js_location(new PathAndQuery("/report/cashierSessionTransactions").addQuery("cashierSessionID", id)
					.addQuery("cashier", cashier).toString()));
			td1.addInner(button);

			button = new Button();
			button.addInner("Reprint").color(StyleColor.success);
			// Reprint links to /printCashDrawerSession, outside the /report path.
			button.onclick(HtmlUtils.js_location(
					new PathAndQuery("/printCashDrawerSession").addQuery("cashierSessionID", id).toString()));
			td1.addInner(button);

			tr.add(td1);
		}

		CardDocument cdoc = up.container().returnAddInner(createCardDocument(name, 0));
		cdoc.body().addInner(dataTable);
		return up;
	}

	// Transactions of one cash-drawer session from resources/cashierTransactions.sql, which takes
	// the session ID as its only parameter.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element cashierSessionTransactions(Trace parent, @StateParam UserSession session,
			@QueryParam("cashierSessionID") long cashierSessionID, @QueryParam("cashier") String cashier) throws Throwable
	{
		String name = "Cashier Session Transactions Report, Cashier=" + cashier + ", Session ID=" + cashierSessionID;
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		// The hidden field keeps the cashier name in the query string when the form is submitted.
		form.addInner(new InputHidden("cashier", cashier));
		up.container().addInner(form);

		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(getDownloadPrintItem());

		Button button = new Button();
		button.addInner("Reprint").color(StyleColor.success);
		button.onclick(HtmlUtils.js_location(
				new PathAndQuery("/printCashDrawerSession").addQuery("cashierSessionID", cashierSessionID).toString()));
		button.px(2).my(0).ml(1).mr(0).pt(1).pb(0);
		actionBar.addInner(button);

		String sql = FileUtils.readTextFile("./resources/cashierTransactions.sql");

		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, cashierSessionID);
		ReportWriter rwo = session.newReportWriter(false, name, null);
		rwo.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.DATETIME_LONG, FormatOption.DOLLARS, FormatOption.DOLLARS,
						FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT, FormatOption.TEXT, FormatOption.TEXT },

				new ColumnAggregator[] { ColumnAggregator.COUNT, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null, null, null });

		up.container().addInner(rwo.getWebOutput());
		return up;
	}

	// Game terminals with their most recent session open time; the Transactions button opens
	// gameTerminalTransactions for that vendor and terminal.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element viewGameTerminals(Trace parent, @StateParam UserSession session) throws Throwable
	{
		String name = "Game Terminals";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());

		String sql = "SELECT Opened,GT.Vendor,GT.GameTerminal,SS.Host,SS.Location FROM GameTerminals AS GT OUTER APPLY (SELECT TOP 1 * FROM Sessions WITH (NOLOCK) WHERE GT.Vendor=Sessions.Vendor AND GT.GameTerminal=Sessions.GameTerminal ORDER BY Opened DESC) AS SS";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql);

		DataTableOptions options = new DataTableOptions();
		options.lengthMenu(25, 50, 100);
		DataTableBootstrap4 dataTable = new DataTableBootstrap4(options);

		Style rightJustified = new Style().text_align(text_align.right);
		dataTable.setHeaderWithBlankColumnsNotOrderable("Vendor", "Game Terminal", "Location", "Last Activity", null);

		for (Row row : rowSet.rows())
		{
			TableRow tr = new TableRow();

			String gameTerminal = row.getVARCHAR("GameTerminal");
			String vendor = row.getVARCHAR("Vendor");

			tr.add(vendor);
			tr.add(gameTerminal);
			tr.add(row.getVARCHAR("Location"));

			Timestamp opened = row.getTIMESTAMP("Opened");

			if (opened != null)
				tr.add(FormattingUtils.formatAsShortLocalDateTime(opened.getTime(), service.getTimeZone()));
			else
				tr.add("");

			td td1 = new td();
			Button button = new Button();
			button.addInner("Transactions").color(StyleColor.success).mr(2);
			button.onclick(HtmlUtils.js_location(new PathAndQuery("/report/gameTerminalTransactions").addQuery("vendor", vendor)
					.addQuery("gameTerminal", gameTerminal).toString()));
			td1.addInner(button);

			tr.add(td1);
			dataTable.addRow(tr);
		}

		CardDocument cdoc = up.container().returnAddInner(createCardDocument(name, 0));
		cdoc.body().addInner(dataTable);
		return up;
	}

	// Plays on one terminal in the range, using the picker that offers only one-day presets.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element gameTerminalTransactions(Trace parent, @StateParam UserSession session, @QueryParam("range") String range,
			@QueryParam("vendor") String vendor, @QueryParam("gameTerminal") String gameTerminal) throws Throwable
	{

		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());
		String name = "Game Terminal Transactions, Vendor=" + vendor + ", Game Terminal=" + gameTerminal;
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		// A GET form replaces the query string with its own fields, so vendor and gameTerminal are
		// carried as hidden inputs to survive a range change.
		form.addInner(new InputHidden("vendor", vendor));
		form.addInner(new InputHidden("gameTerminal", gameTerminal));
		up.container().addInner(form);

		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.addInner(buildShortDateTimeRangePicker(parent, up.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());
		
		String sql = "SELECT Sessions.SessionID,TransactionID,Created as 'Time Stamp',CashableCashWagered as Wagered,CashableCashWon as Won,GamePlays.CashableCashBalance as Balance,PIN FROM Sessions JOIN GamePlays ON GamePlays.SessionID=Sessions.SessionID WHERE Vendor=? and GameTerminal=? AND Created>=? AND Created<? ORDER BY Created";
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, vendor, gameTerminal, startTs, endTs);
		ReportWriter rwo = session.newReportWriter(false, name, range);
		rwo.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.TEXT, FormatOption.DATETIME_LONG,
						FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT },
				new ColumnAggregator[] { ColumnAggregator.COUNT, null, null, ColumnAggregator.LONG_SUM,
						ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, null });

		up.container().addInner(rwo.getWebOutput());
		return up;
	}

	// POS and kiosk summary from resources/POSKioskSummary2.sql. Parameters bind by position, so
	// the file's placeholders must follow this order: start, end, END status, start, end, start,
	// end.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element POSKioskSummary2(Trace parent, @StateParam UserSession session, @QueryParam("range") String range)
			throws Throwable
	{
		String name = "POS and Kiosk Summary Report";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());


		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());

		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());
		String sql = FileUtils.readTextFile("./resources/POSKioskSummary2.sql");
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs, EntityStatus.END.getValue(), startTs, endTs,  startTs, endTs);

		ReportWriter rwo = session.newReportWriter(true, name, range);
		rwo.writeRowSet(true, rowSet,
				new FormatOption[] { FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.TEXT,FormatOption.DOLLARS, FormatOption.DOLLARS, FormatOption.DOLLARS},
				new ColumnAggregator[] { null,  ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,null,  ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM});

		up.container().addInner(rwo.getWebOutput());
		return up;
	}

	// Variant from resources/POSKioskSummary.sql with the order start, end, start, end, END
	// status, start, end, producing four columns.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element POSKioskSummary(Trace parent, @StateParam UserSession session, @QueryParam("range") String range)
			throws Throwable
	{
		String name = "POS and Kiosk Summary Report";
		UserPage up = new UserPage(service, session, name);

		form_get form = new form_get().action("#");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());

		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());

		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));
		actionBar.addInner(getDownloadPrintItem());

		String sql = FileUtils.readTextFile("./resources/POSKioskSummary.sql");
		RowSet rowSet = service.getConnector().executeQuery(parent, "select:" + name, sql, startTs, endTs, startTs, endTs,
				EntityStatus.END.getValue(), startTs, endTs);

		ReportWriter rwo = session.newReportWriter(false, name, range);
		rwo.writeRowSet(true, rowSet, new FormatOption[]
		{ FormatOption.TEXT, FormatOption.DOLLARS, FormatOption.DOLLARS,
		FormatOption.DOLLARS }, new ColumnAggregator[]
		{ null, ColumnAggregator.LONG_SUM, ColumnAggregator.LONG_SUM,
		ColumnAggregator.LONG_SUM });

		up.container().addInner(rwo.getWebOutput());
		return up;
	}
	
	// Page whose form targets doExportPlayerTransactions, with a date-time picker.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public Element exportPlayerTransactions(Trace parent, @StateParam UserSession session,
			@QueryParam("range") String range, @QueryParam("PIN") String PIN) throws Throwable
	{
		UserPage up = new UserPage(service, session, "Player Transactions Export");
		form_get form = new form_get().action("/report/doExportPlayerTransactions");
		up.container().addInner(form);
		Item actionBar = form.returnAddInner(buildActionBar());
		actionBar.returnAddInner(new Item().addInner("Enter time range and download Player Activities").py(1)).px(2).bg(StyleColor.info)
				.text(StyleColor.light);

		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis());
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis());

		actionBar.addInner(buildDateTimeRangePicker(parent, up.head(), range, form));

		SubmitButton button = new SubmitButton();
		button.addInner(CommonIcons.DOWNLOAD.getHtmlValue()).title("Download").color(StyleColor.success).style("width:2.25em;")
				.my(0).ml(1).mr(0).pt(1).pb(0);
		actionBar.addInner(button);

		return up;
	}

	// Player transactions CSV from resources/PlayerTransactions.sql, whose two placeholders
	// receive the shifted window.
	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public void doExportPlayerTransactions(Trace parent, @StateParam UserSession session, Context info, @QueryParam("range") String range)
			throws Throwable
	{
		String filename = "Player Transactions.csv";
		info.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename=" + filename);

		PrintWriter out = new PrintWriter(info.getHttpServletResponse().getOutputStream());
		out.write("Player Transactions " + range + "\r\n");

		DateTimeRange dateTimeRange = convertDateTimeShort(range);
		// Both ends are shifted by the start-of-day offset (minutes, taken here in ms). For example,
		// with an offset of 360 minutes (6 h), a start at 00:00 becomes 06:00, and the end moves
		// 30 h later.
		long startOfDateOffset = service.getStartOfDateOffset(parent) * 60000L;
		Timestamp startTs = new Timestamp(dateTimeRange.startEpochMillis() + startOfDateOffset);
		// the end of the range is extended by one day (in milliseconds)
		Timestamp endTs = new Timestamp(dateTimeRange.endEpochMillis() + startOfDateOffset + 86400000L);

		String sql = FileUtils.readTextFile("./resources/PlayerTransactions.sql");
		RowSet rowSet = SqlUtils.executeQuery(parent, service.getConnector(), "select:exportPlayerTransactions", sql, startTs,
				endTs);
		export(out, rowSet);
	}
}
