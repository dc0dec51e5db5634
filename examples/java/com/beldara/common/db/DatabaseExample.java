/*
 * Example of the database library: com.beldara.common.db with its packages POS and player, beside
 * algorithms.PINGenerator and the caches of gameDefinition. Its start opens a connector to the
 * database "pos" through SqlServerUtils.createConnector (whose migration creates the tables of
 * resources/sql/pos/tables.sql while the database has no version table) and loads the procedures
 * of resources/sql/pos/procedures.sql; main then calls each wrapper and prints what comes back.
 * args[0]: the configuration file, examples/database.json.
 */
package com.beldara.common.db;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import com.beldara.algorithms.PINGenerator;
import com.beldara.common.db.POS.BleedCashDrawerInput;
import com.beldara.common.db.POS.BleedCashDrawerOutput;
import com.beldara.common.db.POS.DenominationCounter;
import com.beldara.common.db.POS.FillCashDrawerInput;
import com.beldara.common.db.POS.FillCashDrawerOutput;
import com.beldara.common.db.POS.ImpressCashDrawerInput;
import com.beldara.common.db.POS.ImpressCashDrawerOutput;
import com.beldara.common.db.POS.OpenCashDrawerInput;
import com.beldara.common.db.POS.OpenCashDrawerOutput;
import com.beldara.common.db.POS.OpenCashDrawerSessionInput;
import com.beldara.common.db.POS.OpenCashDrawerSessionOutput;
import com.beldara.common.db.POS.POSDatabase;
import com.beldara.common.db.player.CreatePlayerAccountResponse;
import com.beldara.common.db.player.PlayerAccountInfo;
import com.beldara.common.db.player.PlayerDatabase;
import com.beldara.gameDefinition.Game;
import com.beldara.gameDefinition.GameCache;
import com.beldara.gameDefinition.GameTerminal;
import com.beldara.gameDefinition.GameTerminalCache;

import microsoft.sql.DateTimeOffset;
import microsoft.sql.Types;

import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Param;
import org.ralledor.tracing.Trace;

/**
 * A server application whose onStart readies the connector and the stored procedures; run then
 * drives every wrapper through that one connector, so it depends on onStart having finished first.
 */
public class DatabaseExample extends ServerApplication
{
	/**
	 * Label handed both to SqlServerUtils.createConnector in onStart and to
	 * DbUtils.createSqlServerConnector in run, so both connectors are set up under the same name.
	 */
	public static final String LABEL="pos";
	/**
	 * Script that onStart imports once the connector exists, read as UTF-8 like the connector's
	 * own scripts.
	 */
	public static final String PROCEDURES="resources/sql/pos/procedures.sql";

	/**
	 * Set in onStart and shared by run, getConnector and every wrapper built in run; null until
	 * start-up has run.
	 */
	private Connector connector;

	public DatabaseExample(CoreEnvironment coreEnvironment,HttpTransport operatorServer)
	{
		super("DatabaseExample",coreEnvironment,operatorServer);
	}

	public static void main(String[] args) throws Throwable
	{
		// A one-element array lets the factory lambda hand out the instance it builds; example[0]
		// is read after runner.run returns, so the runner must have invoked the factory by then or
		// creating the trace fails with a NullPointerException.
		DatabaseExample[] example=new DatabaseExample[1];
		ServerApplicationRunner runner=new ServerApplicationRunner();
		runner.run(args,(coreEnvironment,operatorServer)->example[0]=new DatabaseExample(coreEnvironment,operatorServer));
		// The trace comes from the application's trace manager and is closed by try-with-resources
		// after run, whether run completes or throws.
		try(Trace trace=new Trace(example[0].getTraceManager(),"DatabaseExample.run"))
		{
			example[0].run(trace);
		}
		finally
		{
			// In finally so the runner is stopped even when run throws; the exception still
			// propagates out of main.
			runner.stop();
		}
	}

	@Override
	public void onStart(Trace parent) throws Throwable
	{
		// Must come first, because importStoreProcedures below works through this connector.
		connector=SqlServerUtils.createConnector(parent,this,LABEL,StandardCharsets.UTF_8);
		SqlServerUtils.importStoreProcedures(parent,connector,PROCEDURES,StandardCharsets.UTF_8);
	}

	@Override
	public void onStop()
	{
	}

	/**
	 * Returns the connector opened in onStart, or null if called before start-up.
	 */
	public Connector getConnector()
	{
		return connector;
	}

	/**
	 * A holder object for Database.call: a parameter without direction.
	 */
	public static Param holder(Object object)
	{
		Param param=Param.In(object);
		// Whatever direction Param.In assigned is cleared, leaving the wrapped object with a null
		// direction.
		param.direction=null;
		return param;
	}

	/**
	 * Turns alternating value and count arguments into counters; with an odd number of arguments
	 * the last one is dropped by the integer division. Example: counters(2000,5,500,10,100,20)
	 * gives 5 x 2000, 10 x 500 and 20 x 100, together 17000, the balance run passes alongside
	 * them.
	 */
	public static DenominationCounter[] counters(long... valuesAndCounts)
	{
		DenominationCounter[] counters=new DenominationCounter[valuesAndCounts.length/2];
		for(int i=0;i<counters.length;i++)
		{
			counters[i]=new DenominationCounter();
			counters[i].DenomValue=valuesAndCounts[2*i];
			// The count is narrowed to int, so a count beyond the int range wraps.
			counters[i].DenomCount=(int)valuesAndCounts[2*i+1];
		}
		return counters;
	}

	/**
	 * Joins the counters as count x value with a comma before every entry but the first, e.g. 5 x
	 * 2000, 10 x 500; an empty array gives an empty string.
	 */
	public static String text(DenominationCounter[] counters)
	{
		StringBuilder b=new StringBuilder();
		for(DenominationCounter counter:counters)
			b.append(b.length()>0?", ":"").append(counter.DenomCount).append(" x ").append(counter.DenomValue);
		return b.toString();
	}

	/**
	 * Steps run in a fixed order: the drawer rows are seeded before any drawer procedure is
	 * called, and Ann's account is created before PINGenerator works on its PlayerID.
	 */
	void run(Trace trace) throws Throwable
	{
		// Prints what existsTable reports for the version table, which shows whether the
		// connector's migration ran before any procedure is called.
		System.out.println("Tables migrated (version table present): "+SqlServerUtils.existsTable(trace,connector,"version"));

		// No procedure creates a drawer: the example adds its two the first time.
		for(long id=1;id<=2;id++)
			if(connector.executeQuery(trace,null,"SELECT CashDrawerID FROM CashDrawers WHERE CashDrawerID=?",id).size()==0)
				connector.executeUpdate(trace,null,"INSERT INTO CashDrawers (CashDrawerID,CashDrawerIdentifier) VALUES (?,?)",id,id==1?"Till 1":"Till 2");

		POSDatabase pos=new POSDatabase(connector);
		OpenCashDrawerInput open=new OpenCashDrawerInput();
		open.CashDrawerID=1;
		// Drawer 1 exists because of the seeding loop; this same input object is reused further
		// down with ID 99.
		OpenCashDrawerOutput opened=pos.OpenCashDrawer(trace,open,"clerk");
		System.out.println("OpenCashDrawer: "+opened.Opened_CashDrawerID+" "+opened.Opened_CashDrawerIdentifier);

		OpenCashDrawerSessionInput session=new OpenCashDrawerSessionInput();
		session.CashierUserID=7;
		session.CashDrawerID=1;
		session.CashDrawerBalance=17000;
		session.denominationCounters=counters(2000,5,500,10,100,20);
		OpenCashDrawerSessionOutput active=pos.OpenCashDrawerSession(trace,session,"clerk");
		System.out.println("OpenCashDrawerSession: session "+active.ActiveCashDrawerSessionID+", drawer "+active.Opened_CashDrawerID+" "+active.Opened_CashDrawerIdentifier
				+", balance "+active.ActiveCashDrawerBalance+": "+text(active.denominationCounters));

		FillCashDrawerInput fill=new FillCashDrawerInput();
		fill.CashDrawerID=1;
		fill.CashDrawerBalance=5000;
		// Balance and counters agree here as they do in the session: 2 x 2000 + 10 x 100 = 5000,
		// and for the bleed below 4 x 500 = 2000.
		fill.denominationCounters=counters(2000,2,100,10);
		FillCashDrawerOutput filled=pos.FillCashDrawer(trace,fill,"clerk");
		System.out.println("FillCashDrawer: balance "+filled.Filled_CashDrawerBalance+": "+text(filled.denominationCounters));

		BleedCashDrawerInput bleed=new BleedCashDrawerInput();
		bleed.CashDrawerID=1;
		bleed.CashDrawerBalance=2000;
		bleed.denominationCounters=counters(500,4);
		BleedCashDrawerOutput bled=pos.BleedCashDrawer(trace,bleed,"clerk");
		System.out.println("BleedCashDrawer: balance "+bled.Bled_CashDrawerBalance+": "+text(bled.denominationCounters));

		// Impress names two drawers, drawer 1 with its balance and ImpressedCashDrawerID 2 with
		// ImpressedCashDrawerBalance; the counters add up to the impressed balance, 3 x 2000 =
		// 6000, not to the 20000.
		ImpressCashDrawerInput impress=new ImpressCashDrawerInput();
		impress.CashDrawerID=1;
		impress.CashDrawerBalance=20000;
		impress.denominationCounters=counters(2000,3);
		impress.ImpressedCashDrawerID=2;
		impress.ImpressedCashDrawerBalance=6000;
		ImpressCashDrawerOutput impressed=pos.ImpressCashDrawer(trace,impress,"clerk");
		System.out.println("ImpressCashDrawer: drawer 2 holds "+text(impressed.denominationCounters));

		// This time the fill targets drawer 2, with 50 x 100 = 5000 matching the balance.
		FillCashDrawerInput callInput=new FillCashDrawerInput();
		callInput.CashDrawerID=2;
		callInput.CashDrawerBalance=5000;
		callInput.denominationCounters=counters(100,50);
		FillCashDrawerOutput callOutput=new FillCashDrawerOutput();
		// The same procedure called directly with the arguments timestamp, user, input holder and
		// output holder, in that order. The timestamp is the current time as a DATETIMEOFFSET with
		// a zero-minute offset. The output is read from callOutput afterwards, so the call has to
		// fill that holder in place.
		pos.call(trace,"usp_FillCashDrawer",Param.In(Types.DATETIMEOFFSET,DateTimeOffset.valueOf(new Timestamp(System.currentTimeMillis()),0)),Param.In("clerk"),holder(callInput),holder(callOutput));
		System.out.println("Database.call usp_FillCashDrawer: balance "+callOutput.Filled_CashDrawerBalance+": "+text(callOutput.denominationCounters));

		try
		{
			// No drawer 99 was seeded, so the wrapper is expected to throw; only the message is
			// printed and run carries on.
			open.CashDrawerID=99;
			pos.OpenCashDrawer(trace,open,"clerk");
		}
		catch(Throwable t)
		{
			System.out.println("OpenCashDrawer 99: "+t.getMessage());
		}

		PlayerDatabase players=new PlayerDatabase(connector);
		PlayerAccountInfo ann=new PlayerAccountInfo();
		ann.FirstName="Ann";
		ann.LastName="Lee";
		ann.City="Austin";
		// Ann is given a city and Bob a driver licence image instead; each response carries the
		// PlayerID and Identifier printed below.
		CreatePlayerAccountResponse annAccount=players.CreatePlayerAccount(trace,ann);
		PlayerAccountInfo bob=new PlayerAccountInfo();
		bob.FirstName="Bob";
		bob.LastName="Ray";
		bob.DriverLicenseImage="aW1hZ2U=";
		CreatePlayerAccountResponse bobAccount=players.CreatePlayerAccount(trace,bob);
		System.out.println("CreatePlayerAccount: "+annAccount.PlayerID+" "+annAccount.Identifier+", "+bobAccount.PlayerID+" "+bobAccount.Identifier);
		// Reads Bob back by the Identifier his create call returned.
		CreatePlayerAccountResponse read=players.GetPlayerAccount(trace,bobAccount.Identifier);
		System.out.println("GetPlayerAccount: "+read.PlayerID+" "+read.Identifier);
		System.out.println("GetPlayerIDFromPlayerIdentifier: "+players.GetPlayerIDFromPlayerIdentifier(trace,annAccount.Identifier));

		PINGenerator pins=new PINGenerator(connector,8,3,10);
		// generate ties a PIN to Ann's PlayerID, and the lookup by account number shows which
		// player that PIN resolves to.
		String pin=pins.generate(trace,annAccount.PlayerID,"clerk");
		System.out.println("PINGenerator.generate: "+pin+", GetPlayerIDFromAccountNumber: "+players.GetPlayerIDFromAccountNumber(trace,pin));
		// After regenerate, the earlier PIN is looked up again, so the output shows what the old
		// PIN resolves to next to the new one.
		String newPin=pins.regenerate(trace,annAccount.PlayerID,"clerk");
		System.out.println("PINGenerator.regenerate: "+newPin+", GetPlayerIDFromAccountNumber: "+players.GetPlayerIDFromAccountNumber(trace,newPin)
				+" (retired "+pin+": "+players.GetPlayerIDFromAccountNumber(trace,pin)+")");

		// Lists every account, including any created by earlier runs, since nothing in run deletes
		// accounts.
		for(PlayerAccountInfo info:players.SelectAllPlayerAccounts(trace))
			System.out.println("SelectAllPlayerAccounts: "+info.PlayerID+" "+info.PlayerIdentifier+" "+info.FirstName+" "+info.LastName);
		// An unknown identifier prints whatever value the lookup returns, while GetPlayerAccount
		// below is wrapped in a catch because it is expected to throw; printing t shows the
		// exception type with its message.
		System.out.println("GetPlayerIDFromPlayerIdentifier unknown: "+players.GetPlayerIDFromPlayerIdentifier(trace,"unknown"));
		try
		{
			players.GetPlayerAccount(trace,"unknown");
		}
		catch(Throwable t)
		{
			System.out.println("GetPlayerAccount unknown: "+t);
		}

		// A second connector under the same label, used only for the Store table. Both writes use
		// one key, and the query prints row 0 for that key, showing which write was kept;
		// getRow(0) needs at least one row.
		Connector store=DbUtils.createSqlServerConnector(this,LABEL);
		DbUtils.writeToStore(store,trace,"example.run","first");
		DbUtils.writeToStore(store,trace,"example.run","second");
		System.out.println("writeToStore: "+store.executeQuery(trace,null,"SELECT [Value] FROM Store WHERE [Key]=?","example.run").getRow(0).getVARCHAR("Value"));

		// gameID holds the number of rows named Lucky Sevens; zero leads to seeding the game, its
		// terminal and the location.
		long gameID=connector.executeQuery(trace,null,"SELECT GameID FROM Games WHERE GameName=?","Lucky Sevens").size();
		if(gameID==0)
		{
			connector.executeUpdate(trace,null,"INSERT INTO Games (GameName,Abbreviation,PayoutPercentage) VALUES (?,?,?)","Lucky Sevens","LS7","92.5");
			connector.executeUpdate(trace,null,"INSERT INTO GameTerminals (GameTerminalName,ComputerName) VALUES (?,?)","Terminal 1","GT-01");
			// The location refers to GameTerminalID 1, the key the terminal cache below asks for.
			connector.executeUpdate(trace,null,"INSERT INTO Locations (GameTerminalID,Zone,Bank) VALUES (?,?,?)",1L,"North","B");
		}
		// Both caches are read twice with key 1, and the second get is compared with == to the
		// first, so true in the output means the same object came back for the same key.
		GameCache games=new GameCache(10,connector);
		Game game=games.get(trace,1L);
		System.out.println("GameCache: "+game.name+" "+game.abbreviation+" "+game.payoutPercentage+", again from the cache: "+(games.get(trace,1L)==game));
		GameTerminalCache terminals=new GameTerminalCache(10,connector);
		GameTerminal terminal=terminals.get(trace,1L);
		System.out.println("GameTerminalCache: "+terminal.name+" "+terminal.computerName+" "+terminal.zone+" "+terminal.bank+", again from the cache: "+(terminals.get(trace,1L)==terminal));
	}
}
