/*
 * Pairs a PIN with the array of roles attached to it.
 */
package com.beldara.lgs.commands;

public class PINRoles {

	public String PIN;
	public Role[] Roles;
}
