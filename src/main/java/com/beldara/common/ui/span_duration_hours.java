/*
 * Span showing a millisecond duration as zero-padded hh:mm:ss, with a readable duration string
 * from Utils in its title.
 */
package com.beldara.common.ui;

import org.ralledor.html.tags.span;
import org.ralledor.utils.Utils;

public class span_duration_hours extends span {
	public span_duration_hours(long ms) {
		// For example, 3,725,000 ms gives 1 h, 2 min and 5 s, shown as 01:02:05. Hours are not
		// wrapped at 24.
		long hours = ms / (1000 * 3600);
		long minutes = (ms - hours * 3600 * 1000) / (1000 * 60);
		long seconds = (ms - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;
		String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		addInner(text);
		title(Utils.millisToNiceDurationString(ms));
	}
}
