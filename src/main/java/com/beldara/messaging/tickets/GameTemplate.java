/*
 * Immutable pairing of a game name with its denomination, both fixed at construction.
 */
package com.beldara.messaging.tickets;

public class GameTemplate {

	public final String Name; 
	public final long Denomination;
	
	public GameTemplate(String name, long denomination) {
		Denomination = denomination;
		Name = name;
	}

}
