/*
 * Reply to opening a balance session. The constructors set the status fields and the trace code,
 * which are immutable. The three balances and SessionID are nullable Longs that the handler fills
 * in later, so a failure reply can leave them null.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class OpenPINBalanceSessionResponse
{
	@Description("StatusCode corresponding to StatusString. 0 is Success. See ErrorMessage for additional info if StatusCode is not success.")
	public final int	 	StatusCode;

	@Description("Human friendly message describing the error.")
	public final String		ErrorMessage;

	@Description("For tracing request processing in the system.")
	public final String		TraceCode;

	@Description("SystemError, InvalidSession=Session not previously opened or already closed.")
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
	 * Copies the code and its name from the ResponseCode and takes the next trace code from the
	 * shared generator, advancing its counter.
	 */
	public OpenPINBalanceSessionResponse(ResponseCode responseCode,  String errorMessage)
	{
		StatusCode = responseCode.code;
		StatusString = responseCode.toString();
		this.ErrorMessage = errorMessage;
		TraceCode = TraceCodeGenerator.next();
	}

	public OpenPINBalanceSessionResponse()
	{
		// Success with no error message; balances and SessionID remain null until assigned.
		this(ResponseCode.Success,null);
	}
}
