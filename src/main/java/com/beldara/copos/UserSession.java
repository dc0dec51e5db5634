/*
 * Holds one signed-in user's state for the POS web app. This covers the client's time zone offset,
 * device ID, cashier flag, cash drawer session and balance, current report writer, purchase item
 * state and security values. isAccessDenied decides each request from role annotations on the
 * handler method. The drawer, report and security values are set by other code after creation and
 * read back through the getters.
 */
package com.beldara.copos;

import com.beldara.common.reporting.Alignment;
import com.beldara.common.reporting.ReportWriter;
import com.beldara.common.session.WebUserSession;
import com.beldara.common.users.Role;
import com.beldara.common.users.UserInfo;
import com.beldara.ui.FormattingUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import org.ralledor.core.NameObject;
import org.ralledor.http.server.Context;
import org.ralledor.services.AllowGroups;
import org.ralledor.services.DenyGroups;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.Utils;

public class UserSession extends WebUserSession<Service>
{
	private final ZoneOffset zoneOffset;
	private String deviceUniqueID;
	private Long cashDrawerSessionID; 
	private Long cashDrawerBalance;
	private final boolean cashierSession;
	private ReportWriter reportWriter;
	
	private PurchaseItemState purchaseItemState;
	
	private byte[] hash;
	private byte[] lastHash;
	private String salt;
	private String resetCode;
	private Timestamp resetCodeCreated;
	private int securityFails;
	

	public UserSession(Service service, String token, UserInfo userInfo,int timeZoneOffsetMin,String deviceUniqueID,boolean cashierSession) throws Exception
	{
		super(service, token, userInfo,timeZoneOffsetMin,true);
		
		this.deviceUniqueID=deviceUniqueID;

		// Java integer division truncates toward zero, so hours and the leftover minutes keep the
		// same sign, which ZoneOffset.ofHoursMinutes requires. For example, -330 gives -5 hours
		// and -30 minutes. Offsets beyond 18 hours either way make it throw DateTimeException.
		int hours = timeZoneOffsetMin/60; //since both are ints, you get an int
		int minutes = timeZoneOffsetMin-(hours*60);
		this.zoneOffset= ZoneOffset.ofHoursMinutes(hours, minutes);
		
		this.cashierSession=cashierSession;
		

	}
	
	public boolean isCashierSession() { return cashierSession; }
	
	@Override
	public void onClose(Trace parent) throws Throwable
	{

	}

	public Long getCashDrawerSessionID()
	{
		return cashDrawerSessionID;
	}

	public void setCashDrawerSessionID(Long cashdrawerSessionID)
	{
		this.cashDrawerSessionID = cashdrawerSessionID;
	}

	public Long getCashDrawerBalance()
	{
		return cashDrawerBalance;
	}

	public void setCashDrawerBalance(long balance)
	{
		this.cashDrawerBalance = balance;
		
		if (balance==0)
			System.out.println("Zero");
	}

	/**
	 * Returns true to deny. DenyGroups is checked first: an empty list denies everyone, and
	 * holding any listed role denies. After that, a method without AllowGroups is denied, an empty
	 * AllowGroups list lets every user through, and otherwise the user must hold one listed role.
	 * For example, AllowGroups with only "Manager" denies a user whose only role is Clerk. Each
	 * group string must match a Role constant exactly, or Enum.valueOf throws
	 * IllegalArgumentException.
	 */
	@Override
	public boolean isAccessDenied(Trace parent,Context context) throws Throwable
	{

		Method method = context.getRequestHandler().getMethod();
		
		DenyGroups denyGroups = method.getDeclaredAnnotation(DenyGroups.class);
		
		if (denyGroups != null)
		{
			if (denyGroups.value().length==0)
				return true;
			
			for(String group : denyGroups.value())
			{
				Role role = Enum.valueOf(Role.class, group);
				
				if (isInRole(role))
					return true;
			}
		}
		 
		AllowGroups allowGroups = method.getDeclaredAnnotation(AllowGroups.class);
		
		if (allowGroups == null)
		{
			return true;
		}
		
		if (allowGroups.value().length==0)
			return false;
		
		for(String group : allowGroups.value())
		{
			Role role = Enum.valueOf(Role.class, group);
			
			if (isInRole(role))
				return false;
		}
		
		return true;
	}
	
	@Override
	public NameObject[] getDisplayItems()
	{
		// Name and value pairs for display; Created is converted from epoch milliseconds to a
		// local date time.
		ArrayList<NameObject> list = new ArrayList<NameObject>();
		
		list.add(new NameObject("User",getUserInfo().getUser()));
		list.add(new NameObject("UserID",getUserInfo().getId()));
		list.add(new NameObject("First Name",getUserInfo().getFirstName()));
		list.add(new NameObject("Last Name",getUserInfo().getLastName()));
		list.add(new NameObject("Token",getToken()));
		list.add(new NameObject("Created",Utils.millisToLocalDateTime(getCreated())));
		list.add(new NameObject("TimezoneOffsetMin",getTimeZoneOffsetMin()));
		
		
		return list.toArray(new NameObject[list.size()]);
	}
	
	public ZoneOffset getZoneOffset() { return zoneOffset; }

	public String getDeviceUniqueID() { return deviceUniqueID; }

	/**
	 * Only one writer is kept per session: any previous one is closed before the new one replaces
	 * it. The header time is the current time in the service's time zone, not the session's
	 * offset. Every hyphen in dateRangeStr becomes "to", so "Mon - Fri" prints as "From Mon to
	 * Fri", and a null range skips that line.
	 */
	public ReportWriter newReportWriter(boolean landscape, String title,String dateRangeStr) throws IOException
	{
		if (reportWriter!=null)
			reportWriter.close();
		
		String dateRangeALLTimeLocal = ZonedDateTime.now(getService().getTimeZone().toZoneId()).format(FormattingUtils.DATETIME_SHORT_FORMAT);
		String user = "Cashier: "+getUser();
		
		reportWriter = new ReportWriter(getService().getTimeZone().toZoneId(),title,user,dateRangeALLTimeLocal,landscape,false,false);
	
		reportWriter.writeTitle(title, Alignment.LEFT);
		if (dateRangeStr!=null) {
		reportWriter.writeLine("From "+dateRangeStr.replace("-", "to"), Alignment.LEFT);
		}
		return reportWriter;
	}
	
	public ReportWriter newReportWriter(boolean landscape, String title) throws IOException
	{
		return newReportWriter(landscape,title,null);
	}
	
	/**
	 * Null until the first newReportWriter call, and after that the most recently created writer.
	 */
	public ReportWriter getReportWriter() { return reportWriter; }

	public void setPurchaseItemState(PurchaseItemState purchaseItemState)
	{
		this.purchaseItemState = purchaseItemState;
	}

	public PurchaseItemState getPurchaseItemState()
	{
		return purchaseItemState;
	}

	/**
	 * Replaces all six security values together, so none of them is left from an earlier call.
	 */
	public void setSecurity(byte[] hash,byte[] lastHash, String salt, String resetCode, Timestamp resetCodeCreated, int securityFails)
	{
		this.hash=hash;
		this.lastHash=lastHash;
		this.salt=salt;
		this.resetCode=resetCode;
		this.resetCodeCreated=resetCodeCreated;
		this.securityFails=securityFails;
	}
	
	public byte[] getHash() { return hash; }
	public String getSalt() { return salt; }
	public String getResetCode() { return resetCode; }
	public Timestamp getResetCodeCreated() { return resetCodeCreated; }
	public int getSecurityFails() { return securityFails; }
}
