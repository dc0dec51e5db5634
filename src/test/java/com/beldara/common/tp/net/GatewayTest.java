/*
 * Starts a gateway through ServerApplicationRunner against a cogas service seeded with terminals,
 * PINs and a community prize, then drives it over sockets as a gaming machine would. Most tests
 * share that gateway and the one ClientConnection made in start(), and send through the register,
 * open, play and close helpers. Tests that check balances mostly use a PIN of their own. Other
 * tests start extra gateways with their own settings (a relay, a TLS server, a busy port), or
 * write raw XML and read the gateway's monitoring views (last messages, command meters, rate
 * meter, connections) to see what it recorded.
 */
package com.beldara.common.tp.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.json.ObjectMapper;

import com.beldara.cogas.messaging.ClaimCommunityPrizeResponse;
import com.beldara.cogas.messaging.ResponseCode;
import com.beldara.common.tp.messages.ClosePINSessionMessage;
import com.beldara.common.tp.messages.ClosePINSessionReplyMessage;
import com.beldara.common.tp.messages.Context;
import com.beldara.common.tp.messages.EGMHeartBeatMessage;
import com.beldara.common.tp.messages.EGMHeartBeatReplyMessage;
import com.beldara.common.tp.messages.GamePlayMessage;
import com.beldara.common.tp.messages.GamePlayReplyMessage;
import com.beldara.common.tp.messages.GetVendorIDMessage;
import com.beldara.common.tp.messages.GetVendorIDReplyMessage;
import com.beldara.common.tp.messages.IssueTicketMessage;
import com.beldara.common.tp.messages.Message;
import com.beldara.common.tp.messages.OpenPINSessionMessage;
import com.beldara.common.tp.messages.OpenPINSessionReplyMessage;
import com.beldara.common.tp.messages.RegisterEGMMessage;
import com.beldara.common.tp.messages.RegisterEGMReplyMessage;
import com.beldara.common.tp.messages.RegisterGameMessage;
import com.beldara.common.tp.messages.RegisterGameReplyMessage;
import com.beldara.common.tp.messages.Status;
import com.google.gson.JsonParser;

import stubs.cogas.CogasStandIn;

/**
 * The gateway as its main starts it, on a free port beside the cogas stand-in, answering machines over a
 * socket: with ClientConnection, or a raw socket and XmlProtocolStream.
 */
class GatewayTest {

	/**
	 * The cogas service every gateway in this class points at; tests add PINs to it when they need
	 * a fresh balance.
	 */
	private static CogasStandIn cogas;
	/**
	 * Vendor ID 7; most tests, and the exchange helper, talk to this gateway.
	 */
	private static Gateway gateway;
	/**
	 * One plain-socket connection reused across tests; after a test makes the gateway end it, the
	 * next request opens a new one.
	 */
	private static ClientConnection machine;

	@BeforeAll
	static void start() throws Throwable {
		// Port 0 takes a free port, and address() is written into the gateway settings below.
		cogas = new CogasStandIn(0);
		// The terminals are registered under Evolve, the vendor name vendorID() sends; register()
		// passes these names as EGMName.
		for (String terminal : new String[] { "EGM-1", "EGM-2", "EGM-3", "EGM-4", "EGM-5" }) {
			cogas.registerTerminal("Evolve", terminal);
		}
		// playsASession reads these three numbers back as cashable, non-cashable and generic
		// balances, so 11111111 opens with 5000, 700 and 30.
		cogas.registerPIN("11111111", 5000, 700, 30);
		cogas.registerPIN("22222222", 1000, 0, 0);
		cogas.registerPIN("33333333", 300, 0, 0);
		cogas.registerCommunityPrize(9, 2500);
		// Vendor ID 7, version 2.1 and the 15000 ms heartbeat rate are the values getsTheVendorID
		// and registersAnEgmAndAGame expect back.
		gateway = start("\"Application.Tp.cogas.serviceEndPointConfiguration\":\"" + cogas.address() + "\","
				+ "\"Application.Tp.vendorID\":7,\"Application.Tp.systemVersion\":\"2.1\",\"Application.Tp.heartBeatRateMilliseconds\":15000");
		machine = machine(gateway, false, null);
	}

	/** A gateway started by the runner on a free port with the settings; returns once it accepts. */
	static Gateway start(String settings) throws Throwable {
		int port;
		// Binding port 0 and releasing it yields a free number, which the configuration needs
		// before the gateway starts.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Path configuration = Files.createTempFile("tp", ".json");
		// The caller's settings go last, so answersOverTls's useSsl true follows the false written
		// here.
		Files.writeString(configuration, "{\"Transport.operator.port\":0,\"Transport.private.port\":0,\"Application.Tp.server.useSsl\":false,"
				+ "\"Application.Tp.server.port\":" + port + "," + settings + "}");
		Gateway[] started = new Gateway[1];
		// The lambda can only hand the gateway out through the one-slot array, since a captured
		// local must be effectively final.
		new ServerApplicationRunner().run(new String[] { configuration.toString() }, (environment, operatorServer) -> started[0] = new Gateway(environment, operatorServer));
		// Each refused connection sleeps 50 ms and retries; the 102nd refusal, after about five
		// seconds, is rethrown.
		for (int tries = 0;; tries++) {
			try (Socket socket = new Socket("localhost", port)) {
				return started[0];
			} catch (java.net.ConnectException e) {
				if (tries > 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	static int port(Gateway gateway) {
		return gateway.getConfiguration().getIntegerValue("Application.Tp.server.port", 0);
	}

	/** A machine's connection to the gateway, no retries; over TLS with the key store as key and trust store. */
	static ClientConnection machine(Gateway gateway, boolean ssl, String keyStore) throws Exception {
		return new ClientConnection(gateway.getMultiTaskScheduler(), StandardCharsets.UTF_8, null, "localhost", port(gateway), 0, 5000,
				new ServiceMessageLogging(gateway.getLogger("machine")), ssl, "changeit", keyStore, null, "changeit", keyStore, "TLS", null);
	}

	/**
	 * Returns the EGMID the gateway assigns, which later open, play and close requests must quote.
	 */
	static long register(ClientConnection machine, String name) throws Throwable {
		RegisterEGMMessage request = new RegisterEGMMessage();
		request.VendorID = 7;
		request.EGMName = name;
		request.EGMLocation = "Row 1";
		return machine.sendReceive(null, request, RegisterEGMReplyMessage.class).EGMID;
	}

	static OpenPINSessionReplyMessage open(ClientConnection machine, long egm, String pin) throws Throwable {
		OpenPINSessionMessage request = new OpenPINSessionMessage();
		request.EGMID = egm;
		request.PIN = pin;
		return machine.sendReceive(null, request, OpenPINSessionReplyMessage.class);
	}

	/**
	 * Each play adds a fixed 25-cent progressive contribution, which the balances include; callers
	 * pass a distinct UniqueID for each play.
	 */
	static GamePlayReplyMessage play(ClientConnection machine, long egm, long session, long played, long won, String id) throws Throwable {
		GamePlayMessage request = new GamePlayMessage();
		request.EGMID = egm;
		request.SessionID = session;
		request.TotalCentsPlayed = played;
		request.TotalCentsWon = won;
		request.ProgressiveContributionCentsWon = 25;
		request.UniqueID = id;
		return machine.sendReceive(null, request, GamePlayReplyMessage.class);
	}

	static ClosePINSessionReplyMessage close(ClientConnection machine, long egm, long session) throws Throwable {
		ClosePINSessionMessage request = new ClosePINSessionMessage();
		request.EGMID = egm;
		request.SessionID = session;
		return machine.sendReceive(null, request, ClosePINSessionReplyMessage.class);
	}

	static GetVendorIDReplyMessage vendorID(ClientConnection machine) throws Throwable {
		GetVendorIDMessage request = new GetVendorIDMessage();
		request.VendorName = "Evolve";
		return machine.sendReceive(null, request, GetVendorIDReplyMessage.class);
	}

	@Test
	void getsTheVendorID() throws Throwable {
		GetVendorIDReplyMessage reply = vendorID(machine);
		assertEquals(Status.Success, reply.Status);
		assertEquals(7, reply.VendorID);
		assertEquals("2.1", reply.SystemVersion);
	}

	@Test
	void registersAnEgmAndAGame() throws Throwable {
		RegisterEGMMessage request = new RegisterEGMMessage();
		request.EGMName = "EGM-4";
		RegisterEGMReplyMessage egm = machine.sendReceive(null, request, RegisterEGMReplyMessage.class);
		assertEquals(15000, egm.HeartBeatRateMilliseconds);
		// Registering the same terminal again yields a larger EGMID, so IDs are issued afresh
		// rather than looked up by name.
		assertTrue(register(machine, "EGM-4") > egm.EGMID);
		RegisterGameMessage game = new RegisterGameMessage();
		game.GameName = "Lucky 7";
		RegisterGameReplyMessage reply = machine.sendReceive(null, game, RegisterGameReplyMessage.class);
		assertEquals(Status.Success, reply.Status);
		assertEquals(0, reply.GameID);
	}

	@Test
	void heartbeatEchoesTheMessageID() throws Throwable {
		EGMHeartBeatMessage request = new EGMHeartBeatMessage();
		request.MessageID = "beat-1";
		EGMHeartBeatReplyMessage reply = machine.sendReceive(null, request, EGMHeartBeatReplyMessage.class);
		assertEquals(Status.Success, reply.Status);
		assertEquals("beat-1", reply.MessageID);
	}

	/** Open (balances come back), plays (balances move), close; then the closed session plays no more. */
	static void playsASession(ClientConnection machine, String terminal, String pin) throws Throwable {
		long egm = register(machine, terminal);
		OpenPINSessionReplyMessage session = open(machine, egm, pin);
		assertEquals(Status.Success, session.Status);
		assertArrayEquals(new long[] { 5000, 700, 30 }, new long[] { session.CashableBalance, session.NonCashableBalance, session.GenericBalance });
		GamePlayReplyMessage play = play(machine, egm, session.SessionID, 200, 50, terminal + "-play-1");
		// 5000 - 200 played + 50 won + 25 contribution = 4875; the next play gives 4875 - 100 + 25
		// = 4800.
		assertEquals(4875, play.CashableBalance);
		assertEquals(4800, play(machine, egm, session.SessionID, 100, 0, terminal + "-play-2").CashableBalance);
		assertEquals(Status.Success, close(machine, egm, session.SessionID).Status);
		// A closed session is answered with DBError and InvalidSession. A session that was never
		// opened, such as 999 in anUnknownEgmOrSessionEndsTheConnection, ends the connection
		// instead.
		play = play(machine, egm, session.SessionID, 100, 0, terminal + "-play-3");
		assertEquals(Status.DBError, play.Status);
		assertEquals("InvalidSession", play.StatusMessage);
	}

	@Test
	void opensPlaysAndClosesAPinSession() throws Throwable {
		// A PIN of its own, registered with the balances playsASession asserts, so balances moved
		// by other tests don't matter.
		cogas.registerPIN("44444444", 5000, 700, 30);
		playsASession(machine, "EGM-1", "44444444");
	}

	@Test
	void relaysThroughASecondGateway() throws Throwable {
		// Only upstream settings are given, so the relay forwards to the main gateway through a
		// ClientConnectionRemoteProcessor.
		Gateway relay = start("\"Application.Tp.upstream.host\":\"localhost\",\"Application.Tp.upstream.port\":" + port(gateway));
		assertTrue(relay.getProcessor() instanceof ClientConnectionRemoteProcessor);
		ClientConnection machine = machine(relay, false, null);
		assertEquals(7, vendorID(machine).VendorID);
		// Requests go from the machine to the relay, then to the main gateway and on to cogas;
		// 11111111 carries the 5000, 700 and 30 that playsASession expects.
		playsASession(machine, "EGM-3", "11111111");
		assertTrue(relay.getServer().getCommandMetersSnapshot().containsKey("GamePlayMessage"));
	}

	@Test
	void answersOverTls() throws Throwable {
		Path keyStore = Files.createTempDirectory("tp").resolve("tp.p12");
		// The JDK's keytool makes a PKCS12 store with a self-signed RSA key for CN=localhost, the
		// host the machine connects to.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "tp", "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.toString(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The vault holds the key and trust store passwords, so the configuration carries only the
		// key store path.
		Path vault = Files.writeString(Files.createTempFile("vault", ".json"), "{\"KeyManager.password\":\"changeit\",\"TrustManager.keyStorePassword\":\"changeit\"}");
		// Vendor ID 8 tells this gateway's replies apart from the main gateway's 7.
		Gateway tls = start("\"Application.Tp.cogas.serviceEndPointConfiguration\":\"" + cogas.address() + "\",\"Application.Tp.vendorID\":8,"
				+ "\"Application.Tp.server.useSsl\":true,\"TrustManager.keyStorePath\":\"" + keyStore + "\",\"Vault.file\":\"" + vault + "\"");
		ClientConnection machine = machine(tls, true, keyStore.toString());
		assertEquals(8, vendorID(machine).VendorID);
		long egm = register(machine, "EGM-5");
		assertEquals(1000, open(machine, egm, "22222222").CashableBalance);
		// the gateway trusts its key store, and asks the machine for a certificate of it
		ClientConnection withoutCertificate = new ClientConnection(tls.getMultiTaskScheduler(), StandardCharsets.UTF_8, null, "localhost", port(tls), 0,
				5000, new ServiceMessageLogging(tls.getLogger("machine")), true, null, null, null, "changeit", keyStore.toString(), "TLS", null);
		assertThrows(Exception.class, () -> vendorID(withoutCertificate));
	}

	@Test
	void claimsACommunityPrizeThroughTheBridge() throws Throwable {
		// The main gateway, given a cogas endpoint, processes through a JSONClientRemoteProcessor;
		// the claim is called on it directly, not over the machine socket.
		JSONClientRemoteProcessor bridge = (JSONClientRemoteProcessor) gateway.getProcessor();
		long egm = register(machine, "EGM-4");
		OpenPINSessionReplyMessage session = open(machine, egm, "33333333");
		ClaimCommunityPrizeResponse prize = bridge.ClaimCommunityPrize(null, session.SessionID, egm, 9);
		assertEquals(ResponseCode.Success.code, prize.StatusCode);
		assertEquals(2500, prize.CashableCashPrize);
		// 300 from PIN 33333333 plus the 2500 prize = 2800; the play then gives 2800 - 125 + 25 =
		// 2700, so the prize reached the session the machine plays.
		assertEquals(2800, prize.CashableCashBalance);
		assertEquals(2700, play(machine, egm, session.SessionID, 125, 0, "prize-play").CashableBalance);
		assertEquals("NotFound", bridge.ClaimCommunityPrize(null, session.SessionID, egm, 9).StatusString);
		assertEquals(Status.Success, close(machine, egm, session.SessionID).Status);
	}

	@Test
	void aRemoteErrorStatusComesBackAsDBError() throws Throwable {
		long egm = register(machine, "EGM-2");
		// PIN 00000000 was never registered, so the cogas error name comes back in StatusMessage
		// under DBError.
		OpenPINSessionReplyMessage open = open(machine, egm, "00000000");
		assertEquals(Status.DBError, open.Status);
		assertEquals("InvalidPIN", open.StatusMessage);
		// Session 0 was never opened, yet close answers rather than ending the connection.
		assertEquals("InvalidSession", close(machine, egm, 0).StatusMessage);
		cogas.registerPIN("55555555", 100, 0, 0);
		OpenPINSessionReplyMessage session = open(machine, egm, "55555555");
		// 101 cents played exceeds the 100 cashable balance.
		GamePlayReplyMessage play = play(machine, egm, session.SessionID, 101, 0, "too-much");
		assertEquals(Status.DBError, play.Status);
		assertEquals("InsufficientFunds", play.StatusMessage);
		close(machine, egm, session.SessionID);
	}

	@Test
	void anUnknownEgmOrSessionEndsTheConnection() throws Throwable {
		// EGMID 999 was never registered, so the gateway ends the connection and the request
		// throws.
		assertThrows(Exception.class, () -> open(machine, 999, "11111111"));
		long egm = register(machine, "EGM-1");
		assertThrows(Exception.class, () -> play(machine, egm, 999, 1, 0, "no-session"));
		// the machine's next request opens a new connection
		assertEquals(7, vendorID(machine).VendorID);
	}

	/** Writes the text on a new socket and reads until the gateway ends the connection. */
	static String exchange(String text) throws Exception {
		// A socket of its own, so a connection ended here leaves the shared machine alone.
		try (Socket socket = new Socket("localhost", port(gateway))) {
			// If the gateway neither answers nor closes, the read throws after five seconds
			// instead of hanging.
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
			// readAllBytes returns only at end of stream, so "" means the gateway closed without
			// writing a reply.
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void anOperationTheBridgeDoesNotImplementEndsTheConnection() throws Throwable {
		IssueTicketMessage request = new IssueTicketMessage();
		request.EGMID = 1;
		request.RequestedCashableAmount = 500L;
		assertEquals("", exchange(XmlProtocolStream.serialize(request, "utf-8")));
		// The request is still recorded with its parsed content and no reply text, and its command
		// is metered.
		Context context = Arrays.stream(gateway.getServer().getLastMessages())
				.filter(c -> c.getRequestMessage().getCommand().equals("IssueTicketMessage")).findFirst().get();
		assertEquals(500L, ((IssueTicketMessage) context.getRequestMessage().getContent()).RequestedCashableAmount);
		assertNull(context.getReplyText());
		assertTrue(gateway.getServer().getCommandMetersSnapshot().containsKey("IssueTicketMessage"));
	}

	@Test
	void aMalformedOrUnknownMessageEndsTheConnection() throws Throwable {
		// An unterminated root element, then a well-formed message of an unknown type; neither
		// gets a reply.
		assertEquals("", exchange("<UnifiedGamingSystemMessage>"));
		assertEquals("", exchange("<?xml version=\"1.0\" encoding=\"utf-8\"?><UnifiedGamingSystemMessage Timestamp=\"2026-01-01T00:00:00Z\">"
				+ "<NoSuchMessage><EGMID>1</EGMID></NoSuchMessage></UnifiedGamingSystemMessage>"));
		// Unlike an unimplemented operation, an unknown message is not recorded.
		assertTrue(Arrays.stream(gateway.getServer().getLastMessages()).noneMatch(c -> c.getRequestMessage().getCommand().equals("NoSuchMessage")));
	}

	@Test
	void monitoringShowsTheTraffic() throws Throwable {
		Server server = gateway.getServer();
		// The sample is turned to JSON to read its count. It is compared with >= because other
		// connections may add to it.
		long before = JsonParser.parseString(ObjectMapper.writeObjectToString(server.getRateMeter().sample())).getAsJsonObject().get("count").getAsLong();
		Socket socket = new Socket("localhost", port(gateway));
		XmlProtocolStream stream = new XmlProtocolStream(socket.getInputStream(), socket.getOutputStream(), StandardCharsets.UTF_8, null);
		GetVendorIDMessage vendor = new GetVendorIDMessage();
		stream.write(vendor);
		Message<GetVendorIDReplyMessage> reply = stream.read(true);
		assertEquals(7, reply.getContent().VendorID);
		stream.write(new EGMHeartBeatMessage());
		stream.read(true);

		// The server keys connections by the machine's port, which is this socket's local port.
		ServerConnection connection = server.getConnection(socket.getLocalPort());
		// The records may lag the replies the machine has already read, so poll until both
		// requests and the heartbeat meter show.
		waitFor(() -> connection.getLastMessages().length == 2 && server.getCommandMetersSnapshot().containsKey("EGMHeartBeatMessage"));
		Context[] messages = connection.getLastMessages();
		assertEquals("GetVendorIDMessage", messages[0].getRequestMessage().getCommand());
		assertEquals(reply.getText(), messages[0].getReplyText());
		assertEquals("EGMHeartBeatMessage", messages[1].getRequestMessage().getCommand());
		Context[] last = server.getLastMessages();
		assertEquals(messages[1], last[last.length - 1]);
		assertTrue(server.getCommandMetersSnapshot().keySet().containsAll(Arrays.asList("GetVendorIDMessage", "EGMHeartBeatMessage")));
		long after = JsonParser.parseString(ObjectMapper.writeObjectToString(server.getRateMeter().sample())).getAsJsonObject().get("count").getAsLong();
		assertTrue(after >= before + 2);

		// a connection the machine closes moves to the last connections
		socket.close();
		// The connection is removed only once the gateway sees the close, so poll for it.
		waitFor(() -> server.getConnection(connection.getPort()) == null);
		assertTrue(Arrays.asList(server.getLastConnectionSnapshot()).contains(connection));
	}

	/** On a port another socket holds, the gateway logs the failure and tries again a second later. */
	@Test
	void aBusyPortIsTriedAgainAfterAPauseNotInASpin() throws Throwable {
		// System.out is swapped to capture the gateway's log and restored in finally, even if run
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		ServerApplicationRunner runner = new ServerApplicationRunner();
		try (ServerSocket busy = new ServerSocket(0)) {
			Path configuration = Files.createTempFile("tp", ".json");
			Files.writeString(configuration, "{\"Transport.operator.port\":0,\"Transport.private.port\":0,\"Application.Tp.server.useSsl\":false,"
					+ "\"Application.Tp.server.port\":" + busy.getLocalPort() + ",\"Application.Tp.cogas.serviceEndPointConfiguration\":\"" + cogas.address() + "\"}");
			System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
			try {
				runner.run(new String[] { configuration.toString() }, Gateway::new);
				// 1.5 seconds fits the first attempt and one retry a second later, so one or two
				// BindException lines pass; a retry without a pause would log many more.
				Thread.sleep(1500);
			} finally {
				System.setOut(out);
			}
		}
		runner.stop();
		long failures = log.toString(StandardCharsets.UTF_8).lines().filter(line -> line.startsWith("java.net.BindException")).count();
		assertTrue(failures >= 1 && failures <= 2, failures + " failures logged");
	}

	/**
	 * Polls every 20 ms for up to 250 tries, about five seconds, and returns silently on timeout
	 * so the asserts after it report what is missing.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int tries = 0; !condition.getAsBoolean() && tries < 250; tries++) {
			Thread.sleep(20);
		}
	}
}
