/*
 * Runs one shared bingo draw for several player states. The balls are either given, or drawn as
 * 1..75, shuffled and cut down to maxBalls. Players join through addAndWaitForEnd, which blocks
 * until the game ends. waitAndPlay waits for enough players, then plays if the minimum is met, or
 * else ends each state with no play. play calls out balls one at a time to every state and stops
 * as soon as any state reports the end. It then awards, builds a BingoPlay per state and stores it
 * when a connector is present. The states list is guarded by its own monitor and the end flag by
 * this object's monitor.
 */
package com.beldara.slots.bingo;

import com.beldara.algorithms.RNG;
import com.beldara.common.db.SqlUtils;
import com.beldara.lgs.commands.BingoPatternAward;
import com.beldara.lgs.commands.BingoPlay;
import com.beldara.lgs.commands.ReelStopsAward;
import com.beldara.slot.SpinStopAward;
import com.beldara.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.ralledor.concurrent.Synchronization;
import org.ralledor.core.NameObject;
import org.ralledor.json.ObjectMapper;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Connector;
import org.ralledor.tracing.Trace;

public class BingoGame
{
	/**
	 * Nested locking always takes this before states, both in waitAndPlay and in addAndWaitForEnd.
	 */
	final ArrayList<BingoState> states = new ArrayList<BingoState>();
	final long waitMs;
	final int minimumPlayers;
	private Byte[] balls;
	/**
	 * Null until end() inserts a BingoBallDraws row, unless an ID is passed in.
	 */
	Long bingoGameID;
	private boolean end;
	private int minimumDesiredPlayers;
	private Connector connector;
	/**
	 * Set during the end check to the last state, in list order, that ended and reported the
	 * quorum end.
	 */
	private BingoState quorumWinnerState;
	private final RNG random;
	private final int maxBalls;

	/**
	 * Fills 1..75, shuffles them with the RNG, and keeps the first maxBalls. For example, maxBalls
	 * 30 yields 30 distinct balls; 75 or more keeps all of them.
	 */
	Byte[] randomizeBalls()
	{
		Byte[] balls = new Byte[75];
		for (int i = 0; i < balls.length; i++)
			balls[i] = (byte) (i + 1);
		random.shuffle(balls);
		if (maxBalls < 75)
		{
			Byte[] temp = balls;
			balls = new Byte[maxBalls];
			System.arraycopy(temp, 0, balls, 0, maxBalls);
		}
		return balls;
	}

	private BingoGame(long waitMs, int minimumPlayers, int minimumDesiredPlayers, Long bingoGameID, Connector connector,
			Byte[] balls, int maxBalls, RNG random)
	{
		this.waitMs = waitMs;
		this.minimumDesiredPlayers = minimumDesiredPlayers;
		this.minimumPlayers = minimumPlayers;
		this.connector = connector;
		this.bingoGameID = bingoGameID;
		this.random = random;
		this.maxBalls = maxBalls;
		// random and maxBalls must be assigned before this, because randomizeBalls reads both.
		// When an RNG is given, the balls argument is ignored.
		if (random == null)
			this.balls = balls;
		else
			this.balls = randomizeBalls();
	}

	public BingoGame(long waitMs, int minimumPlayer, int minimumDesiredPlayers, Long bingoGameID,
			Connector connector, Byte[] balls)
	{
		// balls must be non-null; its length becomes maxBalls.
		this(waitMs, minimumPlayer, minimumDesiredPlayers, bingoGameID, connector, balls, balls.length, null);
	}

	public BingoGame(long waitMs, RNG random, int minimumPlayer, int minimumDesiredPlayers, Connector connector,
			int maxBalls)
	{
		// The game ID stays null here, so end() inserts a new draw row when a connector exists.
		this(waitMs, minimumPlayer, minimumDesiredPlayers, null, connector, null, maxBalls, random);
	}

	public Byte[] getBalls()
	{
		return balls;
	}

	public List<BingoState> getStates()
	{
		return states;
	}

	public BingoState getQuorumWinnerState()
	{
		return quorumWinnerState;
	}

	public void waitAndPlay(Trace parent) throws Throwable
	{
		synchronized (states)
		{
			// Waits on the states monitor until minimumDesiredPlayers have joined, with waitMs as
			// the limit; the notify in addAndWaitForEnd wakes it early.
			Synchronization.waitFor(states, () ->
			{
				return states.size() >= minimumDesiredPlayers;
			}, waitMs);
		}

		synchronized (this)
		{
			synchronized (states)
			{
				if (states.size() >= minimumPlayers)
					play(parent);
				else
				{
					// Too few players: each state is ended with a null play and no balls are
					// drawn.
					for (BingoState state : states)
						state.end(null);
				}
			}
			// Wakes the joiners that are waiting in addAndWaitForEnd on this object's monitor.
			end = true;
			notifyAll();
		}
	}

	public void play(Trace parent) throws Throwable
	{
		// With no states there is no award and nothing is stored.
		if (states.size() == 0)
			return;
		for (int index = 0; index < balls.length; index++)
		{
			Byte ball = balls[index];
			mark(ball);
			if (isEndGame())
			{
				// The game ends on the first ball that ends any state. For example, an end at
				// index 23 records 24 balls.
				award(balls);
				end(parent, index + 1);
				return;
			}
		}
		award(balls);
		end(parent, balls.length);
	}

	/**
	 * Copies the drawn prefix into a primitive array. With a connector, it serializes the draw,
	 * inserts the draw row if no ID exists yet, and records each play. Without one, the game ID 0
	 * is used and nothing is stored.
	 */
	private void end(Trace parent, int length) throws Throwable
	{
		byte[] balls = new byte[length];
		for (int i = 0; i < balls.length; i++)
			balls[i] = this.balls[i];
		if (connector != null)
		{
			String data = ObjectMapper.writeObjectToString(balls);
			try (Accessor accessor = connector.openAccessor(parent))
			{
				if (bingoGameID == null)
				{
					bingoGameID = SqlUtils.insertAndGetLongKey(parent, null, accessor, "BingoBallDraws",
							new NameObject("Created", SqlUtils.now()), new NameObject("Data", data));
				}
				end(parent, accessor, balls, bingoGameID);
			}
		}
		else
			end(parent, null, balls, 0l);
	}

	/**
	 * Unboxes the ID, so calling this while it is still null throws a NullPointerException.
	 */
	public long getBingoGameID()
	{
		return bingoGameID;
	}

	/**
	 * Builds one BingoPlay per state from that state's patterns, reel stop awards, free spins and
	 * pattern awards, and converts amounts with the state's denomination and credits per line. It
	 * then hands the play to state.end and stores it when an accessor is present.
	 */
	private void end(Trace parent, Accessor accessor, byte[] balls, long bingoGameID) throws Throwable
	{
		SqlUtils.now();
		for (int index = 0; index < states.size(); index++)
		{
			BingoState state = states.get(index);
			BingoPlay play = new BingoPlay();
			play.freeSpin = state.isFreeSpin();
			play.gameID = state.getGameID();
			play.cardNumbers = state.getCardNumbers();
			play.progressiveWin = state.getProgressiveWin();
			play.interimAwards = new BingoPatternAward[state.getBingoPatterns().size()];
			for (int i = 0; i < play.interimAwards.length; i++)
			{
				BingoPatternAward interimAward = new BingoPatternAward();
				BingoPattern bingoPattern = state.getBingoPatterns().get(i);
				interimAward.Award = bingoPattern.award;
				interimAward.BingoPatternName = bingoPattern.name;
				play.interimAwards[i] = interimAward;
			}
			play.reelStopsAwards = new ReelStopsAward[state.getSpinStopsAwards().size()];
			for (int i = 0; i < play.reelStopsAwards.length; i++)
			{
				SpinStopAward spinStopAward = state.getSpinStopsAwards().get(i);
				ReelStopsAward reelStopsAward = new ReelStopsAward();

				reelStopsAward.Award = spinStopAward.award;
				reelStopsAward.FreeSpins = spinStopAward.freeSpins;
				reelStopsAward.SuperMultiplier = spinStopAward.superMultiplier;
				reelStopsAward.Multiplier = spinStopAward.spinStop.multiplier;
				reelStopsAward.Respin = spinStopAward.spinStop.respin;
				reelStopsAward.EndSpin = spinStopAward.spinStop.end;
				// A pick award takes precedence over a wild bonus award; both fill PickAward and
				// keep the fields set above. Otherwise the whole entry is replaced by a converted
				// SpinStopAward.
				if (spinStopAward.spinStop.pickAward != null)
				{
					reelStopsAward.PickAward = CommonUtils.convert(spinStopAward.spinStop.pickAward,
							state.getDenomination(), state.getCreditsPerLinesPlayed());
					play.reelStopsAwards[i] = reelStopsAward;
				}
				else if (spinStopAward.spinStop.wildBonusAward != null)
				{
					reelStopsAward.PickAward = CommonUtils.convert(spinStopAward.spinStop.wildBonusAward,
							state.getDenomination(), state.getCreditsPerLinesPlayed());
					play.reelStopsAwards[i] = reelStopsAward;
				}
				else
					play.reelStopsAwards[i] = CommonUtils.convert(spinStopAward, state.getDenomination(),
							state.getCreditsPerLinesPlayed());
			}
			play.freeSpins = state.getFreeSpins();
			play.patternAwards = state.getPatternAwards();
			// state.end receives the play before gamePlayID and balls are set below on the same
			// object.
			state.end(play);
			String data = ObjectMapper.writeObjectToString(play);
			// gamePlayID keeps its default value when there is no accessor.
			if (accessor != null)
				play.gamePlayID = SqlUtils.insertAndGetLongKey(parent, accessor, "BingoPlayData",
						new NameObject("UniqueID", state.getUniqueID()),
						new NameObject("BingoGameID", bingoGameID),
						new NameObject("GroupUniqueID", state.getGroupUniqueID()), new NameObject("Data", data));
			play.balls = balls;
		}
	}

	private void mark(byte ball)
	{
		for (BingoState state : states)
			state.markAndAward(ball);
	}

	boolean combine = true;

	private void award(Byte[] balls) throws Exception
	{
		for (BingoState state : states)
			state.award(balls);
	}

	/**
	 * Calls isEndGameAndUpdate on every state without stopping early, so each state updates even
	 * after one has already ended.
	 */
	private boolean isEndGame()
	{
		boolean result = false;
		for (BingoState state : states)
		{
			if (state.isEndGameAndUpdate())
			{
				result = true;
				if (state.isEndQuorumPlay())
					quorumWinnerState = state;
			}
		}
		return result;
	}

	/**
	 * Adds a state without the end check, the locking or the wake-up that addAndWaitForEnd
	 * performs.
	 */
	public void add(BingoState state)
	{
		states.add(state);
	}

	/**
	 * Returns false, and does not add the state, once the game has ended. Otherwise it returns
	 * true after the end, or throws "timeout" if the end does not come within twice waitMs (for
	 * example, 10000 ms for a waitMs of 5000).
	 */
	public boolean addAndWaitForEnd(BingoState state) throws Throwable
	{
		synchronized (this)
		{
			if (end)
				return false;

			synchronized (states)
			{
				states.add(state);
				// Notifies only when the count exactly reaches the desired number, so only that
				// one join wakes the waiting draw.
				if (states.size() == minimumDesiredPlayers)
					states.notify();
			}

			if (!Synchronization.waitForNoThrow(this, () ->
			{
				return end;
			}, waitMs * 2))
				throw new Exception("timeout");
			return true;
		}
	}
}
