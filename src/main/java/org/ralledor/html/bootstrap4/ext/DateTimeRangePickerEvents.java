/*
 * Public string fields, one per picker event, all null until assigned.
 */
package org.ralledor.html.bootstrap4.ext;

/**
 * See https://www.daterangepicker.com
 */
public class DateTimeRangePickerEvents {
	public String show, hide, showCalendar, hideCalendar, apply, cancel;
}
