/*
 * Request carrying only a PTC string, with no vendor, EGM or session IDs.
 */
package com.beldara.common.tp.messages;

public class CommitAddPTCMessage extends Request
{
	public String PTC;
}
