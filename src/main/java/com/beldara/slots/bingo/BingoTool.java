/*
 * Dispatches on the first command-line word to four math-model jobs. generate, validate and
 * simulate look up one definition by its key of two arguments in a definitions file and build a
 * MathModel whose sheets live in that file's folder. play instead boots this class as a server
 * application, so onStart runs with the configuration, connector and models from the Games table
 * and plays bingo rounds. The constructor fields carry the command-line counts and RNG into
 * onStart.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.lgs.commands.BingoPlay;
import com.beldara.slot.SpinStopAward;
import com.beldara.slots.bingo.MathModel.MathModelKey;
import com.beldara.slots.bingo.MathModel.SourceConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralledor.frameworks.ConnectorController;
import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.json.ObjectMapper;
import org.ralledor.services.Session;
import org.ralledor.sqldb.Connector;
import org.ralledor.tracing.Trace;

/**
 * The command-line start of the bingo math-model engine. The sheets of a definitions file and their
 * .data files are in the folder of that file.
 * <ul>
 * <li>generate DEFINITIONS ABBREVIATION PAYOUT [SEED MINKEEPS MAXKEEPS SCALE]: writes the model's
 * award-stop file (.data beside its sheet).</li>
 * <li>validate DEFINITIONS ABBREVIATION PAYOUT: the model with its .data file, validateGame and
 * validateAwards.</li>
 * <li>simulate DEFINITIONS ABBREVIATION PAYOUT SEED PLAYERS ITERATIONS LINES CREDITSPERLINE: plays
 * without a database and prints the statistics.</li>
 * <li>play CONFIGURATION ROUNDS PLAYERS MINIMUMPLAYERS SEED: with the settings of the configuration
 * file (Application.Bingo.*, SqlServer.* of the connector "cogas"), loads the models of the Games
 * table and plays rounds of BingoGame on each, all lines at 1 credit and denomination 1, printing
 * each player's BingoPlay.</li>
 * </ul>
 */
public class BingoTool extends ServerApplication {

	public static void main(String[] args) throws Throwable {
		// A missing first argument throws ArrayIndexOutOfBoundsException before the switch; an
		// unknown word reaches the default case.
		switch (args[0]) {
		case "generate": {
			Object definition = getDefinition(args);
			MathModel mathModel = createMathModel(args[1], definition, false);
			String name = (String) definition.getClass().getField("spreadSheetFileName").get(definition);
			// The sheet name's extension is swapped for .data, so "model.xlsx" becomes
			// "model.data" in the definitions folder; a name without a dot makes lastIndexOf
			// return -1 and substring throw.
			String dataFileName = getPath(args[1]) + name.substring(0, name.lastIndexOf('.')) + ".data";
			// The optional arguments fall back in order to 1, 0, 10 and 1.0, so a five-argument
			// call sets only the first and keeps the other three defaults.
			mathModel.generateAwardStopsFile(false, dataFileName, args.length > 4 ? Integer.parseInt(args[4]) : 1,
					args.length > 5 ? Long.parseLong(args[5]) : 0, args.length > 6 ? Long.parseLong(args[6]) : 10,
					args.length > 7 ? Double.parseDouble(args[7]) : 1.0, System.out);
			System.out.println("data file: " + dataFileName);
			break;
		}
		case "validate": {
			// Passing true loads the reel stop map from the .data file, so generate must have been
			// run for this model first.
			MathModel mathModel = createMathModel(args[1], getDefinition(args), true);
			mathModel.validateGame();
			mathModel.validateAwards();
			break;
		}
		case "simulate": {
			MathModel mathModel = createMathModel(args[1], getDefinition(args), true);
			int lines = Integer.parseInt(args[7]);
			long creditsPerLine = Long.parseLong(args[8]);
			// The int lines times the long creditsPerLine is computed as a long, so 20 lines at 5
			// credits pass 100 ahead of 1 and the two factors themselves.
			mathModel.simulate(Integer.parseInt(args[4]), Integer.parseInt(args[5]), Long.parseLong(args[6]),
					lines * creditsPerLine, 1, lines, creditsPerLine, true, false, false, 75);
			mathModel.printStats();
			break;
		}
		case "play": {
			ServerApplicationRunner runner = new ServerApplicationRunner();
			// Only the configuration file name goes to the runner; the round, player,
			// minimum-player and seed arguments reach the application through the factory lambda
			// instead.
			runner.<BingoTool, Session>run(new String[] { args[1] },
					(coreEnvironment, operatorServer) -> new BingoTool(coreEnvironment, operatorServer,
							Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]),
							new RNG(Integer.parseInt(args[5]))));
			// The runner is stopped once run returns, so the tool exits after the rounds rather
			// than staying up as a server.
			runner.stop();
			break;
		}
		default:
			throw new IllegalArgumentException("Commands: generate, validate, simulate, play");
		}
	}

	static String getPath(String definitionsFileName) {
		// Resolves against the working directory and ends with a separator, so the result can be
		// joined directly to a file name.
		return new File(definitionsFileName).getAbsoluteFile().getParent() + File.separator;
	}

	static Object getDefinition(String[] args) throws Throwable {
		// A model is keyed by the second and third arguments together; a key missing from the file
		// is reported with both parts and the file name.
		Object definition = MathModel.loadMathModelDefinitions(args[1]).get(new MathModelKey(args[2], args[3]));
		if (definition == null)
			throw new IllegalArgumentException("No definition " + args[2] + " " + args[3] + " in " + args[1]);
		return definition;
	}

	static MathModel createMathModel(String definitionsFileName, Object definition, boolean loadReelStopMap)
			throws Throwable {
		// Each model gets its own empty map, and sheets are sought only in the definitions file's
		// folder.
		return MathModel.createMathModel(new HashMap<String, MathModel>(), definition, 10000,
				new SourceConfiguration(getPath(definitionsFileName), "", false), null, null, loadReelStopMap, true,
				false, true, null);
	}

	private final int rounds;
	private final int players;
	private final int minimumPlayers;
	private final RNG random;

	public BingoTool(CoreEnvironment coreEnvironment, HttpTransport operatorServer, int rounds, int players,
			int minimumPlayers, RNG random) {
		super("bingo", coreEnvironment, operatorServer);
		this.rounds = rounds;
		this.players = players;
		this.minimumPlayers = minimumPlayers;
		this.random = random;
	}

	/**
	 * Plays the rounds. Free spins won carry to the player's next round through its PlayerBingoState.
	 */
	@Override
	public void onStart(Trace parent) throws Throwable {
		Connector connector = new ConnectorController(this).createConnector(parent, "cogas");
		HashMap<Long, MathModel> mathModels = MathModel.loadMathModels(parent, connector, getConfiguration(), true);
		// Copying into a TreeMap plays the games in ascending game ID order, whatever order the
		// HashMap holds them in.
		for (Map.Entry<Long, MathModel> entry : new TreeMap<Long, MathModel>(mathModels).entrySet()) {
			long gameID = entry.getKey();
			MathModel mathModel = entry.getValue();
			int lines = mathModel.getPayLines().length;
			// Player states are made once per game and kept across its rounds, so free spins and
			// super multipliers carry from round to round but never between games.
			PlayerBingoState[] playerStates = new PlayerBingoState[players];
			for (int i = 0; i < players; i++)
				playerStates[i] = new PlayerBingoState();
			for (int round = 1; round <= rounds; round++) {
				// A new game per round: every player's BingoState is added before waitAndPlay,
				// which plays them all together.
				BingoGame bingoGame = new BingoGame(0, random, minimumPlayers, players, connector, 75);
				BingoState[] states = new BingoState[players];
				for (int i = 0; i < players; i++) {
					PlayerBingoState playerState = playerStates[i];
					// Players are numbered from 1; in game 7, round 2, player 3 gets the id
					// "7-2-3" and shares "7-2" with the others in that round.
					states[i] = new BingoState(lines, i + 1, gameID + "-" + round + "-" + (i + 1), gameID + "-" + round,
							random.nextBingoNumbers(), playerState.getSuperMultiplier(), 1, lines, 1,
							playerState.getFreeSpins() > 0, false, mathModel, gameID, random);
					bingoGame.add(states[i]);
				}
				bingoGame.waitAndPlay(parent);
				for (int i = 0; i < players; i++) {
					BingoPlay play = states[i].getBingoPlay();
					System.out.println("game " + gameID + " round " + round + " player " + (i + 1) + ": "
							+ ObjectMapper.writeObjectToString(play));
					// A player with no BingoPlay keeps its state unchanged for the next round.
					if (play != null) {
						List<SpinStopAward> spinStopsAwards = states[i].getSpinStopsAwards();
						// The super multiplier comes from the last spin-stop award, so this relies
						// on a played state holding at least one award.
						mathModel.updatePlayerBingoState(playerStates[i], states[i].isFreeSpin(),
								states[i].getFreeSpins(), spinStopsAwards.get(spinStopsAwards.size() - 1).superMultiplier);
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
	}
}
