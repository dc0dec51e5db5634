/*
 * Reply to closing a PIN balance session. Its status is fixed at construction and a SessionID is
 * set afterwards.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class ClosePINBalanceSessionResponse
{
  @Description("0 is success. Message field may contain additional info.")
  public final int StatusCode;
  
  @Description("Status string corresponding to StatusCode")
  public final String StatusString;
  
  @Description("Human friendly message describing the error.")
  public final String ErrorMessage;
  
  @Description("Can be used to track processing and manual reconciliation.")
  public Long SessionID;
  
  
  /**
   * StatusCode and StatusString both come from the same ResponseCode. This response has no
   * TraceCode field.
   */
  public ClosePINBalanceSessionResponse(ResponseCode code, String errorMessage)
  {
    StatusCode = code.code;
    StatusString = code.toString();
    ErrorMessage = errorMessage;
  }
  
  /**
   * Success with a null ErrorMessage and a SessionID that stays null.
   */
  public ClosePINBalanceSessionResponse()
  {
    this(ResponseCode.Success,null);
  }
}
