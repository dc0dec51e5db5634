/*
 * Assembles a page skeleton: a doctype, then an html element holding head followed by body, built
 * in that order by the constructor and exposed through getters for filling in.
 */
package org.ralledor.html.ext;

import org.ralledor.html.tags.body;
import org.ralledor.html.tags.html;

public class BasicPage extends Content {

	private final html html;
	private final Head head;
	private final body body;
	
	public BasicPage(String docType){
		addInner(new DocType(docType));
		this.html = returnAddInner(new html());
		this.head = html.returnAddInner(new Head());
		this.body = html.returnAddInner(new body());
	}
	
	public BasicPage(){
		this("html");
	}
	
	public Head head(){
		return head;
	}
	
	public body body(){
		return body;
	}
	
	public html html(){
		return html;
	}
}
