/*
 * Request carrying a transaction ID and an EGM ID, with no vendor or session.
 */
package com.beldara.common.tp.messages;

public class CommitAddCashMessage extends Request
{
	public String TransactionID;
	public long EGMID;
}
