/*
 * Immutable skill-play reply holding three balances, a resend flag and three point figures. The
 * full constructor sets every field. The status constructor hands the status and message to Reply
 * and zeroes every figure, so a failed reply shows zero balances and WasResend false.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class SkillPlayReplyMessage extends Reply
{
	@FieldOrder(0)
public final long	             CashableBalance;
	@FieldOrder(1)
public final long	             NonCashableBalance;
	@FieldOrder(2)
public final long	             GenericBalance;
	@FieldOrder(3)
public final boolean WasResend;
	@FieldOrder(4)
public final long	       NonCashablePointsEarned;
	@FieldOrder(5)
public final long       NonCashablePointBalance;
	@FieldOrder(6)
public final long      CashablePointBalance;

	/**
	 * The argument order differs from the FieldOrder indexes: the point balances come before
	 * NonCashablePointsEarned, and WasResend comes last. Pass values by meaning, not by field
	 * position.
	 */
	public SkillPlayReplyMessage(long _CashableBalance, long _NonCashableBalance, long _GenericBalance, long _CashablePointBalance, long _NonCashablePointBalance, long _NonCashablePointsEarned,
			boolean _WasResend)
	{
		CashableBalance = _CashableBalance;
		NonCashableBalance = _NonCashableBalance;
		GenericBalance = _GenericBalance;
		WasResend = _WasResend;
		NonCashablePointsEarned = _NonCashablePointsEarned;
		NonCashablePointBalance = _NonCashablePointBalance;
		CashablePointBalance = _CashablePointBalance;
		
	}

	public SkillPlayReplyMessage(Status st, String msg)
	{
		super(st, msg);
		CashableBalance = 0;
		NonCashableBalance = 0;
		GenericBalance = 0;
		WasResend = false;
		NonCashablePointsEarned = 0;
		NonCashablePointBalance = 0;
		CashablePointBalance = 0;

	}
}
