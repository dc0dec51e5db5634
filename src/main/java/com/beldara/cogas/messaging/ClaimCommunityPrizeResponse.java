/*
 * Reply to a community prize claim. Its status fields are final and set together from one
 * ResponseCode when the object is built. The prize, the balances and the SessionID are boxed Long
 * fields that stay null until the handler assigns them, so a null can be told apart from a zero.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class ClaimCommunityPrizeResponse
{
  @Description("StatusCode corresponding to StatusString. 0 is Success. See ErrorMessage for additional info if StatusCode is not success.")
  public final int StatusCode;
  
  @Description("Human friendly message describing the error.")
  public final String ErrorMessage;

  @Description("For tracing request processing in the system.")
  public final String TraceCode;
  
  @Description("SystemError, InvalidSession=Session not previously opened, already closed or closed when a new session is opened or Vendor, GameTerminal or PIN parameters are invalid or missing, InsufficientFunds=Balance cannot be less than wagered amount, Duplicate=Duplicate request or TransactionID is re-used., InvalidTransactionId=TransactionID cannot be null.")
  public final String StatusString;

  /**
   * Stays null unless a prize amount is assigned.
   */
  @Description("CashableCash prize.")
  public Long CashableCashPrize;
  
  @Description("Non cashable cash balance. This is in the currency that the player can use to play the game but cannot be cashed out (free play). It can be displayed in actual currency units but also as points, credits, etc")
  public Long NonCashableCashBalance;

  @Description("Cashable cash balance. This is in the currency that the player can use to play the game and can be cashed out. It can be displayed in actual currency units but also as points, credits, etc")
  public Long CashableCashBalance;

  @Description("Point balance. Points can be earned by playing the game, but cannot be used to play the game. It can be converted to cash or other prizes such as a free dinner, free rooms, etc.")
  public Long PointBalance;

  @Description("Can be used to track processing and manual reconciliation.")
  public Long SessionID;
  
  /**
   * Spelled Notificaitons here, unlike Notifications in the other responses, so code reading this
   * field must use this exact spelling.
   */
  @Description("Notifications.")
  public Notification[] Notificaitons;
  
  /**
   * StatusCode is code.code and StatusString is code.toString(), so the two always come from the
   * same ResponseCode. TraceCode is taken from TraceCodeGenerator.next() each time an object is
   * built.
   */
  public ClaimCommunityPrizeResponse(ResponseCode code, String errorMessage)
  {
    StatusCode = code.code;
    StatusString = code.toString();
    ErrorMessage = errorMessage;
    TraceCode = TraceCodeGenerator.next();
  }
  
  /**
   * Success with a null ErrorMessage; it goes through the main constructor, so a TraceCode is
   * still assigned.
   */
  public ClaimCommunityPrizeResponse()
  {
    this(ResponseCode.Success,null);
  }
}
