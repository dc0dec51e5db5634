/*
 * Player lookup by account number or PIN; both are nullable.
 */
package com.beldara.messaging.pos;

public class GetPlayerInfoRequest {
	public Long AccountNumber;
	public String PIN;
}
