/*
 * Reply to looking up a recorded game play. It carries the status fixed at construction, and
 * afterwards the balances, the PIN, the amounts and a creation time.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class GetGamePlayResponse
{
  @Description("StatusCode corresponding to StatusString. 0 is Success. See ErrorMessage for additional info if StatusCode is not success.")
  public final int StatusCode;
  
  @Description("Human friendly message describing the error.")
  public final String ErrorMessage;

  @Description("For tracing request processing in the system.")
  public final String TraceCode;
  
  @Description("SystemError, NotFound=Game play not found.")
  public final String StatusString;

  @Description("Non cashable cash balance.")
  public Long NonCashableCashBalance;

  @Description("Cashable cash balance.")
  public Long CashableCashBalance;

  @Description("Point balance")
  public Long PointBalance;

  @Description("Can be used to track processing and manual reconciliation.")
  public Long SessionID;
  
  /**
   * A primitive long, so it reads 0 until assigned, unlike the boxed fields, which stay null.
   */
  @Description("Unix format date time milliseconds at when the game play was recorded.")
  public long Created;
  
  @Description("Player PIN")
  public String PIN;
  
  @Description("Cashable cash wagered.")
  public Long CashableCashWagered;

  @Description("Cashable cash won.")
  public Long CashableCashWon;

  @Description("Non cashable cash wagered.")
  public Long NonCashableCashWagered;

  @Description("Non cashable cash won.")
  public Long NonCashableCashWon;

  @Description("Points won.")
  public Long PointsWon;
  
  /**
   * StatusCode and StatusString both come from the same ResponseCode, and TraceCode is taken from
   * TraceCodeGenerator.next().
   */
  public GetGamePlayResponse(ResponseCode code, String errorMessage)
  {
    StatusCode = code.code;
    StatusString = code.toString();
    ErrorMessage = errorMessage;
    TraceCode = TraceCodeGenerator.next();
  }
  
  /**
   * Success with a null ErrorMessage; the game play fields are left for the caller to fill in.
   */
  public GetGamePlayResponse()
  {
    this(ResponseCode.Success,null);
  }
}
