/*
 * Wraps the path in a JavaScript string literal and, when a query is given, appends the query
 * builder's array as a second argument. The result is one expression for an event attribute.
 */
package org.ralledor.html.remoting;

import org.ralledor.html.ext.FormQueryBuilder;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.http.client.PathAndQuery;

/**
 * Builds the JavaScript of a remote call, for an event attribute: Remoting.post of
 * /resources/html/js/remoting.js posts the query's values (form-urlencoded) to the path and query, then
 * applies the DocumentResult the server answers with.
 */
public class CallBuilder {

	public String js_post(PathAndQuery pathAndQuery) {
		return "Remoting.post(" + HtmlUtils.js_string(pathAndQuery.toString()) + ")";
	}

	public String js_post(PathAndQuery pathAndQuery, FormQueryBuilder query) {
		// If the path and query text is /save and the query holds n=7, this gives
		// Remoting.post('/save',[{name:'n',value:'7'}]).
		return "Remoting.post(" + HtmlUtils.js_string(pathAndQuery.toString()) + "," + query + ")";
	}
}
