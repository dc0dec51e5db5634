/*
 * Test helpers shared by the bingo tests. They build a model folder, insert game rows into the
 * database, write a configuration file, and run BingoTool with its standard output captured and
 * parsed. folder() builds the folder once and caches it in a static field, so every test in the
 * JVM shares the same generated files. configuration() points the play command at that folder.
 * play() turns the printed lines into Play records, and coveredAfter replays a card against the
 * drawn balls.
 */
package com.beldara.slots.bingo;

import com.beldara.lgs.commands.BingoPlay;
import com.beldara.slots.bingo.MathModel.MathModelKey;
import com.beldara.slots.bingo.MathModel.SourceConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralledor.json.ObjectMapper;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.StandInDatabase;

/**
 * The sample models of resources/bingo copied to a folder of their own, their award-stop files written by
 * the generate command once per test JVM, and the commands run with their output captured.
 */
final class SampleModels {

	/**
	 * folder() generates award-stop files for exactly these abbreviations.
	 */
	static final String[] TYPES = { "SEAGL3", "DEVCHO", "SHW", "WWHIRL", "DDW", "SEVHEV", "WILDS", "LUX" };

	private static Path folder;

	/**
	 * A fresh folder holding the sample sheets and definitions, without award-stop files.
	 */
	static Path copy() throws Exception {
		// A new temporary directory each call, not deleted afterwards.
		Path copy = Files.createTempDirectory("bingo");
		try (var files = Files.list(Path.of("resources/bingo"))) {
			// The cast lets the directory stream be walked by for-each; try-with-resources closes
			// the stream.
			for (Path file : (Iterable<Path>) files::iterator)
				if (file.toString().endsWith(".xls") || file.toString().endsWith(".json"))
					Files.copy(file, copy.resolve(file.getFileName()));
		}
		return copy;
	}

	/**
	 * The folder of the models with their generated award-stop files.
	 */
	static synchronized Path folder() throws Throwable {
		// Synchronized with a null check, so generation runs once per JVM. The field is set only
		// after every type has generated, so a throw leaves it null and the next call starts over
		// on a fresh copy.
		if (folder == null) {
			Path generated = copy();
			for (String type : TYPES)
				run("generate", definitions(generated), type, "92", "3", "0", "10", "1.0");
			folder = generated;
		}
		return folder;
	}

	static String definitions(Path folder) {
		return folder.resolve("mathModelDefinitions.json").toString();
	}

	static Object definition(Path folder, String type) throws Throwable {
		return MathModel.loadMathModelDefinitions(definitions(folder)).get(new MathModelKey(type, "92"));
	}

	/**
	 * SourceConfiguration gets the folder with a trailing slash, as configuration() writes
	 * mathModelPath.
	 */
	static MathModel model(Path folder, Object definition, boolean loadReelStopMap) throws Throwable {
		return MathModel.createMathModel(new HashMap<String, MathModel>(), definition, 10000,
				new SourceConfiguration(folder + "/", "", false), null, null, loadReelStopMap, true, false, true, null);
	}

	/**
	 * Runs a command of BingoTool and returns what it printed.
	 */
	static String run(String... args) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush PrintStream over a byte buffer; the finally restores System.out even when main
		// throws.
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			BingoTool.main(args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/**
	 * The stand-in's database emptied, holding one bingo game row per abbreviation (game IDs from 1).
	 */
	static Connector games(String... abbreviations) throws Throwable {
		Connector connector = StandInDatabase.connector();
		for (String abbreviation : abbreviations)
			connector.executeUpdate(null, null,
					"INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES (?,?,?,?)",
					abbreviation, abbreviation, "92", (short) 1);
		return connector;
	}

	static long count(Connector connector, String table) throws Throwable {
		return connector.executeQuery(null, null, "SELECT COUNT(*) AS N FROM " + table).rows()[0].getBIGINT("N");
	}

	/**
	 * A configuration for the play command on free ports and the sample models, with more
	 * Application.Bingo settings (JSON members) when given.
	 */
	static String configuration(String bingoSettings) throws Throwable {
		Path file = Files.createTempFile("bingo", ".json");
		// ObjectMapper writes the paths as escaped JSON strings. An empty bingoSettings adds no
		// member. Port 0 on both transports lets the command take free ports.
		Files.writeString(file, "{\"Application\": {\"Bingo\": {\"abbreviationMappings\": [{\"key\": \"SEAGL3B\", \"value\": \"SEAGL3\"}], "
				+ "\"mathModelDefinitionsFileName\": " + ObjectMapper.writeObjectToString(definitions(folder())) + ", \"mathModelPath\": "
				+ ObjectMapper.writeObjectToString(folder() + "/") + (bingoSettings.isEmpty() ? "" : ", " + bingoSettings) + "}}, "
				+ "\"Transport\": {\"operator\": {\"port\": 0}, \"private\": {\"port\": 0}}}");
		return file.toString();
	}

	static final class Play {
		final long gameID;
		final int round;
		final int player;
		final BingoPlay play;

		Play(long gameID, int round, int player, BingoPlay play) {
			this.gameID = gameID;
			this.round = round;
			this.player = player;
			this.play = play;
		}
	}

	/**
	 * Multiline mode lets ^ and $ match each printed line; lines not of this shape are skipped.
	 */
	private static final Pattern PLAY = Pattern.compile("(?m)^game (\\d+) round (\\d+) player (\\d+): (.*)$");

	/**
	 * Runs the play command and returns the plays it printed, in order.
	 */
	static List<Play> play(String configuration, int rounds, int players, int minimumPlayers, int seed) throws Throwable {
		List<Play> plays = new ArrayList<>();
		Matcher matcher = PLAY.matcher(run("play", configuration, "" + rounds, "" + players, "" + minimumPlayers, "" + seed));
		while (matcher.find())
			plays.add(new Play(Long.parseLong(matcher.group(1)), Integer.parseInt(matcher.group(2)),
					Integer.parseInt(matcher.group(3)), ObjectMapper.readObject(matcher.group(4), BingoPlay.class)));
		return plays;
	}

	/**
	 * The number of balls after which a card first covers the mask (the centre is free), or 0 when the
	 * balls never cover it.
	 */
	static int coveredAfter(boolean[][] mask, byte[][] card, byte[] balls) {
		// The result is the highest position (index + 1) among the balls the mask needs. For
		// example, cells drawn as the 3rd and 7th balls give 7. One needed number never drawn
		// gives 0, and so does a mask of only the centre or nothing.
		int after = 0;
		for (int row = 0; row < 5; row++)
			for (int column = 0; column < 5; column++)
				if (mask[row][column] && !(row == 2 && column == 2)) {
					int index = 0;
					while (index < balls.length && balls[index] != card[row][column])
						index++;
					if (index == balls.length)
						return 0;
					after = Math.max(after, index + 1);
				}
		return after;
	}
}
