/*
 * Builds and runs a bingo-driven slot math model. create reads symbols, reels, symbol types,
 * scatter and free-spin award tables, line awards and bingo patterns from a spreadsheet. From
 * these it assembles one SlotsModel for base play and one for free spins, and only the free-spin
 * model receives progressive patterns. generateAwardStopsFile walks reel-stop combinations from a
 * sequential generator for each model, sorts them by award through a Keeper, and writes the
 * resulting groups as JSON. At play time getSpinStopsAward asks the chosen model for stops
 * matching a drawn award and pattern type, then scales the award by denomination and bet per line.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.slot.AwardInfo;
import com.beldara.slot.CountAwardMap;
import com.beldara.slot.LineAward;
import com.beldara.slot.Progressive;
import com.beldara.slot.ReelStopGenerator;
import com.beldara.slot.SequentialReelStopGenerator;
import com.beldara.slot.SpinStop;
import com.beldara.slot.SpinStopAward;
import com.beldara.slot.SymbolToNumberMap;
import com.beldara.slot.SymbolTypeMap;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.ralledor.json.ObjectMapper;

public class SEAGL3MathModel extends MathModel
{
	/**
	 * Mostly spreadsheet locations for each table. Pay lines, scatter and free-spin award arrays,
	 * and progressive pay lines are given directly.
	 */
	public static class SEAGL3Definition
	{
		public String abbreviation;
		public String payoutPercentage;
		public String spreadSheetFileName;
		public MathModelReader.SheetRange symbols;
		public MathModelReader.SheetRange reels;
		public MathModelReader.SheetRange barSymbols;
		public MathModelReader.SheetCell virtualBarSymbol;
		public MathModelReader.SheetRange wildSymbols;
		public MathModelReader.SheetCell virtualWildSymbol;
		public MathModelReader.SheetRange scatterSymbols;
		
		public short[][] payLines;
		
		public long[] baseScatterAwards;
		public long[] freeSpinScatterAwards;
		public long[] freeSpinAwards;
		public MathModelReader.SheetRange bingoMasks;
		
		public MathModelReader.SheetRange baseGameLineAwards;
		public MathModelReader.SheetRange baseGameBingoPatterns;
		public MathModelReader.SheetRange baseGameFreeSpinBingoPatterns;
		
		public MathModelReader.SheetRange freeSpinGameLineAwards;
		public MathModelReader.SheetRange freeSpinGameBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameFreeSpinBingoPatterns;
		
		public MathModelReader.SheetCell progressiveContributionRatio;
		public MathModelReader.SheetCell progressiveResetValue;
		public int[] progressivePayLines;
		
		public MathModelReader.SheetRange freeSpinGameProgressiveBingoPatterns;
	}
	
	/**
	 * The reader is opened with try-with-resources, so the spreadsheet closes even when a table
	 * fails to parse.
	 */
	public static SEAGL3MathModel create(SEAGL3Definition definition, int shortCount, SourceConfiguration sourceFile,
										 	   boolean capture, boolean multiplierMode,
										 	   boolean endGameEnabled,
										 	   boolean validateEndGameAward,
										 	   Double payoutPercentageTarget,
									 		   EndGamePattern endGamePattern,
									 		   EndGamePattern quorumPattern) throws Throwable
	{
		String fileName = toSpreadSheetFile(sourceFile,definition.spreadSheetFileName);
		
		try(MathModelReader reader = new MathModelReader(fileName))
		{
			String[] symbolNames = reader.getSymbols(definition.symbols);
			SymbolToNumberMap symbolMap = new SymbolToNumberMap();
			// A symbol's number is its position in the symbol range, so the third name maps to 2.
			for(short i=0; i<symbolNames.length; i++)
			{
				symbolMap.put(symbolNames[i], i);
			}
			
			short[][] reels = reader.getReels(definition.reels,symbolMap);
			short[] bars = reader.getSymbolNumbers(definition.barSymbols,symbolMap);
			short virtualBar = reader.getSymbolNumber(definition.virtualBarSymbol,symbolMap);
			short[] wilds = reader.getSymbolNumbers(definition.wildSymbols,symbolMap);
			short virtualWild = reader.getSymbolNumber(definition.virtualWildSymbol,symbolMap);
			short[] scatters = reader.getSymbolNumbers(definition.scatterSymbols,symbolMap);
			
			
			SymbolTypeMap typeMap = new SymbolTypeMap(virtualWild,wilds,
					  virtualBar,bars,
					  scatters,null);

			CountAwardMap awardScatterAwardMap = new CountAwardMap(definition.baseScatterAwards);
			CountAwardMap freeSpinScatterAwardMap = new CountAwardMap(definition.freeSpinScatterAwards);
			CountAwardMap freeSpinsMap = new CountAwardMap(definition.freeSpinAwards);
			
			// A null map definition gives both models a null stop group.
			ReelStopMapDefinition mapDefinition = null;
			Map<String, boolean[][]> bingoMasks = reader.getBingoMasks(definition.bingoMasks);

			mapDefinition = loadReelStopMapDefinition(capture, sourceFile.path, 
														definition.spreadSheetFileName);

			// Ratio and reset value come from the sheet, while pay lines come from the definition.
			Progressive progressive = new Progressive();
			progressive.contributionRatio = reader.getDouble(definition.progressiveContributionRatio);
			progressive.resetValue = reader.getLong(definition.progressiveResetValue);
			progressive.payLines = definition.progressivePayLines;
			
			LineAward[] awards = reader.getLineAwards(definition.baseGameLineAwards, symbolMap,reels.length);
			ArrayList<BingoPattern> patterns = reader.getBingoPatterns(definition.baseGameBingoPatterns, 
					PatternType.NORMAL,bingoMasks);
			ArrayList<BingoPattern> freeSpinPatterns = reader.getBingoPatterns(definition.baseGameFreeSpinBingoPatterns, 
					PatternType.FREESPIN,bingoMasks);
			
			// The base model gets the base scatter table and no progressive patterns. Reassigning
			// the locals afterwards does not change what it already received.
			SlotsModel awardModel = new SlotsModel(multiplierMode, 
												   definition.payLines, reels, 
												   symbolMap, typeMap, 
												   freeSpinsMap,
							                       awards,
							                       null,
												   awardScatterAwardMap, patterns,
												   freeSpinPatterns,null,
												   mapDefinition == null ? null : mapDefinition.baseGameGroup);

			awards = reader.getLineAwards(definition.freeSpinGameLineAwards,symbolMap,reels.length);
			patterns = reader.getBingoPatterns(definition.freeSpinGameBingoPatterns, 
											   PatternType.NORMAL,bingoMasks);
			
			freeSpinPatterns = reader.getBingoPatterns(definition.freeSpinGameFreeSpinBingoPatterns, 
			   		   				   PatternType.FREESPIN,bingoMasks);
			// Progressive patterns are read only for the free-spin game.
			ArrayList<BingoPattern> progressivePatterns = reader.getBingoPatterns(definition
					.freeSpinGameProgressiveBingoPatterns, 
					PatternType.PROGRESSIVE,bingoMasks);

			SlotsModel freeSpinModel = new SlotsModel(multiplierMode, 
					   definition.payLines, reels, 
					   symbolMap, typeMap, 
					   freeSpinsMap,
					   awards,
					   null,
					   freeSpinScatterAwardMap, patterns,
					   freeSpinPatterns,progressivePatterns,
					   mapDefinition == null ? null : mapDefinition.freeSpinGameGroup);

			MathModelKey key = new MathModelKey(definition.abbreviation, definition.payoutPercentage);                                                     
			return new SEAGL3MathModel(key,shortCount,
					   				   multiplierMode,
					   				   endGameEnabled,
								   	   validateEndGameAward,
								   	   payoutPercentageTarget,symbolNames, 
				  					   symbolMap,reels,
				  					   typeMap,
				  					   definition.payLines,									 		   
				  					   endGamePattern,
				  					   quorumPattern,
				  					   awardModel, freeSpinModel);	
		}
	}

	/**
	 * Visible rows are fixed at three for this model.
	 */
	public SEAGL3MathModel(MathModelKey key, int shortCount, boolean multiplierMode,
						   boolean endGameEnabled,
						   boolean validateEndGameAward,
						   Double payoutPercentageTarget,									 		   
						   String[] symbolNames, SymbolToNumberMap symbolMap, short[][] reels, 
						   SymbolTypeMap symbolTypeMap,short[][] baseGameLines,
						   EndGamePattern endGamePattern,
				    	   EndGamePattern quorumPattern,
						   SlotsModel baseModel,
						   SlotsModel freeSpinModel)
	{
		super(key, shortCount, multiplierMode, endGameEnabled, 
			  validateEndGameAward, payoutPercentageTarget,null,
			  symbolNames, symbolMap, 
			  reels, symbolTypeMap, baseGameLines
			   , endGamePattern, quorumPattern,
			   baseModel, freeSpinModel);
		
		setVisibleRows(3);
	}
	
	/**
	 * Both groups draw from one RNG, base first. Swapping the two calls changes the free-spin
	 * output for the same seed.
	 */
	@Override
	public void generateAwardStopsFile(boolean shuffleReels, 
										String fileName, 
										int randomSeed,
										long minAwardKeeps, long maxAwardKeeps, 
										double sampleSpinMultiplier,
										PrintStream logger) throws Throwable
	{
		ReelStopMapDefinition definition = new ReelStopMapDefinition();
				
		RNG random = new RNG(randomSeed);
					   
		definition.baseGameGroup = buildAwardStops(random, false,
				new SequentialReelStopGenerator(getReels()),
				minAwardKeeps, maxAwardKeeps, sampleSpinMultiplier, logger);
		
		definition.freeSpinGameGroup = buildAwardStops(random,true,
				new SequentialReelStopGenerator(getReels()),
							minAwardKeeps, maxAwardKeeps, sampleSpinMultiplier, logger);
		
		
		ObjectMapper.writeObjectToFileUsingDefaultFormatting(fileName,
				  definition);		
	}
	
	/**
	 * Shared across both buildAwardStops passes, so the free-spin log also lists counts seen in
	 * the base pass.
	 */
	HashSet<Integer> scatterCounts = new HashSet<>();
	
	/**
	 * For each stop set, the total is the line award plus the scatter award times the number of
	 * pay lines. For example, scatter award 2 with 20 lines adds 40.
	 */
	private AwardStopsGroup buildAwardStops(RNG random,
						boolean freeSpinModel,
						ReelStopGenerator stopGenerator, 
					 	long minStopKeeps, long maxStopKeeps, 
					 	double sampleSpinMultiplier,
						PrintStream logger) throws Exception
	{
			
		SlotsModel slotsModel = getSlotsModel(freeSpinModel);
		
		long complete = 0;
		short[] stops;
		int payLines = getPayLines().length;
		
		// Scales the model's cycle count, so multiplier 0.5 halves the target passed to Keeper.
		long cycleCount = (long)(getCycleCount() * sampleSpinMultiplier);			
		
		Keeper keeper = new Keeper(this,slotsModel,minStopKeeps,
											   maxStopKeeps, 
											   cycleCount);
		
		// In free-spin mode the first progressive pattern is required, so an empty list throws
		// here.
		BingoPattern progressivePattern = freeSpinModel 
				? slotsModel.getProgressiveBingoPatterns().get(0) : null;	 
		
		stops = stopGenerator.next();	
		while(stops != null)
		{		
			// Logs at 0, 1000000, 2000000 and so on.
			if(complete % 1000000 == 0)
			{	
				logger.println("progress:" + complete);
			}
					
			int count = getScatterCount(stops);
			long award = slotsModel.getLineAwards(stops);
			long baseScatterAward = slotsModel.getScatterAward(count) * payLines;
			long lineAwards = award + baseScatterAward;
				
			boolean isFreeSpin = slotsModel.getFreeSpins(count) > 0;
			
			// Compared against the line award without scatter. Matching stops go only to the
			// progressive bucket.
			if(progressivePattern != null && award == progressivePattern.award)
			{
				AwardInfo awardInfo = keeper.getProgressiveAwardInfos().get(
						progressivePattern.award);
				new Keeper.Setter(awardInfo).add(new SpinStop(stops));
			}
			else
			{
				scatterCounts.add(count);
				// A null setter means these stops are not added.
				Keeper.Setter setter = keeper.update(lineAwards, isFreeSpin, false,stops);
				if(setter != null)
				{
					setter.add(new SpinStop(stops));					
				}				
			}
				
			stops = stopGenerator.next();
			++complete;
		} 
		
		keeper.outputStats(logger);
		logger.println("total progress:"  + complete);
		
		// Reports, on standard output, each pattern whose award and type received no stops.
		for(BingoPattern pattern : slotsModel.getAllBingoPatterns())
		{
			AwardInfo awardInfo = keeper.getAwardInfos(pattern.getPatternType()).get(pattern.getAward());
			if(awardInfo == null)
			{
				System.out.println("Missing: award=" + pattern.getAward() +
						", patternType=" + pattern.getPatternType() + 
						", Pattern=" + pattern.name + 
						", freeSpinAwards=" + freeSpinModel);
			}
		}
		
		for(Integer scatterCount : scatterCounts)
		{
			logger.println("scatter=" + scatterCount);
		}
		
		return convert(keeper, random, logger);
	}

	/**
	 * Counters kept across calls. scatterSet prints each distinct free-spin count once.
	 */
	HashSet<Long> scatterSet = new HashSet<>();
	long scatterCount = 0;
	long spins = 0;
	RNG rng = new RNG();
	/**
	 * The model is chosen by isFreeSpin. Free spins come from the scatter count of the returned
	 * end stops. Award 5 at denomination 10 and 2 per line pays 100.
	 */
	@Override
	public SpinStopAward getSpinStopsAward(Byte[] seed, long award,
			boolean isFreeSpin, long denomination, int linesPlayed,
			long betPerLine,boolean isSuper, Double superMultiplier, PatternType pType) 
	{
		SlotsModel awardModel = getSlotsModel(isFreeSpin);
		
		SpinStop whatToReturn = awardModel.getNextSpinStops(this,award,pType);
		if(whatToReturn == null)
		{
			// Fails with the award, super, free-spin and pattern-type context when the model has
			// no stops for that request.
			throw new RuntimeException("Award=" + award +
										", superSpin=" + isSuper + 
										", freeSpin=" + isFreeSpin + 
										", patternType=" + pType);
		}
		
		long baseFreeSpins = awardModel.getFreeSpins(getScatterCount(whatToReturn.end));
		if(baseFreeSpins > 0)
		{
			++scatterCount;
			if(!scatterSet.contains(baseFreeSpins))
			{
				scatterSet.add(baseFreeSpins);
				System.out.println(baseFreeSpins);
			}
		}
		
		++spins;
		return new SpinStopAward(whatToReturn,
				   award * denomination * betPerLine,baseFreeSpins,null);
	}

	@Override
	public void validateGame() {
	}

	/**
	 * Delegates to PlayerBingoState.update, which throws on a free spin with none remaining.
	 */
	@Override
	public void updatePlayerBingoState(PlayerBingoState state,
			boolean isFreeSpin, long addedFreeSpins, Double superMultiplierValue) throws Exception 
	{
		state.update(isFreeSpin, addedFreeSpins, superMultiplierValue);				
	}
}
