/*
 * Describes a printed ticket: print and void date and time as strings, expiry in days, issuing
 * site details, the PTC raw and formatted, ticket id, three cash balances, and where it was
 * printed.
 */
package com.beldara.lgs.commands;

public class TicketInfo {
  public String PrintDate;
  public String PrintTime;
  public String VoidDate;
  public String VoidTime;
  public int ExpirationDays;
  public long SiteID;
  public String SiteName;
  public String SiteAddress;
  public String SiteCity;
  public String SiteZip;
  public String SiteState;
  public String SiteContact;
  public String PTC;
  public String FormattedPTC;
  public long TicketID;
  public long CashableCashBalance;
  public long NonCashableCashBalance;
  public long GenericCashBalance;
  public String PrintLocation;
  public String PrintGameTerminalName;
  public String PromotionID;
}
