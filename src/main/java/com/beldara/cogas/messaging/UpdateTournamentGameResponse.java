/*
 * Carries only the ResponseCode result of a tournament game update.
 */
package com.beldara.cogas.messaging;

public class UpdateTournamentGameResponse
{
	final public ResponseCode	ResponseCode;

	public UpdateTournamentGameResponse(ResponseCode responseCode)
	{
		ResponseCode = responseCode;
	}

}
