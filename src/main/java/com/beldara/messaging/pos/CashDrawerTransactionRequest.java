package com.beldara.messaging.pos;

public class CashDrawerTransactionRequest {
	public long SessionID;	//	Required
	public CashDrawerTransactionType TransactionType;	// Required
	
	public DenominationCount[] Amounts;	// Required - must have at least one

	/**
	 * Optional; these are carried through to the CashDrawerTransactionInfo fields of the same
	 * names.
	 */
	public String ExternalTransactionID;
	public String ExternalTransactionType;
}
