/*
 * Builds a printable receipt as an ordered list of print commands and returns it as a delayed
 * JavaScript call to a client-side print function. The constructor seeds the buffer with margins
 * and the default monospaced font. Each public method then appends commands, so the receipt's
 * layout follows the exact order of the caller's calls. Most heading methods switch to a larger
 * bold Arial font and switch back afterwards, but the footer methods leave a smaller bold font
 * active for whatever follows. Layout settings come from the session service's configuration, and
 * address fields come from its key-value store.
 */
package com.beldara.copos;

import com.beldara.ui.FormattingUtils;

import java.util.TimeZone;

import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.net.printing.Align;
import org.ralledor.net.printing.DrawHorizontalLineCommand;
import org.ralledor.net.printing.DrawURLImageCommand;
import org.ralledor.net.printing.Margin;
import org.ralledor.net.printing.NewLinesCommand;
import org.ralledor.net.printing.NewPageCommand;
import org.ralledor.net.printing.PrintCommand;
import org.ralledor.net.printing.PrintCommandBuffer;
import org.ralledor.net.printing.PrintLineCommand;
import org.ralledor.net.printing.SetFontCommand;
import org.ralledor.net.printing.SetMarginCommand;
import org.ralledor.net.printing.Size;
import org.ralledor.net.printing.Unit;
import org.ralledor.tracing.Trace;

public class ReceiptPrinter
{

	/**
	 * Commands accumulate here for the whole life of the instance and nothing shown removes them,
	 * so one instance serves one receipt.
	 */
	private final PrintCommandBuffer buffer;
	/**
	 * Headings scale this size: with the default 10, 0.9x gives 9, 1.2x gives 12, 1.5x gives 15
	 * and 2.0x gives 20.
	 */
	private final float baseFontSize;
	private final UserSession session;
	/**
	 * Defaults to 8; zero or a negative value skips the blank feed in printFeed.
	 */
	private final int feedLines;
	private final boolean newPage;

	/**
	 * The margin goes in before the font so both apply to every later command; the top and bottom
	 * margins are fixed at 10 points, and the side margins are in points.
	 */
	private ReceiptPrinter(UserSession session,float baseFontSize,float marginLeft,float marginRight)
	{
		this.baseFontSize=baseFontSize;
		this.session=session;
		buffer = new PrintCommandBuffer();
		buffer.add(new SetMarginCommand(new Margin(10, marginRight, 10, marginLeft, Unit.Point)));
		feedLines=session.getService().getConfiguration().getIntegerValue("Application.ReceiptPrinter.feedLines", 8);
		newPage=session.getService().getConfiguration().getBooleanValue("Application.ReceiptPrinter.newPage", true);
		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
	} 

	/**
	 * Reads the three layout values from configuration, with defaults of 10, 2 and 20 when a key
	 * is absent.
	 */
	public ReceiptPrinter(UserSession session)
	{
		this(session,
				session.getService().getConfiguration().getFloatValue("Application.ReceiptPrinter.baseFontSize", 10),
				session.getService().getConfiguration().getFloatValue("Application.ReceiptPrinter.marginLeft", 2),
				session.getService().getConfiguration().getFloatValue("Application.ReceiptPrinter.marginRight", 20)) ;
	}   

	/**
	 * Skips null or blank items and adds ", " only when text already precedes the item, so city
	 * "Reno", an empty state and zip "89501" give "Reno, 89501".
	 */
	private void addItem(StringBuffer sb,String item)
	{
		if (item==null) return;
		if (item.trim().length()==0) return;
		if (sb.length()>0) sb.append(", ");
		sb.append(item);
	}

	/**
	 * Reads six values through the key-value store under the given trace. The street and the
	 * joined city line are printed even when null or empty, while the contact line appears only
	 * when it is non-empty.
	 */
	public void printHeader(Trace parent) throws Throwable
	{
		Service service=session.getService();
		String siteName=service.getKeyValueStore().read(parent, "siteName");
		String street=service.getKeyValueStore().read(parent, "street");
		String city=service.getKeyValueStore().read(parent, "city");
		String state=service.getKeyValueStore().read(parent, "state");
		String zip=service.getKeyValueStore().read(parent, "zip");
		String contact=service.getKeyValueStore().read(parent, "contact");

		buffer.add(new SetFontCommand("Arial",baseFontSize*1.5f,true,false,false));
		buffer.add(new PrintLineCommand(siteName,Align.Center));
		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
		buffer.add(new PrintLineCommand(street,Align.Center));
		StringBuffer sb = new StringBuffer();
		addItem(sb,city);
		addItem(sb,state);
		addItem(sb,zip);
		buffer.add(new PrintLineCommand(sb.toString(),Align.Center));
		if (contact!=null&&contact.length()>0) buffer.add(new PrintLineCommand(contact,Align.Center));

	}

	/**
	 * Same address block as printHeader but without the site name, and it ends with a blank line.
	 */
	public void printHeaderAddress(Trace parent) throws Throwable
	{
		Service service=session.getService();
		String street=service.getKeyValueStore().read(parent, "street");
		String city=service.getKeyValueStore().read(parent, "city");
		String state=service.getKeyValueStore().read(parent, "state");
		String zip=service.getKeyValueStore().read(parent, "zip");
		String contact=service.getKeyValueStore().read(parent, "contact");

		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
		buffer.add(new PrintLineCommand(street,Align.Center));
		StringBuffer sb = new StringBuffer();
		addItem(sb,city);
		addItem(sb,state);
		addItem(sb,zip);
		buffer.add(new PrintLineCommand(sb.toString(),Align.Center));
		if (contact!=null&&contact.length()>0) buffer.add(new PrintLineCommand(contact,Align.Center));
		newLine();

	}

	public void printSumLine()
	{
		// Right-aligned dashes mark a total under right-aligned amounts.
		buffer.add(new PrintLineCommand("----------",Align.Right));
	}

	public void printLine()
	{
		// A full-width rule one point thick, with 5 points of space above and below.
		buffer.add(new DrawHorizontalLineCommand(new Size(100, Unit.Percent),new Size(1, Unit.Point),Align.Center, new Margin(5, 0, 5, 0, Unit.Point)));	
	}

	public void printPlayerTransaction(long transactionID)
	{
		// Unlike printLine(String), no line break follows this text.
		buffer.add(new PrintCommand("PTX:"+transactionID,Align.Left));
	}

	public void printImage(String URL)
	{
		// The image is scaled to the full printable width and then followed by one line break.
		buffer.add(new DrawURLImageCommand(URL,Align.Center, new Size(100, Unit.Percent), null,null, null, null));
		buffer.add(new NewLinesCommand(1));
	}

	/**
	 * Both parts share one line; a null side is left out, but the line break is still added.
	 */
	public void printLeftRight(String left,String right)
	{
		if (left!=null) buffer.add(new PrintCommand(left,Align.Left));
		if (right!=null) buffer.add(new PrintCommand(right,Align.Right));
		buffer.add(new NewLinesCommand(1));
	}

	public void printLine(String line)
	{
		buffer.add(new PrintCommand(line,Align.Left));
		buffer.add(new NewLinesCommand(1));		
	}
	
	public void printLeftRight(String left,long right)
	{
		printLeftRight(left,Long.toString(right));
	}

	/**
	 * Section heading: a rule, then a centered bold Arial title at 1.2x, then the base font again
	 * and a blank line.
	 */
	public void printAction(String action)
	{
		printLine();
		buffer.add(new SetFontCommand("Arial",baseFontSize*1.2f,true,false,false));
		buffer.add(new PrintLineCommand(action,Align.Center));
		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
		newLine();
	}
	
	public void newLine()
	{
		buffer.add(new NewLinesCommand(1));
	}
	
	public void newPage()
	{
		buffer.add(new NewPageCommand());
	}

	/**
	 * startOfDayOffset is in minutes and becomes milliseconds through *60*1000. Subtracting it
	 * before formatting the date moves early hours into the previous day: with 360 minutes, 03:00
	 * local time shows the previous day's date, while the first line still shows the actual
	 * current time.
	 */
	public void printGamingDay(long startOfDayOffset,TimeZone timeZone)
	{
		long now = System.currentTimeMillis();
		String printed = FormattingUtils.formatAsShortLocalDateTime(now,timeZone);
		printCentered(printed);
		String gamingDay = "Gaming Day " + FormattingUtils.formatAsShortLocalDate(now-startOfDayOffset*60*1000,timeZone);
		printCentered(gamingDay);
	}
	
	public void printCentered(String text)
	{
		buffer.add(new PrintLineCommand(text,Align.Center));
	}
	public void printLargeCentered(String text)
	{
		buffer.add(new SetFontCommand("Arial",baseFontSize*1.3f,true,false,false));
		buffer.add(new PrintLineCommand(text,Align.Center));
		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
	}
	/**
	 * text must not be null, because length() is called on it.
	 */
	public void printLargeParagraphCentered(String text)
	{
		buffer.add(new SetFontCommand("Arial",baseFontSize*1.5f,true,false,false));
		if (text.length()>30)
		{
			// split at the last space within the first 30 characters
			int index = text.lastIndexOf(' ',30);
			if (index>=0)
			{
				String line1 = text.substring(0,index);
				String line2= text.substring(index+1);
				buffer.add(new PrintLineCommand(line1,Align.Center));
				buffer.add(new PrintLineCommand(line2,Align.Center));			
			}
			else buffer.add(new PrintLineCommand(text,Align.Center));
		}
		else buffer.add(new PrintLineCommand(text,Align.Center));
		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
	}

	/**
	 * The middle row's label is built from the action, so "Fill" gives "Fill Amount".
	 */
	public void printCashierAction(String action,String previous,String amount,String current)
	{
		printAction(action);
		printLeftRight("Previous Balance",previous);
		printLeftRight(action+" Amount",amount);
		printLeftRight("Current Balance",current);
	}
	
	public void printPlayerTransactionFooter(long transactionID,String date)
	{
		newLine();
		printLine();
		// This smaller bold font is not reset here, so the footer rows and anything printed later,
		// including the dotted feed line, use it.
		buffer.add(new SetFontCommand("Arial",baseFontSize*0.9f,true,false,false));
		printLeftRight("CSHR:"+session.getUser(),"POS:"+session.getDeviceUniqueID());
		printLeftRight("PTX:"+transactionID,date);
	}

	public void printCashierTransactionFooter(long transactionID,String date)
	{
		newLine();
		printLine();
		buffer.add(new SetFontCommand("Arial",baseFontSize*0.9f,true,false,false));
		printLeftRight("CSHR:"+session.getUser(),"POS:"+session.getDeviceUniqueID());
		printLeftRight("CTX:"+transactionID,date);
	}

	/**
	 * Same as the other cashier footer, but the caller supplies the whole left-hand text of the
	 * last row.
	 */
	public void printCashierTransactionFooter(String left,String date)
	{
		newLine();
		printLine();
		buffer.add(new SetFontCommand("Arial",baseFontSize*0.9f,true,false,false));
		printLeftRight("CSHR:"+session.getUser(),"POS:"+session.getDeviceUniqueID());
		printLeftRight(left,date);
	}

	
	/**
	 * Fills in the cashier and device from the current session.
	 */
	public void printFooter(String date)
	{
		printFooter(session.getUser(),session.getDeviceUniqueID(),date);
	}

	public void printFooter(String cashier,String deviceUniqueID,String date)
	{
		newLine();
		printLine();
		buffer.add(new SetFontCommand("Arial",baseFontSize*0.9f,true,false,false));
		printLeftRight("CSHR:"+cashier,"POS:"+deviceUniqueID);
		printCentered(date);
	}

	public void printOpenSession(String amount)
	{
		printAction("Session Start");
		printLeftRight("Opening Balance",amount);
	}	
	
	public void printSession(String action,String opening,String bleeds,String fills,String deposits,String withdrawals,String current)
	{
		printAction(action);
		printLeftRight("Opening Balance",opening);
		printLeftRight("Total Bleeds",bleeds);
		printLeftRight("Total Fills",fills);
		printLeftRight("Total Deposits",deposits);
		printLeftRight("Total Widthdrawals",withdrawals);
		printLeftRight("Current Balance",current);
	}	

	public void printPlayerInformation(String firstName,String lastName,String PIN)
	{
		buffer.add(new SetFontCommand("Arial",baseFontSize,true,false,false));
		printCentered("Player Information");
		// The name joins whichever of the first and last names are non-empty, with a space only
		// when both are present; if neither is present, no name line is printed.
		String name = null;
		if (firstName!=null&&firstName.length()>0) name=firstName;
		if (name!=null)
		{
			if (lastName!=null&&lastName.length()>0) name=name+ " " + lastName;
		}
		else if (lastName!=null&&lastName.length()>0) name=lastName;
		buffer.add(new SetFontCommand("Arial",baseFontSize*1.5f,true,false,false));
		// The PIN is printed at 1.5x bold regardless of whether a name exists.
		printCentered(PIN);
		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
		if (name!=null)
		{
			newLine();
			printCentered(name);
		}
		newLine();
	}

	public void printPlayer(String firstName,String lastName,long accountNumber)
	{
		String name = null;
		if (firstName!=null&&firstName.length()>0) name=firstName;
		if (name!=null)
		{
			if (lastName!=null&&lastName.length()>0) name=name+ " " + lastName;
		}
		else if (lastName!=null&&lastName.length()>0) name=lastName;
		if (name!=null)
		{
			newLine();
			printCentered(name);
		}
		newLine();
		// %09d zero-pads to nine digits, so 12345 prints as "Acct# 000012345".
		printCentered("Acct# "+String.format("%09d", accountNumber));
		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
		newLine();
	}

	public void printPlayerAction(String action)
	{
		printLine();
		buffer.add(new SetFontCommand("Arial",baseFontSize*2.0f,true,false,false));
		buffer.add(new PrintLineCommand(action,Align.Center));
		buffer.add(new SetFontCommand("Lucida Console",baseFontSize,false,false,false));
	}

	/**
	 * The cash rows and the points rows are separated by one blank line under a "Balance
	 * Information" heading.
	 */
	public void printBalanceInformation(String cashableCash,String nonCashableCash,String totalCash,String cashablePoints,String nonCashablePoints)
	{
		printAction("Balance Information");
		printLeftRight("Cashable Balance",cashableCash);
		printLeftRight("Non-Cashable Balance",nonCashableCash);
		printLeftRight("Total Balace",totalCash);
		newLine();
		printLeftRight("Points",cashablePoints);
		printLeftRight("Evolve Club Points",nonCashablePoints);
	}
	
	public void printBalance(String cashableCash)
	{
		printLeftRight("Balance",cashableCash);
		newLine();
	}

	public void printFeed()
	{
	    // Adds feedLines blank lines, then a centered dotted line as the last printed line.
	    if (feedLines>0) buffer.add(new NewLinesCommand(feedLines));
		printCentered(".............");
	}

	public String getClientPrintCommands()
	{
		// Every call appends another feed before serializing, so calling this twice leaves two
		// feeds in the buffer.
		printFeed();
		return buffer.toString();
	}

	public String getPrintFunction(int callDelay)
	{
			// Wraps the serialized commands in a JavaScript call to window.external.PrintDocuments
			// with the arguments "receipt", the commands and 1, run after callDelay; it calls
			// getClientPrintCommands and so appends the feed.
			return HtmlUtils.js_callWithDelay(callDelay,"window.external.PrintDocuments","receipt",getClientPrintCommands(),1);
	}

}
