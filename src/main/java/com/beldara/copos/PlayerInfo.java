/*
 * Loads one player's account details into a plain holder with a single database query. These cover
 * personal details, PIN and balances, counts of open plays and pending cashouts per product, tax
 * and W9 status, and designation. getPlayerInfo returns null when no row matches. The shorter
 * overload never reads the credential salt and hash.
 */
package com.beldara.copos;

import com.beldara.common.cogas.PlayerDesignation;
import com.beldara.common.cogas.ProductType;
import com.beldara.common.db.SqlUtils;
import com.beldara.messaging.pos.PlayerState;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;

import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Row;
import org.ralledor.tracing.Trace;

public class PlayerInfo {
    public String firstName;
    public String lastName;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
    public String country;
    public String ID;
    public String notes;
    public String PIN;
    public String phone;
    public String email;
    public Date dateOfBirth;
    public long cashableCashBalance;
    public long nonCashableCashBalance;
    public long pointBalance;
    public long playerAccountNumber;
    public long bingoBalance;
    public long skillBalance;
    public String taxID;
    public boolean receiveEmails;
    public boolean receivePhoneMessages;
    public boolean receiveMail;
    public PlayerState playerState;
    public PlayerDesignation playerDesignation;
    public int tournamentEntries;
    public int bingoEntries;
    public int availableBingoCashouts;
    public int availableSkillsCashouts;
    public boolean W9Issued;
    public String salt;
    public byte[] hash;

    public static PlayerInfo getPlayerInfo(Trace parent, Service service, Accessor accessor, long playerAccountNumber) throws Throwable {
        return getPlayerInfo(parent, service, accessor, playerAccountNumber, false);
    }
    public static PlayerInfo getPlayerInfo(Trace parent, Service service, Accessor accessor, long playerAccountNumber, boolean includeSecurity) throws Throwable {
        PlayerInfo info = new PlayerInfo();

        // PINs is an inner join filtered on Retired IS NULL, so a player without an unretired PIN
        // row yields no row; Balances is joined left. All four CROSS APPLY counts take plays with
        // CashedOut null. A and B count unrecorded Skills and Bingo plays. C and D count recorded
        // Skills and Bingo plays with ScoreBelowMinimum null. Parameters bind by position, so the
        // values must stay Skills, Bingo, Skills, Bingo, then the account number.
        Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Players " +
                        "LEFT JOIN Balances ON Balances.PlayerAccountNumber=Players.AccountNumber " +
                        "JOIN PINs ON Players.AccountNumber=PINs.PlayerAccountNumber AND Retired IS NULL " +
                        "CROSS APPLY (SELECT count(*) as Entries FROM ActivityPlays WHERE PlayerAccountNumber=Players.AccountNumber AND CashedOut IS NULL AND Recorded IS NULL AND ProductTypeValue=?) AS A " +
                        "CROSS APPLY (SELECT count(*) as BingoEntries FROM ActivityPlays WHERE PlayerAccountNumber=Players.AccountNumber AND CashedOut IS NULL AND Recorded IS NULL AND ProductTypeValue=?) AS B " +
                        "CROSS APPLY (SELECT count(*) as SkillsCashoutEntries FROM ActivityPlays WHERE PlayerAccountNumber=Players.AccountNumber AND CashedOut IS NULL AND Recorded IS NOT NULL AND ScoreBelowMinimum IS NULL AND ProductTypeValue=?) AS C " +
                        "CROSS APPLY (SELECT count(*) as BingoCashoutEntries FROM ActivityPlays WHERE PlayerAccountNumber=Players.AccountNumber AND CashedOut IS NULL AND Recorded IS NOT NULL AND ScoreBelowMinimum IS NULL AND ProductTypeValue=?) AS D " +
                        "WHERE AccountNumber=?",
                ProductType.Skills.getValue(),
                ProductType.Bingo.getValue(),
                ProductType.Skills.getValue(),
                ProductType.Bingo.getValue(),
                playerAccountNumber);

        // A missing player, or one without an unretired PIN, gives null rather than a partly
        // filled object.
        if(row == null)
            return null;

        info.playerAccountNumber = playerAccountNumber;
        info.firstName = row.getVARCHAR("FirstName");
        info.lastName = row.getVARCHAR("LastName");
        info.address1 = row.getVARCHAR("Address1");
        info.address2 = row.getVARCHAR("Address2");
        info.state = row.getVARCHAR("State");
        info.zip = row.getVARCHAR("Zipcode");
        info.city = row.getVARCHAR("City");
        info.country = row.getVARCHAR("Country");
        info.ID = row.getVARCHAR("ID");
        info.dateOfBirth = row.getDATE("dateOfBirth");
        info.phone = row.getVARCHAR("Phone");
        info.email = row.getVARCHAR("Email");
        info.notes = row.getVARCHAR("Notes");
        info.PIN = row.getVARCHAR("PIN");
        info.cashableCashBalance = row.getBIGINT("CashableCashBalance");
        info.nonCashableCashBalance = row.getBIGINT("NonCashableCashBalance");
        info.pointBalance = row.getBIGINT("PointBalance");
        info.taxID = row.getVARCHAR("TaxID");
        String signature = row.getVARCHAR("Signature");

        // The tax ID is kept, trimmed, only when a signature is also on file; otherwise it is set
        // to null.
        if (info.taxID != null && signature != null) {
            info.taxID = info.taxID.trim();
        }
        else
            info.taxID = null;

        info.receiveEmails = row.getBIT("ReceiveEmails");
        info.receivePhoneMessages = row.getBIT("ReceivePhoneMessages");
        info.receiveMail = row.getBIT("ReceiveMail");
        info.playerState = PlayerState.fromValue(row.getSMALLINT("PlayerStateValue"));

        // Entries, the Skills count, feeds tournamentEntries; C feeds the skills cashouts and D
        // the bingo cashouts.
        info.tournamentEntries = row.getINTEGER("Entries");
        info.bingoEntries = row.getINTEGER("BingoEntries");
        info.availableSkillsCashouts = row.getINTEGER("SkillsCashoutEntries");
        info.availableBingoCashouts = row.getINTEGER("BingoCashoutEntries");
        info.bingoBalance = row.getBIGINT("BingoBalance");
        info.skillBalance = row.getBIGINT("SkillBalance");

        // Without a last W9 timestamp, W9Issued keeps its default of false. Otherwise the
        // milliseconds are divided down to a day count since the epoch, so 172,800,000 ms gives
        // day 2. The W9 counts as issued when that day's year is not before the current year in
        // the service's time zone.
        Timestamp ts = row.getTIMESTAMP("LastW9");
        if (ts != null) {
            LocalDate last = LocalDate.ofEpochDay(ts.getTime() / 1000 / 3600 / 24);
            LocalDate today = LocalDate.now(service.getTimeZone().toZoneId());
            info.W9Issued = (last.getYear() >= today.getYear());
        }
        // A null designation column maps to None instead of leaving the field null.
        Short playerDesignationText = row.getNullableSMALLINT("PlayerDesignationValue");
        if (playerDesignationText != null)
            info.playerDesignation = PlayerDesignation.fromValue(playerDesignationText);
        else
            info.playerDesignation = PlayerDesignation.None;

        // Salt and hash are copied only when includeSecurity is true and stay null otherwise.
        if(includeSecurity) {
            info.salt = row.getVARCHAR("Salt");
            info.hash = row.getVARBINARY("Hash");
        }

        return info;
    }
}
