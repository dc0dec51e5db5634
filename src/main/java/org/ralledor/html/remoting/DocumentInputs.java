/*
 * Collects fixed long values into a FormQueryBuilder. Each js_post call builds a Remoting.post
 * call from the values added so far.
 */
package org.ralledor.html.remoting;

import org.ralledor.html.ext.FormQueryBuilder;
import org.ralledor.http.client.PathAndQuery;

/**
 * Named values fixed when the page is built; js_post gives the remote call that posts them.
 */
public class DocumentInputs {

	private final FormQueryBuilder query = new FormQueryBuilder();

	public void add(String name, long value) {
		// The long is boxed and never null, so every add contributes an entry.
		query.add(name, value);
	}

	public String js_post(String path) {
		return new CallBuilder().js_post(new PathAndQuery(path), query);
	}
}
