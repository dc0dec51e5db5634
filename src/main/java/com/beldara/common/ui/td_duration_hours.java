/*
 * Table cell showing a millisecond duration as zero-padded hh:mm:ss, with a readable duration
 * string in its title.
 */
package com.beldara.common.ui;

import org.ralledor.html.tags.td;
import org.ralledor.utils.Utils;

public class td_duration_hours extends td {
	public td_duration_hours(long ms) {
		// For example, 90,000,000 ms gives 25:00:00. Leftover milliseconds below one second are
		// dropped.
		long hours = ms / (1000 * 3600);
		long minutes = (ms - hours * 3600 * 1000) / (1000 * 60);
		long seconds = (ms - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;
		String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		addInner(text);
		title(Utils.millisToNiceDurationString(ms));
	}
}
