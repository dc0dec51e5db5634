/*
 * Relays monitoring traffic. It serves local /cas endpoints for messages, heartbeats and variable
 * lookups and forwards each one through the injected JSON client to the same path, adding this
 * server's application and host names and the caller's host. When a scheduler is given, it also
 * posts this process's own heartbeat on a fixed interval, and postMessage lets local code send
 * messages directly. Message and beat forwards share the stopSending flag: the first post that
 * throws sets it, and from then on those forwards are skipped silently. Variable lookups ignore
 * the flag and hand the upstream status code back to the caller.
 */
package com.beldara.common.cas;

import com.beldara.messaging.cas.Field;
import com.beldara.messaging.cas.ImpactLevel;
import com.beldara.messaging.cas.Message;
import com.beldara.messaging.cas.Result;

import org.ralledor.concurrent.TimeBase;
import org.ralledor.concurrent.TimerScheduler;
import org.ralledor.http.client.JSONClient;
import org.ralledor.http.client.JSONResponse;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.http.server.Context;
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
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.http.server.annotations.QueryParam;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.NetUtils;
import org.ralledor.utils.Utils;

@ContentWriters(JSONContentWriter.class)
@ContentReaders(JSONContentReader.class)
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
public class ProxyController
{

	/**
	 * Shared outbound client; every forward and every variable lookup goes through it.
	 */
	private final JSONClient	client;
	/**
	 * Sent as serverHostName on every forward and as clientHostName on posts this process makes
	 * for itself.
	 */
	private final String		localHostName;
	private final String		applicationName;
	/**
	 * When true, message and beat posts are skipped. It is set by the constructor argument or by
	 * the first post that throws, and nothing in this class clears it.
	 */
	boolean						stopSending;

	/**
	 * With a null scheduler only the fields are set and no heartbeat is scheduled; the relay
	 * endpoints work either way.
	 */
	public ProxyController(TimerScheduler scheduler, long beatIntervalMs, ImpactLevel impactLevel,
			String applicationName, String localHostNameOverride, JSONClient client, boolean stopSending)
			throws Exception
	{
		this.client = client;
		this.stopSending = stopSending;
		// A null override falls back to the local host name that Utils reports.
		this.localHostName = localHostNameOverride == null ? Utils.getLocalHostName() : localHostNameOverride;
		this.applicationName = applicationName;

		if (scheduler != null)
		{
			// The beat query is built once and reused on every scheduled run, since none of its
			// values change; this process appears as both server and client.
			PathAndQuery pathAndQuery = new PathAndQuery("/cas/beat");
			pathAndQuery.addQuery("serverApplicationName", this.applicationName);
			pathAndQuery.addQuery("serverHostName", this.localHostName);
			pathAndQuery.addQuery("clientApplicationName", this.applicationName);
			pathAndQuery.addQuery("clientHostName", this.localHostName);
			pathAndQuery.addQuery("impactLevel", impactLevel);
			// Schedules a task named Beat; the lambda ignores its task argument and posts the same
			// prebuilt query string each time it fires.
			scheduler.schedule("Beat", TimeBase.FREE, 0, beatIntervalMs,
					(trace, task) -> sendBeat(trace, pathAndQuery.toString()));
		}
	}

	/**
	 * Posts only the query, with no body. Every Throwable is caught here, so the scheduled task
	 * itself does not throw even when the upstream fails.
	 */
	private void sendBeat(Trace parent, String beatQuery) throws Throwable
	{
		try
		{
			if (!stopSending)
				client.post(parent, null, beatQuery);
		} catch (Throwable t)
		{
			// Any failure flips the flag, whatever its cause; later scheduled beats return at once
			// without trying again.
			stopSending = true;
		}
	}

	/**
	 * Receives a client's message and forwards it upstream with the caller's host and this
	 * server's identity added. It returns nothing, so the caller gets no sign of whether the
	 * forward was sent or skipped.
	 */
	@POST()
	@Path("/cas/message")
	public void message(Trace parent, @QueryParam("clientApplicationName") String clientApplicationName,
			@ContentParam Message message, Context context) throws Throwable
	{
		// The client host is resolved from the servlet request through NetUtils rather than read
		// from a query parameter.
		String clientHostName = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
		// Reuses the path this handler is mapped to, so the upstream receives the message on the
		// same route.
		PathAndQuery pathAndQuery = new PathAndQuery(context.getRequestHandler().getPath());
		pathAndQuery.addQuery("serverApplicationName", applicationName);
		pathAndQuery.addQuery("serverHostName", localHostName);
		pathAndQuery.addQuery("clientApplicationName", clientApplicationName);
		pathAndQuery.addQuery("clientHostName", clientHostName);
		try
		{
			if (!stopSending)
				client.post(parent, null, pathAndQuery.toString(), message);
		} catch (Throwable t)
		{
			stopSending = true;
		}
	}

	/**
	 * Sends a message that originates in this process, naming it as both server and client, under
	 * the same stopSending rule as relayed messages.
	 */
	public void postMessage(Trace parent, String subject, String body, ImpactLevel impactLevel) throws Throwable
	{
		PathAndQuery pathAndQuery = new PathAndQuery("/cas/message");
		pathAndQuery.addQuery("serverApplicationName", applicationName);
		pathAndQuery.addQuery("serverHostName", localHostName);
		pathAndQuery.addQuery("clientApplicationName", applicationName);
		pathAndQuery.addQuery("clientHostName", localHostName);
		Message message = new Message();
		message.Body = body;
		message.Subject = subject;
		message.ImpactLevel = impactLevel;
		try
		{
			if (!stopSending)
				client.post(parent, null, pathAndQuery.toString(), message);
		} catch (Throwable t)
		{
			stopSending = true;
		}
	}

	/**
	 * HTTP entry for a client's heartbeat: it resolves the caller's host from the request and
	 * delegates to the four-argument beat.
	 */
	@POST()
	@Path("/cas/beat")
	public void beat(Trace parent, @QueryParam("clientApplicationName") String clientApplicationName,
			@QueryParam("impactLevel") ImpactLevel impactLevel, Context context) throws Throwable
	{
		String clientHostName = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
		beat(parent, clientApplicationName, clientHostName, impactLevel);
	}

	/**
	 * Builds the beat query fresh on each call from the given client values, so it can also be
	 * called directly to report a beat for any named client.
	 */
	public void beat(Trace parent, String clientApplicationName, String clientHostName, ImpactLevel impactLevel)
			throws Throwable
	{
		PathAndQuery pathAndQuery = new PathAndQuery("/cas/beat");
		pathAndQuery.addQuery("serverApplicationName", applicationName);
		pathAndQuery.addQuery("serverHostName", localHostName);
		pathAndQuery.addQuery("clientApplicationName", clientApplicationName);
		pathAndQuery.addQuery("clientHostName", clientHostName);
		pathAndQuery.addQuery("impactLevel", impactLevel);
		try
		{
			if (!stopSending)
				client.post(parent, null, pathAndQuery.toString());
		} catch (Throwable t)
		{
			stopSending = true;
		}
	}

	/**
	 * Looks up a named String variable upstream. A 200 reply returns its body; any other status is
	 * passed back as a bare status with no value. Unlike the post methods, client exceptions
	 * propagate here, and stopSending is neither read nor set.
	 */
	@GET()
	@Path("/cas/variable/String")
	public Response<String> getStringValue(Trace parent, @QueryParam("name") String name,
			@QueryParam("clientApplicationName") String clientApplicationName, Context context) throws Throwable
	{
		String clientHostName = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
		PathAndQuery pathAndQuery = new PathAndQuery(context.getRequestHandler().getPath());
		pathAndQuery.addQuery("name", name);
		pathAndQuery.addQuery("serverApplicationName", applicationName);
		pathAndQuery.addQuery("serverHostName", localHostName);
		pathAndQuery.addQuery("clientApplicationName", clientApplicationName);
		pathAndQuery.addQuery("clientHostName", clientHostName);
		JSONResponse<String> response = client.getJSON(parent, null, pathAndQuery.toString(), String.class);
		// Only an exact 200 counts as success; for example, a 404 upstream becomes a Response
		// carrying just 404.
		if (response.getStatusCode() == 200)
		{
			return new Response<String>(response.get());
		} else
			return new Response<String>(response.getStatusCode());
	}

	/**
	 * Same flow as getStringValue, except that the body is read as a Double.
	 */
	@GET()
	@Path("/cas/variable/Double")
	public Response<Double> getDoubleValue(Trace parent, @QueryParam("name") String name,
			@QueryParam("clientApplicationName") String clientApplicationName, Context context) throws Throwable
	{
		String clientHostName = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
		PathAndQuery pathAndQuery = new PathAndQuery(context.getRequestHandler().getPath());
		pathAndQuery.addQuery("name", name);
		pathAndQuery.addQuery("serverApplicationName", applicationName);
		pathAndQuery.addQuery("serverHostName", localHostName);
		pathAndQuery.addQuery("clientApplicationName", clientApplicationName);
		pathAndQuery.addQuery("clientHostName", clientHostName);
		JSONResponse<Double> response = client.getJSON(parent, null, pathAndQuery.toString(), Double.class);
		if (response.getStatusCode() == 200)
		{
			return new Response<Double>(response.get());
		} else
			return new Response<Double>(response.getStatusCode());
	}

	/**
	 * Same flow as getStringValue, except that the body is read as a Long.
	 */
	@GET()
	@Path("/cas/variable/Long")
	public Response<Long> getLongValue(Trace parent, @QueryParam("name") String name,
			@QueryParam("clientApplicationName") String clientApplicationName, Context context) throws Throwable
	{
		String clientHostName = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
		PathAndQuery pathAndQuery = new PathAndQuery(context.getRequestHandler().getPath());
		pathAndQuery.addQuery("name", name);
		pathAndQuery.addQuery("serverApplicationName", applicationName);
		pathAndQuery.addQuery("serverHostName", localHostName);
		pathAndQuery.addQuery("clientApplicationName", clientApplicationName);
		pathAndQuery.addQuery("clientHostName", clientHostName);
		JSONResponse<Long> response = client.getJSON(parent, null, pathAndQuery.toString(), Long.class);
		if (response.getStatusCode() == 200)
		{
			return new Response<Long>(response.get());
		} else
			return new Response<Long>(response.getStatusCode());
	}

	/**
	 * Batch lookup: forwards the Field array as the JSON body and expects a Result array back,
	 * with the same status handling as the single-variable getters.
	 */
	@POST()
	@Path("/cas/variables/get")
	public Response<Result[]> values(Trace parent, @QueryParam("name") String name,
			@QueryParam("clientApplicationName") String clientApplicationName, @ContentParam Field[] fields,
			Context context) throws Throwable
	{
		String clientHostName = NetUtils.getClosestClientRemoteHost(context.getHttpServletRequest());
		PathAndQuery pathAndQuery = new PathAndQuery(context.getRequestHandler().getPath());
		pathAndQuery.addQuery("name", name);
		pathAndQuery.addQuery("serverApplicationName", applicationName);
		pathAndQuery.addQuery("serverHostName", localHostName);
		pathAndQuery.addQuery("clientApplicationName", clientApplicationName);
		pathAndQuery.addQuery("clientHostName", clientHostName);
		// postJSON is used here instead of getJSON because the requested fields travel in the
		// request body.
		JSONResponse<Result[]> response = client.postJSON(parent, null, pathAndQuery.toString(), fields,
				Result[].class);
		if (response.getStatusCode() == 200)
		{
			return new Response<Result[]>(response.get());
		} else
			return new Response<Result[]>(response.getStatusCode());
	}
}
