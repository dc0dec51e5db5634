/*
 * Serves ticket plays and game templates over HTTP from a map of generators, one per lines,
 * denomination and name. start checks the required sets against the manufacturing service's list
 * and builds a generator for every line count, and play creates missing generators on demand. All
 * generators share one download scheduler and one trace meter, so getDownloadTraceHistorySample
 * covers start traces as well as downloads.
 */
package com.beldara.slot.tickets.dep;

import com.beldara.messaging.tickets.GameTemplate;
import com.beldara.messaging.tickets.TicketPlay;
import com.beldara.messaging.tickman.TicketSetDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.ralledor.concurrent.MultiTaskScheduler;
import org.ralledor.http.client.JSONClient;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.http.server.annotations.QueryParam;
import org.ralledor.logging.Logger;
import org.ralledor.metrics.TraceHistoryMeter;
import org.ralledor.metrics.TraceHistorySample;
import org.ralledor.security.Vault;
import org.ralledor.sqldb.Connector;
import org.ralledor.tracing.Trace;

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders(JSONContentReader.class)
@ContentWriters(JSONContentWriter.class)
public class TicketGameController
{
	/**
	 * Keyed as lines_denomination_name, so 3 lines of set gold at 100 is 3_100_gold; start and
	 * play build the same text inline.
	 */
	private final HashMap<String,TicketGamePlayGenerator> generators=new HashMap<String,TicketGamePlayGenerator>();
	
	private final Vault vault;
	
	private final JSONClient client;
	
	private final Connector connector;
	
	private final Logger logger;
	
	private final PileDownloadScheduler downloadScheduler;
	
	private final MultiTaskScheduler scheduler;
	
	private final String subsetDirectory;
	
	private final TraceHistoryMeter traceHistoryMeter;
	
	/**
	 * delayBetweenDownloadExceptionMs goes to the scheduler as the pause after a failed download.
	 */
	public TicketGameController(Vault vault,JSONClient client,Connector connector,MultiTaskScheduler scheduler,Logger logger,String subsetDirectory,int traceHistoryCapacity,long delayBetweenDownloadExceptionMs)
	{
		this.scheduler=scheduler;
		this.vault=vault;
		this.client=client;
		this.connector=connector;
		this.logger=logger;
		
		this.traceHistoryMeter=new TraceHistoryMeter(traceHistoryCapacity);
		
		this.downloadScheduler=new PileDownloadScheduler(logger,traceHistoryMeter,delayBetweenDownloadExceptionMs);
		
		this.subsetDirectory=subsetDirectory;
	}
	
	public void start(Trace parent,GameTicketSetDefinition[] requiredGameTicketSetDefinitions) throws Exception, Throwable
	{
		// The whole start holds the controller lock, so play and templates wait until it finishes.
		synchronized(this)
		{
			try(Trace trace=new Trace(parent,"TicketGameController.start"))
			{
				try
				{
					downloadScheduler.start(trace,scheduler);
					
					// Blocks on the response; available sets are keyed denomination_name to match
					// the private getKey.
					TicketSetDescription[] availableTicketSets=client.getJSON(trace,null,"/manufacturing/ticketSetDescriptions",TicketSetDescription[].class).get();
					
					HashSet<String> availableSet=new HashSet<String>();
					
					for(TicketSetDescription available:availableTicketSets)
						availableSet.add(available.denomination+"_"+available.name);
					
					for(GameTicketSetDefinition required:requiredGameTicketSetDefinitions)
					{
						String key=getKey(required.name,required.denomination);
						
						// The catch below closes the trace with this error without rethrowing, so
						// start returns normally and keeps only the generators built so far.
						if(!availableSet.contains(key))
							throw new Exception("TicketSet not available for manufacturing: name="+required.name+", denomination="+required.denomination);
						
						// One generator per line count: maxLines 3 gives keys for 1, 2 and 3
						// lines, and maxLines 0 gives none.
						for(long i=1;i<=required.maxLines;i++)
						{
							TicketGamePlayGenerator generator=new TicketGamePlayGenerator(
									traceHistoryMeter,
									downloadScheduler,
									connector,
									logger,
									i,
									required.name,
									required.denomination,
									this.client,
									subsetDirectory,
									vault);
	
							generator.start(trace);
							
							generators.put(i+"_"+required.denomination+"_"+required.name, generator);
						}
					}
				}
				catch(Throwable t)
				{
					trace.close(t);
				}
				
				traceHistoryMeter.update(trace);
			}
		}
	}
	
	/**
	 * Builds generators for every missing line count from 1 to maxLines, not just the highest.
	 * Keys are chosen under the lock, generators are started outside it, then each is added only
	 * if still absent. When two callers race for the same key, the first to finish starting keeps
	 * its generator and the other's is dropped.
	 */
	public void prepareGenerators(Trace parent,long maxLines,String name,long denomination) throws Throwable
	{
		ArrayList<TicketGamePlayGenerator> generators=new ArrayList<TicketGamePlayGenerator>();
		
		synchronized(this)
		{
			for(long i=1;i<=maxLines;i++)
			{
				String key=getKey(i,name,denomination);
				
				if(!this.generators.containsKey(key))
				{
					TicketGamePlayGenerator generator=new TicketGamePlayGenerator(
							traceHistoryMeter,
							downloadScheduler,
							connector,
							logger,
							i,
							name,
							denomination,
							this.client,
							subsetDirectory,
							vault);
					
					generators.add(generator);
				}
			}
		}
		
		for(TicketGamePlayGenerator generator:generators)
			generator.start(parent);
		
		synchronized(this)
		{
			for(TicketGamePlayGenerator generator:generators)
			{
				String key=getKey(generator.getLines(),generator.getName(),generator.getDenomination());
				
				if(!this.generators.containsKey(key))
					this.generators.put(key,generator);
			}
		}
	}
	
	/**
	 * Public and static because the download scheduler uses it to key its queue.
	 */
	public static String getKey(long lines,String name,long denomination)
	{
		return lines+"_"+denomination+"_"+name;
	}
	
	private String getKey(String name,long denomination)
	{
		return denomination+"_"+name;
	}
	
	@GET
	@Path("/tickets/play")
	public TicketPlay play(Trace parent,@QueryParam("uniqueID") String uniqueID,@QueryParam("lines") long lines,@QueryParam("name") String name,@QueryParam("denomination") long denomination) throws Throwable
	{
		String key=lines+"_"+denomination+"_"+name;
		
		TicketGamePlayGenerator generator;
		
		synchronized(this)
		{
			generator=generators.get(key);
		}
		
		// A request for 5 lines also creates any missing generators for 1 to 4 lines.
		if(generator==null)
		{
			prepareGenerators(parent,lines,name,denomination);
			
			synchronized(this)
			{
				generator=generators.get(key);
			}
		}
				
		// Called outside the controller lock, so plays on different generators do not block each
		// other.
		return generator.play(parent,uniqueID);
	}
	
	@GET
	@Path("/tickets/templates")
	public GameTemplate[] templates(Trace parent) throws Throwable
	{
		GameTemplate[] templates;
		
		synchronized(this)
		{
			// One template per generator, so a set with three line counts appears three times with
			// the same name and denomination.
			templates=new GameTemplate[generators.size()];
			
			int index=0;
			
			for(TicketGamePlayGenerator item:generators.values())
				templates[index++]=new GameTemplate(item.getName(),item.getDenomination());
		}
		
		return templates;
	}
	
	public TicketGamePlayGenerator[] getTicketPlayGeneratorSnapshot()
	{
		TicketGamePlayGenerator[] generators;
		
		synchronized(this)
		{
			// Copied under the lock so callers can iterate without holding it.
			generators=this.generators.values().toArray(new TicketGamePlayGenerator[this.generators.size()]);
		}
		
		return generators;
	}
	
	public TraceHistorySample getDownloadTraceHistorySample()
	{
		return downloadScheduler.sampleTraceHistory();
	}
}
