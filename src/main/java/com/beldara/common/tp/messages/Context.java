/*
 * Bundles a request message with a trace, an untyped state object and reply text. The first three
 * are fixed at construction. Only the reply text can change; it stays null until setReplyText is
 * called.
 */
package com.beldara.common.tp.messages;

import org.ralledor.tracing.Trace;

public class Context
{
	private final Message<?> requestMessage;
	private final Trace trace;
	private final Object stateObject;
	private String replyText;

	public Context(Trace trace,Object stateObject,Message<?> requestMessage)
	{
		this.requestMessage = requestMessage;
		this.trace = trace;
		this.stateObject = stateObject;
	}

	public Message<?> getRequestMessage()
	{
		return requestMessage;
	}

	public String getReplyText()
	{
		return replyText;
	}

	public void setReplyText(String replyText)
	{
		this.replyText = replyText;
	}

	public Trace getTrace()
	{
		return trace;
	}

	public Object getStateObject()
	{
		return stateObject;
	}

	
}
