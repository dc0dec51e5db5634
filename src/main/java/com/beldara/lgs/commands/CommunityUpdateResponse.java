/*
 * Response to CommunityUpdateRequest, carrying only its fixed status.
 */
package com.beldara.lgs.commands;

public class CommunityUpdateResponse
{
	public final ResponseStatus ResponseStatus;

	public CommunityUpdateResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
