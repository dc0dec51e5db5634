/*
 * Renders a text input followed by a script element. compose writes the input through the parent
 * class. It then builds JavaScript that, once jQuery reports the page ready, starts
 * daterangepicker on the input found by its id and binds each non-null event handler. The
 * constructor records the options and events and asks the head for the css and scripts.
 * optionsJson turns the options into the shape the picker reads.
 */
package org.ralledor.html.bootstrap4.ext;

import org.ralledor.html.bootstrap4.InputComponent;
import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.InputType;
import org.ralledor.html.ext.Head;
import org.ralledor.html.tags.script;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A text input with a date range picker (https://www.daterangepicker.com). The head gets the picker's
 * files (moment.js, daterangepicker.js and its css, under Element.HREF_LOCAL_DIRECTORY); the input is
 * followed by the script that starts the picker on it with the options as JSON and binds the events.
 * The picker is found by its id when the page is written, so the id may be set after construction.
 */
public class DateTimeRangePicker extends InputComponent<DateTimeRangePicker> {

	private static final Gson GSON = new Gson();

	private final DateTimeRangePickerOptions options;
	private final DateTimeRangePickerEvents events;

	/**
	 * A null value leaves the input empty, for the picker to fill when autoUpdateInput is set.
	 */
	public DateTimeRangePicker(Head head, String name, String value, int size, DateTimeRangePickerOptions options,
			DateTimeRangePickerEvents events) {
		super(InputType.text, null);
		this.options = options;
		this.events = events;
		name(name);
		if (value != null) {
			value(value);
		}
		attr("size", size);
		attr("autocomplete", "off");
		head.includeCss(Element.HREF_LOCAL_DIRECTORY + "/daterangepicker/daterangepicker.css");
		// moment.js must load before the picker, and both after jQuery.
		head.includeScript(Element.HREF_LOCAL_DIRECTORY + "/moment/moment.min.js");
		head.includeScript(Element.HREF_LOCAL_DIRECTORY + "/daterangepicker/daterangepicker.js");
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		// The id is read before the input is written, so an id created by this call is already on
		// the input tag that the script's selector looks for.
		String id = id();
		super.compose(composer);
		StringBuilder js = new StringBuilder();
		// The $(function(){...}) wrapper delays setup until the document is ready; with id x the
		// script begins $(function(){var input=$('#x');.
		js.append("$(function(){var input=$('#").append(id).append("');");
		js.append("input.daterangepicker(").append(optionsJson()).append(");");
		on(js, "show", events.show);
		on(js, "hide", events.hide);
		on(js, "showCalendar", events.showCalendar);
		on(js, "hideCalendar", events.hideCalendar);
		on(js, "apply", events.apply);
		on(js, "cancel", events.cancel);
		js.append("});");
		composer.compose(new script().addInner(js.toString()));
	}

	/**
	 * Binds one event to its function, given as JavaScript text; a null function binds nothing.
	 */
	private static void on(StringBuilder js, String event, String function) {
		if (function != null) {
			// With event apply and function f this writes input.on('apply.daterangepicker',f); the
			// function text goes in unescaped.
			js.append("input.on('").append(event).append(".daterangepicker',").append(function).append(");");
		}
	}

	/**
	 * The options as daterangepicker reads them: ranges as an object from label to [start, end], and
	 * maxSpan as {days: n}.
	 */
	private String optionsJson() {
		// Gson leaves null fields out by default, so unset object options are absent. ranges and
		// maxSpan are removed and rebuilt because their Java shapes differ from those the picker
		// reads.
		JsonObject json = GSON.toJsonTree(options).getAsJsonObject();
		json.remove("ranges");
		if (options.ranges != null) {
			JsonObject ranges = new JsonObject();
			for (DateTimeLabelRange range : options.ranges) {
				JsonArray startEnd = new JsonArray();
				startEnd.add(range.start);
				startEnd.add(range.end);
				// With label Today and strings s and e this adds "Today": ["s","e"]; a repeated
				// label replaces the earlier entry in the JsonObject.
				ranges.add(range.label, startEnd);
			}
			json.add("ranges", ranges);
		}
		json.remove("maxSpan");
		// maxSpan 7 becomes {"days":7}, while 0 or less leaves the option out entirely.
		if (options.maxSpan > 0) {
			JsonObject maxSpan = new JsonObject();
			maxSpan.addProperty("days", options.maxSpan);
			json.add("maxSpan", maxSpan);
		}
		return GSON.toJson(json);
	}
}
