/*
 * Holds plain strings. DateTimeRangePicker reads these package-private fields to write the ranges
 * as JSON, mapping each label to [start, end].
 */
package org.ralledor.html.bootstrap4.ext;

/**
 * A predefined range of a DateTimeRangePicker: its label and its start and end, written in the
 * picker's locale format.
 */
public class DateTimeLabelRange {

	final String label;
	final String start;
	final String end;

	public DateTimeLabelRange(String label, String start, String end) {
		this.label = label;
		this.start = start;
		this.end = end;
	}
}
