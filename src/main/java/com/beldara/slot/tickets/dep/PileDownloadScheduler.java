/*
 * Runs downloadSecondaries for queued generators on one background task. schedule stores a
 * generator under its lines, denomination and name key and wakes the loop. The loop takes and
 * clears the whole queue under the lock, then works outside it, so repeat requests made before it
 * wakes collapse into one download.
 */
package com.beldara.slot.tickets.dep;

import java.util.HashMap;

import org.ralledor.concurrent.MultiTaskScheduler;
import org.ralledor.concurrent.Synchronization;
import org.ralledor.logging.Logger;
import org.ralledor.metrics.TraceHistoryMeter;
import org.ralledor.metrics.TraceHistorySample;
import org.ralledor.tracing.Trace;
import org.ralledor.tracing.TraceRunnable;

public class PileDownloadScheduler
{
	private final HashMap<String,TicketGamePlayGenerator> generators=new HashMap<String,TicketGamePlayGenerator>();
	
	private final Logger logger;
	
	final TraceHistoryMeter traceHistoryMeter;
	
	final long exceptionDelayMs;
	
	public PileDownloadScheduler(Logger logger,TraceHistoryMeter traceHistoryMeter,long exceptionDelayMs)
	{
		this.logger=logger;
		this.traceHistoryMeter=traceHistoryMeter;
		this.exceptionDelayMs=exceptionDelayMs;
	}
	
	public void start(Trace parent,MultiTaskScheduler scheduler)
	{
		scheduler.schedule(parent, this.getClass().getSimpleName(), new TraceRunnable[] {trace->run(trace)});
	}
	
	private void run(Trace parent)
	{
		for(;;)
		{
			TicketGamePlayGenerator[] generators=null;
			
			synchronized(this)
			{
				// Waits on this object's monitor, woken by the notify in schedule, until at least
				// one generator is queued.
				Synchronization.waitForNoThrow(this, ()->{return this.generators.size()>0;});
				
				generators=this.generators.values().toArray(new TicketGamePlayGenerator[this.generators.size()]);
				
				this.generators.clear();
			}
			
			if(generators!=null)
			{
				for(TicketGamePlayGenerator generator:generators)
				{
					try(Trace trace=new Trace(parent,"downloadSecondaries"))
					{
						try
						{
							generator.downloadSecondaries(trace);
						}
						catch(Throwable t) 
						{
							trace.close(t);
							
							logger.log(t);
							
							// A failure is logged and, only for a positive delay, pauses the loop;
							// an interrupt cuts the pause short and the loop goes on.
							if(exceptionDelayMs>0)
							{
								try
								{
									Thread.sleep(exceptionDelayMs);
								}
								catch(InterruptedException e) {}
							}
						}
						
						// Runs on success and failure alike, so the shared meter sees every
						// download trace.
						traceHistoryMeter.update(trace);
					}
				}
			}
		}
	}
	
	public void schedule(TicketGamePlayGenerator generator)
	{
		synchronized(this)
		{
			String key=TicketGameController.getKey(generator.getLines(),generator.getName(),generator.getDenomination());
			
			generators.put(key, generator);
			
			notify();
		}
	}
	
	public TraceHistorySample sampleTraceHistory()
	{
		return traceHistoryMeter.sample();
	}
}
