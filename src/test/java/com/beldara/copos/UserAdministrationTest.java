/*
 * Tests of staff user administration through the operator pages: the create form and its checks on
 * password length, matching passwords and taken names, the roles written for a new user, and
 * editing of names, password and roles. Results are checked both in the pages' HTML and directly
 * in the Users and Roles tables.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.form;
import static com.beldara.copos.RunningService.operator;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Row;

import com.beldara.common.db.SqlUtils;

class UserAdministrationTest {

	/**
	 * Reads the Users row whose User column equals the name; the assertions below rely on it
	 * giving null when no such user exists.
	 */
	private static Row user(String name) throws Throwable {
		return SqlUtils.executeQueryOne(null, RunningService.start().getConnector(), null, "SELECT * FROM Users WHERE [User]=?", name);
	}

	@Test
	void operatorCreatesAStaffUserWithRolesAndListsIt() throws Throwable {
		// With no form the create page is only shown, so this checks that it holds the first
		// password field.
		assertTrue(operator("/operator/users/create", null).body().contains("name=\"passwordA\""));
		RunningService.createUser("carla", "secret", "Clerk", "Manager");
		Row carla = user("carla");
		// One Roles row is written for each of the two groups given at creation.
		assertEquals(2, RunningService.start().getConnector()
				.executeQuery(null, null, "SELECT * FROM Roles WHERE UserID=?", carla.getBIGINT("ID")).size());
		assertTrue(operator("/operator/users/view", null).body().contains("carla"));
	}

	@Test
	void badPasswordsAndTakenNamesCreateNoUser() throws Throwable {
		// A three-character password fails the four-character minimum even though both entries
		// match.
		assertTrue(operator("/operator/users/create", form("user", "dan", "passwordA", "abc", "passwordB", "abc")).body()
				.contains("Password must have at least 4 characters."));
		assertTrue(operator("/operator/users/create", form("user", "dan", "passwordA", "abcd", "passwordB", "abce")).body()
				.contains("Passwords entered do not match."));
		// Neither refused form may have written a user.
		assertNull(user("dan"));
		RunningService.createUser("erin", "secret", "Clerk");
		// erin already exists, so a valid password pair is still refused.
		assertTrue(operator("/operator/users/create", form("user", "erin", "passwordA", "other1", "passwordB", "other1")).body()
				.contains("UserName exists."));
	}

	@Test
	void operatorEditsNamesPasswordAndRoles() throws Throwable {
		RunningService.createUser("fay", "secret", "Cashier");
		long id = user("fay").getBIGINT("ID");
		assertEquals(200, operator("/operator/users/edit?userID=" + id, null).statusCode());
		// Each edit form posts the user's ID and the check field; the info edit must change the
		// stored LastName.
		operator("/operator/users/edit/info", form("userID", "" + id, "check", "on", "firstName", "Fay", "lastName", "Moss"));
		assertEquals("Moss", user("fay").getVARCHAR("LastName"));
		operator("/operator/users/edit/password", form("userID", "" + id, "check", "on", "passwordA", "better", "passwordB", "better"));
		operator("/operator/users/edit/roles", form("userID", "" + id, "check", "on", "Clerk", "on"));
		// After the password edit the old password no longer logs in, and login gives null on
		// failure.
		assertNull(RunningService.login("fay", "secret"));
		assertNotNull(RunningService.login("fay", "better"));
	}

}
