package org.ralledor.html.ext;

import org.ralledor.html.tags.body;
import org.ralledor.html.tags.html;

public class Location extends html {
	public Location(String location) {		
		// escape for use inside a single-quoted JavaScript string
		String escaped = location == null ? null : location.replace("\\", "\\\\").replace("'", "\\'");
		// A null location becomes 'null' by string concatenation.
		returnAddInner(new body()).onload("window.location='" + escaped + "'");
		
	}
}
