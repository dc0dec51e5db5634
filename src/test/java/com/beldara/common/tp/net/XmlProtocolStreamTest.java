/*
 * Round-trips a balance reply through XmlProtocolStream. One stream with only an output side
 * writes the message, and a second stream with only an input side reads those bytes back. The
 * written XML must hold the reply's fields as child elements in a fixed order: Status,
 * StatusMessage, CashableBalance, NonCashableBalance, GenericBalance.
 */
package com.beldara.common.tp.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.beldara.common.tp.messages.BalanceReplyMessage;
import com.beldara.common.tp.messages.Message;
import com.beldara.common.tp.messages.Status;

class XmlProtocolStreamTest {

	@Test
	void replyIsWrittenInFieldOrderAndReadBack() throws Throwable {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A stream with no input and a null last argument is enough for writing.
		new XmlProtocolStream(null, out, StandardCharsets.UTF_8, null).write(new BalanceReplyMessage(100, 20, 3));
		String xml = out.toString(StandardCharsets.UTF_8);
		// This checks containment rather than equality, so text written around the element does
		// not fail the test; the element order itself must match exactly.
		assertTrue(xml.contains("<BalanceReplyMessage><Status>Success</Status><StatusMessage>OK</StatusMessage>"
				+ "<CashableBalance>100</CashableBalance><NonCashableBalance>20</NonCashableBalance>"
				+ "<GenericBalance>3</GenericBalance></BalanceReplyMessage>"), xml);

		// The reader gets exactly the bytes the writer produced, so the check covers both
		// directions of the same format.
		XmlProtocolStream in = new XmlProtocolStream(new ByteArrayInputStream(out.toByteArray()), null, StandardCharsets.UTF_8, null);
		Message<BalanceReplyMessage> message = in.read(true);
		BalanceReplyMessage reply = message.getContent();
		assertEquals("BalanceReplyMessage", message.getCommand());
		assertEquals(Status.Success, reply.Status);
		assertEquals(100, reply.CashableBalance);
		assertEquals(3, reply.GenericBalance);
	}

}
