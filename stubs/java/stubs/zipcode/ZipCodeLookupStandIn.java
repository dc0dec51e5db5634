/*
 * A stand-in for the postal service's address web service, its ZipCodeLookup call, which
 * ReportController.fixZip makes at the address of the setting Application.ZipCodeLookup.address:
 * GET /ShippingAPI.dll?API=ZipCodeLookup&XML=<ZipCodeLookupRequest USERID="..."><Address ID="1">
 * <Address1/><Address2>street</Address2><City>city</City><State>state</State><Zip5/><Zip4/></Address>
 * </ZipCodeLookupRequest>. It answers each Address from a table of addresses and ZIP codes that a test
 * registers with register(...), in the service's answer form <ZipCodeLookupResponse><Address ID="1">
 * <Address2>..</Address2><City>..</City><State>..</State><Zip5>..</Zip5><Zip4>..</Zip4></Address>
 * </ZipCodeLookupResponse>, and an address it does not know with the service's error form, an <Error>
 * (Number, Source, Description) inside that Address. A request it cannot read gets a top-level <Error>.
 */
package stubs.zipcode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The ZipCodeLookup call on a free local port; close() stops it. */
public final class ZipCodeLookupStandIn implements AutoCloseable {

	/** The ZIP code (Zip5, Zip4) of each registered address, by its key. */
	private final Map<String, String[]> zipCodes = new ConcurrentHashMap<>();
	private final HttpServer server;

	public ZipCodeLookupStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ShippingAPI.dll", this::answer);
		server.start();
	}

	/** The base address of the service, for the setting Application.ZipCodeLookup.address. */
	public String address() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	/** Makes the lookup answer the street (the request's Address2), city and state with the ZIP code. */
	public void register(String street, String city, String state, String zip5, String zip4) {
		zipCodes.put(key(street, city, state), new String[] { zip5, zip4 });
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Addresses match whatever their case and spacing, as the service standardizes them. */
	private static String key(String... parts) {
		StringBuilder key = new StringBuilder();
		for (String part : parts) {
			key.append(standard(part)).append('|');
		}
		return key.toString();
	}

	private static String standard(String text) {
		return text == null ? "" : text.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		String body;
		try {
			// This stub checks only the API name and the presence of XML and never reads the
			// request's USERID attribute, so it answers any caller, unlike the postal service,
			// which answers a missing or unknown USERID with an authorization error.
			if (!"ZipCodeLookup".equals(query.get("API")) || query.get("XML") == null) {
				throw new IllegalArgumentException("API Authorization failure. ZipCodeLookup is the only API here.");
			}
			body = lookup(query.get("XML"));
		} catch (Exception e) {
			body = "<Error><Number>80040B19</Number><Description>" + escape(String.valueOf(e.getMessage()))
					+ "</Description><Source>ZipCodeLookup</Source></Error>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String lookup(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		if (!request.getTagName().equals("ZipCodeLookupRequest")) {
			throw new IllegalArgumentException("XML Syntax Error: the request is not a ZipCodeLookupRequest.");
		}
		StringBuilder response = new StringBuilder("<ZipCodeLookupResponse>");
		NodeList addresses = request.getElementsByTagName("Address");
		for (int i = 0; i < addresses.getLength(); i++) {
			Element address = (Element) addresses.item(i);
			String street = text(address, "Address2"), city = text(address, "City"), state = text(address, "State");
			// Matching here only folds case and spacing, so a request that spells "Street" where
			// the address was registered with "St" gets Address Not Found, while the postal
			// service standardizes such abbreviations before it matches.
			String[] zip = zipCodes.get(key(street, city, state));
			response.append("<Address ID=\"").append(escape(address.getAttribute("ID"))).append("\">");
			if (zip == null) {
				response.append("<Error><Number>-2147219401</Number><Source>clsAMS</Source>"
						+ "<Description>Address Not Found.</Description><HelpFile/><HelpContext/></Error>");
			} else {
				response.append("<Address2>").append(escape(standard(street))).append("</Address2><City>")
						.append(escape(standard(city))).append("</City><State>").append(escape(standard(state)))
						.append("</State><Zip5>").append(escape(zip[0])).append("</Zip5><Zip4>")
						.append(escape(zip[1] == null ? "" : zip[1])).append("</Zip4>");
			}
			response.append("</Address>");
		}
		return response.append("</ZipCodeLookupResponse>").toString();
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
