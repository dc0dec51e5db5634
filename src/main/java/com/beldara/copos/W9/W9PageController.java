/*
 * Serves the W-9 station page over HTTP GET, building a fresh W9UserPage for each request and
 * filling its container with a text field followed by the small keyboard. The class annotations
 * plug in gzip decoding and encoding, JSON request reading and HTML element writing, so the
 * returned Element is written out as HTML.
 */
package com.beldara.copos.W9;

import com.beldara.copos.Service;

import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.tags.input_text;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.tracing.Trace;

/**
 * The W-9 station page: a field and the on-screen keyboard that types into it.
 */
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders(JSONContentReader.class)
@ContentWriters(HtmlElementWriter.class)
public class W9PageController {

	/**
	 * Only handed to each new W9UserPage; the controller keeps no other state, so requests share
	 * nothing but this service.
	 */
	private final Service service;

	public W9PageController(Service service) throws Throwable {
		this.service = service;
	}

	@GET
	@Path("/w9")
	public Element station(Trace parent) throws Throwable {
		W9UserPage page = new W9UserPage(service);
		// The field is added first and autofocused, so it comes before the keyboard in the
		// container and holds the input focus when the page loads.
		page.container().addInner(new input_text().name("text").autofocus());
		page.container().addInner(SmallKeyboard.createKeyboard());
		return page;
	}

}
