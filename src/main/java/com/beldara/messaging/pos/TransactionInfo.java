package com.beldara.messaging.pos;

public class TransactionInfo {
	/**
	 * Enum fields here are references and may be null, unlike the long amounts, which default to
	 * zero.
	 */
	public TransactionType TransactionType;
	public long Amount;
	public CreditType CreditType;
	public PromotionType PromotionType;
	public long RollbackCashableCash;
	public long RollbackNonCashableCash;
	public long RollbackCashablePoint;
	public long RollbackNonCashablePoint;
	public long CashableCashBalance;
	public long NonCashableCashBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	/**
	 * The boxed IDs may be null, and PreviousTransactionID stays null for a transaction that
	 * needed no other transaction.
	 */
	public Long TransactionID;	//	As per system assignment
	public Long PreviousTransactionID;	//	Set for transaction that required another transaction, such as a charge or credit for a redemption
	public long Created;		//	UTC Unix time in milliseconds (also called simply epoch) which is the number of milliseconds that have elapsed since January 1, 1970 (midnight UTC/GMT)
	public String FirstName;	//	First name of user who created the transaction (could be a hidden machine created operator)
	public String LastName;		//	Last name
	public String User;
}
