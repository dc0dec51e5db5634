/*
 * Asks to void the transaction with the given ID on behalf of a user.
 */
package com.beldara.messaging.pos;

public class VoidTransactionRequest {

	public String User; 
	public long TransactionID;
}
