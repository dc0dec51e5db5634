/*
 * Request fields naming the vendor, session and EGM, plus the amount to move.
 */
package com.beldara.common.tp.messages;

public class TransferCashableCashToNonCashableCashMessage extends Request
{
public long	VendorID;
public long	SessionID;
public long	EGMID;
public long       Amount;
}
