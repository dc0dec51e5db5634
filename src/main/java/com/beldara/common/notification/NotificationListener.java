/*
 * Receives notifications for a site in two ways and hands each batch to a Notifyable. A timer
 * started by start() periodically posts this host's registration to the notification service and
 * forwards the returned array, recording success or failure in a boolean meter. Separately, the
 * service can push batches to the /listener/notify endpoint. The constructor builds the HTTP
 * client and works out the endpoint advertised in the registration.
 */
package com.beldara.common.notification;

import com.beldara.cogas.messaging.Notification;
import org.ralledor.annotations.Description;
import org.ralledor.concurrent.TimeBase;
import org.ralledor.concurrent.TimerTask;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.frameworks.ServerApplicationUtils;
import org.ralledor.http.client.JSONClient;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.Response;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentParam;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.metrics.BooleanStateMeter;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.Utils;

@Description("Handlers for server operator pages")
@ContentDecoders ({ GzipContentDecoder.class })
@ContentEncoders ({ GzipContentEncoder.class })
@ContentReaders ({ JSONContentReader.class })
@ContentWriters ({ JSONContentWriter.class })
public class NotificationListener
	{
	private final Notifyable notifyable;
	private final JSONClient client;
	private final ListenerRegistration registration;
	private final ServerApplication application;
	private final BooleanStateMeter pollSuccessMeter;

	public NotificationListener(ServerApplication application, String siteName, Notifyable notifyable) throws Throwable
		{
		this.application = application;
		this.notifyable = notifyable;
		client = ServerApplicationUtils.createJSONClient(application,
				"Application.Notifications.serviceEndPointConfiguration");
		String localHostName = Utils.getLocalHostName();
		String localEndPoint = application.getConfiguration().getValue("Application.Notifications.localEndPointOverride",
				null);
		if (localEndPoint == null)
			{
			localEndPoint = "http://" + localHostName + ":" + application.getPrivateTransport().getPorts()[0];
			}
		registration = new ListenerRegistration(siteName, localHostName, localEndPoint);

		pollSuccessMeter = new BooleanStateMeter(false);
		}

	public void start() throws Exception
		{
		// Poll interval in milliseconds, 10000 when unset.
		long pollMs = application.getConfiguration().getLongValue("Application.notification.pollMs", 10000);
		application.getTimerScheduler().schedule("PollNotifications", TimeBase.FREE, 0, pollMs, (t, e) -> timer(t, e));
		}

	public void timer(Trace parent, TimerTask event) throws Exception, Throwable
		{
		try
			{
			// Waits for the reply through get() before delivering the batch.
			Notification[] notifications = (Notification[]) client.postJSON(parent, null, "/notifications/poll",
					this.registration, Notification[].class).get();
			notifyable.onNotify(parent, notifications);
			pollSuccessMeter.update(true);
			}
		catch (Throwable t)
			{
			// Any failure, from the request or from onNotify, marks the meter false and is logged
			// rather than thrown out of the timer callback.
			this.pollSuccessMeter.update(false);
			this.application.getLogger().log(t);
			}
		}

	@POST
	@Path ("/listener/notify")
	public Response<Void> notify(Trace parent, @ContentParam Notification[] notifications) throws Throwable
		{
		// Pushed batches are handled one at a time; polled batches in timer() do not take this
		// lock.
		synchronized (this)
			{
			try
				{
				if (notifyable != null)
					{
					notifyable.onNotify(parent, notifications);
					return new Response<Void>(200);
					}
				else
					{
					return new Response<Void>(503);
					}
				}
			catch (Throwable t)
				{
				// The failure is recorded on the trace and reported as 503, the same status
				// returned when no Notifyable is set.
				parent.close(t);
				return new Response<Void>(503);
				}
			}

		}

	public BooleanStateMeter getPollSuccessMeter()
		{
		return pollSuccessMeter;
		}

	}
