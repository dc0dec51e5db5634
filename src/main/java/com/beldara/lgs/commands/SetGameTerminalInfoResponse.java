/*
 * Returns a status fixed at construction and an id that stays 0 until assigned.
 */
package com.beldara.lgs.commands;

public class SetGameTerminalInfoResponse {

    public long ID;

    public final ResponseStatus ResponseStatus;
    public SetGameTerminalInfoResponse(ResponseStatus responseStatus) {
        this.ResponseStatus = responseStatus;
    }
}
