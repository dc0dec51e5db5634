/*
 * Outcome codes a client reports: success, failure, or unable.
 */
package com.beldara.lgs.commands;

public enum ClientStatus
{
	Success,
	Failed,
	Unable
}
