/*
 * Reply with no fields of its own: it holds either a status and message, or Reply's defaults.
 */
package com.beldara.common.tp.messages;

public class ClosePINSessionReplyMessage extends Reply
{
	public ClosePINSessionReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
	}
	
	public ClosePINSessionReplyMessage()
	{		
	}
}
