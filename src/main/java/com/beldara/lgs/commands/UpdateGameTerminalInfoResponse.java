/*
 * Carries only the update status, which is final and set by the constructor.
 */
package com.beldara.lgs.commands;

public class UpdateGameTerminalInfoResponse {
	
  public final ResponseStatus ResponseStatus;
  
  public UpdateGameTerminalInfoResponse(ResponseStatus ResponseStatus)
  {
    this.ResponseStatus = ResponseStatus;
  }
}
