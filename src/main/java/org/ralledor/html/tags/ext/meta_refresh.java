/*
 * Sets http-equiv to refresh at construction and writes the seconds as decimal text in content, so
 * 30 becomes "30".
 */
package org.ralledor.html.tags.ext;

import org.ralledor.html.enums.http_equiv;
import org.ralledor.html.tags.meta;

/**
 * A meta tag that makes the browser reload the page after the given number of seconds:
 * &lt;meta http-equiv="refresh" content="30"&gt;.
 */
public class meta_refresh extends meta {

	public meta_refresh(int seconds) {
		http_equiv_content(http_equiv.refresh, String.valueOf(seconds));
	}
}
