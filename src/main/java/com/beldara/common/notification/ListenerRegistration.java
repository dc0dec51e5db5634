/*
 * Immutable description of one notification listener: its site, host name and reachable endpoint,
 * posted as the body of each poll request.
 */
package com.beldara.common.notification;

public class ListenerRegistration
	{
	private final String siteName;
	private final String hostName;
	private final String endPoint;

	public ListenerRegistration(String siteName, String hostName, String endPoint)
		{
		this.siteName = siteName;
		this.hostName = hostName;
		this.endPoint = endPoint;
		}

	public String getSiteName()
		{
		return siteName;
		}

	public String getHostName()
		{
		return hostName;
		}

	public String getEndPoint()
		{
		return endPoint;
		}
	}
