/*
 * Serves the Messaging interface for gaming terminals by keeping terminal registrations in memory
 * and by turning PIN session open and close, game plays and community prize claims into JSON
 * requests posted to a remote service. RegisterEGM must run first for a terminal, because the
 * later handlers look up its name and location by the ID it hands out. OpenPINSession must succeed
 * before GamePlay or ClaimCommunityPrize, which recover the PIN from the session message it
 * stored. Vendor ID, game registration and heartbeats are answered locally. Both lookup maps and
 * the ID counter are shared between callers and guarded by the instance's own monitor. The
 * remaining handlers pass their message to the private call helper with the expected reply class.
 */
package com.beldara.common.tp.net;

import com.beldara.cogas.messaging.ClaimCommunityPrizeRequest;
import com.beldara.cogas.messaging.ClaimCommunityPrizeResponse;
import com.beldara.cogas.messaging.ClosePINSessionRequest;
import com.beldara.cogas.messaging.ClosePINSessionResponse;
import com.beldara.cogas.messaging.GamePlayRequest;
import com.beldara.cogas.messaging.GamePlayResponse;
import com.beldara.cogas.messaging.OpenPINSessionRequest;
import com.beldara.cogas.messaging.OpenPINSessionResponse;
import com.beldara.cogas.messaging.ResponseCode;
import com.beldara.common.tp.messages.AssociatePINMessage;
import com.beldara.common.tp.messages.AssociatePINReplyMessage;
import com.beldara.common.tp.messages.BalanceMessage;
import com.beldara.common.tp.messages.BalanceReplyMessage;
import com.beldara.common.tp.messages.BeginAddCashMessage;
import com.beldara.common.tp.messages.BeginAddCashReplyMessage;
import com.beldara.common.tp.messages.BeginAddPTCMessage;
import com.beldara.common.tp.messages.BeginAddPTCReplyMessage;
import com.beldara.common.tp.messages.ClosePINSessionMessage;
import com.beldara.common.tp.messages.ClosePINSessionReplyMessage;
import com.beldara.common.tp.messages.ClosePTCSessionMessage;
import com.beldara.common.tp.messages.ClosePTCSessionReplyMessage;
import com.beldara.common.tp.messages.CommitAddCashMessage;
import com.beldara.common.tp.messages.CommitAddCashReplyMessage;
import com.beldara.common.tp.messages.CommitAddPTCMessage;
import com.beldara.common.tp.messages.CommitAddPTCReplyMessage;
import com.beldara.common.tp.messages.CommitClosePTCSessionMessage;
import com.beldara.common.tp.messages.CommitClosePTCSessionReplyMessage;
import com.beldara.common.tp.messages.CommitIssueGamePlayPTCMessage;
import com.beldara.common.tp.messages.CommitIssueGamePlayPTCReplyMessage;
import com.beldara.common.tp.messages.Context;
import com.beldara.common.tp.messages.EGMHeartBeatMessage;
import com.beldara.common.tp.messages.EGMHeartBeatReplyMessage;
import com.beldara.common.tp.messages.FreePlayMessage;
import com.beldara.common.tp.messages.FreePlayReplyMessage;
import com.beldara.common.tp.messages.GamePlayMessage;
import com.beldara.common.tp.messages.GamePlayReplyMessage;
import com.beldara.common.tp.messages.GetVendorIDMessage;
import com.beldara.common.tp.messages.GetVendorIDReplyMessage;
import com.beldara.common.tp.messages.HandPayMessage;
import com.beldara.common.tp.messages.HandPayReplyMessage;
import com.beldara.common.tp.messages.InsertCashMessage;
import com.beldara.common.tp.messages.InsertCashReplyMessage;
import com.beldara.common.tp.messages.IssueGamePlayPTCMessage;
import com.beldara.common.tp.messages.IssueGamePlayPTCReplyMessage;
import com.beldara.common.tp.messages.IssueTicketFinalizeMessage;
import com.beldara.common.tp.messages.IssueTicketFinalizeReplyMessage;
import com.beldara.common.tp.messages.IssueTicketMessage;
import com.beldara.common.tp.messages.IssueTicketReplyMessage;
import com.beldara.common.tp.messages.OpenPINSessionMessage;
import com.beldara.common.tp.messages.OpenPINSessionReplyMessage;
import com.beldara.common.tp.messages.OpenPTCSessionMessage;
import com.beldara.common.tp.messages.OpenPTCSessionReplyMessage;
import com.beldara.common.tp.messages.PurchaseSweepstakesEntriesMessage;
import com.beldara.common.tp.messages.PurchaseSweepstakesEntriesReplyMessage;
import com.beldara.common.tp.messages.RedeemPointsMessage;
import com.beldara.common.tp.messages.RedeemPointsReplyMessage;
import com.beldara.common.tp.messages.RedeemTicketFinalizeMessage;
import com.beldara.common.tp.messages.RedeemTicketFinalizeReplyMessage;
import com.beldara.common.tp.messages.RedeemTicketMessage;
import com.beldara.common.tp.messages.RedeemTicketReplyMessage;
import com.beldara.common.tp.messages.RegisterEGMMessage;
import com.beldara.common.tp.messages.RegisterEGMReplyMessage;
import com.beldara.common.tp.messages.RegisterGameMessage;
import com.beldara.common.tp.messages.RegisterGameReplyMessage;
import com.beldara.common.tp.messages.Reply;
import com.beldara.common.tp.messages.Request;
import com.beldara.common.tp.messages.RollbackAddCashMessage;
import com.beldara.common.tp.messages.RollbackAddCashReplyMessage;
import com.beldara.common.tp.messages.RollbackAddPTCMessage;
import com.beldara.common.tp.messages.RollbackAddPTCReplyMessage;
import com.beldara.common.tp.messages.SkillPlayMessage;
import com.beldara.common.tp.messages.SkillPlayReplyMessage;
import com.beldara.common.tp.messages.Status;
import com.beldara.common.tp.messages.TransferCashableCashToNonCashableCashMessage;
import com.beldara.common.tp.messages.TransferCashableCashToNonCashableCashReplyMessage;

import java.util.HashMap;

import org.ralledor.http.client.JSONClient;
import org.ralledor.tracing.Trace;

public class JSONClientRemoteProcessor implements Messaging {

	/**
	 * Posts every remote request; each use passes null as the second argument and a path such as
	 * /GamePlay, then takes the result with get().
	 */
	private final JSONClient client;

	/**
	 * Returned unchanged by GetVendorID together with systemVersion.
	 */
	private final long vendorID;
	private final String systemVersion;
	/**
	 * Handed to each terminal in its RegisterEGM reply; no other method in this class reads it.
	 */
	private final long heartBeatRateMilliseconds;

	/**
	 * Registered terminals keyed by the ID that RegisterEGM assigned; every read and write holds
	 * the lock on this.
	 */
	private final HashMap<Long, RegisterEGMMessage> EGMs;
	/**
	 * Open PIN sessions keyed by the session ID the remote service returned, holding the opening
	 * message so its PIN can go with later plays and prize claims; filled only by a successful
	 * OpenPINSession.
	 */
	private final HashMap<Long, OpenPINSessionMessage> Sessions;

	/**
	 * Fixed vendor string put into the Vendor field of every remote request.
	 */
	private final String vendor = "Evolve";
	/**
	 * Copied into the NotificationEndPoint field of each OpenPINSession request.
	 */
	private final String notificationEndPoint;

	/**
	 * Next terminal ID; read and incremented only inside synchronized(this) in RegisterEGM, so IDs
	 * start at 0 and rise by one per registration.
	 */
	private long counter;

	/**
	 * Builds an instance with empty maps and the ID counter at 0; every setting stays fixed for
	 * the life of the instance.
	 */
	public JSONClientRemoteProcessor(JSONClient client, long vendorID, String systemVersion, long heartBeatRateMilliseconds,
			String notificationEndPoint) {
		this.client = client;
		this.vendorID = vendorID;
		this.systemVersion = systemVersion;
		this.heartBeatRateMilliseconds = heartBeatRateMilliseconds;

		this.EGMs = new HashMap<Long, RegisterEGMMessage>();
		this.Sessions = new HashMap<Long, OpenPINSessionMessage>();

		this.counter = 0;

		this.notificationEndPoint = notificationEndPoint;
	}

	/**
	 * Answers from the constructor's values without reading the request or contacting the service.
	 */
	@Override
	public GetVendorIDReplyMessage GetVendorID(Trace parent, Context context, GetVendorIDMessage request) throws Throwable {
		GetVendorIDReplyMessage reply = new GetVendorIDReplyMessage(vendorID, systemVersion);
		return reply;
	}

	/**
	 * Assigns the terminal a fresh ID and records its registration message, which later handlers
	 * read for the terminal's name and location.
	 */
	@Override
	public RegisterEGMReplyMessage RegisterEGM(Trace parent, Context context, RegisterEGMMessage request)
			throws Throwable {
		RegisterEGMReplyMessage reply;
		// Taking the ID and storing the entry under one lock stops two concurrent registrations
		// from getting the same ID, and stops two threads from writing the HashMap at once.
		synchronized (this) {
			// Post-increment: with counter at 0 the terminal gets ID 0 and counter becomes 1, so
			// the next registration gets ID 1.
			long id = counter++;
			reply = new RegisterEGMReplyMessage(id, heartBeatRateMilliseconds, 0L, 0L, 0L);

			EGMs.put(id, request);
		}
		return reply;
	}

	/**
	 * Returns the same reply with 0L for every game, without storing or sending anything.
	 */
	@Override
	public RegisterGameReplyMessage RegisterGame(Trace parent, Context context, RegisterGameMessage request)
			throws Throwable {
		RegisterGameReplyMessage reply = new RegisterGameReplyMessage(0L);
		return reply;
	}

	/**
	 * Gives null for an ID that was never registered; it takes the same lock the writers hold, so
	 * it sees their completed puts.
	 */
	private RegisterEGMMessage getEGM(long id) {
		RegisterEGMMessage message;
		synchronized (this) {
			message = EGMs.get(id);
		}
		return message;
	}

	/**
	 * Works like getEGM but for sessions; a session ID that no successful OpenPINSession stored
	 * gives null.
	 */
	private OpenPINSessionMessage getSession(long id) {
		OpenPINSessionMessage message;
		synchronized (this) {
			message = Sessions.get(id);
		}
		return message;
	}

	private <REPLY extends Reply> REPLY call(Trace parent, Context context, Request request, Class<REPLY> replyClass)
			throws Throwable {
		throw new Exception("Not Implemented");
	}

	/**
	 * Opens a PIN session on the remote service for a registered terminal and remembers it locally
	 * under the session ID the service returns.
	 */
	@Override
	public OpenPINSessionReplyMessage OpenPINSession(Trace parent, Context context, OpenPINSessionMessage ugs)
			throws Throwable {

		OpenPINSessionRequest request = new OpenPINSessionRequest();
		// The terminal must have been registered through RegisterEGM on this instance, since its
		// name and location come from that stored message.
		RegisterEGMMessage egm = getEGM(ugs.EGMID);
		request.GameTerminal = egm.EGMName;
		request.Location = egm.EGMLocation;
		request.PIN = ugs.PIN;
		request.Vendor = vendor;
		request.NotificationEndPoint = this.notificationEndPoint;

		// Posts to /OpenPINSession and takes the parsed OpenPINSessionResponse with get() before
		// any of its fields are read.
		OpenPINSessionResponse response = client.postJSON(parent, null, "/OpenPINSession", request, OpenPINSessionResponse.class).get();
		// Any code other than ResponseCode.Success maps to Status.DBError carrying the service's
		// status string, and nothing is stored locally.
		if (response.StatusCode != ResponseCode.Success.code) {
			OpenPINSessionReplyMessage reply = new OpenPINSessionReplyMessage(Status.DBError, response.StatusString);
			return reply;
		}

		// Stored under the lock for the same HashMap reason as in RegisterEGM; if the service
		// returns a session ID a second time, the new entry replaces the earlier one.
		synchronized (this) {
			Sessions.put(response.SessionID, ugs);
		}

		// The session ID and the three balances come straight from the service response.
		OpenPINSessionReplyMessage reply = new OpenPINSessionReplyMessage(response.SessionID,
				response.CashableCashBalance, response.NonCashableCashBalance, response.PointBalance);

		return reply;
	}

	/**
	 * Closes the PIN session on the remote service, naming it by vendor and terminal name.
	 */
	@Override
	public ClosePINSessionReplyMessage ClosePINSession(Trace parent, Context context, ClosePINSessionMessage ugs)
			throws Throwable {
		RegisterEGMMessage egm = getEGM(ugs.EGMID);

		ClosePINSessionRequest request = new ClosePINSessionRequest();
		request.Vendor = vendor;
		request.GameTerminal = egm.EGMName;

		// A non-success code maps to Status.DBError with the service's text; otherwise the reply
		// is built with its no-argument constructor.
		ClosePINSessionResponse response = client.postJSON(parent, null, "/ClosePINSession", request, ClosePINSessionResponse.class).get();
		if (response.StatusCode != ResponseCode.Success.code) {
			return new ClosePINSessionReplyMessage(Status.DBError, response.StatusString);
		}

		return new ClosePINSessionReplyMessage();
	}

	/**
	 * Reports one game play to the remote service, using the PIN of the session named in the
	 * message and the name of the registered terminal.
	 */
	@Override
	public GamePlayReplyMessage GamePlay(Trace parent, Context context, GamePlayMessage ugs) throws Throwable {

		// Needs both a session stored by OpenPINSession and a terminal stored by RegisterEGM.
		OpenPINSessionMessage session = getSession(ugs.SessionID);
		RegisterEGMMessage egm = getEGM(ugs.EGMID);
		GamePlayRequest request = new GamePlayRequest();

		request.Vendor = vendor;
		request.GameTerminal = egm.EGMName;
		request.PIN = session.PIN;
		// The whole wager is booked as cashable cash.
		request.CashableCashWagered = ugs.TotalCentsPlayed;
		// Progressive winnings count as cashable wins: 150 cents won plus 50 cents of progressive
		// contribution sends 200.
		request.CashableCashWon = ugs.TotalCentsWon + ugs.ProgressiveContributionCentsWon;
		// Non-cashable amounts and points are always sent as zero.
		request.NonCashableCashWagered = 0L;
		request.NonCashableCashWon = 0L;
		request.PointsWon = 0L;
		// The message's UniqueID becomes the service's transaction ID.
		request.TransactionID = ugs.UniqueID;

		GamePlayResponse response = client.postJSON(parent, null, "/GamePlay", request, GamePlayResponse.class).get();

		// Any non-zero status code maps to Status.DBError with the service's status string.
		if (response.StatusCode != 0) {
			GamePlayReplyMessage reply = new GamePlayReplyMessage(Status.DBError, response.StatusString);
			return reply;
		}

		// The balances after the play come from the response; the last argument is always false
		// here.
		GamePlayReplyMessage reply = new GamePlayReplyMessage(response.CashableCashBalance,
				response.NonCashableCashBalance, response.PointBalance, false);
		return reply;
	}

	public ClaimCommunityPrizeResponse ClaimCommunityPrize(Trace parent, long sessionID, long EGMID, long communitPrizeID)
			throws Throwable {

		OpenPINSessionMessage session = getSession(sessionID);
		RegisterEGMMessage egm = getEGM(EGMID);

		ClaimCommunityPrizeRequest request = new ClaimCommunityPrizeRequest();
		request.Vendor = vendor;
		request.GameTerminal = egm.EGMName;
		request.PIN = session.PIN;
		request.CommunityPrizeID = communitPrizeID;

		// The service's response is returned as is, so callers must check its StatusCode
		// themselves; no status mapping happens here.
		ClaimCommunityPrizeResponse response = client.postJSON(parent, null, "/ClaimCommunityPrize", request, ClaimCommunityPrizeResponse.class)
				.get();
		return response;
	}

	/**
	 * Passes the message to call with the expected reply class; every handler below except
	 * EGMHeartBeat works the same way.
	 */
	@Override
	public SkillPlayReplyMessage SkillPlay(Trace parent, Context context, SkillPlayMessage request) throws Throwable {
		SkillPlayReplyMessage reply = call(parent, context, request, SkillPlayReplyMessage.class);
		return reply;
	}

	/**
	 * Echoes the request's MessageID back without contacting the service or looking up the
	 * terminal.
	 */
	@Override
	public EGMHeartBeatReplyMessage EGMHeartBeat(Trace parent, Context context, EGMHeartBeatMessage request)
			throws Throwable {
		return new EGMHeartBeatReplyMessage(request.MessageID);
	}

	@Override
	public PurchaseSweepstakesEntriesReplyMessage PurchaseSweepstakesEntries(Trace parent, Context context,
			PurchaseSweepstakesEntriesMessage request) throws Throwable {
		PurchaseSweepstakesEntriesReplyMessage reply = call(parent, context, request,
				PurchaseSweepstakesEntriesReplyMessage.class);
		return reply;
	}

	@Override
	public InsertCashReplyMessage InsertCash(Trace parent, Context context, InsertCashMessage request) throws Throwable {
		InsertCashReplyMessage reply = call(parent, context, request, InsertCashReplyMessage.class);
		return reply;
	}

	@Override
	public IssueTicketReplyMessage IssueTicket(Trace parent, Context context, IssueTicketMessage request)
			throws Throwable {
		IssueTicketReplyMessage reply = call(parent, context, request, IssueTicketReplyMessage.class);
		return reply;

	}

	@Override
	public IssueTicketFinalizeReplyMessage IssueTicketFinalize(Trace parent, Context context,
			IssueTicketFinalizeMessage request) throws Throwable {
		IssueTicketFinalizeReplyMessage reply = call(parent, context, request, IssueTicketFinalizeReplyMessage.class);
		return reply;
	}

	@Override
	public RedeemTicketReplyMessage RedeemTicket(Trace parent, Context context, RedeemTicketMessage request)
			throws Throwable {
		RedeemTicketReplyMessage reply = call(parent, context, request, RedeemTicketReplyMessage.class);
		return reply;
	}

	@Override
	public RedeemTicketFinalizeReplyMessage RedeemTicketFinalize(Trace parent, Context context,
			RedeemTicketFinalizeMessage request) throws Throwable {
		RedeemTicketFinalizeReplyMessage reply = call(parent, context, request, RedeemTicketFinalizeReplyMessage.class);
		return reply;
	}

	@Override
	public HandPayReplyMessage HandPay(Trace parent, Context context, HandPayMessage request) throws Throwable {
		HandPayReplyMessage reply = call(parent, context, request, HandPayReplyMessage.class);
		return reply;

	}

	@Override
	public RedeemPointsReplyMessage RedeemPoints(Trace parent, Context context, RedeemPointsMessage request)
			throws Throwable {
		RedeemPointsReplyMessage reply = call(parent, context, request, RedeemPointsReplyMessage.class);
		return reply;
	}

	@Override
	public OpenPTCSessionReplyMessage OpenPTCSession(Trace parent, Context context, OpenPTCSessionMessage request)
			throws Throwable {
		OpenPTCSessionReplyMessage reply = call(parent, context, request, OpenPTCSessionReplyMessage.class);
		return reply;
	}

	@Override
	public AssociatePINReplyMessage AssociatePIN(Trace parent, Context context, AssociatePINMessage request)
			throws Throwable {
		AssociatePINReplyMessage reply = call(parent, context, request, AssociatePINReplyMessage.class);
		return reply;
	}

	@Override
	public BeginAddCashReplyMessage BeginAddCash(Trace parent, Context context, BeginAddCashMessage request)
			throws Throwable {
		BeginAddCashReplyMessage reply = call(parent, context, request, BeginAddCashReplyMessage.class);
		return reply;
	}

	@Override
	public RollbackAddCashReplyMessage RollbackAddCash(Trace parent, Context context, RollbackAddCashMessage request)
			throws Throwable {
		RollbackAddCashReplyMessage reply = call(parent, context, request, RollbackAddCashReplyMessage.class);
		return reply;
	}

	@Override
	public ClosePTCSessionReplyMessage ClosePTCSession(Trace parent, Context context, ClosePTCSessionMessage request)
			throws Throwable {
		ClosePTCSessionReplyMessage reply = call(parent, context, request, ClosePTCSessionReplyMessage.class);
		return reply;
	}

	@Override
	public BalanceReplyMessage Balance(Trace parent, Context context, BalanceMessage request) throws Throwable {
		BalanceReplyMessage reply = call(parent, context, request, BalanceReplyMessage.class);
		return reply;
	}

	@Override
	public IssueGamePlayPTCReplyMessage IssueGamePlayPTC(Trace parent, Context context, IssueGamePlayPTCMessage request)
			throws Throwable {
		IssueGamePlayPTCReplyMessage reply = call(parent, context, request, IssueGamePlayPTCReplyMessage.class);
		return reply;
	}

	@Override
	public CommitIssueGamePlayPTCReplyMessage CommitIssueGamePlayPTC(Trace parent, Context context,
			CommitIssueGamePlayPTCMessage request) throws Throwable {
		CommitIssueGamePlayPTCReplyMessage reply = call(parent, context, request,
				CommitIssueGamePlayPTCReplyMessage.class);
		return reply;
	}

	@Override
	public CommitAddCashReplyMessage CommitAddCash(Trace parent, Context context, CommitAddCashMessage request)
			throws Throwable {
		CommitAddCashReplyMessage reply = call(parent, context, request, CommitAddCashReplyMessage.class);
		return reply;
	}

	@Override
	public CommitClosePTCSessionReplyMessage CommitClosePTCSession(Trace parent, Context context,
			CommitClosePTCSessionMessage request) throws Throwable {
		CommitClosePTCSessionReplyMessage reply = call(parent, context, request, CommitClosePTCSessionReplyMessage.class);
		return reply;
	}

	@Override
	public BeginAddPTCReplyMessage BeginAddPTC(Trace parent, Context context, BeginAddPTCMessage request)
			throws Throwable {
		BeginAddPTCReplyMessage reply = call(parent, context, request, BeginAddPTCReplyMessage.class);
		return reply;
	}

	@Override
	public CommitAddPTCReplyMessage CommitAddPTC(Trace parent, Context context, CommitAddPTCMessage request)
			throws Throwable {
		CommitAddPTCReplyMessage reply = call(parent, context, request, CommitAddPTCReplyMessage.class);
		return reply;
	}

	@Override
	public RollbackAddPTCReplyMessage RollbackAddPTC(Trace parent, Context context, RollbackAddPTCMessage request)
			throws Throwable {
		RollbackAddPTCReplyMessage reply = call(parent, context, request, RollbackAddPTCReplyMessage.class);
		return reply;
	}

	@Override
	public FreePlayReplyMessage FreePlay(Trace parent, Context context, FreePlayMessage request) throws Throwable {
		FreePlayReplyMessage reply = call(parent, context, request, FreePlayReplyMessage.class);
		return reply;
	}

	/**
	 * Like the other call-based handlers, it does no terminal or session lookup, so it has no
	 * dependency on RegisterEGM or OpenPINSession.
	 */
	@Override
	public TransferCashableCashToNonCashableCashReplyMessage TransferCashableCashToNonCashableCash(Trace parent,
			Context context, TransferCashableCashToNonCashableCashMessage request) throws Throwable {
		TransferCashableCashToNonCashableCashReplyMessage reply = call(parent, context, request,
				TransferCashableCashToNonCashableCashReplyMessage.class);
		return reply;
	}

}
