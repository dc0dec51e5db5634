/*
 * Plain holder of date range picker locale settings; every field is public and starts null.
 */
package org.ralledor.html.bootstrap4.ext;

/**
 * See https://www.daterangepicker.com
 */
public class DateTimeRangeLocale {
	public String format, separator, applyLabel, cancelLabel, fromLabel, toLabel, customRangeLabel, weekLabel;
	public String[] daysOfWeek;
	public String[] monthNames;
	public Integer firstDay;
}
