/*
 * Request carrying a PTC string alone, the same shape as CommitAddPTCMessage.
 */
package com.beldara.common.tp.messages;

public class CommitAddPTCSessionMessage extends Request
{
	public String PTC;
}
