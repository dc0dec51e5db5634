/*
 * Reports a pay-em-all prize together with its transaction ID.
 */
package com.beldara.lgs.commands;

public class PayEmAllWinnerRequest {
	public long Prize;
	public long TransactionID;
}
