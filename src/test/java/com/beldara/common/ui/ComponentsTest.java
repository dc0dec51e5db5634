/*
 * Checks the exact HTML that page components render: a PageFooter attached to a BootStrapPage, a
 * custom switch, a duration span, a centred heading and attribute escaping on a Button. Each test
 * calls toHtml and compares literal fragments, so any change in attribute order, class lists or
 * escaping makes them fail.
 */
package com.beldara.common.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.ralledor.html.bootstrap4.BootStrapPage;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.ext.CustomSwitchControl;

class ComponentsTest {

	@Test
	void footerIsFixedAndTheBodyKeepsRoomForIt() throws Throwable {
		BootStrapPage page = new BootStrapPage();
		// The footer attaches itself to the page in its constructor. The body must then get a 40px
		// bottom margin so the fixed footer leaves room. The already-escaped text appears
		// unchanged, so the footer writes it as given.
		new PageFooter(page, "Site &amp; Co");
		String html = page.toHtml();
		assertTrue(html.startsWith("<!DOCTYPE html><html><head>"), html);
		assertTrue(html.contains("<body style=\"margin-bottom:40px;\"><footer class=\"bg-light text-dark d-flex justify-content-between\""), html);
		assertTrue(html.contains("<div class=\"mx-2\">Site &amp; Co</div></footer></body></html>"), html);
	}

	@Test
	void switchLabelPointsAtItsCheckbox() throws Throwable {
		String html = new CustomSwitchControl("Active", "active").toHtml();
		// The checkbox id is generated rather than passed in, so it is pulled out of the markup to
		// check that the label's for attribute names it.
		String id = html.replaceAll(".*<input [^>]*id=\"([^\"]+)\".*", "$1");
		assertTrue(html.startsWith("<div class=\"custom-control custom-switch\"><input class=\"custom-control-input\" type=\"checkbox\" name=\"active\""), html);
		assertTrue(html.contains("<label class=\"custom-control-label\" for=\"" + id + "\">Active</label>"), html);
		// A null label still renders a label, filled with a zero-width space entity.
		assertTrue(new CustomSwitchControl(null, "x").toHtml().contains(">&#x200B;</label>"));
	}

	@Test
	void durationShowsHoursPastADayWithTheLongFormAsTitle() throws Throwable {
		// 90061000 ms is 90061 s, which is 86400 + 3600 + 60 + 1. The span shows 25 hours instead
		// of rolling over at 24, while the title spells out 1 day 1 hour 1 minute 1 second.
		assertEquals("<span title=\"1 day 1 hour 1 minute 1 second\">25:01:01</span>", new span_duration_hours(90061000L).toHtml());
		assertEquals("<h1 style=\"text-align:center\"></h1>", new h1_center().toHtml());
	}

	@Test
	void attributeValuesCannotCloseTheirQuotes() throws Throwable {
		// Double quotes inside the handler come out as &quot;, so they cannot end the attribute
		// value.
		assertEquals("<button class=\"btn\" type=\"button\" onclick=\"alert(&quot;x&quot;)\"></button>",
				new Button().onclick("alert(\"x\")").toHtml());
	}

}
