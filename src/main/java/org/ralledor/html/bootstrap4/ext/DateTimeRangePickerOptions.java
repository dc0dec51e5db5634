/*
 * Plain public fields that Gson serializes in DateTimeRangePicker. Enum constants are written by
 * name, so opens set to left becomes "left". The boolean fields are primitives and are always
 * written, false included.
 */
package org.ralledor.html.bootstrap4.ext;

/**
 * Options of a DateTimeRangePicker, named as the daterangepicker options (see
 * https://www.daterangepicker.com). Null fields are left out, so the picker's defaults apply. maxSpan is
 * the largest selectable span in days; 0 sets no limit.
 */
public class DateTimeRangePickerOptions {

	/**
	 * Where the calendars open, relative to the input.
	 */
	public enum OpenPosition {
		left, right, center
	}

	/**
	 * Whether the calendars drop below or above the input.
	 */
	public enum DropPosition {
		down, up, auto
	}

	public boolean alwaysShowCalendars, autoApply, autoUpdateInput, showDropdowns, singleDatePicker, timePicker;
	public int maxSpan;
	public String minDate, maxDate;
	public DateTimeRangeLocale locale;
	public DateTimeLabelRange[] ranges;
	public OpenPosition opens;
	public DropPosition drops;
}
