/*
 * Tests of the service's HTTP transport: handler group rules checked by the session filter, the
 * 302 given to requests without a usable session, JSON read into a handler parameter and written
 * back, and refusal of unparsable parameters and unknown routes. Users are created and logged in
 * through RunningService, and each request carries the token that login returned.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.operator;
import static com.beldara.copos.RunningService.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.Filters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.services.AllowGroups;
import org.ralledor.services.DenyGroups;
import org.ralledor.services.SessionFilter;
import org.ralledor.tracing.Trace;

class TransportTest {

	/** Handlers behind the session filter with group rules, as the controllers declare them. */
	@ContentWriters(JSONContentWriter.class)
	public static class GroupController {

		@GET
		@Path("/test/managers")
		@Filters(SessionFilter.class)
		@AllowGroups("Manager")
		public String managers(Trace parent) {
			return "managers";
		}

		@GET
		@Path("/test/noClerks")
		@Filters(SessionFilter.class)
		@AllowGroups
		@DenyGroups("Clerk")
		public String noClerks(Trace parent) {
			return "no clerks";
		}

	}

	@Test
	void sessionFilterAppliesTheHandlersGroups() throws Throwable {
		// The controller is registered on the running public server before any request, so its
		// routes exist for the calls below.
		RunningService.start().getPublicServer().registerHandlers(new GroupController());
		RunningService.createUser("lou", "secret", "Clerk", "Manager");
		RunningService.createUser("max", "secret", "Clerk");
		String manager = RunningService.login("lou", "secret");
		String clerk = RunningService.login("max", "secret");
		// lou is in Manager, so the handler runs and its string comes back JSON-encoded, quotes
		// included.
		assertEquals("\"managers\"", get("/test/managers", manager).body());
		// max is only a Clerk and so lacks the allowed group; the filter redirects instead of
		// answering.
		assertEquals(302, get("/test/managers", clerk).statusCode());
		// lou is in Clerk as well as Manager, and the denied group still refuses him.
		assertEquals(302, get("/test/noClerks", manager).statusCode());
		// A token that no login returned is treated like no session.
		assertEquals(302, get("/test/managers", "unknown").statusCode());
	}

	@Test
	void reportRoutesTakeTheHandlersNameAndASession() throws Throwable {
		RunningService.createUser("kim", "secret", "Clerk");
		String token = RunningService.login("kim", "secret");
		HttpResponse<String> page = get("/report/gameTerminals", token);
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("GAME TERMINALS"), page.body());
		// A null token means no session cookie, so the route redirects.
		assertEquals(302, get("/report/gameTerminals", null).statusCode());
		// The route is only declared for GET, so a POST finds no handler.
		assertEquals(404, RunningService.post("/report/gameTerminals", token, "").statusCode());
	}

	@Test
	void jsonBodyIsReadIntoTheParameterAndTheAnswerWrittenAsJson() throws Throwable {
		// The body is a JSON string literal, which is read into the handler's String parameter.
		HttpResponse<String> answer = postJson("/skill/isTournamentGameLocked", "\"12345678\"");
		assertEquals(200, answer.statusCode());
		assertTrue(answer.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		assertEquals("false", answer.body());
	}

	@Test
	void unreadableParametersAndUnknownRoutesAreRefused() throws Throwable {
		// The userID cannot be read as a number, so the request fails with 400 before reaching the
		// handler.
		assertEquals(400, operator("/operator/users/edit?userID=abc", null).statusCode());
		assertEquals(404, get("/record/none", null).statusCode());
	}

}
