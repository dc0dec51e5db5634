/*
 * Reply to the session check. The constructors fix the four status fields and take a fresh trace
 * code, while SessionID stays mutable so the handler can fill it in after construction.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class IsPINSessionOpenResponse
{
	@Description("StatusCode corresponding to StatusString. 0 is Success. See ErrorMessage for additional info if StatusCode is not success.")
	public final int		StatusCode;

	@Description("Human friendly message describing the error.")
	public final String	ErrorMessage;

	@Description("For tracing request processing in the system.")
	public final String	TraceCode;

	@Description("SystemError, InvalidVendor=Vendor is not registered, InvalidGameTerminal=GameTerminal is not registered, InvalidSession=Session not previously opened or already closed.")
	public final String		StatusString;

	@Description("Can be used to track processing and manual reconciliation.")
	public Long			SessionID;

	/**
	 * StatusCode and StatusString both come from the one ResponseCode, so they always agree; each
	 * new instance takes the next trace code from the shared counter.
	 */
	public IsPINSessionOpenResponse(ResponseCode responseCode,  String errorMessage)
	{
		StatusCode = responseCode.code;
		StatusString = responseCode.toString();
		this.ErrorMessage = errorMessage;
		TraceCode = TraceCodeGenerator.next();
	}

	public IsPINSessionOpenResponse()
	{
		// Defaults to Success with no error message, so a successful reply only needs SessionID
		// set.
		this(ResponseCode.Success,null);
	}
}
