/*
 * Reply with no fields of its own; the value constructor sets the inherited MessageID.
 */
package com.beldara.common.tp.messages;

public class EGMHeartBeatReplyMessage extends Reply
{
	public EGMHeartBeatReplyMessage(String MessageID)
	{
		this.MessageID = MessageID;
	}
	
	public EGMHeartBeatReplyMessage(Status Status, String StatusMessage)
	{
		super(Status, StatusMessage);
	}
}
