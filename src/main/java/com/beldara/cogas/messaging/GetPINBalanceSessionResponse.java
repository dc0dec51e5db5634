/*
 * Reply to a PIN balance session lookup. It carries the status fixed at construction, and
 * afterwards the balances, the SessionID, the Location and a creation time.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class GetPINBalanceSessionResponse
{
  @Description("StatusCode corresponding to StatusString. 0 is Success. See ErrorMessage for additional info if StatusCode is not success.")
  public final int StatusCode;
  
  @Description("Human friendly message describing the error.")
  public final String ErrorMessage;

  @Description("For tracing request processing in the system.")
  public final String TraceCode;
  
  @Description("SystemError, InvalidSession=Session not previously opened or already closed.")
  public final String StatusString;

  @Description("Non cashable cash balance.")
  public Long NonCashableCashBalance;

  @Description("Cashable cash balance.")
  public Long CashableCashBalance;

  @Description("Point balance")
  public Long PointBalance;

  @Description("Can be used to track processing and manual reconciliation.")
  public Long SessionID;

  @Description("Location info to allow operator to locate and identify the game terminal")
  public String Location;
  
  /**
   * A primitive long, so it reads 0 until assigned, while the boxed balances stay null.
   */
  @Description("Unix format date time milliseconds at when the game play was recorded.")
  public long Created;
  
  /**
   * StatusCode and StatusString both come from the same ResponseCode, and TraceCode is taken from
   * TraceCodeGenerator.next().
   */
  public GetPINBalanceSessionResponse(ResponseCode code, String errorMessage)
  {
    StatusCode = code.code;
    StatusString = code.toString();
    ErrorMessage = errorMessage;
    TraceCode = TraceCodeGenerator.next();
  }
  
  /**
   * Success with a null ErrorMessage; it delegates so that a TraceCode is still assigned.
   */
  public GetPINBalanceSessionResponse()
  {
    this(ResponseCode.Success,null);
  }
}
