/*
 * Builds a complete Bootstrap HTML page as an element tree in the constructor: a head with
 * stylesheets and scripts, and a body with a fixed-top navbar, a fluid content container and a
 * footer. Everything hangs off content, which compose writes out. Callers add their own markup
 * afterwards through container(), head() or body(). With a session, the navbar gets a user
 * dropdown with logout and a menu with a Home button; without one, only the brand shows.
 */
package com.beldara.copos;

import com.beldara.common.ui.CommonIcons;
import com.beldara.common.ui.PageFooter;

import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.LinkButton;
import org.ralledor.html.bootstrap4.LinkDropdown;
import org.ralledor.html.bootstrap4.NavItem;
import org.ralledor.html.bootstrap4.Navbar;
import org.ralledor.html.bootstrap4.NavbarBrand;
import org.ralledor.html.bootstrap4.NavbarCollapse;
import org.ralledor.html.bootstrap4.NavbarNav;
import org.ralledor.html.bootstrap4.NavbarToggler;
import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.NavbarPlacement;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.ext.MultiColumnLinkDropdown;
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
import org.ralledor.tracing.Trace;

public class GameRecordUserPage extends Element {
    private Navbar navbar;

    private Container container;
    /**
     * Root of the document; the doctype and the html element are its children, and compose renders
     * only this.
     */
    private final Content content = new Content();

    private final Head head;

    private final body body;

    /**
     * A null title leaves the head without a title.
     */
    public GameRecordUserPage(Trace parent, Service service, UserSession session, String title) throws Throwable {


        content.addInner(new DocType("html"));
        html html = content.returnAddInner(new html().lang("en"));

        head = html.returnAddInner(new Head());

        if (title != null) {
            head.title(title);
        }
        // The Bootstrap script is added after jQuery and Popper because it needs both to be loaded
        // first.
        head().addInner(new meta().http_equiv_content(http_equiv.X_UA_compatible, "IE=11") );
        head.addInner(new meta().name(name.viewport).content("width=device-width, initial-scale=1, shrink-to-fit=no"));
        head.addInner(new meta().charset(character_set.UTF_8));
        head.addInner(
                new link().rel(link_rel.stylesheet).href("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/css/bootstrap.min.css")
        );
        head.addInner(new script().src("https://ajax.googleapis.com/ajax/libs/jquery/3.3.1/jquery.min.js"));
        head.addInner(new script().src("https://cdnjs.cloudflare.com/ajax/libs/popper.js/1.14.3/umd/popper.min.js"));
        head.addInner(new script().src("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/js/bootstrap.min.js"));

        // The body now exists, but the head entries below still go into the head.
        body = html.returnAddInner(new body());

        head().addInner(new link().rel(link_rel.stylesheet)
                .href("https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css")
        );
        head().addInner(new link().rel(link_rel.stylesheet)
                .href("https://code.ionicframework.com/ionicons/2.0.1/css/ionicons.min.css")
        );
        head().addInner(new script().src("https://cdn.datatables.net/1.10.20/js/jquery.dataTables.min.js"));
        head().addInner(new script().src("https://cdn.datatables.net/1.10.20/js/dataTables.bootstrap4.min.js"));
        head().addInner(new script().src("https://cdn.datatables.net/responsive/2.2.3/js/dataTables.responsive.min.js"));
        head().addInner(new script().src("https://cdn.datatables.net/responsive/2.2.3/js/responsive.bootstrap4.min.js"));
        head().addInner(new link().rel(link_rel.stylesheet)
                .href("https://cdn.datatables.net/1.10.20/css/dataTables.bootstrap4.min.css")
        );

        head().addInner(new script().src("https://cdn.datatables.net/fixedcolumns/3.2.4/js/dataTables.fixedColumns.min.js"));

        // The remoting script, IE script and site stylesheet come from the application's own
        // resources path; the stylesheet comes after the library ones, so at equal specificity its
        // rules win.
        head().addInner(new script().src("/resources/html/js/remoting.js"));

        head().addInner(new script().src("/resources/html/js/ie.js"));

        head().addInner(new link().rel(link_rel.stylesheet).href("/resources/html/css/style.css"));

        // Pressing Enter in an input or select moves focus to the next visible input, link,
        // select, button or textarea of the same form. On the last such element it submits the
        // form instead. Returning false suppresses the default Enter action.
        String enterTab = "$('body').on('keydown', 'input, select', function(e) {" +
                "if (e.key === 'Enter') {var self = $(this), form = self.parents('form:eq(0)'), focusable, next;focusable = form.find('input,a,select,button,textarea').filter(':visible');next = focusable.eq(focusable.index(this)+1);if (next.length) {next.focus();} else {form.submit();}return false;}});";
        body().addInner(new script().addInner( enterTab ) );

        // The navbar is fixed to the top, so the 3.5em spacer div after it keeps page content from
        // starting underneath it.
        navbar = new Navbar().color(StyleColor.dark).col(DeviceClass.sm).bg(StyleColor.primary).placement(NavbarPlacement.fixed_top).expand(DeviceClass.sm);
        body().addInner(navbar);
        body().addInner(new div().style("height:3.5em;"));

        // Two collapsible halves, each with its own toggler. mr_auto pushes the left nav left and
        // ml_auto pushes the right nav right, while mx_auto centres the brand between them.
        NavbarCollapse leftCollapse = new NavbarCollapse().w(100);
        NavbarToggler leftToggler = new NavbarToggler().toggleCollapse(leftCollapse);
        NavbarNav leftNav = new NavbarNav().mr_auto();
        leftCollapse.addInner(leftNav);

        NavbarCollapse rightCollapse = new NavbarCollapse().w(100);
        NavbarToggler rightToggler = new NavbarToggler().toggleCollapse(rightCollapse);
        NavbarNav rightNav = new NavbarNav().ml_auto();
        rightCollapse.addInner(rightNav);

        navbar.addInner(leftToggler);
        navbar.addInner(leftCollapse);
        navbar.addInner(new NavbarBrand("CENTERSTAGE GAMES", "/record/user/main").mx_auto());
        navbar.addInner(rightToggler);
        navbar.addInner(rightCollapse);

        // Dropdowns appear only with a session; pages built by the service-only constructor show a
        // bare navbar.
        if(session != null) {
            LinkDropdown userDropDown = new LinkDropdown(session.getUser());
            userDropDown.menuRight(true);
            userDropDown.color(StyleColor.primary);
            userDropDown.text(StyleColor.light);

            // The user dropdown is labelled with the session's user, has its menu aligned right
            // and holds just the logout link.
            userDropDown.addToMenu("Logout","/record/user/logout");
            ((NavItem) rightNav.returnAddInner(new NavItem())).returnAddInner(userDropDown);

            String borderStyle = "border-top-left-radius:8px;border-top-right-radius:8px;background-color:#ddf;";

            MultiColumnLinkDropdown menuDropDown = new MultiColumnLinkDropdown("Menu");
            menuDropDown.color(StyleColor.primary);
            menuDropDown.text(StyleColor.light);
            ((NavItem)leftNav.returnAddInner(new NavItem())).returnAddInner(menuDropDown);

            // A full-width Home button pointing at the same path as the brand.
            menuDropDown.addToMenu(((LinkButton) new LinkButton("/record/user/main")
                    .addInner(CommonIcons.HOME.getHtmlValue() +" Home").w(100)
            ).color(StyleColor.dark));

        }


        ((body)body().addInner(new p())).style("margin-bottom:72px;");

        // Page content goes in this fluid container. Since it is added before the footer, anything
        // placed in it later still renders above the footer.
        container = new Container().fluid();
        body().addInner(container);



        PageFooter footer = new PageFooter(body(), "Talisman");
        footer.addInner("");
        body().addInner(footer);
    }

    /**
     * The service is taken from the session, so session must not be null here.
     */
    public GameRecordUserPage(Trace parent, UserSession session) throws Throwable {
        this(parent, session.getService(), session);
    }


    public GameRecordUserPage(Trace parent, Service service) throws Throwable {
        this(parent, service, null);
    }

    /**
     * Supplies the title used by both shorter public constructors.
     */
    private GameRecordUserPage(Trace parent, Service service, UserSession session) throws Throwable {
        this(parent, service, session, "POS");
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

    /**
     * Anything added to head, body or container before this call is included, because they all sit
     * under content.
     */
    @Override
    public void compose(Composer composer) throws Throwable {
        composer.compose(content);
    }

}
