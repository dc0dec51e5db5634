/*
 * Outcome codes handed to Reply constructors together with a message, as the reply classes' status
 * constructors do.
 */
package com.beldara.common.tp.messages;

public enum Status
{
	Success, DBConnectionFailed, DBError, MalformedXML, UnknownError, 
	UnknownVendor, 
	UnableToOpenPINSession, 
	UnableToClosePINSession,
	UnknownPIN, 
	ProtocolError,
	UnknownSessionID,
	InsufficientFunds,
	UnableToRecordGamePlay,
	UnableToUpdateBalances,
	NoOpenSession,
	Exipred,
	Exceeded,

}
