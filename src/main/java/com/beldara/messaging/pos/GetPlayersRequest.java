/*
 * Paged listing: MaxResults with a nullable Continuation cursor.
 */
package com.beldara.messaging.pos;

public class GetPlayersRequest {
	public int MaxResults;
	public Long Continuation;
}
