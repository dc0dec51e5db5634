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

	private final Service service;
	private final String cashierSql;
	private final int infoPageRefreshInterval;
	private final String database;

	public ReportController(Service service) throws Throwable {
		this.service = service;
		// The SQL file is read once, relative to the working directory. If the file is missing,
		// construction fails.
		this.cashierSql = FileUtils.readTextFile("./resources/cashier.sql");
		Configuration configuration = service.getConfiguration();
		// Without these settings, the defaults are a 10 refresh interval and the database name
		// "warehouse".
		this.infoPageRefreshInterval = configuration.getIntegerValue("Application.infoPageRefreshInterval", 10);
		this.database = configuration.getValue("Application.database", "warehouse");
	}

	String getDefaultRange() {
		ZonedDateTime nowZDT = ZonedDateTime.now(service.getTimeZone().toZoneId());
		return nowZDT.minusDays(7).format(FormattingUtils.DATE_FORMAT) + " - "
				+ nowZDT.format(FormattingUtils.DATE_FORMAT);
	}

	// A null range defaults to the seven days before today through today, in the service time
	// zone. This is the same text that getDefaultRange produces.
	DateRange convertDateRange(String range) throws Throwable {
		if (range == null) {
			ZonedDateTime nowZDT = ZonedDateTime.now(service.getTimeZone().toZoneId());
			range = nowZDT.minusDays(7).format(FormattingUtils.DATE_FORMAT) + " - "
					+ nowZDT.format(FormattingUtils.DATE_FORMAT);
		}
		DateRange dateRange = new DateRange(range, service.getTimeZone(), FormattingUtils.DATE_FORMAT);
		return dateRange;
	}

	// A null range defaults to the 24 hours ending now, in the service time zone. The text is
	// parsed with FormattingUtils.DATETIME_UI, so a submitted value must use that format.
	DateTimeRange convertDateTimeShort(String range) throws Throwable {
		if (range == null) {
			ZonedDateTime nowZDT = ZonedDateTime.now(service.getTimeZone().toZoneId());
			range = nowZDT.minusDays(1).format(FormattingUtils.DATETIME_UI) + " - "
					+ nowZDT.format(FormattingUtils.DATETIME_UI);
		}
		DateTimeRange dateTimeRange = new DateTimeRange(range, service.getTimeZone(), FormattingUtils.DATETIME_UI);
		return dateTimeRange;
	}

	// This is a full-width flex strip on a light background, meant to hold the picker, PIN and
	// download/print items in one row.
	Item buildActionBar() {
		Item item = new Item();
		item.d_flex().p(1).mt(0).mx(0).mb(1).bg(StyleColor.light).w(100);
		return item;
	}

	@POST
	@Filters(SessionFilter.class)
	@AllowGroups
	public DocumentResult print(Trace parent, @StateParam UserSession session) throws Throwable {
		// The returned script calls window.external.PrintDocuments, so printing only works where
		// the hosting page exposes that object. The printer output comes from the report most
		// recently built in this session.
		DocumentResult result = new DocumentResult();
		result.setScript(HtmlUtils.returnFunction("window.external.PrintDocuments", "form",
				session.getReportWriter().getPrinterOutput().toString(), 1));
		return result;
	}

	@GET
	@Filters(SessionFilter.class)
	@AllowGroups
	public void download(Trace parent, @StateParam UserSession session, Context context) throws Throwable {
		// This relies on a report already having been produced in this session, since the title
		// and the spreadsheet both come from the session's report writer.
		String filename = session.getReportWriter().getTitle() + ".xlsx";
		// The header has to be added before the body is written to the output stream. Once the
		// response is committed, headers can no longer be set.
		context.getHttpServletResponse().addHeader("Content-Disposition", "attachment;filename=" + filename);
		session.getReportWriter().writeSpreadSheetOutput(context.getHttpServletResponse().getOutputStream());
	}

	Item buildReportDateRangePicker(Head head, String range, FormElement<?> form) {
		DateTimeRangePickerOptions options = new DateTimeRangePickerOptions();

		options.locale = new DateTimeRangeLocale();
		// If this range is later parsed with convertDateRange, this display format has to produce
		// the same text as FormattingUtils.DATE_FORMAT.
		options.locale.format = "MM/DD/YYYY";
		options.alwaysShowCalendars = true;
		options.autoUpdateInput = true;
		options.showDropdowns = true;
		options.autoApply = true;
		options.singleDatePicker = false;
		options.opens = DateTimeRangePickerOptions.OpenPosition.left;
		options.drops = DateTimeRangePickerOptions.DropPosition.down;
		options.timePicker = false;

		long offsetSeconds = service.getCurrentTimeZoneOffset().getTotalSeconds();
		// This is the current time shifted by the service's zone offset in seconds. For example,
		// an offset of -08:00 subtracts 28800 seconds. The quick ranges and the min/max bounds are
		// all built from this value.
		LocalDateTime nowZDT = LocalDateTime.now().plusSeconds(offsetSeconds);

		options.maxDate = nowZDT.plusDays(3).format(FormattingUtils.DATETIME_UI);
		options.minDate = nowZDT.minusMonths(12).format(FormattingUtils.DATE_FORMAT);

		LocalDate ld = nowZDT.toLocalDate();
		int dayOfWeek = ld.getDayOfWeek().getValue();
		int dayOfMonth = ld.getDayOfMonth();
		LocalDateTime thisMonth = nowZDT.minusDays(dayOfMonth - 1);
		// getDayOfWeek is ISO-numbered, with Monday as 1 and Sunday as 7, so thisWeek always lands
		// on the previous Sunday. On a Wednesday it goes back 3 days. On a Sunday it goes back a
		// full 7 days, to the Sunday before. "This Week to Date" therefore starts on Monday
		// (thisWeek plus 1), and "Last Week" runs from the Monday six days before thisWeek through
		// thisWeek.
		LocalDateTime thisWeek = nowZDT.minusDays(dayOfWeek);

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

		DateTimeRangePickerEvents events = new DateTimeRangePickerEvents();
		String query = HtmlUtils.js_submit(form);
		// Picking a range submits the enclosing form right away, so the page reloads with the new
		// selection.
		events.apply = "function(ev,picker){" + query + ";}";

		// The field name "range" is the parameter the form submits. The element id is also
		// "range", so only one of these pickers can sit on a page.
		DateTimeRangePicker picker = new DateTimeRangePicker(head, "range", range, 22, options, events);
		picker.id("range");
		picker.px(1);

		Item item = new Item();
		item.addInner("Gaming Days: ").m(0).py(0).pl(2).pr(0);
		item.addInner(picker);

		return item;
	}

	Item buildDateTimeRangePicker(Trace parent, Head head, String range, FormElement<?> form) throws Throwable {
		DateTimeRangePickerOptions options = new DateTimeRangePickerOptions();

		options.locale = new DateTimeRangeLocale();
		// The submitted text must match FormattingUtils.DATETIME_UI for convertDateTimeShort to
		// parse it.
		options.locale.format = "MM/DD/YYYY hh:mm A";
		options.alwaysShowCalendars = true;
		options.autoUpdateInput = true;
		options.autoApply = true;
		options.singleDatePicker = false;
		options.opens = DateTimeRangePickerOptions.OpenPosition.left;
		options.drops = DateTimeRangePickerOptions.DropPosition.down;
		options.timePicker = true;

		long offsetSeconds = service.getCurrentTimeZoneOffset().getTotalSeconds();
		LocalDateTime nowZDT = LocalDateTime.now().plusSeconds(offsetSeconds);

		options.maxDate = nowZDT.plusDays(3).format(FormattingUtils.DATETIME_UI);
		options.minDate = nowZDT.minusMonths(12).format(FormattingUtils.DATETIME_UI);

		LocalDate ld = LocalDate.now();
		long startOfDayOffset = TypeUtils
				.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
		// The gaming day starts startOfDayOffset minutes after midnight, read from the key-value
		// store. A missing or unparseable value falls back to 0, which is plain midnight. If that
		// start is still ahead of the clock, the current gaming day began yesterday. For example,
		// with an offset of 360 at 03:00, 06:00 today is later than now, so gdt becomes 06:00
		// yesterday.
		LocalDateTime gdt = LocalDateTime.of(ld, LocalTime.of(0, 0)).plusMinutes(startOfDayOffset);
		if (gdt.isAfter(LocalDateTime.now()))
			gdt = gdt.minusDays(1);

		int dayOfWeek = ld.getDayOfWeek().getValue();
		int dayOfMonth = ld.getDayOfMonth();
		// This steps back to the first of the month and keeps the current time of day: on the 17th
		// it subtracts 16 days. "Last Month" ends at thisMonth minus one day, which is the last
		// day of the previous month.
		LocalDateTime thisMonth = nowZDT.minusDays(dayOfMonth - 1);
		LocalDateTime thisWeek = nowZDT.minusDays(dayOfWeek);

		// Each "N Gaming Days Ago" entry covers exactly one 24-hour window, from gdt minus N days
		// to gdt minus N-1 days. "Last 7 Gaming Days" ends at gdt, so the gaming day still in
		// progress is left out.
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

		DateTimeRangePicker picker = new DateTimeRangePicker(head, "range", range, 42, options, events);
		picker.id("range");
		picker.addClass("daterangepicker-font");
		picker.px(1);

		Item item = new Item();
		item.addInner("Range: ");
		item.addInner(picker);

		return item;
	}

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

		long offsetSeconds = service.getCurrentTimeZoneOffset().getTotalSeconds();
		LocalDateTime nowZDT = LocalDateTime.now().plusSeconds(offsetSeconds);

		options.maxDate = nowZDT.plusDays(3).format(FormattingUtils.DATETIME_UI);
		options.minDate = nowZDT.minusMonths(12).format(FormattingUtils.DATETIME_UI);
		// Only this variant sets maxSpan. Its quick ranges stop at single days and gaming days,
		// with no week or month entries.
		options.maxSpan = 2;

		LocalDate ld = LocalDate.now();
		long startOfDayOffset = TypeUtils
				.parseLong(service.getKeyValueStore().read(parent, "startOfDayOffset"), 0);
		// The gaming day start is computed the same way as in buildDateTimeRangePicker. Keep the
		// two in step so the shared labels mean the same window.
		LocalDateTime gdt = LocalDateTime.of(ld, LocalTime.of(0, 0)).plusMinutes(startOfDayOffset);
		if (gdt.isAfter(LocalDateTime.now()))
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

	Button createActionBarButton() {
		return new Button().my(0).py(0).ml(1);
	}

	// Download is a plain link that issues a GET. Print posts through script so the returned
	// DocumentResult can run its print call. Both need a report already generated in the session.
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

	// A null PIN means nothing has been entered yet, so the field takes focus. Otherwise the
	// previous entry is shown again. Action "#" posts back to the current page.
	Item getPINInputItem(String PIN) {
		Item item = new Item().m(0).pl(2).pr(0);
		form_post form = item.returnAddInner(new form_post());
		form.action("#");
		form.addInner("PIN: ");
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

}
