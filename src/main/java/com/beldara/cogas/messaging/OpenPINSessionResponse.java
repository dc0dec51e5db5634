/*
 * Reply to opening a PIN session. Status, message and trace code are fixed by the constructors;
 * the cash and point balances and SessionID are nullable Longs assigned afterwards, so they stay
 * null unless the handler sets them.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class OpenPINSessionResponse
{
	@Description("StatusCode corresponding to StatusString. 0 is Success. See ErrorMessage for additional info if StatusCode is not success.")
	public final int	 	StatusCode;

	@Description("Human friendly message describing the error.")
	public final String		ErrorMessage;

	@Description("For tracing request processing in the system.")
	public final String		TraceCode;

	@Description("SystemError, InvalidVendor=Vendor is not registered, InvalidGameTerminal=GameTerminal is not registered, InvalidState=Existing PIN session not closed.")
	public final String		StatusString;

	@Description("Non cashable cash balance.")
	public Long				NonCashableCashBalance;

	@Description("Cashable cash balance.")
	public Long 			CashableCashBalance;

	@Description("Point balance")
	public Long 			PointBalance;

	@Description("Can be used to track processing and manual reconciliation.")
	public Long 			SessionID;

	/**
	 * StatusCode and StatusString are derived together from one ResponseCode; the trace code comes
	 * from the shared generator on every construction.
	 */
	public OpenPINSessionResponse(ResponseCode responseCode,  String errorMessage)
	{
		StatusCode = responseCode.code;
		StatusString = responseCode.toString();
		this.ErrorMessage = errorMessage;
		TraceCode = TraceCodeGenerator.next();
	}

	public OpenPINSessionResponse()
	{
		// Success reply with a null error message, ready for balances and SessionID to be
		// assigned.
		this(ResponseCode.Success,null);
	}
}
