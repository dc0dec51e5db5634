/*
 * A stand-in for the cogas JSON service that the TP gateway's JSONClientRemoteProcessor forwards to (the
 * setting Application.Tp.cogas.serviceEndPointConfiguration): an HTTP server answering POST /OpenPINSession,
 * /ClosePINSession, /GamePlay and /ClaimCommunityPrize with the com.beldara.cogas.messaging requests and
 * responses. It keeps the game terminals (vendor and terminal name), the PINs with their balances and the
 * community prizes a tester registers, one open session per terminal, and the transaction IDs it has seen:
 * a session opens only for a registered terminal and PIN, a play debits the wagers and credits the wins, a
 * prize is paid once, and everything else gets the ResponseCode the DTOs describe.
 */
package stubs.cogas;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.ralledor.json.ObjectMapper;

import com.beldara.cogas.messaging.ClaimCommunityPrizeRequest;
import com.beldara.cogas.messaging.ClaimCommunityPrizeResponse;
import com.beldara.cogas.messaging.ClosePINSessionRequest;
import com.beldara.cogas.messaging.ClosePINSessionResponse;
import com.beldara.cogas.messaging.GamePlayRequest;
import com.beldara.cogas.messaging.GamePlayResponse;
import com.beldara.cogas.messaging.OpenPINSessionRequest;
import com.beldara.cogas.messaging.OpenPINSessionResponse;
import com.beldara.cogas.messaging.ResponseCode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The cogas PIN-session and game-play calls on a local port; close() stops it. Guarded by its own lock. */
public final class CogasStandIn implements AutoCloseable {

	/** Cashable, non-cashable cash and point balance of a PIN. */
	private static final class Account {
		long cashable, nonCashable, points;
	}

	private static final class Session {
		final long id;
		final String pin;

		Session(long id, String pin) {
			this.id = id;
			this.pin = pin;
		}
	}

	private final Set<String> vendors = new HashSet<>();
	private final Set<String> terminals = new HashSet<>();
	private final Map<String, Account> accounts = new HashMap<>();
	/** The open session of each terminal, by vendor and terminal name. */
	private final Map<String, Session> sessions = new HashMap<>();
	private final Set<String> transactionIDs = new HashSet<>();
	private final Map<Long, Long> prizes = new HashMap<>();
	private long lastSessionID;
	private final HttpServer server;

	/** Listens on the loopback port, a free one when port is 0. */
	public CogasStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/**
	 * Starts it on args[0] (the port) with the registrations that follow: terminal:VENDOR/TERMINAL,
	 * pin:PIN=CASHABLE/NONCASHABLE/POINTS and prize:ID=CASHABLE.
	 */
	public static void main(String[] args) throws IOException {
		CogasStandIn standIn = new CogasStandIn(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] kindValue = args[i].split(":", 2), nameValue = kindValue[1].split("[=/]");
			if (kindValue[0].equals("terminal")) {
				standIn.registerTerminal(nameValue[0], nameValue[1]);
			} else if (kindValue[0].equals("pin")) {
				standIn.registerPIN(nameValue[0], Long.parseLong(nameValue[1]), Long.parseLong(nameValue[2]), Long.parseLong(nameValue[3]));
			} else if (kindValue[0].equals("prize")) {
				standIn.registerCommunityPrize(Long.parseLong(nameValue[0]), Long.parseLong(nameValue[1]));
			} else {
				throw new IllegalArgumentException(args[i]);
			}
		}
		System.out.println("cogas stand-in on " + standIn.address());
	}

	/** The base address, for the setting Application.Tp.cogas.serviceEndPointConfiguration. */
	public String address() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public synchronized void registerTerminal(String vendor, String terminal) {
		vendors.add(vendor);
		terminals.add(vendor + "/" + terminal);
	}

	public synchronized void registerPIN(String pin, long cashable, long nonCashable, long points) {
		Account account = new Account();
		account.cashable = cashable;
		account.nonCashable = nonCashable;
		account.points = points;
		accounts.put(pin, account);
	}

	/** A community prize of the cashable amount, paid to the first PIN that claims it. */
	public synchronized void registerCommunityPrize(long id, long cashable) {
		prizes.put(id, cashable);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Object response;
		synchronized (this) {
			switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
			case "POST /OpenPINSession":
				response = open(ObjectMapper.readObject(body, OpenPINSessionRequest.class));
				break;
			case "POST /ClosePINSession":
				response = close(ObjectMapper.readObject(body, ClosePINSessionRequest.class));
				break;
			case "POST /GamePlay":
				response = play(ObjectMapper.readObject(body, GamePlayRequest.class));
				break;
			case "POST /ClaimCommunityPrize":
				response = claim(ObjectMapper.readObject(body, ClaimCommunityPrizeRequest.class));
				break;
			default:
				response = null;
			}
		}
		byte[] bytes = response == null ? new byte[0] : ObjectMapper.writeObjectToString(response).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(response == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object open(OpenPINSessionRequest request) {
		String terminal = request.Vendor + "/" + request.GameTerminal;
		Account account = accounts.get(request.PIN);
		ResponseCode code = !vendors.contains(request.Vendor) ? ResponseCode.InvalidVendor
				: !terminals.contains(terminal) ? ResponseCode.InvalidGameTerminal
						: account == null ? ResponseCode.InvalidPIN
								: sessions.containsKey(terminal) ? ResponseCode.InvalidState : ResponseCode.Success;
		if (code != ResponseCode.Success) {
			return new OpenPINSessionResponse(code, code + ": " + terminal);
		}
		// a new session closes the PIN's session on any other terminal
		sessions.values().removeIf(session -> session.pin.equals(request.PIN));
		Session session = new Session(++lastSessionID, request.PIN);
		sessions.put(terminal, session);
		return balances(new OpenPINSessionResponse(), account, session);
	}

	private Object close(ClosePINSessionRequest request) {
		Session session = sessions.remove(request.Vendor + "/" + request.GameTerminal);
		if (session == null) {
			return new ClosePINSessionResponse(ResponseCode.InvalidSession, "No open session on " + request.GameTerminal);
		}
		Account account = accounts.get(session.pin);
		return balances(new ClosePINSessionResponse(), account, session);
	}

	/** The open session of the request's terminal when it is the PIN's, else null. */
	private Session session(String vendor, String terminal, String pin) {
		Session session = sessions.get(vendor + "/" + terminal);
		return session != null && session.pin.equals(pin) ? session : null;
	}

	private Object play(GamePlayRequest request) {
		Session session = session(request.Vendor, request.GameTerminal, request.PIN);
		String transactionID = request.TransactionID != null ? request.TransactionID : request.transactionID;
		Account account = session == null ? null : accounts.get(session.pin);
		long cashableWagered = amount(request.CashableCashWagered), nonCashableWagered = amount(request.NonCashableCashWagered);
		ResponseCode code = session == null ? ResponseCode.InvalidSession
				: transactionID == null ? ResponseCode.InvalidTransactionID
						: transactionIDs.contains(transactionID) ? ResponseCode.Duplicate
								: cashableWagered > account.cashable || nonCashableWagered > account.nonCashable
										? ResponseCode.InsufficientFunds
										: ResponseCode.Success;
		if (code != ResponseCode.Success) {
			return new GamePlayResponse(code, code + ": " + request.GameTerminal);
		}
		transactionIDs.add(transactionID);
		account.cashable += amount(request.CashableCashWon) - cashableWagered;
		account.nonCashable += amount(request.NonCashableCashWon) - nonCashableWagered;
		account.points += amount(request.PointsWon);
		return balances(new GamePlayResponse(), account, session);
	}

	private Object claim(ClaimCommunityPrizeRequest request) {
		Session session = session(request.Vendor, request.GameTerminal, request.PIN);
		if (session == null) {
			return new ClaimCommunityPrizeResponse(ResponseCode.InvalidSession, "No open session of the PIN on " + request.GameTerminal);
		}
		Long prize = prizes.remove(request.CommunityPrizeID);
		if (prize == null) {
			return new ClaimCommunityPrizeResponse(ResponseCode.NotFound, "No community prize " + request.CommunityPrizeID);
		}
		Account account = accounts.get(session.pin);
		account.cashable += prize;
		ClaimCommunityPrizeResponse response = new ClaimCommunityPrizeResponse();
		response.CashableCashPrize = prize;
		return balances(response, account, session);
	}

	/** The success response with the PIN's balances and the session's ID, which all four responses carry. */
	private static JsonObject balances(Object response, Account account, Session session) {
		JsonObject json = JsonParser.parseString(ObjectMapper.writeObjectToString(response)).getAsJsonObject();
		json.addProperty("CashableCashBalance", account.cashable);
		json.addProperty("NonCashableCashBalance", account.nonCashable);
		json.addProperty("PointBalance", account.points);
		json.addProperty("SessionID", session.id);
		return json;
	}

	private static long amount(Long value) {
		return value == null ? 0 : value;
	}
}
