/*
 * Builds and runs a bingo-driven slot math model with a wild bonus. The static factory reads
 * symbols, reels, pay lines, awards, bingo patterns and bonus weights from a spreadsheet into
 * separate base-game and free-spin SlotsModel instances. generateAwardStopsFile walks the stop
 * combinations a sequential generator yields and prices each one. It passes each result to a
 * Keeper, except that bonus hits whose total equals a progressive pattern's award go to that
 * pattern's list, then writes the groups as JSON. At play time getSpinStopsAward fetches a stored
 * stop for a reserved award and recomputes its value, adding the wild bonus picks when line and
 * scatter pay fall short. validateGame replays that lookup for each base-game bingo pattern so
 * that mismatches surface as exceptions.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.slot.AwardInfo;
import com.beldara.slot.AwardLineReelStopGenerator;
import com.beldara.slot.CountAwardMap;
import com.beldara.slot.LineAward;
import com.beldara.slot.Progressive;
import com.beldara.slot.ReelStopGenerator;
import com.beldara.slot.SequentialReelStopGenerator;
import com.beldara.slot.SpinStop;
import com.beldara.slot.SpinStopAward;
import com.beldara.slot.SymbolToNumberMap;
import com.beldara.slot.SymbolTypeMap;
import com.beldara.slot.WildBonusAward;
import com.beldara.slot.WildBonusAwardCumulativeWeight;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;

import org.ralledor.json.ObjectMapper;

public class WILDSMathModel extends MathModel
{

	/**
	 * Spreadsheet locations and literal values that create reads. Ranges and cells are resolved
	 * through MathModelReader, while the long arrays feed CountAwardMap directly and are indexed
	 * by symbol count.
	 */
	public static class WILDSDefinition
	{
		public String abbreviation;
		public String payoutPercentage;
		public String spreadSheetFileName;
		public MathModelReader.SheetRange symbols;
		public MathModelReader.SheetRange reels;
		public MathModelReader.SheetRange wildSymbols;
		public MathModelReader.SheetCell virtualWildSymbol;
		public MathModelReader.SheetRange scatterSymbols;
		public MathModelReader.SheetCell bonusSymbol;
		public MathModelReader.SheetCell extraWildSymbol;
		public MathModelReader.SheetRange payLines;
		public long[] baseScatterAwards;
		public long[] freeSpinScatterAwards;
		public long[] freeSpinAwards;
		public MathModelReader.SheetCell progressiveContributionRatio;
		public MathModelReader.SheetCell progressiveResetValue;
		public int[] progressivePayLines;
		public MathModelReader.SheetRange baseGameBingoMasks;
		public MathModelReader.SheetRange baseGameLineAwards;
		public MathModelReader.SheetRange baseGameBingoPatterns;
		public MathModelReader.SheetRange baseGameFreeSpinBingoPatterns;
		public MathModelReader.SheetRange baseGameProgressiveBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameBingoMasks;
		public MathModelReader.SheetRange freeSpinGameLineAwards;
		public MathModelReader.SheetRange freeSpinGameBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameFreeSpinBingoPatterns;
		public MathModelReader.SheetRange freeSpinGameProgressiveBingoPatterns;
		
		/**
		 * Weighted bonus table; generateWildBonusAward draws from it and treats a draw of entry 9
		 * specially.
		 */
		public MathModelReader.SheetRange bonusAwardCumulativeWeights;
		
		/**
		 * Number of draws made for a normal wild bonus board.
		 */
		public int bonusAwardPicks;
	}
	
	public static WILDSMathModel create(WILDSDefinition definition
									,int progressiveAwardCount
									,SourceConfiguration sourceConfiguration
									,boolean loadReelStopsMap
									,boolean useHighestAwardOnly
									,boolean payTotalEndGameAward 
									,boolean applyMultiplierToEndGameAward
									,Double targetPayoutPercentage
									,EndGamePattern endGamePattern 
									,EndGamePattern quorumPattern )
									throws Throwable
	{
		
		// The reader is opened in a try-with-resources block, so the spreadsheet is closed even
		// when a lookup throws.
		String spreadSheetPath = toSpreadSheetFile(sourceConfiguration,definition.spreadSheetFileName);
		
		try ( MathModelReader reader = new MathModelReader(spreadSheetPath))
		{
			String[] symbols = reader.getSymbols(definition.symbols);
			
			SymbolToNumberMap symbolNumberMap = new SymbolToNumberMap();
			
			// A symbol's number is its position in the symbols range, so the first symbol is 0 and
			// the third is 2; every later lookup relies on this map.
			for ( int i=0; i < symbols.length; i++ )
				symbolNumberMap.put(symbols[i],(short)i );
			
			short[][] reels = reader.getReels(definition.reels,symbolNumberMap );
			
			// No bar symbols are used; null and 0 are passed straight into SymbolTypeMap.
			short[] bars = null;
			short barBonus = 0;
			
			short[] wildSymbols = reader.getSymbolNumbers(definition.wildSymbols,symbolNumberMap );
			short virtualWild = reader.getSymbolNumber(definition.virtualWildSymbol,symbolNumberMap );
			short extraWild = reader.getSymbolNumber(definition.extraWildSymbol,symbolNumberMap );
			short bonus = reader.getSymbolNumber(definition.bonusSymbol,symbolNumberMap );
			
			short[] scatterSymbols = reader.getSymbolNumbers(definition.scatterSymbols,symbolNumberMap);
			
			SymbolTypeMap symbolTypeMap = new SymbolTypeMap(virtualWild,wildSymbols,barBonus,bars,scatterSymbols,null);
			
			short[][] payLines = reader.getPayLines(definition.payLines);
			 
			CountAwardMap scatterBaseGameAwards = new CountAwardMap (definition.baseScatterAwards );
			CountAwardMap scatterFreeSpinsAwards = new CountAwardMap (definition.freeSpinScatterAwards );
			// Free-spin counts by scatter count, shared by both games, so either game can
			// retrigger free spins.
			CountAwardMap scatterFreeSpins = new CountAwardMap (definition.freeSpinAwards ); 
			
			Progressive progressive = new Progressive();
			progressive.contributionRatio = reader.getDouble(definition.progressiveContributionRatio);
			progressive.resetValue = reader.getLong(definition.progressiveResetValue);
			progressive.payLines = definition.progressivePayLines;
			
			MathModelKey key = new MathModelKey(definition.abbreviation,definition.payoutPercentage);
			
			// When reel stop maps are not loaded this may be null, and both SlotsModels then
			// receive no stored stop group.
			ReelStopMapDefinition dataDefinition = loadReelStopMapDefinition(loadReelStopsMap,sourceConfiguration.path,definition.spreadSheetFileName);
			
			// Masks are read per game before the patterns, because each pattern list is built
			// against its own game's masks.
			Map<String,boolean[][]> baseGameBingoMasks = reader.getBingoMasks(definition.baseGameBingoMasks);
			LineAward[] baseGameLineAwards = reader.getLineAwards(definition.baseGameLineAwards,symbolNumberMap,reels.length );
			
			ArrayList<BingoPattern> baseGameBingoPatterns = reader.getBingoPatterns(definition.baseGameBingoPatterns, PatternType.NORMAL, baseGameBingoMasks );
			ArrayList<BingoPattern> baseGameFreeSpinBingoPatterns = reader.getBingoPatterns(definition.baseGameFreeSpinBingoPatterns, PatternType.FREESPIN, baseGameBingoMasks );
			ArrayList<BingoPattern> baseGameProgressiveBingoPatterns = reader.getBingoPatterns(definition.baseGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, baseGameBingoMasks );
			
			// Both games share pay lines, reels, symbol maps and free-spin counts; they differ in
			// line awards, scatter awards, the three bingo pattern lists and the stored stop
			// group.
			SlotsModel baseGameModel = new SlotsModel(useHighestAwardOnly
													, payLines
													, reels
													, symbolNumberMap
													, symbolTypeMap
													, scatterFreeSpins
													,baseGameLineAwards
													, null
													,scatterBaseGameAwards
													,baseGameBingoPatterns
													,baseGameFreeSpinBingoPatterns
													,baseGameProgressiveBingoPatterns
													,dataDefinition == null ? null : dataDefinition.baseGameGroup);
			
			Map<String,boolean[][]> freeSpinGameBingoMasks = reader.getBingoMasks(definition.freeSpinGameBingoMasks);
			LineAward[] freeSpinGameLineAwards = reader.getLineAwards(definition.freeSpinGameLineAwards,symbolNumberMap,reels.length );
			
			ArrayList<BingoPattern> freeSpinGameBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameBingoPatterns, PatternType.NORMAL, freeSpinGameBingoMasks );
			ArrayList<BingoPattern> freeSpinGameFreeSpinBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameFreeSpinBingoPatterns, PatternType.FREESPIN, freeSpinGameBingoMasks );
			ArrayList<BingoPattern> freeSpinGameProgressiveBingoPatterns = reader.getBingoPatterns(definition.freeSpinGameProgressiveBingoPatterns, PatternType.PROGRESSIVE, freeSpinGameBingoMasks );

			SlotsModel freeSpinGameModel = new SlotsModel(useHighestAwardOnly
														, payLines
														, reels
														, symbolNumberMap
														, symbolTypeMap
														, scatterFreeSpins
														,freeSpinGameLineAwards
														, null
														,scatterFreeSpinsAwards
														, freeSpinGameBingoPatterns
														, freeSpinGameFreeSpinBingoPatterns
														, freeSpinGameProgressiveBingoPatterns
														, dataDefinition == null ? null : dataDefinition.freeSpinGameGroup);
			
			WildBonusAwardCumulativeWeight[] bonusAwardCumulativeWeights = reader.getWildBonusAwardCumulativeWeights(definition.bonusAwardCumulativeWeights);
			
			WILDSMathModel model = new WILDSMathModel(key
												, progressiveAwardCount
												, useHighestAwardOnly
												, payTotalEndGameAward 
												, applyMultiplierToEndGameAward 
												, targetPayoutPercentage 
												, progressive
												, symbols
												, symbolNumberMap
												, reels
												, symbolTypeMap
												, payLines
												, endGamePattern 
												, quorumPattern
												, baseGameModel
												, freeSpinGameModel
												,extraWild
												, bonus
												,bonusAwardCumulativeWeights
												, definition.bonusAwardPicks);

								
			return model;
		}
	}
	

	/**
	 * Symbol number that triggers the wild bonus when exactly three copies are visible on the
	 * first three reels.
	 */
	private final short bonus;
	private final short extraWild;
	/**
	 * Running count of bonus hits. It is never reset, so it accumulates over every buildAwardStops
	 * call on this instance.
	 */
	private long bonusCount;
	private final WildBonusAwardCumulativeWeight[] bonusAwardCumulativeWeights;
	final int bonusAwardPicks;
	
	public WILDSMathModel(MathModelKey key
						, int awardCount
						, boolean useHighestAwardOnly
						, boolean payTotalEndGameAward
						, boolean applyMultiplierToEndGameAward
						, Double targetPayoutPercentage
						, Progressive progressive
				        , String[] symbols
					    , SymbolToNumberMap symbolNumberMap
						, short[][] reels
				        , SymbolTypeMap symbolTypeMap
				        , short[][] payLines 
						, EndGamePattern endGamePattern
						, EndGamePattern quorumPattern
				        , SlotsModel baseGameModel
				        , SlotsModel freeSpinGameModel
				        , short extraWild
				        , short bonus 
				        , WildBonusAwardCumulativeWeight[] bonusAwardCumulativeWeights
				        ,int bonusAwardPicks
						)
	{
		super(key,awardCount,useHighestAwardOnly,payTotalEndGameAward,applyMultiplierToEndGameAward,targetPayoutPercentage,progressive,symbols,symbolNumberMap,reels,symbolTypeMap,payLines,endGamePattern,quorumPattern,baseGameModel,freeSpinGameModel);
		this.extraWild = extraWild;
		this.bonusAwardPicks = bonusAwardPicks;
		this.bonus = bonus;
		this.bonusAwardCumulativeWeights = bonusAwardCumulativeWeights;
	}

	@Override
	public void generateAwardStopsFile(boolean baseGameOnly, String fileName, int rngSeed, long minAwardKeeps, long maxAwardKeeps, double percentageIterations, PrintStream stream) throws Throwable
	{
		// One RNG serves both groups, so the free-spin bonus boards continue the same random
		// sequence as the base game. A fresh SequentialReelStopGenerator is built for each group
		// so that both start from the first stop combination.
		ReelStopMapDefinition definition = new ReelStopMapDefinition();
		
		RNG rng = new RNG(rngSeed);
		
		definition.baseGameGroup = buildAwardStops(rng, getProgressive(),getSlotsModel(false), new SequentialReelStopGenerator(getReels()),minAwardKeeps,maxAwardKeeps,percentageIterations,stream);
		
		// With baseGameOnly set, freeSpinGameGroup stays unset in the written file.
		if ( !baseGameOnly )
			definition.freeSpinGameGroup = buildAwardStops(rng, getProgressive(),getSlotsModel(true), new SequentialReelStopGenerator(getReels()),minAwardKeeps,maxAwardKeeps,percentageIterations,stream);
		
		ObjectMapper.writeObjectToFileUsingDefaultFormatting(fileName,definition);
	}
	
	// counts bonus symbols visible on the first three reels
	private int getBonusSymbols(short[] end )
	{
		int count=0;
		
		// i and j advance together, so only reels 0 to 2 are scanned.
		for ( int i=0, j=0 ; i < 3; i++,j++)
		{
			short[] reel = getReels()[j];
			short start = end[j];
			for ( int k=0; k < getVisibleRows(); k++)
			{
				// The modulo wraps past the strip's end. For example, with a reel of 30 stops, a
				// start of 29 and 3 visible rows, the positions read are 29, 0 and 1.
				short symbolNumber = reel[(start+k) % reel.length];
				if ( symbolNumber == bonus )
					count++;
			}
		}
		return count;
	}
	
	private WildBonusAward generateWildBonusAward( RNG rng)
	{
		// A normal board holds bonusAwardPicks entries, while a draw of index 9 yields a 10-entry
		// board instead. Picks made before that draw are discarded.
		long[] boardAwards = new long[bonusAwardPicks];
		for ( int i=0; i < bonusAwardPicks; i++)
		{
			int index=rng.pickRandomIndex(bonusAwardCumulativeWeights);
			if ( index != 9 )
				boardAwards[i] = bonusAwardCumulativeWeights[index].award;
			else
			{
				// index 9 replaces the picks with a board of 10 awards drawn without the last weight
				boardAwards = new long[10];
				for ( int j=0; j < boardAwards.length; j++)
				{
					index = rng.pickRandomIndex(bonusAwardCumulativeWeights, bonusAwardCumulativeWeights.length-1);
					boardAwards[j] = bonusAwardCumulativeWeights[index].award;
				}
				break;
			}
		}
		return new WildBonusAward(boardAwards);
	}

	private AwardStopsGroup buildAwardStops( RNG rng
											,Progressive progressive
											,SlotsModel model
											,ReelStopGenerator generator
											,long minAwardKeeps 
											,long maxAwardKeeps
											,double percentageIterations
											, PrintStream stream) throws Exception
	{
		int lineCount = this.getPayLines().length;
		int count=0;
		// The Keeper's cycle budget is scaled. For example, a cycle count of 1,000,000 with
		// percentageIterations 0.5 gives 500,000, while the progress percentage below still
		// divides by the unscaled count.
		long cycleCount = (long)(this.getCycleCount() * percentageIterations );
		Keeper keeper = new Keeper(this,model,minAwardKeeps,maxAwardKeeps,cycleCount);
		
		// count rises after each combination, so the first one is evaluated with count 0.
		for ( short[] end = generator.next(); end != null; end = generator.next(),count++)
		{
			// Progress is printed at counts 1,000, 10,001,000, 20,001,000 and so on.
			if ( count % 10000000 == 1000 )
			{
				double percent = count*100.0/getCycleCount();
				System.out.print("progress:"+count+" ("+percent+"%)");
				System.gc();
				System.out.println("..");
			}
				
			boolean handled=false;
			
			// The true stop is saved so it can be restored after scoring; stored SpinStops
			// therefore keep the unmapped position.
			short reel4 = end[3];
			
			// stops 17..20 on the fourth reel are evaluated as stop 6
			if ( reel4 >= 17 && reel4 <= 20 )
				end[3] = 6;

			int scatters = this.getScatterCount(end);
			
			boolean freeSpinGame = model.getFreeSpins(scatters) > 0 ? true : false;
			
			long lineAward = model.getLineAwards(end);
			// Scatter pay is multiplied by every pay line. For example, a scatter award of 2 with
			// 25 lines adds 50, and with a line award of 20 the total is 70.
			long scatterAward = model.getScatterAward(scatters) * lineCount;
			long totalAward = lineAward + scatterAward;
			
			// This local shadows the field; the remapped reel is not read here because only reels
			// 0 to 2 are counted.
			long bonusCount = this.getBonusSymbols(end);
			end[3] = reel4;
			// A bonus needs exactly three symbols, so four or more do not trigger it.
			boolean hasBonus = bonusCount == 3;
			
			if ( hasBonus )
				this.bonusCount++;
			
			// The body runs once; the breaks only end that single pass early.
			for ( int i=0; i < 1; i++)
			{
				WildBonusAward bonusAward=null;
				
				long bonusAwardTotal=0;
				if ( hasBonus )
				{
					bonusAward = generateWildBonusAward(rng);
					
					for ( long value : bonusAward.awards )
					{
						
						bonusAwardTotal += value;
					}
										
					// A bonus hit is matched against each progressive pattern. For example, a base
					// total of 70 plus bonus picks summing to 30 gives 100, which matches a
					// pattern whose award is 100. It is kept there only while that award's list
					// has fewer than maxAwardKeeps entries.
					for ( BingoPattern bingoPattern : model.getProgressiveBingoPatterns() )
					{
						long bingoAwardTotal = totalAward + bonusAwardTotal;
						if ( bingoAwardTotal == bingoPattern.award )
						{
							AwardInfo awardInfo = keeper.getProgressiveAwardInfos().get(bingoPattern.award);
							if ( awardInfo.spinStops.size() < maxAwardKeeps )
							{
								new Keeper.Setter(awardInfo).add(new SpinStop(bonusAward,end));
								handled=true;
							}
						}
					}
					
					if ( handled )
						break;
				}
				
				if ( !handled )
				{
					// Unmatched combinations, including bonus hits whose progressive list is full,
					// are offered to the Keeper with the combined award. A null setter means the
					// Keeper declined to store this stop.
					Keeper.Setter setter = keeper.update( totalAward + bonusAwardTotal, freeSpinGame, hasBonus, end);
					
					if ( setter != null )
						setter.add(new SpinStop(bonusAward, end));
					
					if ( !hasBonus )
						break;
				}
			}
		}

		keeper.outputStats(stream);
		
		// Percentage is taken over the full cycle count, not the scaled one.
		double bonusPercentage = this.bonusCount*100.0/this.getCycleCount();
		
		System.out.println("bonus="+bonusCount+", bonus %="+bonusPercentage);
		
		return convert(keeper,rng,stream);
	}
	
	@Override
	public SpinStopAward getSpinStopsAward(Byte[] panel, long reservedAward
											, boolean freeSpinGame
											, long lineBet
											, int linesPlayed
											, long gameMultiplier
										, boolean isSuperGame
										, Double superMultiplier
										, PatternType patternType)
	{
		SlotsModel model = getSlotsModel(freeSpinGame);
		
		// The stored stop is copied before remapping the fourth reel, so the model's saved array
		// is never altered.
		SpinStop spinStops = model.getNextSpinStops(this, reservedAward,patternType);
		
		short[] end =new short[spinStops.end.length];
		System.arraycopy(spinStops.end, 0, end, 0, end.length);
		
		short reel4 = end[3];
		
		if ( reel4 >= 17 && reel4 <=20)
			end[3] = 6;
		
		// The award is recomputed with linesPlayed, which must equal the line count used when the
		// stops were built for the totals to match; validateGame passes the full pay line count.
		long lineAward = model.getLineAwards(end) + (model.getScatterAward(getScatterCount(end)) * linesPlayed);
		long freeSpins = model.getFreeSpins(getScatterCount(end));
		
		// A mismatch is only valid when the stored stop carries a wild bonus whose picks cover the
		// difference. A missing bonus or a sum that still differs throws with the call's settings.
		if ( lineAward != reservedAward)
		{
			if ( spinStops.wildBonusAward == null )
				throw new RuntimeException("Award="+reservedAward+", superSpin="+isSuperGame+", freeSpin="+freeSpinGame
						+", patternType="+patternType);
			
			for ( long value : spinStops.wildBonusAward.awards)
				lineAward += value;
				
			if ( lineAward != reservedAward )
				throw new RuntimeException("Award="+reservedAward+", superSpin="+isSuperGame+", freeSpin="+freeSpinGame
						+", patternType="+patternType);
			
			// The returned stop uses the original, unmapped end array.
			return new SpinStopAward(new SpinStop(spinStops.wildBonusAward,spinStops.end)
									, reservedAward * lineBet * gameMultiplier
									, freeSpins);

		}
				
		return new SpinStopAward(new SpinStop(spinStops.end)
								, reservedAward * lineBet * gameMultiplier
								, freeSpins);
	}
	
	@Override
	public void validateGame()
	{
		// Only base-game patterns are checked; each lookup runs with lineBet 1, multiplier 1 and
		// every pay line so that the recomputed award must equal the pattern award.
		SlotsModel baseGameModel = this.getSlotsModel(false);
		
		for ( BingoPattern pattern : baseGameModel.getAllBingoPatterns())
		{
			// The three calls differ only in the panel; their results are discarded, and a thrown
			// RuntimeException is what reports a failure.
			this.getSpinStopsAward(new Byte[]{0,1}
									, pattern.award
									,false
									, 1
									, this.getPayLines().length
									, 1
									,false
									, null
									,pattern.type);

			this.getSpinStopsAward(new Byte[]{1,1}
									, pattern.award
									,false
									, 1
									, this.getPayLines().length
									, 1
									,false
									, null
									,pattern.type);

			this.getSpinStopsAward(new Byte[]{2,1}
									, pattern.award
									,false
									, 1
									, this.getPayLines().length
									, 1
									,false
									, null
									,pattern.type);

		}
		
		// Prints each stop combination that lands a progressive line award, one brace-enclosed
		// list per line. This model reads no progressive line awards, so its list is null.
		if ( baseGameModel.getProgressiveLineAwards() != null )
		for ( LineAward lineAward : baseGameModel.getProgressiveLineAwards() )
		{
			// Each line award's symbol numbers drive a generator over the reels, which yields stop
			// arrays until it returns null.
			AwardLineReelStopGenerator generator = new AwardLineReelStopGenerator(this.getReels(),lineAward.numbers);
			
			for (short[] end=generator.next(); end != null; end=generator.next())
			{
				StringBuilder builder = new StringBuilder();
				
				for ( int i=0; i < end.length; i++)
				{
					if ( builder.length() > 0 )
						builder.append(',');
					builder.append(end[i]);
				}
				
				System.out.println("{"+builder+"}");
			}
		}
	}
	
	@Override
	public void updatePlayerBingoState( PlayerBingoState state, boolean freeSpinGame
									, long freeSpins
									, Double superSpinMultiplier ) throws Exception
	{
		// State changes are delegated entirely to PlayerBingoState.
		state.update(freeSpinGame, freeSpins, superSpinMultiplier);
	}

}
