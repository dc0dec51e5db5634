/*
 * Holds one user's id, names and roles in final fields set once by the constructor. A null roles
 * array becomes an empty one, so getRoles and hasRole never see null.
 */
package com.beldara.common.users;

/**
 * A signed-in user: database id, user name, names and roles, as read at login. Roles the database
 * codes but this build does not know are null entries.
 */
public class UserInfo {
	private final long id;
	private final String user;
	private final String firstName;
	private final String lastName;
	private final Role[] roles;

	public UserInfo(long id, String user, String firstName, String lastName, Role[] roles) {
		this.id = id;
		this.user = user;
		this.firstName = firstName;
		this.lastName = lastName;
		this.roles = roles != null ? roles : new Role[0];
	}

	public long getId() {
		return id;
	}

	public String getUser() {
		return user;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Role[] getRoles() {
		return roles;
	}

	public boolean hasRole(Role role) {
		// The check compares by identity, which works for enum constants. A null entry never
		// matches a non-null role, and hasRole(null) is true only if some entry is null.
		for (Role r : roles)
			if (r == role)
				return true;
		return false;
	}
}
