/*
 * Record of one bill transaction with its ID, amount and creation time.
 */
package com.beldara.lgs.commands;

public class BillTransaction
{
	public String TransactionID;
	public long Amount;
	public long Created;
}
