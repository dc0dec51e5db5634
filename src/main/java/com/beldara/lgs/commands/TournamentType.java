/*
 * Maps each tournament type to a short code from 0 to 9 and back.
 */
package com.beldara.lgs.commands;

public enum TournamentType {
  Loser((short) 0),
  Progressive1((short) 1),
  Progressive2((short) 2),
  WTA((short) 3),
  RandomWinner((short) 4),
  NoProgressive((short) 5),
  TournamentRandomWinner((short) 6),
  OutOfRevenueWTA((short) 7),
  OutOfRevenueTopThree((short) 8),
  PayEmAll((short) 9);
  
  private short value;
  
  private TournamentType(short value) {
    this.value = value;
  }
  
  /**
   * Widens the stored short to int; fromValue compares it with its short argument after numeric
   * promotion.
   */
  public int getValue() {
    return this.value;
  }
  
  /**
   * Scans every constant in declaration order and returns null for an unknown code, such as 10.
   */
  public static TournamentType fromValue(short value) {
    for (TournamentType type : TournamentType.values()) {
      if (type.getValue() == value)
        return type; 
    } 
    return null;
  }
}
