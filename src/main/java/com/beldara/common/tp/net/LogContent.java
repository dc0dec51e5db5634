/*
 * Holds a log message and its token, stamped with the epoch milliseconds at which the object was
 * built.
 */
package com.beldara.common.tp.net;

public class LogContent {
	private final String token;
	private final String message;
	private final long created;
	
	
	public LogContent(String token,String message)
	{
		this.token = token;
		this.message = message;
		this.created = System.currentTimeMillis();
	}
	
	public String getContent()
	{
		return message;
	}

	public long getCreated()
	{
		return created;
	}
	
	public String getToken() {
		return token;
	}
}
