/*
 * One meter row made of a session ID, a meter type ID and a nullable value.
 */
package com.beldara.common.db.POS;

public class CashDrawerSessionMeter {

	public long CashDrawerSessionID;
	
	public int CashDrawerSesionMeterTypeID;
	
	public Long CashDrawerSessionMeterValue;
	
}
