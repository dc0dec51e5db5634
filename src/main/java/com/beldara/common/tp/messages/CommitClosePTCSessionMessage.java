/*
 * Request carrying a PTC string alone, like CommitAddPTCMessage and CommitIssueGamePlayPTCMessage.
 */
package com.beldara.common.tp.messages;

public class CommitClosePTCSessionMessage extends Request
{
	public String PTC;
}
