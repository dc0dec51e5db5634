/*
 * Produces a complete HTML page as an Element: the constructor assembles a doctype, an html root
 * with a head of meta tags, stylesheets and scripts, and a body holding a fixed-top navbar,
 * spacers, a fluid container and a footer stamped with the construction time. Callers fill the
 * page through container(), and may add more to head() or body(), before compose writes out the
 * content tree. Three shorter constructors pass a default title or a null session to the main one.
 */
package com.beldara.copos.W9;

import com.beldara.common.ui.PageFooter;
import com.beldara.copos.Service;
import com.beldara.copos.UserSession;
import com.beldara.ui.FormattingUtils;

import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.Navbar;
import org.ralledor.html.bootstrap4.NavbarBrand;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.NavbarPlacement;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.enums.character_set;
import org.ralledor.html.enums.http_equiv;
import org.ralledor.html.enums.link_rel;
import org.ralledor.html.enums.name;
import org.ralledor.html.ext.Content;
import org.ralledor.html.ext.DocType;
import org.ralledor.html.ext.Head;
import org.ralledor.html.tags.body;
import org.ralledor.html.tags.div;
import org.ralledor.html.tags.html;
import org.ralledor.html.tags.link;
import org.ralledor.html.tags.meta;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.script;

public class W9UserPage extends Element {
	
	/**
	 * Assigned once in the constructor; the brand title sits inside this navbar.
	 */
	private Navbar navbar;
	private Container container;
	

	/**
	 * Root of the document tree; compose emits only this, so anything meant for output must end up
	 * beneath it.
	 */
	private final Content content = new Content();
	/**
	 * References into the tree under content, kept so later additions land in the composed page.
	 */
	private final Head head;
	private final body body;

	
	/**
	 * The order matters: head is assigned before head() is used, and body is assigned before any
	 * body() call, because both accessors just return the fields.
	 */
	@SuppressWarnings("unchecked")
	public W9UserPage(Service service, UserSession userSession, String title) throws Exception {

		content.addInner(new DocType("html"));

		html html = content.returnAddInner(new html().lang("en"));

		head = html.returnAddInner(new Head());

		// With a null title the head gets no title element.
		if (title != null)
			head.title(title);

		head().addInner(new meta().http_equiv_content(http_equiv.X_UA_compatible, "IE=11"));
		head.addInner(new meta().name(name.viewport).content("width=device-width, initial-scale=1, shrink-to-fit=no"));
		head.addInner(new meta().charset(character_set.UTF_8));

		// jQuery and Popper load before the Bootstrap script because Bootstrap 4's JavaScript
		// depends on both being present first.
		head.addInner(new link().rel(link_rel.stylesheet)
				.href("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/css/bootstrap.min.css"));

		head.addInner(new script().src("https://ajax.googleapis.com/ajax/libs/jquery/3.3.1/jquery.min.js"));

		head.addInner(new script().src("https://cdnjs.cloudflare.com/ajax/libs/popper.js/1.14.3/umd/popper.min.js"));

		head.addInner(new script().src("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/js/bootstrap.min.js"));

		body = html.returnAddInner(new body());

		head().addInner(new link().rel(link_rel.stylesheet)
				.href("https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css"));

		head().addInner(new link().rel(link_rel.stylesheet)
				.href("https://code.ionicframework.com/ionicons/2.0.1/css/ionicons.min.css"));

		// The DataTables plugins extend jQuery, so they go in after jQuery has been added to the
		// head.
		head().addInner(new script().src("https://cdn.datatables.net/1.10.20/js/jquery.dataTables.min.js"));
		head().addInner(new script().src("https://cdn.datatables.net/1.10.20/js/dataTables.bootstrap4.min.js"));
		head().addInner(
				new script().src("https://cdn.datatables.net/responsive/2.2.3/js/dataTables.responsive.min.js"));
		head().addInner(
				new script().src("https://cdn.datatables.net/responsive/2.2.3/js/responsive.bootstrap4.min.js"));
		head().addInner(new link().rel(link_rel.stylesheet)
				.href("https://cdn.datatables.net/1.10.20/css/dataTables.bootstrap4.min.css"));
		head().addInner(
				new script().src("https://cdn.datatables.net/fixedcolumns/3.2.4/js/dataTables.fixedColumns.min.js"));

		// Local scripts and the site stylesheet come last in the head, after the library assets.
		head().addInner(new script().src("/resources/html/js/remoting.js"));
		head().addInner(new script().src("/resources/html/js/ie.js"));
		head().addInner(new script().src("/resources/html/js/PINPad.js"));
		
		head().addInner(new link().rel(link_rel.stylesheet).href("/resources/html/css/style.css"));

		// Enter in an input or select moves focus to the next field, or submits the form on the last one
		String enterTab = "$('body').on('keydown', 'input, select', function(e) {"
				+ "if (e.key === 'Enter') {"
				+ "var self = $(this), form = self.parents('form:eq(0)'), focusable, next;"
				+ "focusable = form.find('input,a,select,button,textarea').filter(':visible');"
				+ "next = focusable.eq(focusable.index(this)+1);" + "if (next.length) {" + "next.focus();" + "} else {"
				+ "form.submit();"
				+ "}" + "return false;"
				+ "}"
				+ "});";

		// The handler is delegated from body, so it also covers input and select fields added to
		// the page after this script runs.
		body().addInner(new script().addInner(enterTab));
			

		// The navbar is fixed to the top, which is why the spacer div below is needed.
		navbar = new Navbar().color(StyleColor.dark).col(DeviceClass.xl).bg(StyleColor.primary)
				.placement(NavbarPlacement.fixed_top).expand(DeviceClass.xl);

		body().addInner(navbar);

		body().addInner(new div().style("height:60px;"));// more space for navigation (60px), otherwise page content
															// will overlap page

		NavbarBrand brand = (NavbarBrand) new NavbarBrand(title, "#").addClass("W9");		
		
		// mx_auto centres the brand in the navbar.
		navbar.addInner(brand.mx_auto());

		body().addInner(new p()).style("margin-bottom:68px;");
		
		
		
		// Fluid container spanning the full width; page-specific content goes here through
		// container().
		container = new Container().fluid();

		body().addInner(container);

		PageFooter pageFooter = new PageFooter(body(), "Talisman");

		// The footer time is taken when the page is built, not when it is composed, and is shown
		// in the service's time zone.
		pageFooter.addInner(FormattingUtils.formatAsLongLocalDateTime(System.currentTimeMillis(), service.getTimeZone()));

		body().addInner(pageFooter);
		
	}

	public W9UserPage(UserSession userSession) throws Exception {
		// Takes the service from the session and uses the kiosk title.
		this(userSession.getService(), userSession, "W9 KIOSK");
		
	}

	public W9UserPage(Service service) throws Exception {
		// Used without a user session, so null is passed for it.
		this(service, null,"W9 Station");
	}

	public W9UserPage(Service service, String title) throws Exception {
		this(service, null, title);
	}

	public Container container() {
		return container;
	}

	public Head head() {
		return head;
	}

	public body body() {
		return body;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		// Writes the content tree built in the constructor rather than this element's own
		// children.
		composer.compose(this.content);
	}

}
