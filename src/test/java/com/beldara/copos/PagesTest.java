/*
 * Checks how the public server routes pages. Clerk pages answer only to a session cookie, the W9
 * station page is public and loads the on-screen keyboard script, and /resources serves files from
 * its own folder and nothing above it.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class PagesTest {

	@Test
	void clerkLandingPagesNeedASession() throws Throwable {
		RunningService.createUser("jo", "secret", "Clerk");
		String token = RunningService.login("jo", "secret");
		assertEquals(200, get("/clerk/main", token).statusCode());
		assertEquals(200, get("/clerk/record", token).statusCode());
		// With no token the clerk page answers 302 instead of rendering.
		assertEquals(302, get("/clerk/main", null).statusCode());
	}

	@Test
	void w9StationShowsTheOnScreenKeyboard() throws Throwable {
		String page = get("/w9", null).body();
		assertTrue(page.contains("W9 Station"), page);
		assertTrue(page.contains("onclick=\"Keyboard.handleKey(event)\""), page);
		assertTrue(page.contains("/resources/html/js/PINPad.js"), page);
	}

	@Test
	void resourcesAreServedFromTheResourcesFolderOnly() throws Throwable {
		HttpResponse<String> script = get("/resources/html/js/PINPad.js", null);
		assertEquals(200, script.statusCode());
		// orElse("") turns a missing Content-Type into a failed assertion rather than an
		// exception.
		assertTrue(script.headers().firstValue("Content-Type").orElse("").startsWith("application/javascript"));
		assertTrue(script.body().contains("Keyboard"));
		// A literal ".." and its percent-encoded form "%2e%2e" must both get the same 404 as a
		// missing file, so pom.xml outside the folder is never returned.
		assertEquals(404, get("/resources/../pom.xml", null).statusCode());
		assertEquals(404, get("/resources/%2e%2e/pom.xml", null).statusCode());
		assertEquals(404, get("/resources/html/none.js", null).statusCode());
	}

}
