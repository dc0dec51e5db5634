/*
 * One drawer movement as listed in GetCashDrawerTransactionsResponse: type, denomination counts
 * and creation time.
 */
package com.beldara.messaging.pos;

public class CashDrawerTransactionInfo {
	public long TransactionID;
	public CashDrawerTransactionType TransactionType;
	public DenominationCount[] Amounts;
	public long Created;
	/**
	 * Included with CashDrawerTransactionRequest and populated within CashDrawerTransaction
	 */
	public String ExternalTransactionID;
	/**
	 * Free-form string, kept separate from the TransactionType enum.
	 */
	public String ExternalTransactionType;
}
