/*
 * Builds the page shell shared by the point-of-sale screens as one element tree under a Content
 * root, which is rendered when the page is composed. The main constructor fills the head with
 * style and script tags and builds a fixed top navbar. The navbar menus depend on the session's
 * cashier flag and roles, and its centre item depends on a tournament count read from the
 * database. It then adds a fluid container for the screen's own content and a footer with cash
 * drawer details. The shorter constructors all end in the main one, passing null for a missing
 * session or footer text.
 */
package com.beldara.copos;

import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;
import com.beldara.common.ui.CommonIcons;
import com.beldara.common.ui.PageFooter;
import com.beldara.common.users.Role;
import com.beldara.ui.FormattingUtils;

import java.sql.Timestamp;

import org.ralledor.html.bootstrap4.Alert;
import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.Container;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.LinkButton;
import org.ralledor.html.bootstrap4.LinkDropdown;
import org.ralledor.html.bootstrap4.NavItem;
import org.ralledor.html.bootstrap4.NavLink;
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
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.tags.body;
import org.ralledor.html.tags.div;
import org.ralledor.html.tags.html;
import org.ralledor.html.tags.link;
import org.ralledor.html.tags.meta;
import org.ralledor.html.tags.p;
import org.ralledor.html.tags.script;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Row;
import org.ralledor.tracing.Trace;

/**
 * Page element whose output is the whole document held in content. The head, body, navbar and
 * container fields point into that tree, so anything added to them later still shows when the page
 * is composed.
 */
public class UserPage extends Element
{
	private Navbar navbar;
	/**
	 * Fluid container placed between the navbar spacer and the footer; each screen puts its own
	 * markup here through container().
	 */
	private Container container;

	/**
	 * Root of the document tree, holding the doctype and then the html element; compose renders
	 * only this.
	 */
	private final Content content = new Content();
	private final Head head;
	private final body body;
	
	
	/**
	 * Builds the tree in document order, so the order of the addInner calls is the order of the
	 * output. userSession may be null, which gives a Login link and no menus, and footerText may
	 * be null, which falls back to a fixed default. A failure in the tournament query propagates
	 * out as a Throwable, so no page is built.
	 */
	public UserPage(Service service,UserSession userSession,String footerText) throws Throwable
	{
		
		content.addInner(new DocType("html"));
		
		html shtml = content.returnAddInner(new html().lang("en"));
		
		head = shtml.returnAddInner(new Head());
		
		// The tab title is the same for every page built here.
		String title = "POS";
		
		
		if (title!=null)
			head.title(title);
	
		head().addInner(new meta().http_equiv_content(http_equiv.X_UA_compatible, "IE=11")); 
		head.addInner(new meta().name(name.viewport).content("width=device-width, initial-scale=1, shrink-to-fit=no"));
		
		head.addInner(new meta().charset(character_set.UTF_8));
		
		// Bootstrap front end library
		head.addInner(new link().rel(link_rel.stylesheet).href("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/css/bootstrap.min.css"));
		// jQuery is added before Popper, the Bootstrap script and the DataTables scripts below,
		// because these plugins expect jQuery to be loaded first.
		head.addInner(new script().src("https://ajax.googleapis.com/ajax/libs/jquery/3.3.1/jquery.min.js")); 
		head.addInner(new script().src("https://cdnjs.cloudflare.com/ajax/libs/popper.js/1.14.3/umd/popper.min.js"));
		head.addInner(new script().src("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/js/bootstrap.min.js"));
		
	
	

		// The body is created here, ahead of the remaining head tags; those are still added to
		// head, so they still land in the head element.
		body = shtml.returnAddInner(new body());

		head().addInner(new link().rel(link_rel.stylesheet).href("https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css"));
		head().addInner(new link().rel(link_rel.stylesheet).href("https://code.ionicframework.com/ionicons/2.0.1/css/ionicons.min.css"));
		
		// The DataTables core goes first because the styling, responsive and fixed-column
		// extensions loaded after it build on it.
		head().addInner(new script().src("https://cdn.datatables.net/1.10.20/js/jquery.dataTables.min.js")); 
		head().addInner(new script().src("https://cdn.datatables.net/1.10.20/js/dataTables.bootstrap4.min.js")); 
		
		
		head().addInner(new script().src("https://cdn.datatables.net/responsive/2.2.3/js/dataTables.responsive.min.js")); 
		head().addInner(new script().src("https://cdn.datatables.net/responsive/2.2.3/js/responsive.bootstrap4.min.js")); 
		head().addInner(new link().rel(link_rel.stylesheet).href("https://cdn.datatables.net/1.10.20/css/dataTables.bootstrap4.min.css"));
		
		
		head().addInner(new script().src("https://cdn.datatables.net/fixedcolumns/3.2.4/js/dataTables.fixedColumns.min.js")); 
		
		// The application's own scripts and stylesheet come last, so style.css can override
		// library rules of equal specificity.
		head().addInner(new script().src("/resources/html/js/remoting.js"));
		head().addInner(new script().src("/resources/html/js/ie.js"));
		head().addInner(new link().rel(link_rel.stylesheet).href("/resources/html/css/style.css"));
		
		// The handler is bound once on body and delegated to input and select elements, so fields
		// added later by a screen still get it. Returning false for Enter stops the browser's own
		// submit and the event's bubbling. Focus moves only within the nearest enclosing form, so
		// the next field is searched among that form's visible controls.
		String enterTab = 
		"$('body').on('keydown', 'input, select', function(e) {"+
		  "if (e.key === 'Enter') {"+
		    "var self = $(this), form = self.parents('form:eq(0)'), focusable, next;"+
		    "focusable = form.find('input,a,select,button,textarea').filter(':visible');"+
		    "next = focusable.eq(focusable.index(this)+1);"+
		    "if (next.length) {"+
		    	"next.focus();"+
		    "} else {"+
		    	"form.submit();"+
		    "}"+
		    "return false;"+
		  "}"+
		"});";
		
		
		//Enter moves the focus to the next visible field, or submits the form on the last one
		body().addInner(new script().addInner(enterTab));
		
		
		
		// Fixed to the top and collapsing below the extra-large breakpoint, where each side has
		// its own toggler button.
		navbar = new Navbar().color(StyleColor.dark).col(DeviceClass.xl).bg(StyleColor.primary).placement(NavbarPlacement.fixed_top).expand(DeviceClass.xl);

		body().addInner(navbar);
		
		// Spacer of about the navbar's height, because a fixed-top navbar leaves the page flow and
		// would otherwise cover the first content.
		body().addInner(new div().style("height:3.5em;"));
		
		// The left collapse holds the menu dropdown. Each collapse has its own toggler, so the two
		// sides fold independently on narrow screens.
		NavbarCollapse leftCollapse = new NavbarCollapse().w(100);
		NavbarToggler leftToggler = new NavbarToggler().toggleCollapse(leftCollapse);
		
		NavbarNav left = new NavbarNav().mr_auto(); 
		leftCollapse.addInner(left);
		
		NavbarCollapse rightCollapse = new NavbarCollapse().w(100);
		NavbarToggler rightToggler = new NavbarToggler().toggleCollapse(rightCollapse);
	
	    NavbarNav right = new NavbarNav().ml_auto(); 
	    rightCollapse.addInner(right);
		
		// The navbar order is left toggler and collapse, then the centre item chosen by the
		// tournament check, then the right toggler and collapse. Moving these calls moves the
		// items.
		navbar.addInner(leftToggler);
		navbar.addInner(leftCollapse);

		
		
		
		
        // Cut-off for overdue tournaments: the current server time, compared against the End
        // column.
        Timestamp adjustedEnd = new Timestamp(System.currentTimeMillis());

		// Both the trace and the accessor are closed by try-with-resources, even when the query
		// throws.
		try (Trace trace= new Trace(service.getTraceManager(), "tournaments"))
		{
			try (Accessor accessor = service.getConnector().openAccessor(trace);)
			{
				// Counts tournaments that are past their End time, not yet marked Ended and whose
				// status differs from the END value; a COUNT query returns one row.
				Row row = SqlUtils.executeQueryOne(trace,accessor,null,"SELECT COUNT(*) as Count FROM CouponTournaments WHERE (Ended IS NULL AND [END]<?) AND StatusValue!=?",adjustedEnd,EntityStatus.END.getValue());
				int count = row.getINTEGER("Count");
				// If there are overdue tournaments and a signed-in user, the centre slot shows a
				// warning instead of the brand. With no session, or a count of zero, the brand is
				// shown.
				if (count>0 && userSession!=null)
				{
					if (userSession.isInRole(Role.Manager))
					{
						// Managers get a button that goes straight to the tournament list.
						Button button = new Button().addInner("Check&nbsp;Tournaments").color(StyleColor.warning).onclick(HtmlUtils.js_location("/record/couponTournaments/view"));
						navbar.addInner(button);
					}
					else
					{
						Alert alert = new Alert().addInner("Notifiy&nbsp;Manager&nbsp;to&nbsp;check&nbsp;tournaments").color(StyleColor.warning);
						// Zero vertical margin keeps the alert from making the navbar taller.
						alert.my(0);
						navbar.addInner(alert);
					}
				}
				else
				{
					navbar.addInner(new NavbarBrand("CENTERSTAGE POS","#").mx_auto());
				}
			}
		}
		

		
		navbar.addInner(rightToggler);
		navbar.addInner(rightCollapse);
		 
		
		// A signed-in user gets a user dropdown with Logout on the right and the menu dropdown on
		// the left. Without a session, only a Login link is shown on the right.
		if (userSession!=null)
		{
			 
			 LinkDropdown userDropDown = new LinkDropdown(userSession.getUser());
			 // Aligns the menu to the right edge of its toggle, since the dropdown sits at the far
			 // right of the navbar.
			 userDropDown.menuRight(true);
			 userDropDown.color(StyleColor.primary);
			 userDropDown.text(StyleColor.light);
			 userDropDown.addToMenu("Logout","/user/logout");
			 
			 right.returnAddInner(new NavItem()).returnAddInner(userDropDown);

			 
			 
			 // Inline style shared by every section header item in the menu, rounding its top
			 // corners on a light blue background.
			 String columnHeaderStyle = "border-top-left-radius:8px;border-top-right-radius:8px;background-color:#ddf;";
			 
			 MultiColumnLinkDropdown linkDropdown = new MultiColumnLinkDropdown("Menu");
			 linkDropdown.color(StyleColor.primary);
			 linkDropdown.text(StyleColor.light);

			 
			 // Entries are appended in call order: Home, then the cashier sections, then the
			 // manager sections, then the clerk entry. A cashier session whose user is also a
			 // manager sees both sets.
			 left.returnAddInner(new NavItem()).returnAddInner(linkDropdown);
			 
			 //Home page - Everyone
			 linkDropdown.addToMenu(new LinkButton("/user/main").addInner(CommonIcons.HOME.getHtmlValue()+" Home").w(100).color(StyleColor.dark));
			 
			 // The cashier sections depend on the session's cashier flag, not on a role.
			 if (userSession.isCashierSession())
			 {
			 
				 //Player
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.PLAYER.getHtmlValue()+" Player").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("Create Player Account","/player/account/create");
				 linkDropdown.addToMenu("Create Quick Account","/player/account/create/PIN");
				 linkDropdown.addDivider();
				 linkDropdown.addToMenu("Lookup Player By Name","/player/account/lookup");
				 linkDropdown.addToMenu("Lookup Player By PIN","/player/PIN/lookup");
				 linkDropdown.addDivider();
				 linkDropdown.addToMenu("Logout PIN","/player/account/logout/PIN");
				 
				 //Drawer - Cashier session
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.CASH_DRAWER.getHtmlValue()+" Cash Drawer").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 
				 linkDropdown.addToMenu("Return","/user/cashDrawer/bleed");
				 linkDropdown.addToMenu("Draw","/user/cashDrawer/fill");
				 linkDropdown.addDivider();
				 linkDropdown.addToMenu("Status","/user/cashDrawer/status");

				 
				 
				 linkDropdown.addColumn();
					//Device - Cashier session
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.SETTINGS.getHtmlValue()+" Configuration").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 
				 linkDropdown.addToMenu("Setup Receipt Printer", "/device/printer/receipt");
				 linkDropdown.addToMenu("Set Form Printer","/device/printer/form");
			 }
			 
			 // Manager sections. Site Configuration is added before the first manager header, so
			 // it follows whatever section was listed last before it.
			 if (userSession.isInRole(Role.Manager))
			 {
				 
				 linkDropdown.addToMenu("Site Configuration","/device/configuration");
				 
				 //Slot Game - Manager
				 
				 
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.SLOT_GAME.getHtmlValue()+" Floor").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("View Game Terminals","/report/gameTerminals");
				 
				 
				 //Skill Game - Manager 
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.GAME_PLAY.getHtmlValue()+" Skill Games").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("Add Game","/games/add");
				 linkDropdown.addToMenu("View Games","/games/view");
				 
				 //Bingo Game - Manager
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.GAME_PLAY.getHtmlValue()+" Bingo Games").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("Add Game","/bingoGames/add");
				 linkDropdown.addToMenu("View Games","/bingoGames/view");
				 
				 linkDropdown.addColumn();
				 
				//Cashier - Manager 
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.PLAYER.getHtmlValue()+" Cashier").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("Create Cashier Account","/user/cashier/create");
				 linkDropdown.addToMenu("View Cashiers","/report/viewCashiers");
				 
				 //Administrator - Manager
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.SETTINGS.getHtmlValue()+" Administrator").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("Display Leaderboard Page","/report/skillGameLeaderboard");
				 
				 
				 if (userSession.isInRole(Role.Manager))
				 {
					 linkDropdown.addToMenu(new Item().addInner(CommonIcons.PLAYER.getHtmlValue()+" Tournaments").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
					 linkDropdown.addToMenu("Create Tournament","/record/couponTournament/create");
					 linkDropdown.addToMenu("View Tournaments","/record/couponTournaments/view");
				 }
				 
				 linkDropdown.addColumn();

				 
				 //Reports - Manager
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.REPORT.getHtmlValue()+"POS Reports").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("Withdrawals","/report/withdrawals");
				 linkDropdown.addToMenu("Purchases","/report/purchases");
				 linkDropdown.addToMenu("Change Kept","/report/changeKept");
				 linkDropdown.addToMenu("Cashier Transaction Summary","/report/cashierTransactions");
				 linkDropdown.addToMenu("Daily Transaction Summaries","/report/dailyTransactionSummaries");
				 linkDropdown.addToMenu("Summary Report","/report/summaries");
				 linkDropdown.addToMenu("Cashier Session Report","/report/cashierSessions");
				 linkDropdown.addToMenu("View Cashier Sessions","/report/viewCashierSessions");
				 linkDropdown.addToMenu("View Cashiers","/report/viewCashiers");
				 linkDropdown.addToMenu("POS and Kiosk Summary Report","/report/POSKioskSummary");
				 
				 // The community prize link appears only when the service has a community prize
				 // definition.
				 if ( service.getCommunityPrizeDefinition()!=null)
					 linkDropdown.addToMenu("Community Prize Contributions","/report/communityPrizeContributions");
				 
				 //Reports - Manager
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.REPORT.getHtmlValue()+"Game Terminal Reports").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("Vendor Sales","/report/vendorSales");
				 linkDropdown.addToMenu("Game Terminal Sales","/report/gameTerminalSales");
				 linkDropdown.addToMenu("Daily Game Summaries","/report/dailyGameSummaries");
				 linkDropdown.addToMenu("Player Game Activity","/report/playerActivity");
				 
				 linkDropdown.addToMenu("Game Terminal Summary","/report/activeGameTerminals");
				 linkDropdown.addToMenu("View Game Terminal Transactions","/report/viewGameTerminals");
				 
				 if ( service.getCommunityPrizeDefinition()!=null)
					 linkDropdown.addToMenu("Community Prize Contributions","/report/communityPrizeContributions");

				 
				 
				 linkDropdown.addColumn();
				 
				 
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.REPORT.getHtmlValue()+" Kiosk Reports").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 
				 linkDropdown.addToMenu("View Dispensers","/report/viewKioskDispensers");
				 linkDropdown.addToMenu("View Bill Acceptors","/report/viewKioskBillAcceptors");
				 linkDropdown.addToMenu("Purchase Summary Report","/report/viewKioskPurchaseSummary");
				 linkDropdown.addToMenu("Detailed Item Purchase Report","/report/viewKioskItemsPurchased");
				 
				 
				 
				 linkDropdown.addToMenu("Withdrawals Report","/report/viewKioskWithdrawals");
				 linkDropdown.addToMenu("Withdrawals Jam Report","/report/viewKioskJammedWithdrawals");
				 linkDropdown.addToMenu("Manage Kiosks","/report/manageKiosks");
				 linkDropdown.addToMenu("Kiosk Summary","/report/kioskSummary");
				 linkDropdown.addToMenu("Manage Abandoned Transactions","/kiosk/transactions/abandoned");
				 
				 //Reports - Manager
				 linkDropdown.addToMenu(new Item().addInner(CommonIcons.REPORT.getHtmlValue()+" Export").p(2).m(1).style(columnHeaderStyle).text(StyleColor.dark));
				 linkDropdown.addToMenu("Player Demographics","/report/exportPlayerDemographics");
				 linkDropdown.addToMenu("Player Activities","/report/exportPlayerActivities");
				 linkDropdown.addToMenu("Player Balances","/report/exportPlayerBalances");
				 linkDropdown.addToMenu("Player Transactions","/report/exportPlayerTransactions");
			
				 
				 // This export needs the Administrator role on top of the Manager role that guards
				 // the enclosing block.
				 if (userSession.isInRole(Role.Administrator))
					 linkDropdown.addToMenu("Aggregate Activities","/report/aggregatePlayerActivities");

			 }
			 
			 // Clerks get one extra entry, appended after any manager sections.
			 if (userSession.isInRole(Role.Clerk))
			 {
				//Game - Clerk 
				 linkDropdown.addToMenu("Record Bingo Game","/games/record");
			 }
		}
		else
		{
			// The login link path is built through PathAndQuery rather than written as a bare
			// href.
			right.returnAddInner(new NavItem()).returnAddInner(new NavLink("Login",new PathAndQuery("/login").toString()));
		}

		body().addInner(new p()).style("margin-bottom:72px;");
		
		// The fluid container spans the full width at every breakpoint.
		container = new Container().fluid();
		
		body().addInner(container);
		
		
		
		// A null footer text, as passed by the shorter constructors, falls back to a fixed
		// default.
		if (footerText==null)
			footerText="Talisman";
		
		PageFooter footer = new PageFooter(body(),footerText);

		// Cashier sessions show the cash drawer session ID and the formatted drawer balance in the
		// footer.
		if (userSession!=null)
		{
			if (userSession.isCashierSession())
			{
				footer.addInner(new Item().mx(2).addInner("SID:"+userSession.getCashDrawerSessionID()));
				footer.addInner(new Item().mx(2).addInner("Cash Drawer Balance "+FormattingUtils.formatCash(userSession.getCashDrawerBalance())));
			}
		}
		else
		{
			footer.addInner("");
		}
		
		body().addInner(footer);
	}

	public UserPage(UserSession userSession) throws Throwable
	{
		// Takes the service from the session, so a null userSession here throws
		// NullPointerException before any page is built.
		this(userSession.getService(),userSession);
	}

	public UserPage(Service service) throws Throwable
	{
		// With no session the page shows a Login link, with no menus and no drawer details.
		this(service,null);
	}

	
	public UserPage(Service service,UserSession userSession) throws Throwable
	{
		// A null footer text makes the main constructor use its default.
		this(service,userSession,null);
	}

	public Container container()
	{ 
		return container;
		 
	}
	
	public Head head()
	{ 
		return head;
		 
	}
	
	public body body()
	{ 
		return body;
		 
	}

	/**
	 * Renders only the content tree. Head, body, navbar and container are all reachable from it,
	 * so whatever was added through the accessors is output too.
	 */
	@Override
	public void compose(Composer composer) throws Throwable
	{
		composer.compose(content);
	}


	


}
