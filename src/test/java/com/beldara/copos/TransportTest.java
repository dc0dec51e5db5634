package com.beldara.copos;

import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.operator;
import static com.beldara.copos.RunningService.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class TransportTest {

	@Test
	void reportRoutesTakeTheHandlersNameAndASession() throws Throwable {
		RunningService.createUser("kim", "secret", "Clerk");
		String token = RunningService.login("kim", "secret");
		HttpResponse<String> page = get("/report/gameTerminals", token);
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("GAME TERMINALS"), page.body());
		assertEquals(302, get("/report/gameTerminals", null).statusCode());
		assertEquals(404, RunningService.post("/report/gameTerminals", token, "").statusCode());
	}

	@Test
	void jsonBodyIsReadIntoTheParameterAndTheAnswerWrittenAsJson() throws Throwable {
		HttpResponse<String> answer = postJson("/skill/isTournamentGameLocked", "\"12345678\"");
		assertEquals(200, answer.statusCode());
		assertTrue(answer.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		assertEquals("false", answer.body());
	}

	@Test
	void unreadableParametersAndUnknownRoutesAreRefused() throws Throwable {
		assertEquals(400, operator("/operator/users/edit?userID=abc", null).statusCode());
		assertEquals(404, get("/record/none", null).statusCode());
	}

}
