/*
 * Carries a game terminal's id with the zone, bank, area, alias and name to set.
 */
package com.beldara.lgs.commands;

public class SetGameTerminalInfoRequest {
    public long GameTerminalID;
    public String Zone;
    public String Bank;
    public String Area;
    public String Alias;
    public String GameTerminalName;
}
