/*
 * Defines the request-and-reply contract for a message-handling controller, with one operation per
 * request message type, and a static helper that indexes those operations by name through
 * reflection. Each operation takes a Trace, a Context and a request, and returns the matching
 * reply class. The helper fills a single shared map once, under that map's own lock, the first
 * time it is called. Every later caller then gets the same instance, so a caller can turn a name
 * into a Method and invoke it on any implementation.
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
import com.beldara.common.tp.messages.RollbackAddCashMessage;
import com.beldara.common.tp.messages.RollbackAddCashReplyMessage;
import com.beldara.common.tp.messages.RollbackAddPTCMessage;
import com.beldara.common.tp.messages.RollbackAddPTCReplyMessage;
import com.beldara.common.tp.messages.SkillPlayMessage;
import com.beldara.common.tp.messages.SkillPlayReplyMessage;
import com.beldara.common.tp.messages.TransferCashableCashToNonCashableCashMessage;
import com.beldara.common.tp.messages.TransferCashableCashToNonCashableCashReplyMessage;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.ralledor.tracing.Trace;

/**
 * Every operation here has the same three parameters in the same order: a Trace, a Context, then
 * the request. Because of that shape, a caller holding any one of these Method objects can supply
 * arguments by position without knowing which operation it is.
 */
public interface Messaging {
    // lazily filled cache of the declared methods by name
    static final HashMap<String, Method> METHOD_MAP = new HashMap<String, Method>();

    /**
     * Builds the name-to-Method index on first use and returns the same shared map on every call.
     * The map is not copied, so anything a caller puts into or removes from it is seen by all
     * other callers.
     */
    static HashMap<String, Method> getMethodMap() {
        // Locking the map itself makes concurrent first calls fill it once; a second thread blocks
        // here until the first has finished putting every entry.
        synchronized (METHOD_MAP) {
            // An empty map is the only sign that it has not been filled yet. getDeclaredMethods
            // also returns the static getMethodMap itself, so after one fill the size is never
            // zero and the loop never runs again.
            if (METHOD_MAP.size() == 0)
                for (Method m : Messaging.class.getDeclaredMethods()) {
                    // Keys are bare method names without parameter types. All names declared here
                    // are distinct, so no entry overwrites another. An overloaded name added later
                    // would keep only whichever Method the reflection order yields last.
                    METHOD_MAP.put(m.getName(), m);
                }
        }
        // The return happens after the lock is released. Callers read the map without
        // synchronization, and that relies on nothing writing to it after the first fill.
        return METHOD_MAP;
    }

    /**
     * Each operation declares Throwable, so direct callers must handle Throwable. When an
     * operation is called through Method.invoke on an entry from getMethodMap, whatever it throws
     * arrives wrapped in InvocationTargetException. This one names its Context parameter
     * connection and its request parameter request, but the types follow the same pattern as the
     * rest.
     */
    GetVendorIDReplyMessage GetVendorID(Trace trace, Context connection, GetVendorIDMessage request) throws Throwable;

    RegisterEGMReplyMessage RegisterEGM(Trace trace, Context context, RegisterEGMMessage message) throws Throwable;

    RegisterGameReplyMessage RegisterGame(Trace trace, Context context, RegisterGameMessage message) throws Throwable;

    /**
     * Opening and closing a PIN session are two independent calls. An interface holds no instance
     * state, so anything that links the close to its open has to travel in the messages or the
     * Context.
     */
    OpenPINSessionReplyMessage OpenPINSession(Trace trace, Context context, OpenPINSessionMessage message)
            throws Throwable;

    ClosePINSessionReplyMessage ClosePINSession(Trace trace, Context context, ClosePINSessionMessage message)
            throws Throwable;

    GamePlayReplyMessage GamePlay(Trace trace, Context context, GamePlayMessage message) throws Throwable;

    SkillPlayReplyMessage SkillPlay(Trace trace, Context context, SkillPlayMessage message) throws Throwable;

    EGMHeartBeatReplyMessage EGMHeartBeat(Trace trace, Context context, EGMHeartBeatMessage message) throws Throwable;

    PurchaseSweepstakesEntriesReplyMessage PurchaseSweepstakesEntries(Trace trace, Context context,
            PurchaseSweepstakesEntriesMessage message) throws Throwable;

    InsertCashReplyMessage InsertCash(Trace trace, Context context, InsertCashMessage message) throws Throwable;

    /**
     * IssueTicket and IssueTicketFinalize are separate calls with separate reply types. The same
     * is true of RedeemTicket and RedeemTicketFinalize below. The interface itself enforces no
     * order between the two steps.
     */
    IssueTicketReplyMessage IssueTicket(Trace trace, Context context, IssueTicketMessage message) throws Throwable;

    IssueTicketFinalizeReplyMessage IssueTicketFinalize(Trace trace, Context context,
            IssueTicketFinalizeMessage message) throws Throwable;

    RedeemTicketReplyMessage RedeemTicket(Trace trace, Context context, RedeemTicketMessage message) throws Throwable;

    RedeemTicketFinalizeReplyMessage RedeemTicketFinalize(Trace trace, Context context,
            RedeemTicketFinalizeMessage message) throws Throwable;

    HandPayReplyMessage HandPay(Trace trace, Context context, HandPayMessage message) throws Throwable;

    BalanceReplyMessage Balance(Trace trace, Context context, BalanceMessage message) throws Throwable;

    RedeemPointsReplyMessage RedeemPoints(Trace trace, Context context, RedeemPointsMessage message) throws Throwable;

    /**
     * The PTC session operations come as an open and a close, plus a CommitClosePTCSession with
     * its own request and reply. Each is still a standalone call with the same three parameters.
     */
    OpenPTCSessionReplyMessage OpenPTCSession(Trace trace, Context context, OpenPTCSessionMessage message)
            throws Throwable;

    ClosePTCSessionReplyMessage ClosePTCSession(Trace trace, Context context, ClosePTCSessionMessage message)
            throws Throwable;

    CommitClosePTCSessionReplyMessage CommitClosePTCSession(Trace trace, Context context,
            CommitClosePTCSessionMessage message) throws Throwable;

    IssueGamePlayPTCReplyMessage IssueGamePlayPTC(Trace trace, Context context, IssueGamePlayPTCMessage message)
            throws Throwable;

    CommitIssueGamePlayPTCReplyMessage CommitIssueGamePlayPTC(Trace trace, Context context,
            CommitIssueGamePlayPTCMessage message) throws Throwable;

    AssociatePINReplyMessage AssociatePIN(Trace trace, Context context, AssociatePINMessage message) throws Throwable;

    /**
     * BeginAddCash, RollbackAddCash and CommitAddCash are declared as a begin with two alternative
     * endings. As with every group here, nothing in the signatures ties a commit or rollback to a
     * particular begin apart from what the messages and Context carry.
     */
    BeginAddCashReplyMessage BeginAddCash(Trace trace, Context context, BeginAddCashMessage message) throws Throwable;

    RollbackAddCashReplyMessage RollbackAddCash(Trace trace, Context context, RollbackAddCashMessage message)
            throws Throwable;

    CommitAddCashReplyMessage CommitAddCash(Trace trace, Context context, CommitAddCashMessage message)
            throws Throwable;

    /**
     * The PTC add operations mirror the cash ones: one begin, then a rollback or a commit, each a
     * separate call.
     */
    BeginAddPTCReplyMessage BeginAddPTC(Trace trace, Context context, BeginAddPTCMessage message) throws Throwable;

    RollbackAddPTCReplyMessage RollbackAddPTC(Trace trace, Context context, RollbackAddPTCMessage message)
            throws Throwable;

    CommitAddPTCReplyMessage CommitAddPTC(Trace trace, Context context, CommitAddPTCMessage message) throws Throwable;

    TransferCashableCashToNonCashableCashReplyMessage TransferCashableCashToNonCashableCash(Trace trace,
            Context context, TransferCashableCashToNonCashableCashMessage message) throws Throwable;

    FreePlayReplyMessage FreePlay(Trace trace, Context context, FreePlayMessage message) throws Throwable;

}
