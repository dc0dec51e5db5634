/*
 * A stand-in for the ticket manufacturing service that the ticket game server
 * (com.beldara.slot.tickets.dep) downloads its piles from: GET /manufacturing/ticketSetDescriptions
 * lists the ticket sets it offers ([{"name":..,"denomination":..}]); GET
 * /manufacturing/nextBaseSubset and /manufacturing/nextBonusSubset (?name&lines&denomination) make the
 * next subset of that set and lines count from random tickets, write it as a file and answer
 * {"fileName","salt","digest","lines"}; GET /manufacturing/subset?fileName= serves the file. A set it
 * does not offer, a missing parameter or an unknown file get 404 with a text.
 *
 * The file format is the one the piles read: the int count, then per ticket the long ticket ID, the
 * long award and (base tickets only) the short count of bonus tickets, big-endian; encrypted with AES
 * under the key PBKDF2WithHmacSHA1 of the piles' password and a fresh salt per file (1000 iterations,
 * 256 bits); the digest is the upper-case hex SHA-256 of the encrypted file.
 */
package stubs.manufacturing;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The manufacturing service on a local port (0: a free one); close() stops it. */
public final class ManufacturingStandIn implements AutoCloseable {

	/** Awards of the winning tickets, in bets (lines × denomination). */
	private static final long[] BASE_PAYS = { 1, 2, 5, 10, 50 };
	private static final long[] BONUS_PAYS = { 1, 2, 5 };

	private final SecureRandom random = new SecureRandom();
	private final AtomicLong nextTicketID = new AtomicLong(1);
	private final Set<String> ticketSets = ConcurrentHashMap.newKeySet();
	private final Map<Long, String> tickets = new ConcurrentHashMap<>();
	private final Path folder;
	private final int subsetSize;
	private final HttpServer server;

	/**
	 * Serves on the port the files it writes to the folder, subsetSize tickets each, for the ticket
	 * sets given as name:denomination.
	 */
	public ManufacturingStandIn(int port, Path folder, int subsetSize, String... ticketSets) throws IOException {
		this.folder = Files.createDirectories(folder);
		this.subsetSize = subsetSize;
		for (String ticketSet : ticketSets) {
			int colon = ticketSet.lastIndexOf(':');
			offer(ticketSet.substring(0, colon), Long.parseLong(ticketSet.substring(colon + 1)));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/manufacturing/", this::answer);
		server.start();
	}

	/** Arguments: port, folder, subset size, then the ticket sets as name:denomination. */
	public static void main(String[] args) throws IOException {
		String[] sets = new String[args.length - 3];
		System.arraycopy(args, 3, sets, 0, sets.length);
		ManufacturingStandIn standIn = new ManufacturingStandIn(Integer.parseInt(args[0]), Path.of(args[1]),
				Integer.parseInt(args[2]), sets);
		System.out.println("Manufacturing stand-in on " + standIn.address());
	}

	/** The base address, for the setting Application.Tickets.manufacturing. */
	public String address() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	/** A ticket it made as "base|bonus name denomination lines award", or null. */
	public String ticket(long ticketID) {
		return tickets.get(ticketID);
	}

	public void offer(String name, long denomination) {
		ticketSets.add(denomination + ":" + name);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String contentType = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.equals("/manufacturing/ticketSetDescriptions")) {
				JsonArray sets = new JsonArray();
				for (String ticketSet : ticketSets) {
					JsonObject set = new JsonObject();
					set.addProperty("name", ticketSet.substring(ticketSet.indexOf(':') + 1));
					set.addProperty("denomination", Long.parseLong(ticketSet.substring(0, ticketSet.indexOf(':'))));
					sets.add(set);
				}
				body = sets.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/manufacturing/nextBaseSubset") || path.equals("/manufacturing/nextBonusSubset")) {
				body = nextSubset(path.endsWith("BaseSubset"), query.get("name"), Long.parseLong(query.get("lines")),
						Long.parseLong(query.get("denomination"))).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/manufacturing/subset")) {
				String fileName = query.get("fileName");
				if (fileName == null || !fileName.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(folder.resolve(fileName)))
					throw new IllegalArgumentException("No subset file " + fileName);
				body = Files.readAllBytes(folder.resolve(fileName));
				contentType = "application/octet-stream";
			} else {
				throw new IllegalArgumentException("No such call: " + path);
			}
		} catch (RuntimeException e) {
			status = 404;
			contentType = "text/plain; charset=utf-8";
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Makes, encrypts and writes the next subset of the set and lines count; its subset information. */
	private JsonObject nextSubset(boolean base, String name, long lines, long denomination) throws IOException {
		if (name == null || !ticketSets.contains(denomination + ":" + name))
			throw new IllegalArgumentException("Ticket set not manufactured: name=" + name + ", denomination=" + denomination);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(plain);
		data.writeInt(subsetSize);
		long firstTicketID = nextTicketID.getAndAdd(subsetSize);
		for (int i = 0; i < subsetSize; i++) {
			long ticketID = firstTicketID + i;
			long[] pays = base ? BASE_PAYS : BONUS_PAYS;
			// A base ticket wins one time in three, a bonus ticket always.
			boolean wins = !base || random.nextInt(3) == 0;
			long award = wins ? pays[random.nextInt(pays.length)] * lines * denomination : 0;
			tickets.put(ticketID, (base ? "base " : "bonus ") + name + " " + denomination + " " + lines + " " + award);
			data.writeLong(ticketID);
			data.writeLong(award);
			// One base ticket in five awards one to three bonus tickets.
			if (base)
				data.writeShort(random.nextInt(5) == 0 ? 1 + random.nextInt(3) : 0);
		}
		byte[] saltBytes = new byte[16];
		random.nextBytes(saltBytes);
		String salt = HexFormat.of().formatHex(saltBytes);
		byte[] encrypted;
		try {
			PBEKeySpec spec = new PBEKeySpec("password1".toCharArray(), salt.getBytes(), 1000, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			encrypted = cipher.doFinal(plain.toByteArray());
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
		String fileName = (base ? "base_" : "bonus_") + lines + "_" + denomination + "_" + salt + ".subset";
		Files.write(folder.resolve(fileName), encrypted);
		JsonObject info = new JsonObject();
		info.addProperty("fileName", fileName);
		info.addProperty("salt", salt);
		try {
			info.addProperty("digest", HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(encrypted)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		info.addProperty("lines", lines);
		return info;
	}
}
