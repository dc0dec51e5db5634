/*
 * Outcome codes carried by every BaseResponse's ResponseStatus field.
 */
package com.beldara.messaging.pos;

public enum ResponseStatus {
	Success, Error, Conflict, DuplicateRequest, CannotProcess, InvalidPlayer, InsufficientBalance, NotFound
}
