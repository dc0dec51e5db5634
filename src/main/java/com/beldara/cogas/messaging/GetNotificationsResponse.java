/*
 * Reply carrying a player's notifications along with the balances and the SessionID. The status is
 * fixed at construction and everything else is assigned afterwards.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class GetNotificationsResponse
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

  /**
   * Stays null until assigned, so an unset value is distinct from an empty array.
   */
  @Description("Notifications.")
  public Notification[] Notifications;
  
  
  /**
   * StatusCode and StatusString both come from the same ResponseCode, and TraceCode is taken from
   * TraceCodeGenerator.next().
   */
  public GetNotificationsResponse(ResponseCode code, String errorMessage)
  {
    StatusCode = code.code;
    StatusString = code.toString();
    ErrorMessage = errorMessage;
    TraceCode = TraceCodeGenerator.next();
  }
  
  /**
   * Success with a null ErrorMessage. Balances and notifications stay null until set.
   */
  public GetNotificationsResponse()
  {
    this(ResponseCode.Success,null);
  }
}
