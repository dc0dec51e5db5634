/*
 * Builds the bingo math models that pay out games. loadMathModels reads abbreviation mappings and
 * settings from configuration, and loads a JSON file of model definitions keyed by abbreviation
 * and payout percentage. It then queries the Games table for Bingo and Skill rows and builds one
 * model per GameID through createMathModel. createMathModel picks the family factory from the
 * definition's runtime type and reuses a built model for each spreadsheet file name. Each instance
 * holds reels, pay lines, symbol maps, base and free-spin SlotsModels and shared PlayStats, and
 * subclasses supply the award lookup and per-game state updates. The static AbbreviationMappings
 * stays null until loadMathModels has run, and reel stop map files are loaded once through a
 * static cache shared by all models.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.gameDefinition.DeterminantForm;
import com.beldara.slot.AwardInfo;
import com.beldara.slot.Progressive;
import com.beldara.slot.SpinStop;
import com.beldara.slot.SpinStopAward;
import com.beldara.slot.SymbolToNumberMap;
import com.beldara.slot.SymbolType;
import com.beldara.slot.SymbolTypeMap;
import com.beldara.slots.bingo.DDWMathModel.DDWDefinition;
import com.beldara.slots.bingo.DEVCHOMathModel.DEVCHODefinition;
import com.beldara.slots.bingo.LUXMathModel.LUXDefinition;
import com.beldara.slots.bingo.SEAGL3MathModel.SEAGL3Definition;
import com.beldara.slots.bingo.SEVHEVMathModel.SEVHEVDefinition;
import com.beldara.slots.bingo.SHWMathModel.SHWDefinition;
import com.beldara.slots.bingo.WILDSMathModel.WILDSDefinition;
import com.beldara.slots.bingo.WWHIRLMathModel.WWHIRLDefinition;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.ralledor.collections.ContentCache;
import org.ralledor.configuration.Configuration;
import org.ralledor.json.ObjectMapper;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.FileUtils;
import org.ralledor.utils.MathUtils;

/**
 * Abstract base shared by every game family: the concrete subclasses built in createMathModel
 * implement the four abstract methods, while this class keeps the reel and pay line geometry,
 * end-game award rules, simulation and statistics.
 */
public abstract class MathModel {
	/**
	 * Says where spreadsheets are found. toSpreadSheetFile joins path to the file name directly
	 * with no separator added, inserts profile before ".xls", and uses the ".h.xls" variant when
	 * high is set.
	 */
	public static class SourceConfiguration {
		public final String path;
		public final String profile;
		public final boolean high;

		public SourceConfiguration(String path, String profile, boolean high) {
			this.path = path;
			this.profile = profile;
			this.high = high;
		}

	}

	/**
	 * Caches parsed ReelStopMapDefinition objects by file name; load reads the file as ISO-8859-1
	 * text, maps it to the class and reports a size of 0 to the cache.
	 */
	public static class ReelStopMapDefinitionCache extends ContentCache<String, ReelStopMapDefinition> {

		public ReelStopMapDefinitionCache() {
			super(100, 0, 0, 64 * 1024 * 1024);
		}

		@Override
		protected ValueSize<ReelStopMapDefinition> load(Trace parent, String fileName) throws Throwable {
			// A null file name gives a null entry instead of a read attempt.
			if (fileName == null)
				return null;
			String text = FileUtils.readTextFile(fileName, StandardCharsets.ISO_8859_1);
			return new ValueSize<ReelStopMapDefinition>(ObjectMapper.readObject(text, ReelStopMapDefinition.class), 0);
		}

	}

	/**
	 * Shared by both loadReelStopMapDefinition overloads, so each data file is parsed once and
	 * then reused by every model that names it.
	 */
	private static ReelStopMapDefinitionCache CACHE = new ReelStopMapDefinitionCache();

	/**
	 * Replaced with a new map on each loadMathModels call; it maps a database abbreviation to the
	 * abbreviation used in the definitions file.
	 */
	public static HashMap<String, String> AbbreviationMappings;

	public static ReelStopMapDefinition loadReelStopMapDefinition(String dataDefinitionFileName) throws Throwable {
		return CACHE.get(dataDefinitionFileName);
	}

	/**
	 * Strips one extension at a time from the right and tries path + base + ".data" for each
	 * candidate. The first load that succeeds is returned; a failure prints its stack trace and
	 * the loop moves on. For "Game.h.xls" it tries "Game.h.data" and then "Game.data". Because the
	 * test is lastIndexOf('.') > 0, a leading dot is never stripped, and a name with no dot throws
	 * at once. Returns null without any read when loadReelStopMap is false.
	 */
	public static ReelStopMapDefinition loadReelStopMapDefinition(boolean loadReelStopMap, String path,
			String spreadSheetFileName) throws Throwable {

		// derive the data file name from the spreadsheet name
		if (!loadReelStopMap)
			return null;

		String baseName = spreadSheetFileName;
		while (baseName.lastIndexOf('.') > 0) {
			int index = baseName.lastIndexOf('.');
			baseName = baseName.substring(0, index);
			try {
				String dataDefinitionFileName = path + baseName + ".data";
				System.out.println("bingo data file: " + dataDefinitionFileName);
				return CACHE.get(dataDefinitionFileName);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		throw new Throwable("No data file for " + spreadSheetFileName);
	}

	/**
	 * Matches the abbreviation exactly but compares the payout numerically, so "92" and "92.0"
	 * both match 92.0. Returns null when no entry matches. A non-numeric payout string throws
	 * NumberFormatException on the first parse.
	 */
	static String getMathFileName(MathModelFileInfo[] mathModelFileInfos, String abbreviation, String payoutPercentage) {
		for (MathModelFileInfo info : mathModelFileInfos) {
			if (abbreviation.equals(info.abbreviation) && (Double.parseDouble(payoutPercentage) == info.payoutPercentage))
				return info.fileName;
		}
		return null;
	}

	/**
	 * Key for the definitions map. Here the payout is compared as a string, unlike
	 * getMathFileName, so "92" and "92.0" are different keys. Both fields must be non-null, since
	 * hashCode dereferences them.
	 */
	public static class MathModelKey {
		public final String abbreviation;
		public final String payoutPercentage;

		public MathModelKey(String abbreviation, String payoutPercentage) {
			this.abbreviation = abbreviation;
			this.payoutPercentage = payoutPercentage;
		}

		@Override
		public int hashCode() {
			return abbreviation.hashCode() + payoutPercentage.hashCode();
		}

		/**
		 * Two keys are equal only when both the abbreviation and the payout strings are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			MathModelKey other = (MathModelKey) obj;
			if (other == null)
				return false;
			if (this == other)
				return true;
			if (!this.abbreviation.equals(other.abbreviation))
				return false;
			if (!this.payoutPercentage.equals(other.payoutPercentage))
				return false;
			return true;
		}

	}

	/**
	 * Shape of the JSON definitions file, with one array per game family. DEVCHOPDefinitions also
	 * holds DEVCHODefinition objects. loadMathModelDefinitions iterates every array, so each one
	 * must be present for the load to succeed.
	 */
	public static class MathModelDefinitions {
		public String version;
		public DEVCHODefinition[] DEVCHODefinitions;
		public DEVCHODefinition[] DEVCHOPDefinitions;
		public SHWDefinition[] SHWDefinitions;
		public SEAGL3Definition[] SEAGL3Definitions;
		public WWHIRLDefinition[] WWHIRLDefinitions;
		public DDWDefinition[] DDWDefinitions;
		public SEVHEVDefinition[] SEVHEVDefinitions;
		public WILDSDefinition[] WILDSDefinitions;
		public LUXDefinition[] LUXDefinitions;
	}

	/**
	 * Dispatches on the runtime type of the definition to that family's static create. Results are
	 * cached by spreadSheetFileName, so games sharing a spreadsheet share one instance, including
	 * its PlayStats and index counter. On a cache hit the arguments of the current call are
	 * ignored and the model built by the first caller comes back. The SHW, WWHIRL and DDW
	 * factories do not receive applyMultiplierToEndGameAward. Any other type throws a bare
	 * Exception.
	 */
	public static MathModel createMathModel(HashMap<String, MathModel> cache, Object mathModelDefinition,
			int shortCount, SourceConfiguration sourceConfiguration, EndGamePattern endGamePattern,
			EndGamePattern quorumPattern, boolean loadReelStopMap, boolean useHighestAwardOnly, boolean payEndGameAward,
			boolean applyMultiplierToEndGameAward, Double targetPayoutPercentage) throws Throwable {

		if (mathModelDefinition instanceof SEAGL3Definition) {
			SEAGL3Definition definition = (SEAGL3Definition) mathModelDefinition;
			MathModel mathModel = cache.get(definition.spreadSheetFileName);
			if (mathModel != null)
				return mathModel;
			mathModel = SEAGL3MathModel.create((SEAGL3Definition) mathModelDefinition, shortCount, sourceConfiguration,
					loadReelStopMap, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward,
					targetPayoutPercentage, endGamePattern, quorumPattern);
			cache.put(definition.spreadSheetFileName, mathModel);
			return mathModel;
		}
		if (mathModelDefinition instanceof DEVCHODefinition) {
			DEVCHODefinition definition = (DEVCHODefinition) mathModelDefinition;
			MathModel mathModel = cache.get(definition.spreadSheetFileName);
			if (mathModel != null)
				return mathModel;
			mathModel = DEVCHOMathModel.create((DEVCHODefinition) mathModelDefinition, shortCount, sourceConfiguration,
					loadReelStopMap, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward,
					targetPayoutPercentage, endGamePattern, quorumPattern);
			cache.put(definition.spreadSheetFileName, mathModel);
			return mathModel;
		}

		if (mathModelDefinition instanceof SHWDefinition) {
			SHWDefinition definition = (SHWDefinition) mathModelDefinition;
			MathModel mathModel = cache.get(definition.spreadSheetFileName);
			if (mathModel != null)
				return mathModel;
			mathModel = SHWMathModel.create((SHWDefinition) mathModelDefinition, shortCount, sourceConfiguration,
					loadReelStopMap, useHighestAwardOnly, payEndGameAward, targetPayoutPercentage, endGamePattern,
					quorumPattern);
			cache.put(definition.spreadSheetFileName, mathModel);
			return mathModel;
		}
		if (mathModelDefinition instanceof WWHIRLDefinition) {
			WWHIRLDefinition definition = (WWHIRLDefinition) mathModelDefinition;
			MathModel mathModel = cache.get(definition.spreadSheetFileName);
			if (mathModel != null)
				return mathModel;
			mathModel = WWHIRLMathModel.create((WWHIRLDefinition) mathModelDefinition, shortCount, sourceConfiguration,
					loadReelStopMap, useHighestAwardOnly, payEndGameAward, targetPayoutPercentage, endGamePattern,
					quorumPattern);
			cache.put(definition.spreadSheetFileName, mathModel);
			return mathModel;
		}
		if (mathModelDefinition instanceof DDWDefinition) {
			DDWDefinition definition = (DDWDefinition) mathModelDefinition;
			MathModel mathModel = cache.get(definition.spreadSheetFileName);
			if (mathModel != null)
				return mathModel;
			mathModel = DDWMathModel.create((DDWDefinition) mathModelDefinition, shortCount, sourceConfiguration,
					loadReelStopMap, useHighestAwardOnly, payEndGameAward, targetPayoutPercentage, endGamePattern,
					quorumPattern);
			cache.put(definition.spreadSheetFileName, mathModel);
			return mathModel;
		}

		if (mathModelDefinition instanceof SEVHEVDefinition) {
			SEVHEVDefinition definition = (SEVHEVDefinition) mathModelDefinition;
			MathModel mathModel = cache.get(definition.spreadSheetFileName);
			if (mathModel != null)
				return mathModel;
			mathModel = SEVHEVMathModel.create((SEVHEVDefinition) mathModelDefinition, shortCount, sourceConfiguration,
					loadReelStopMap, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward,
					targetPayoutPercentage, endGamePattern, quorumPattern);
			cache.put(definition.spreadSheetFileName, mathModel);
			return mathModel;
		}

		if (mathModelDefinition instanceof WILDSDefinition) {
			WILDSDefinition definition = (WILDSDefinition) mathModelDefinition;
			MathModel mathModel = cache.get(definition.spreadSheetFileName);
			if (mathModel != null)
				return mathModel;
			mathModel = WILDSMathModel.create((WILDSDefinition) mathModelDefinition, shortCount, sourceConfiguration,
					loadReelStopMap, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward,
					targetPayoutPercentage, endGamePattern, quorumPattern);
			cache.put(definition.spreadSheetFileName, mathModel);
			return mathModel;
		}
		if (mathModelDefinition instanceof LUXDefinition) {
			LUXDefinition definition = (LUXDefinition) mathModelDefinition;
			MathModel mathModel = cache.get(definition.spreadSheetFileName);
			if (mathModel != null)
				return mathModel;
			mathModel = LUXMathModel.create((LUXDefinition) mathModelDefinition, shortCount, sourceConfiguration,
					loadReelStopMap, useHighestAwardOnly, payEndGameAward, applyMultiplierToEndGameAward,
					targetPayoutPercentage, endGamePattern, quorumPattern);
			cache.put(definition.spreadSheetFileName, mathModel);
			return mathModel;
		}

		throw new Exception();
	}

	/**
	 * Example: with path "./res/", profile "A" and file "G.xls", this gives "./res/GA.xls", or
	 * "./res/GA.h.xls" when high is set. With an empty profile the results are "G.xls" and
	 * "G.h.xls". replace rewrites every ".xls" occurrence in the name.
	 */
	static String toSpreadSheetFile(SourceConfiguration sourceConfiguration, String fileName) {
		if (!sourceConfiguration.high)
			return FileUtils.toNativePath(sourceConfiguration.path
					+ fileName.replace(".xls", sourceConfiguration.profile + ".xls"));
		return FileUtils.toNativePath(
				sourceConfiguration.path + fileName.replace(".xls", sourceConfiguration.profile + ".h.xls"));
	}

	/**
	 * Puts every definition under its abbreviation and payout key in the order SEAGL3, DEVCHO,
	 * WWHIRL, DEVCHOP, SHW, DDW, SEVHEV, WILDS, LUX. A later array overwrites an earlier entry
	 * with the same key. Values are typed Object, and createMathModel recovers their type.
	 */
	public static Map<MathModelKey, Object> loadMathModelDefinitions(String mathModelDefinitionFileName)
			throws Throwable {
		HashMap<MathModelKey, Object> hashMap = new HashMap<MathModelKey, Object>();
		MathModelDefinitions math = ObjectMapper.readObjectFromFile(mathModelDefinitionFileName, MathModelDefinitions.class, false);
		for (SEAGL3Definition definition : math.SEAGL3Definitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		for (DEVCHODefinition definition : math.DEVCHODefinitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		for (WWHIRLDefinition definition : math.WWHIRLDefinitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		for (DEVCHODefinition definition : math.DEVCHOPDefinitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		for (SHWDefinition definition : math.SHWDefinitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		for (DDWDefinition definition : math.DDWDefinitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		for (SEVHEVDefinition definition : math.SEVHEVDefinitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		for (WILDSDefinition definition : math.WILDSDefinitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		for (LUXDefinition definition : math.LUXDefinitions)
			hashMap.put(new MathModelKey(definition.abbreviation, definition.payoutPercentage), definition);
		return hashMap;
	}
	
	/**
	 * One configuration entry: key is the abbreviation stored in the Games table, and value is the
	 * abbreviation to look up in the definitions.
	 */
	public static class AbbreviationMapping {
		public String key;
		public String value;
	}

	/**
	 * The abbreviation mappings must be present in configuration, because the loop iterates them
	 * with no default, while highs is optional. Games with no matching definition, even after
	 * mapping, are only printed and left out of the result.
	 */
	public static HashMap<Long, MathModel> loadMathModels(Trace parent, Connector connector,
			Configuration configuration, boolean loadReelStopsMap) throws Throwable {

		// Set first so that AbbreviationMappings is filled before any model is created.
		AbbreviationMappings = new HashMap<String, String>();
		for (AbbreviationMapping mapping : configuration.getJSONObject("Application.Bingo.abbreviationMappings", AbbreviationMapping[].class)) {
			AbbreviationMappings.put(mapping.key, mapping.value);
		}
		
		HashSet<String> highs = new HashSet<String>();
		// The null default makes highs optional; when it is absent, no game uses the high
		// spreadsheet variant.
		String[] s = configuration.getJSONObject("Application.Bingo.highs", null, String[].class);
		if(s != null) {
			for (String a : s)
				highs.add(a);
		}
		String mathModelDefinitionFileName = FileUtils.toNativePath(configuration.getValue("Application.Bingo.mathModelDefinitionsFileName", "./resources/bingo/mathModelDefinitions.json"));
		Map<MathModelKey, Object> mathDefinitions = loadMathModelDefinitions(mathModelDefinitionFileName);

		// Only games whose DeterminantFormValue is Bingo or Skill get models.
		RowSet gameRows = connector.executeQuery(parent, null,
				"SELECT * FROM Games WHERE DeterminantFormValue=? OR DeterminantFormValue=?",
				DeterminantForm.Bingo.getValue(), DeterminantForm.Skill.getValue());
		boolean useHighestAwardOnly = configuration.getBooleanValue("Application.Bingo.useHighestAwardOnly", true);
		boolean payEndGameAward = configuration.getBooleanValue("Application.Bingo.payEndGameAward", false);
		// Passed on to each model's PlayStats constructor, with a default of 10000.
		int shortCount = configuration.getIntegerValue("Application.Bingo.shortCount", 10000);

		EndGamePattern endGamePattern = configuration.getJSONObject("Application.Bingo.endGamePattern", null,
				EndGamePattern.class);
		EndGamePattern quorumPattern = configuration.getJSONObject("Application.Bingo.quorumPattern", null,
				EndGamePattern.class);

		boolean applyMultiplierToEndGameAward = configuration
				.getBooleanValue("Application.Bingo.applyMultiplierToEndGameAward", true);
		// When this is false, every factory receives a null target payout percentage.
		boolean useTargetPayoutPercentage = configuration.getBooleanValue("Application.Bingo.useTargetPayoutPercentage", true);

		String mathModelPath = FileUtils.toNativePath(configuration.getValue("Application.Bingo.mathModelPath", "./resources/bingo/"));
		// The profile text is inserted into spreadsheet names by toSpreadSheetFile, so it also
		// goes through toNativePath here.
		String profile = FileUtils.toNativePath(configuration.getValue("Application.Bingo.profile", ""));
		HashMap<Long, MathModel> mathModels = new HashMap<Long, MathModel>();

		// Local to this call, so models are shared only between games loaded together; a later
		// call builds fresh instances.
		HashMap<String, MathModel> cache = new HashMap<String, MathModel>();
		for (Row gameRow : gameRows.rows()) {
			String abbreviation = gameRow.getVARCHAR("Abbreviation");
			String payoutPercentage = gameRow.getVARCHAR("PayoutPercentage");
			long gameID = gameRow.getBIGINT("GameID");
			// Parsed from the VARCHAR column, so a non-numeric value throws here when targets are
			// enabled.
			Double targetPayoutPercentage = useTargetPayoutPercentage ? Double.parseDouble(payoutPercentage) : null;

			Object mathModelDefinition = mathDefinitions
					.get(new MathModelKey(abbreviation, payoutPercentage));
			System.out.println(gameID+", "+abbreviation+","+payoutPercentage);
			// fall back to a mapped abbreviation
			if (mathModelDefinition==null) {
				String realAbbreviation = AbbreviationMappings.get(abbreviation);
				if (realAbbreviation != null) {
					mathModelDefinition = mathDefinitions
							.get(new MathModelKey(realAbbreviation, payoutPercentage));					
				}
			}

			if (mathModelDefinition != null) {
				// Each model is built under mathModelPath, from the high spreadsheet variant when its
				// abbreviation is listed in highs.
				SourceConfiguration sc = new SourceConfiguration(mathModelPath, profile, highs.contains(abbreviation));
				MathModel mathModel = createMathModel(cache, mathModelDefinition, shortCount, sc, endGamePattern,
						quorumPattern, loadReelStopsMap, useHighestAwardOnly, payEndGameAward,
						applyMultiplierToEndGameAward, targetPayoutPercentage);

				// Keyed by GameID; several IDs can point at the same instance through the
				// spreadsheet cache.
				mathModels.put(gameID, mathModel);
			}
		}

		return mathModels;
	}

	/**
	 * True when award is an odd number of halves of entryAward, from 1.5 to 9.5 times (i runs 3,
	 * 5, ..., 19). Example: entryAward 4 and award 10 give 20 == 4*5, so it is true; award 8 gives
	 * 16 == 4*4, and 4 is even, so it is false.
	 */
	static boolean isNiceMultipleHalf(long award, long entryAward) {
		for (int i = 3; i < 21; i += 2) {
			if (award * 2 == entryAward * i)
				return true;
		}
		return false;
	}

	/**
	 * Produces the same sorted, shuffled AwardStops array and log lines as convert below, without
	 * the boost count.
	 */
	@Deprecated
	AwardStops[] addProgressivesCheckAndConvert(SlotsModel slotsModel, HashMap<Long, AwardInfo> awardInfos, RNG rnd,
			PrintStream out) {

		List<Long> awards = awardInfos.keySet().stream().sorted().collect(Collectors.toList());
		ArrayList<AwardStops> results = new ArrayList<AwardStops>();

		long hitTotal = 0;
		long currentTotal = 0;
		long freeSpinTotal = 0;
		long bonusTotal = 0;
		for (Long award : awards) {
			AwardInfo awardInfo = awardInfos.get(award);
			hitTotal += awardInfo.hits;
			currentTotal += awardInfo.spinStops.size();
			freeSpinTotal += awardInfo.freeSpinCount;
			bonusTotal += awardInfo.bonusCount;

			out.println("Award: " + awardInfo.award + ", hits=" + awardInfo.hits + ", freeSpins="
					+ awardInfo.freeSpinCount + ", bonus=" + awardInfo.bonusCount + ", size="
					+ awardInfo.spinStops.size());

			if (awardInfo.spinStops.size() > 0) {
				rnd.shuffle(awardInfo.spinStops);
				results.add(new AwardStops(award, awardInfo.spinStops.toArray(new SpinStop[awardInfo.spinStops.size()])));
			}
		}
		double shrinkage = ((double) currentTotal) / hitTotal;
		out.println("Total Hits=" + hitTotal + ", totalSize=" + currentTotal + ", totalFreeSpins=" + freeSpinTotal
				+ ", totalBonus=" + bonusTotal + ", shrinkage=" + shrinkage);

		long t = 0;
		for (AwardStops gg : results)
			t += gg.getSpinsStopsArray().length;
		out.println("Total: " + t);

		return (AwardStops[]) results.toArray(new AwardStops[results.size()]);
	}

	/**
	 * Converts the normal and free-spin award infos, and the progressive ones only when the keeper
	 * has them; otherwise progressiveAwardStops keeps its default.
	 */
	AwardStopsGroup convert(Keeper keeper, RNG rnd, PrintStream out) {
		AwardStopsGroup result = new AwardStopsGroup();
		result.normalAwardStops = convert(keeper.getSlotsModel(), keeper.getNormalAwardInfos(), rnd, out);
		result.freeSpinAwardStops = convert(keeper.getSlotsModel(), keeper.getFreeSpinAwardInfos(), rnd, out);
		if (keeper.getProgressiveAwardInfos() != null)
			result.progressiveAwardStops = convert(keeper.getSlotsModel(), keeper.getProgressiveAwardInfos(), rnd, out);

		return result;
	}

	/**
	 * Awards are sorted ascending, so the result is ordered by award. Each award's spin stop list
	 * is shuffled in place with rnd before being copied, which changes the AwardInfo's own list
	 * and makes the order depend on the RNG seed. Awards with no stops are left out. shrinkage is
	 * kept stops over hits; for example, 500 stops for 2000 hits gives 0.25. With zero hits the
	 * double division gives NaN or Infinity rather than an exception.
	 */
	AwardStops[] convert(SlotsModel slotsModel, HashMap<Long, AwardInfo> awardInfos, RNG rnd, PrintStream out) {

		List<Long> awards = awardInfos.keySet().stream().sorted().collect(Collectors.toList());
		ArrayList<AwardStops> results = new ArrayList<AwardStops>();

		long hitTotal = 0;
		long currentTotal = 0;
		long freeSpinTotal = 0;
		long bonusTotal = 0;
		for (Long award : awards) {
			AwardInfo awardInfo = awardInfos.get(award);
			hitTotal += awardInfo.hits;
			currentTotal += awardInfo.spinStops.size();
			freeSpinTotal += awardInfo.freeSpinCount;
			bonusTotal += awardInfo.bonusCount;

			out.println("Award: " + awardInfo.award + ", hits=" + awardInfo.hits + ", freeSpins="
					+ awardInfo.freeSpinCount + ", bonus=" + awardInfo.bonusCount + ", size="
					+ awardInfo.spinStops.size());

			if (awardInfo.spinStops.size() > 0) {
				rnd.shuffle(awardInfo.spinStops);
				results.add(new AwardStops(award, awardInfo.spinStops.toArray(new SpinStop[awardInfo.spinStops.size()])));

				int boostCount = 0;
				for (SpinStop spinStop : awardInfo.spinStops) {
					// boost is a Boolean, so null counts as not boosted.
					if (spinStop.boost != null && spinStop.boost)
						++boostCount;
				}
				out.println("boostCount: " + boostCount);
			}
		}
		double shrinkage = ((double) currentTotal) / hitTotal;
		out.println("Total Hits=" + hitTotal + ", totalSize=" + currentTotal + ", totalFreeSpins=" + freeSpinTotal
				+ ", totalBonus=" + bonusTotal + ", shrinkage=" + shrinkage);

		// Sums the copied arrays; this equals totalSize, because every non-empty list is copied at
		// full size and empty ones add nothing either way.
		long t = 0;
		for (AwardStops gg : results)
			t += gg.getSpinsStopsArray().length;
		out.println("Total: " + t);

		return (AwardStops[]) results.toArray(new AwardStops[results.size()]);
	}

	private final String[] symbols;
	private final SymbolToNumberMap symbolToNumberMap;
	/**
	 * Each reel is a cycle of symbol numbers; positions wrap with modulo its length in
	 * getScatterCount and adjustReelstops.
	 */
	private final short[][] reels;
	private final SymbolTypeMap symbolTypeMap;

	/**
	 * Each pay line lists row indexes, one per reel; getVisibleRows takes the largest of them.
	 */
	private final short[][] payLines;

	private final SlotsModel baseModel;
	private final SlotsModel freeSpinModel;

	/**
	 * Not final: derived from the pay lines in the constructor, but setVisibleRows can override
	 * it, and getScatterCount reads the current value.
	 */
	private int visibleRows;
	private final long cycleCount;

	private final boolean useHighestAwardOnly;

	private final Double targetPayoutPercentage;
	private final Progressive progressive;

	/**
	 * Shared by every game that uses this instance, so getNextIndex hands out distinct values
	 * across all of them.
	 */
	private final AtomicInteger incrementingIndex;
	private final boolean payEndGameAward;
	private final boolean applyMultiplierToEndGameAward;
	private final MathModelKey key;
	private final EndGamePattern endGamePattern;
	private final EndGamePattern quorumPattern;

	/**
	 * Live counters updated by updateGame and updateProgressive; printStats reads them through
	 * getPlayStatsSnapshot.
	 */
	final PlayStats playStats;

	/**
	 * Collects the distinct symbol numbers that appear on any reel.
	 */
	static HashSet<Short> getReelNumbers(short[][] reels) {
		HashSet<Short> numbers = new HashSet<Short>();
		for (short[] reel : reels) {
			for (short number : reel) {
				numbers.add(number);
			}
		}
		return numbers;
	}

	/**
	 * The highest row index used by any pay line, plus 1; lines that use rows 0 to 2 give 3. An
	 * empty array gives 1.
	 */
	static int getVisibleRows(short[][] payLines) {
		int max = 0;
		for (short[] payLine : payLines) {
			for (short row : payLine) {
				if (row > max)
					max = row;
			}
		}
		return max + 1;
	}

	/**
	 * The number of stop combinations, as the product of reel lengths; five reels of 30 give
	 * 24,300,000. The long product wraps silently if it passes Long.MAX_VALUE.
	 */
	static long getCycleCount(short[][] reels) {
		long count = 1;
		for (short[] reel : reels)
			count *= reel.length;
		return count;
	}

	/**
	 * With no file name this returns an array of two null rows, so callers can index [0] and [1]
	 * without a file.
	 */
	static AwardStops[][] loadAwardStops(String awardStopsFileName) throws Throwable {
		if (awardStopsFileName == null)
			return new AwardStops[2][];

		String text = FileUtils.readTextFile(awardStopsFileName, StandardCharsets.ISO_8859_1);
		return ObjectMapper.readObject(text, AwardStops[][].class);
	}

	/**
	 * payLines and reels must be non-null, because visibleRows and cycleCount are derived from
	 * them here.
	 */
	public MathModel(MathModelKey key, int shortCount, boolean useHighestAwardOnly, boolean payEndGameAward,
			boolean applyMultiplierToEndGameAward, Double targetPayoutPercentage, Progressive progressive,
			String[] symbols, SymbolToNumberMap symbolToNumberMap, short[][] reels, SymbolTypeMap symbolTypeMap,
			short[][] payLines, EndGamePattern endGamePattern, EndGamePattern quorumPattern, SlotsModel baseModel,
			SlotsModel freeSpinModel) {
		this.playStats = new PlayStats(shortCount);
		this.key = key;
		this.payEndGameAward = payEndGameAward;
		this.applyMultiplierToEndGameAward = applyMultiplierToEndGameAward;
		this.progressive = progressive;
		this.targetPayoutPercentage = targetPayoutPercentage;
		this.useHighestAwardOnly = useHighestAwardOnly;

		this.symbols = symbols;
		this.symbolToNumberMap = symbolToNumberMap;
		this.reels = reels;
		this.symbolTypeMap = symbolTypeMap;
		this.payLines = payLines;

		this.baseModel = baseModel;
		this.freeSpinModel = freeSpinModel;

		this.visibleRows = getVisibleRows(this.payLines);
		this.cycleCount = getCycleCount(this.reels);

		this.incrementingIndex = new AtomicInteger();

		this.endGamePattern = endGamePattern;
		this.quorumPattern = quorumPattern;
	}

	/**
	 * Only base-model patterns are checked; free-spin patterns are not walked.
	 */
	public void validateAwards() {
		System.out.println("ValidateAwards");
		for (BingoPattern bingoPattern : baseModel.getAllBingoPatterns()) {
			// This is a diagnostic pass that prints, for each base pattern, the award found with 1
			// line played, all pay lines, face value 1 and no gimme probability. The balls are eight,
			// as many as a model reads (SEVHEV sums balls 0 to 7).
			SpinStopAward spinStopAward = getSpinStopsAward(new Byte[] { 0, 1, 0, 0, 0, 0, 0, 0 }, bingoPattern.award, false, 1,
					getPayLines().length, 1, false, null, bingoPattern.type);
			System.out.println("Award=" + bingoPattern.award + ", stops award=" + spinStopAward.award
					+ ", superMultiPlier=" + spinStopAward.superMultiplier);
		}
	}

	public MathModelKey getKey() {
		return key;
	}

	/**
	 * Atomic, so concurrent callers each get a distinct value, counting up from 0.
	 */
	public int getNextIndex() {
		return incrementingIndex.getAndIncrement();
	}

	public long getCycleCount() {
		return this.cycleCount;
	}

	public int getVisibleRows() {
		return visibleRows;
	}

	public void setVisibleRows(int visibleRows) {
		this.visibleRows = visibleRows;
	}

	public short[][] getPayLines() {
		return payLines;
	}

	/**
	 * true selects the free-spin model and false the base model; simulate and printStats choose
	 * through this.
	 */
	public SlotsModel getSlotsModel(boolean isFreeSpin) {
		return isFreeSpin ? freeSpinModel : baseModel;
	}

	public Double getTargetPayoutPercentage() {
		return this.targetPayoutPercentage;
	}

	public String[] getSymbols() {
		return this.symbols;
	}

	public SymbolTypeMap getSymbolTypeMap() {
		return this.symbolTypeMap;
	}

	public short[][] getReels() {
		return reels;
	}

	public Progressive getProgressive() {
		return progressive;
	}

	/**
	 * Each subclass decides how a needed award becomes a SpinStopAward; validateAwards reads its
	 * award and superMultiplier fields.
	 */
	public abstract SpinStopAward getSpinStopsAward(Byte[] previousPatternIndexes, long awardNeeded, boolean useBase,
			long linesPlayed, int lineCount, long faceValue, boolean fast, Double gimmeProbability,
			PatternType patternType);

	public abstract void generateAwardStopsFile(boolean skipBingo, String matchSheetNumber, int iterationCount,
			long seed, long awardNeeded, double gimmeProbability, PrintStream out)
			throws Throwable;

	public abstract void validateGame();

	public abstract void updatePlayerBingoState(PlayerBingoState bingoState, boolean isFreeSpin, long freeSpinAward,
			Double superMultiPlier) throws Exception;

	/**
	 * Counts SCATTER symbols in the visible window of every reel: for a reel state s it reads rows
	 * s to s+visibleRows-1, wrapping past the end. For a reel of 20 with state 19 and 3 rows,
	 * positions 19, 0 and 1 are read. reelStates needs one entry per reel.
	 */
	public int getScatterCount(short[] reelStates) {
		int count = 0;
		for (int j = 0; j < getReels().length; ++j) {
			short[] reel = getReels()[j];
			int reelState = reelStates[j];
			for (int r = 0; r < visibleRows; ++r) {
				short slotNumber = reel[(reelState + r) % reel.length];
				if (symbolTypeMap.getSymbolType(slotNumber) == SymbolType.SCATTER)
					++count;
			}
		}
		return count;
	}

	/**
	 * Returns 0 unless end-game awards are paid. When an end-game pattern is configured it returns
	 * 1. Otherwise the tier depends on ball count: up to 50 balls pays 50 × lines × denomination ×
	 * credits, 51 to 59 pays 5 ×, and 60 or more pays 1. Example: 45 balls, 20 lines, denomination
	 * 1, 1 credit gives 1000.
	 */
	public long getEndGameAward(int ballCount, int linesPlayed, long denomination, long creditsPerLine) {
		if (payEndGameAward) {
			if (endGamePattern != null)
				return 1;

			if (ballCount <= 50)
				return 10L * 5 * linesPlayed * denomination * creditsPerLine;
			if (ballCount < 60)
				return 1L * 5 * linesPlayed * denomination * creditsPerLine;
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 0 for every input.
	 */
	public long getQuorumAward(int ballCount, int linesPlayed, long denomination, long creditsPerLine) {
		if (payEndGameAward)
			if (quorumPattern != null) {
			}
		return 0;
	}

	/**
	 * Uses the multiplier on the spin stop of the last SpinStopAward, and Math.round rounds halves
	 * up: 1000 × 1.5 = 1500, and 333 × 1.5 = 499.5, which becomes 500. An empty list, a null
	 * multiplier or a disabled setting leaves the award unchanged.
	 */
	public long applyEndGameMultiplier(long award, List<SpinStopAward> spinStopsAwards) {
		if (applyMultiplierToEndGameAward && spinStopsAwards.size() > 0) {
			Double m = spinStopsAwards.get(spinStopsAwards.size() - 1).spinStop.multiplier;
			if (m != null)
				award = Math.round(award * m);
		}
		return award;
	}

	public void updateGame(long in, long out, boolean isFreeSpin, long freeSpins) {
		// Prints when the value returned by playStats.updateGame leaves remainder 2000 modulo
		// 40000, such as 2000, 42000 or 82000.
		if (playStats.updateGame(in, out, isFreeSpin, freeSpins) % 40000 == 2000)
			printStats();
	}

	/**
	 * Every progressive payout prints the full statistics.
	 */
	public void updateProgressive(long out) {
		playStats.updateProgressive(out);
		printStats();
	}

	public double getPayoutPercentage() {
		return playStats.getPayoutPercentage();
	}

	/**
	 * printStats reads its counters from this separate PlayStats, built from the live one.
	 */
	public PlayStats getPlayStatsSnapshot() {
		return new PlayStats(playStats);
	}

	public String toString(short[] numbers) {
		StringBuilder sb = new StringBuilder();
		for (short number : numbers) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(number);
		}
		return sb.toString();
	}

	/**
	 * All ratios use double division, so zero counts give NaN or Infinity instead of throwing.
	 * progressiveInterval divides games by wins + 0.01 so it stays finite with no wins. Example:
	 * 1000 games with 0 wins gives 100000, which is more than the game count and is reset to 0; 4
	 * wins give about 249.38. A null deviation prints as "null".
	 */
	public void printStats() {
		PlayStats compareStats = this.getPlayStatsSnapshot();
		System.out.println("Base");
		printStats(getSlotsModel(false), compareStats.basePlayed, compareStats.baseWins);
		System.out.println("Free");
		printStats(getSlotsModel(true), compareStats.freeSpinsPlayed, compareStats.freeSpinWins);
		double payoutPerGame = ((double) compareStats.out) / compareStats.gamesPlayed;
		double percentPayout = 100.0 * compareStats.out / compareStats.in;
		double freeSpinPlay = 100.0 * compareStats.freeSpins / compareStats.gamesPlayed;
		double percentHit = 100.0 * compareStats.baseWins / compareStats.basePlayed;
		double progressivePercent = 100.0 * (compareStats.out + compareStats.progressiveOut) / compareStats.in;
		double progressiveInterval = ((double) compareStats.gamesPlayed) / (compareStats.progressiveWins + 0.01);
		if (progressiveInterval > compareStats.gamesPlayed)
			progressiveInterval = 0;
		double hitRatio = (double) (compareStats.baseWins + compareStats.freeSpinWins) / compareStats.gamesPlayed;
		Double dev = compareStats.getShortDeviation();
		if (dev != null)
			dev = dev * 100;
		System.out.println("payoutPercentage=" + String.format("%.2f", percentPayout) + "%, deviation="
				+ String.format("%.2f", dev) + "%, payoutPerGame=" + String.format("%.2f", payoutPerGame)
				+ ", games=" + compareStats.gamesPlayed + ", baseHitPercentage="
				+ String.format("%.24f", percentHit) + ", FS percentage=" + String.format("%.4f", freeSpinPlay)
				+ "%, payout with progressive=" + String.format("%.2f", progressivePercent) + "%, progressives per "
				+ String.format("%.2f", progressiveInterval) + ", progressives=" + compareStats.progressiveWins
				+ ", hit ratio=" + hitRatio);

	}

	/**
	 * Walks every pattern of the model and prints "error" for any pattern whose award and type
	 * have no spin stops in the model.
	 */
	void printStats(SlotsModel slotsModel, long denominator, long quantity) {
		double totalProb = 0;
		long t = 0;

		for (BingoPattern bingoPattern : slotsModel.getAllBingoPatterns()) {
			long hits = bingoPattern.getHitCount();
			t += hits;
			double prob = 100.0 * hits / denominator;
			totalProb += prob;
			double hitProb = 100.0 * bingoPattern.probability;
			int spinStopSize = slotsModel.getSpinStopSize(this, bingoPattern.award, bingoPattern.getPatternType());
			if (spinStopSize == 0)
				System.out.println("error");
		}

		double noWinProb = 100.0 * (denominator - t) / denominator;
		totalProb += noWinProb;
	}

	/**
	 * Each entry is the value stored at a position chosen by rng.nextInt(reel.length) on that
	 * reel, drawn reel by reel in order.
	 */
	public short[] getRandomStops(RNG rng) {
		short[] stops = new short[reels.length];
		for (int i = 0; i < reels.length; ++i) {
			short[] reel = reels[i];
			stops[i] = (short) reel[rng.nextInt(reel.length)];
		}
		return stops;
	}

	/**
	 * Runs iterations / playerCount + 1 rounds; 1000 iterations with 3 players gives 334. In each
	 * round every player joins one BingoGame. A player with pending free spins plays a free-spin
	 * state and adds nothing to spent; any other player adds currentLineCount. After play, each
	 * state's last SpinStopAward updates the player's state and may pay the progressive.
	 */
	public void simulate(int seed, int playerCount, long iterations, long in, long faceValue, int currentLineCount,
			long creditsPerLine, boolean newCardEachPlay, boolean fast, boolean skipFreeSpin, int maxBalls)
			throws Throwable {
		RNG rng = new RNG(seed);
		Player[] players = new Player[playerCount];
		for (int i = 0; i < players.length; ++i)
			players[i] = new Player();
		// One card per player, reused across rounds unless newCardEachPlay draws new cards at the
		// start of each round.
		byte[][][] cards = new byte[playerCount][][];
		for (int i = 0; i < players.length; ++i)
			cards[i] = rng.nextBingoNumbers();
		long end = iterations / playerCount + 1;
		double progressiveFill = 0;
		double progressiveContributionRatio = this.progressive == null ? 0 : this.progressive.contributionRatio;
		for (long g = 0; g < end; ++g) {
			BingoState[] bingoStates = new BingoState[playerCount];
			if (newCardEachPlay)
				for (int i = 0; i < players.length; ++i)
					cards[i] = rng.nextBingoNumbers();
			BingoGame bingoGame = new BingoGame(0, rng, 0, 0, null, maxBalls);
			for (int i = 0; i < players.length; ++i) {
				Player player = players[i];
				if (player.bingoState.getFreeSpins() > 0)
					bingoStates[i] = new BingoState(in, 0, null, null, cards[i],
							player.bingoState.getSuperMultiplier(), faceValue, currentLineCount, creditsPerLine, true,
							fast, this, 0, rng);
				else {
					bingoStates[i] = new BingoState(in, 0, null, null, cards[i],
							player.bingoState.getSuperMultiplier(), faceValue, currentLineCount, creditsPerLine, false,
							fast, this, 0, rng);
					player.spent += currentLineCount;
				}
				bingoGame.add(bingoStates[i]);
			}
			bingoGame.play(null);

			for (int playerIndex = 0; playerIndex < players.length; ++playerIndex) {
				Player player = players[playerIndex];
				BingoState state = bingoStates[playerIndex];
				player.gamesPlayed++;
				long freeSpinsAwarded = skipFreeSpin ? 0 : state.getFreeSpins();
				// Assumes play left at least one SpinStopAward in every state.
				SpinStopAward spinStopAward = state.getSpinStopsAwards().get(state.getSpinStopsAwards().size() - 1);
				updatePlayerBingoState(player.bingoState, state.isFreeSpin(), freeSpinsAwarded,
						spinStopAward.superMultiplier);
				if (freeSpinsAwarded > 0)
					player.freeSpinsAwarded++;
				// The fill grows for every player in every round, free spins included; a ratio of
				// 0.01 with face value 1, 1 credit and 20 lines adds 0.2.
				progressiveFill += progressiveContributionRatio * faceValue * creditsPerLine * currentLineCount;
				SlotsModel slotsModel = getSlotsModel(state.isFreeSpin());
				if (this.progressive != null) {
					// A progressive reel stop is checked first; the bingo state's own progressive
					// flag is used only when the progressive has no pay lines.
					if (slotsModel.isProgressiveReelstop(this.progressive, spinStopAward.spinStop.end)) {
						// Pays the whole part of the fill plus resetValue and keeps the fraction:
						// a fill of 123.7 pays 123 + resetValue and leaves 0.7.
						long progressiveWinnings = (long) progressiveFill;
						progressiveFill -= progressiveWinnings;
						updateProgressive(progressiveWinnings + this.progressive.resetValue);
					} else if (this.progressive.payLines == null) {
						if (state.getProgressiveWin()) {
							long progressiveWinnings = (long) progressiveFill;
							progressiveFill -= progressiveWinnings;
							updateProgressive(progressiveWinnings + this.progressive.resetValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Subtracts stops from reelStops reel by reel and wraps by that reel's length through
	 * MathUtils.mod; for a reel of 30, 12 and 5 give 7. Both arrays need one entry per reel.
	 */
	short[] adjustReelstops(short[] reelStops, short[] stops) {
		short[] result = new short[reelStops.length];
		for (int reelIndex = 0; reelIndex < this.getReels().length; ++reelIndex) {
			result[reelIndex] = (short) MathUtils.mod(reelStops[reelIndex] - stops[reelIndex],
					this.getReels()[reelIndex].length);
		}
		return result;
	}

	/**
	 * Same flag as useHighestAwardOnly below, under a second spelling.
	 */
	public boolean usehighestAwardOnly() {
		return this.useHighestAwardOnly;
	}

	/**
	 * Per-award counters for counts, totals, free spins and progressive payouts, keyed by the
	 * final award value.
	 */
	static class AwardStats {
		public final long award;
		public long count;
		public long awardTotal;
		public long freeSpinCount;
		public long freeSpins;
		public long progressiveCount;
		public long progressiveAwardTotal;

		public AwardStats(long award) {
			this.award = award;
		}
	}

	public boolean useHighestAwardOnly() {
		return this.useHighestAwardOnly;
	}

	/**
	 * With the flag off, the list comes back unchanged. Otherwise it returns one pattern: among
	 * PROGRESSIVE patterns, the first with the highest award. If there are none, the highest award
	 * overall is chosen, and on a tie a later FREESPIN pattern replaces the current best. For
	 * awards [50 normal, 50 FREESPIN, 20] the FREESPIN 50 wins. An empty input gives a list
	 * holding null.
	 */
	public List<BingoPattern> filterAwardBingoPatterns(List<BingoPattern> bingoPatterns) {
		if (!this.useHighestAwardOnly)
			return bingoPatterns;
		BingoPattern best = null;
		for (BingoPattern bingoPattern : bingoPatterns) {
			if (bingoPattern.type == PatternType.PROGRESSIVE) {
				if (best == null)
					best = bingoPattern;
				else {
					if (bingoPattern.award > best.award)
						best = bingoPattern;
					else if (bingoPattern.award == best.award)
						if (bingoPattern.type == PatternType.FREESPIN)
							best = bingoPattern;
				}
			}
		}

		if (best == null) {
			for (BingoPattern bingoPattern : bingoPatterns) {
				if (best == null)
					best = bingoPattern;
				else {
					if (bingoPattern.award > best.award)
						best = bingoPattern;
					else if (bingoPattern.award == best.award)
						if (bingoPattern.type == PatternType.FREESPIN)
							best = bingoPattern;
				}
			}
		}

		ArrayList<BingoPattern> results = new ArrayList<BingoPattern>();
		results.add(best);
		return results;
	}

	public EndGamePattern getEndGamePattern() {
		return endGamePattern;
	}

	public EndGamePattern getQuorumPattern() {
		return quorumPattern;
	}

}
