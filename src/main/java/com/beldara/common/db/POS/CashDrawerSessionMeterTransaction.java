/*
 * One meter transaction row, with a nullable Long value and a timestamp kept as a plain String.
 */
package com.beldara.common.db.POS;

public class CashDrawerSessionMeterTransaction {

	public long CashDrawerSessionID;
	
	public long CashDrawerSessionMeterTransactionID;
	
	public long CashDrawerSessionMeterID;
	
	public int CashDrawerSessionMeterTypeID;
	
	public Long CashDrawerSessionMeterValue;
	
	public String TransactionDttm;
}
