/*
 * Implements the Messaging operations as remote calls. Every method hands its request and the
 * matching reply class to one private helper, which forwards them to the shared ClientConnection.
 * The reply class fixes the return type and is passed down to the connection's sendReceive.
 * Because ClientConnection locks each exchange, calls from several threads through one processor
 * run one at a time. A failed or timed-out call arrives as an exception rather than as a reply.
 */
package com.beldara.common.tp.net;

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
import com.beldara.common.tp.messages.TransferCashableCashToNonCashableCashMessage;
import com.beldara.common.tp.messages.TransferCashableCashToNonCashableCashReplyMessage;

import org.ralledor.tracing.Trace;

public class ClientConnectionRemoteProcessor implements Messaging
{
	/**
	 * One connection shared by every operation below.
	 */
	private final ClientConnection clientConnection;

	public ClientConnectionRemoteProcessor(ClientConnection clientConnection)
	{
		super();
		this.clientConnection = clientConnection;

	}

	/**
	 * Every operation funnels through here. The scheduler task name comes from the request's
	 * runtime class: a SkillPlayMessage runs as ClientConnection.SkillPlayMessage.
	 */
	private <REPLY extends Reply> REPLY call(Trace parent, Context context, Request request, Class<REPLY> replyClass) throws Throwable
	{
		return clientConnection.sendReceive(parent, request, replyClass);
	}

	/**
	 * Runs as the task ClientConnection.GetVendorIDMessage and is typed to
	 * GetVendorIDReplyMessage.
	 */
	@Override
	public GetVendorIDReplyMessage GetVendorID(Trace parent, Context context, GetVendorIDMessage request) throws Throwable
	{
		return call(parent, context, request, GetVendorIDReplyMessage.class);
	}

	/**
	 * Waits behind any exchange already holding the connection lock before it is sent.
	 */
	@Override
	public RegisterEGMReplyMessage RegisterEGM(Trace parent, Context context, RegisterEGMMessage request) throws Throwable
	{
		return call(parent, context, request, RegisterEGMReplyMessage.class);
	}

	/**
	 * Scheduled as ClientConnection.RegisterGameMessage. A timeout surfaces as an Exception with
	 * the message timeout.
	 */
	@Override
	public RegisterGameReplyMessage RegisterGame(Trace parent, Context context, RegisterGameMessage request) throws Throwable
	{
		return call(parent, context, request, RegisterGameReplyMessage.class);
	}

	/**
	 * Like every call here, it may be sent more than once when an early attempt throws quickly.
	 */
	@Override
	public OpenPINSessionReplyMessage OpenPINSession(Trace parent, Context context, OpenPINSessionMessage request) throws Throwable
	{
		return call(parent, context, request, OpenPINSessionReplyMessage.class);
	}

	/**
	 * The task name is ClientConnection.ClosePINSessionMessage, unless the request is a subclass,
	 * which supplies its own simple name.
	 */
	@Override
	public ClosePINSessionReplyMessage ClosePINSession(Trace parent, Context context, ClosePINSessionMessage request) throws Throwable
	{
		return call(parent, context, request, ClosePINSessionReplyMessage.class);
	}

	/**
	 * A failure reaches the caller as an Exception wrapping the last throwable, not as a
	 * GamePlayReplyMessage.
	 */
	@Override
	public GamePlayReplyMessage GamePlay(Trace parent, Context context, GamePlayMessage request) throws Throwable
	{
		return call(parent, context, request, GamePlayReplyMessage.class);
	}

	/**
	 * The returned SkillPlayReplyMessage is passed through unchanged, and no status is inspected
	 * here.
	 */
	@Override
	public SkillPlayReplyMessage SkillPlay(Trace parent, Context context, SkillPlayMessage request) throws Throwable
	{
		return call(parent, context, request, SkillPlayReplyMessage.class);
	}

	/**
	 * Shares the lock with the other calls, so a heartbeat can wait behind a slow exchange on the
	 * same connection.
	 */
	@Override
	public EGMHeartBeatReplyMessage EGMHeartBeat(Trace parent, Context context, EGMHeartBeatMessage request) throws Throwable
	{
		return call(parent, context, request, EGMHeartBeatReplyMessage.class);
	}

	/**
	 * Scheduled as ClientConnection.PurchaseSweepstakesEntriesMessage under the caller's trace.
	 */
	@Override
	public PurchaseSweepstakesEntriesReplyMessage PurchaseSweepstakesEntries(Trace parent, Context context, PurchaseSweepstakesEntriesMessage request) throws Throwable
	{
		return call(parent, context, request, PurchaseSweepstakesEntriesReplyMessage.class);
	}

	/**
	 * After a quick failure, the same request object is sent again, up to the connection's retry
	 * count.
	 */
	@Override
	public InsertCashReplyMessage InsertCash(Trace parent, Context context, InsertCashMessage request) throws Throwable
	{
		return call(parent, context, request, InsertCashReplyMessage.class);
	}

	/**
	 * Typed to IssueTicketReplyMessage. IssueTicketFinalize goes out as a separate locked
	 * exchange.
	 */
	@Override
	public IssueTicketReplyMessage IssueTicket(Trace parent, Context context, IssueTicketMessage request) throws Throwable
	{
		return call(parent, context, request, IssueTicketReplyMessage.class);
	}

	/**
	 * Sent on whatever connection is current. If a close happened after IssueTicket, this may be a
	 * different connection from the one that carried IssueTicket.
	 */
	@Override
	public IssueTicketFinalizeReplyMessage IssueTicketFinalize(Trace parent, Context context, IssueTicketFinalizeMessage request) throws Throwable
	{
		return call(parent, context, request, IssueTicketFinalizeReplyMessage.class);
	}

	/**
	 * Scheduled as ClientConnection.RedeemTicketMessage and bounded by the connection's timeout.
	 */
	@Override
	public RedeemTicketReplyMessage RedeemTicket(Trace parent, Context context, RedeemTicketMessage request) throws Throwable
	{
		return call(parent, context, request, RedeemTicketReplyMessage.class);
	}

	/**
	 * Like IssueTicketFinalize, it may travel on a new connection if the previous one was closed
	 * after a failure.
	 */
	@Override
	public RedeemTicketFinalizeReplyMessage RedeemTicketFinalize(Trace parent, Context context, RedeemTicketFinalizeMessage request) throws Throwable
	{
		return call(parent, context, request, RedeemTicketFinalizeReplyMessage.class);
	}

	/**
	 * Any throwable from the exchange, including one from progress.get, is rethrown wrapped in an
	 * Exception.
	 */
	@Override
	public HandPayReplyMessage HandPay(Trace parent, Context context, HandPayMessage request) throws Throwable
	{
		return call(parent, context, request, HandPayReplyMessage.class);
	}

	/**
	 * The task name is ClientConnection.RedeemPointsMessage, and the reply is returned without
	 * checks.
	 */
	@Override
	public RedeemPointsReplyMessage RedeemPoints(Trace parent, Context context, RedeemPointsMessage request) throws Throwable
	{
		return call(parent, context, request, RedeemPointsReplyMessage.class);
	}

	/**
	 * Opens the underlying connection first if no exchange has done so yet.
	 */
	@Override
	public OpenPTCSessionReplyMessage OpenPTCSession(Trace parent, Context context, OpenPTCSessionMessage request) throws Throwable
	{
		return call(parent, context, request, OpenPTCSessionReplyMessage.class);
	}

	/**
	 * Scheduled as ClientConnection.AssociatePINMessage under the caller's trace.
	 */
	@Override
	public AssociatePINReplyMessage AssociatePIN(Trace parent, Context context, AssociatePINMessage request) throws Throwable
	{
		return call(parent, context, request, AssociatePINReplyMessage.class);
	}

	/**
	 * The begin, rollback and commit of cash each travel as their own locked exchange, in whatever
	 * order callers issue them.
	 */
	@Override
	public BeginAddCashReplyMessage BeginAddCash(Trace parent, Context context, BeginAddCashMessage request) throws Throwable
	{
		return call(parent, context, request, BeginAddCashReplyMessage.class);
	}

	/**
	 * The task name is ClientConnection.RollbackAddCashMessage, and it is retried like any other
	 * call.
	 */
	@Override
	public RollbackAddCashReplyMessage RollbackAddCash(Trace parent, Context context, RollbackAddCashMessage request) throws Throwable
	{
		return call(parent, context, request, RollbackAddCashReplyMessage.class);
	}

	/**
	 * Typed to CommitAddCashReplyMessage. A timeout closes the connection before any retry.
	 */
	@Override
	public CommitAddCashReplyMessage CommitAddCash(Trace parent, Context context, CommitAddCashMessage request) throws Throwable
	{
		return call(parent, context, request, CommitAddCashReplyMessage.class);
	}

	/**
	 * Scheduled as ClientConnection.ClosePTCSessionMessage. CommitClosePTCSession is a separate
	 * exchange.
	 */
	@Override
	public ClosePTCSessionReplyMessage ClosePTCSession(Trace parent, Context context, ClosePTCSessionMessage request) throws Throwable
	{
		return call(parent, context, request, ClosePTCSessionReplyMessage.class);
	}

	/**
	 * May run on a new connection if a failure closed the one used by ClosePTCSession.
	 */
	@Override
	public CommitClosePTCSessionReplyMessage CommitClosePTCSession(Trace parent, Context context, CommitClosePTCSessionMessage request) throws Throwable
	{
		return call(parent, context, request, CommitClosePTCSessionReplyMessage.class);
	}

	/**
	 * The task name is ClientConnection.IssueGamePlayPTCMessage, typed to
	 * IssueGamePlayPTCReplyMessage.
	 */
	@Override
	public IssueGamePlayPTCReplyMessage IssueGamePlayPTC(Trace parent, Context context, IssueGamePlayPTCMessage request) throws Throwable
	{
		return call(parent, context, request, IssueGamePlayPTCReplyMessage.class);
	}

	/**
	 * Waits for the lock like every call, so it cannot overlap IssueGamePlayPTC through this
	 * processor.
	 */
	@Override
	public CommitIssueGamePlayPTCReplyMessage CommitIssueGamePlayPTC(Trace parent, Context context, CommitIssueGamePlayPTCMessage request) throws Throwable
	{
		return call(parent, context, request, CommitIssueGamePlayPTCReplyMessage.class);
	}

	/**
	 * Scheduled as ClientConnection.BeginAddPTCMessage and typed to BeginAddPTCReplyMessage.
	 */
	@Override
	public BeginAddPTCReplyMessage BeginAddPTC(Trace parent, Context context, BeginAddPTCMessage request) throws Throwable
	{
		return call(parent, context, request, BeginAddPTCReplyMessage.class);
	}

	/**
	 * No retry starts once the whole timeout has elapsed since the first attempt.
	 */
	@Override
	public RollbackAddPTCReplyMessage RollbackAddPTC(Trace parent, Context context, RollbackAddPTCMessage request) throws Throwable
	{
		return call(parent, context, request, RollbackAddPTCReplyMessage.class);
	}

	/**
	 * The task name is ClientConnection.CommitAddPTCMessage, and errors arrive as exceptions.
	 */
	@Override
	public CommitAddPTCReplyMessage CommitAddPTC(Trace parent, Context context, CommitAddPTCMessage request) throws Throwable
	{
		return call(parent, context, request, CommitAddPTCReplyMessage.class);
	}

	/**
	 * Scheduled as ClientConnection.BalanceMessage under the caller's trace.
	 */
	@Override
	public BalanceReplyMessage Balance(Trace parent, Context context, BalanceMessage request) throws Throwable
	{
		return call(parent, context, request, BalanceReplyMessage.class);
	}

	/**
	 * For a plain TransferCashableCashToNonCashableCashMessage, the task is named
	 * ClientConnection.TransferCashableCashToNonCashableCashMessage.
	 */
	@Override
	public TransferCashableCashToNonCashableCashReplyMessage TransferCashableCashToNonCashableCash(Trace parent, Context context, TransferCashableCashToNonCashableCashMessage request) throws Throwable
	{
		return call(parent, context, request, TransferCashableCashToNonCashableCashReplyMessage.class);
	}

	/**
	 * Scheduled as ClientConnection.FreePlayMessage. Like every method here, it adds no handling
	 * of its own.
	 */
	@Override
	public FreePlayReplyMessage FreePlay(Trace parent, Context context, FreePlayMessage request) throws Throwable
	{
		return call(parent, context, request, FreePlayReplyMessage.class);
	}

}
