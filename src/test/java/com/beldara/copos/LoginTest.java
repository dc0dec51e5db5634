/*
 * Checks login through the /record pages: a user with the Clerk role logs in, sees their roles,
 * reaches the main page and logs out, after which the old token is redirected to /login; a wrong
 * password, an unknown user or a missing Clerk role get a refusal instead.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class LoginTest {

	@Test
	void clerkLogsInSeesRolesGoesHomeAndLogsOut() throws Throwable {
		assertTrue(get("/record/login", null).body().contains("name=\"password\""));
		RunningService.createUser("gil", "secret", "Clerk", "Manager");
		String token = RunningService.login("gil", "secret");
		assertNotNull(token);

		String roles = get("/record/user/account", token).body();
		assertTrue(roles.contains("Clerk") && roles.contains("Manager"), roles);
		assertEquals(200, get("/record/user/main", token).statusCode());

		// GET only shows a confirmation form posting back to the logout path; the POST ends the
		// session.
		assertTrue(get("/record/user/logout", token).body().contains("/record/user/logout"));
		assertTrue(post("/record/user/logout", token, "").body().contains("LOGGED OUT"));
		HttpResponse<String> after = get("/record/user/main", token);
		assertEquals(302, after.statusCode());
		assertEquals("/login", after.headers().firstValue("Location").orElse(null));
	}

	@Test
	void wrongPasswordAndMissingClerkRoleAreRefused() throws Throwable {
		RunningService.createUser("hal", "secret", "Clerk");
		RunningService.createUser("ivy", "secret", "Cashier");
		// A wrong password and an unknown user get the same message.
		assertTrue(post("/record/login/do", null, RunningService.form("user", "hal", "password", "wrong")).body()
				.contains("Unable to login. Invalid user or password."));
		assertTrue(post("/record/login/do", null, RunningService.form("user", "nobody", "password", "secret")).body()
				.contains("Unable to login. Invalid user or password."));
		// ivy lacks the Clerk role; only the common prefix of the refusal is checked, and the
		// login helper returns null rather than a token.
		assertTrue(post("/record/login/do", null, RunningService.form("user", "ivy", "password", "secret")).body()
				.contains("Unable to login."));
		assertNull(RunningService.login("ivy", "secret"));
	}

}
