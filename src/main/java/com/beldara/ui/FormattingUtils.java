/*
 * Static helpers that turn raw values into display text: cent amounts into currency strings,
 * numbers into grouped or percentage strings, digit strings into dash-grouped phone numbers, epoch
 * milliseconds into date and time strings, and cent amounts into English words. Time methods take
 * either a minute offset from UTC, split into hours and minutes for a fixed ZoneOffset, or a
 * TimeZone whose zone rules apply, and all format through the shared DateTimeFormatter constants.
 * The word conversion spells each group of up to three digits with convertUpToThousands, which
 * draws on the digit and teen tables, and joins the groups with "And".
 */
package com.beldara.ui;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import org.ralledor.utils.TypeUtils;

public class FormattingUtils
{
    /**
     * Has no explicit locale, so it follows the JVM default locale; DATE_FORMAT below has the same
     * pattern pinned to Locale.US.
     */
    public static final DateTimeFormatter DATE_FORMAT_DEPRECATED = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /**
     * Two-digit year and a 12-hour clock (hh) with an AM/PM marker from the "a" field.
     */
    public static final DateTimeFormatter DATETIME_SHORT_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yy hh:mm a", Locale.US);
    public static final DateTimeFormatter DATETIME_LONG_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yy hh:mm:ss a", Locale.US);
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    public static final DateTimeFormatter DATE_SHORT_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yy");
    /**
     * Uses HH, a 24-hour clock, unlike the other time formatters here, so it has no AM/PM marker.
     */
    public static final DateTimeFormatter TICKET_TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US);
    public static final DateTimeFormatter TIME_SHORT_FORMAT = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    public static final DateTimeFormatter DATETIME_UI = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US);

    public static String formatPhoneNumber(String phone)
    {
        // A null number is passed back as null.
        if(phone == null)
        {
            return phone;
        }
        else
        {
            int index;
            // Dashes go in from the right, and each length check counts the dashes already added,
            // hence 4, 8 and 12. Ten characters "5551234567" become "555123-4567" (11 chars), then
            // "555-123-4567" (12 chars), where it stops. Any character counts, not only digits,
            // and inputs of four characters or fewer come back unchanged.
            if (phone.length() > 4) {
                index = phone.length() - 4;
                phone = phone.substring(0, index) + "-" + phone.substring(index);

                if (phone.length() > 8) {
                    index = phone.length() - 8;
                    phone = phone.substring(0, index) + "-" + phone.substring(index);
                }

                // Only longer inputs reach this step: "15551234567" becomes "1555-123-4567" (13
                // chars) and then "1-555-123-4567".
                if (phone.length() > 12) {
                    index = phone.length() - 12;
                    phone = phone.substring(0, index) + "-" + phone.substring(index);
                }
            }

            return phone;
        }
    }

    public static String formatCash( long amount )
    {
        // Treats the long as cents and scales it to dollars, so 12345 gives "$123.45".
        return formatCash( 0.01*amount );
    }

    public static String formatCash( double amount )
    {
        // The minus sign goes before the dollar sign and the amount is printed unsigned with
        // thousands grouping, so -150 cents gives "-$1.50" and 123456.7 gives "$123,456.70".
        if( amount >= 0.0 )
            return String.format( "$%,.2f", amount );
        else
            return String.format( "-$%,.2f", -amount );
    }

    public static String formatThousands( long amount )
    {
        return String.format( "%,d", amount );
    }

    public static String formatPercentage( double amount )
    {
        // The value is not multiplied by 100, so 12.5 gives "12.50 %".
        return String.format( "%,.2f", amount ) + " %";
    }

    public static String formatReceiptCash( long amount )
    {
        // Cents are converted to dollars and padded on the left to at least eight characters after
        // the dollar sign so receipt columns line up: 500 gives "$    5.00". Wider values are
        // printed in full, not truncated.
        return "$" + String.format("%,8.2f", amount/100.);
    }

    public static String formatAsShortLocalDateTime( long fromEpochMs, long minOffset )
    {
        // The minute offset is split with Java's sign-keeping division and remainder, so -330
        // gives -5 hours and -30 minutes, with matching signs as ZoneOffset.ofHoursMinutes
        // requires. An offset beyond ±18 hours makes it throw DateTimeException. The same split is
        // used by every minute-offset method below.
        int hours = (int)(minOffset / 60);
        int minutes = (int)(minOffset % 60);
        LocalDateTime dt = LocalDateTime.ofInstant( Instant.ofEpochMilli(fromEpochMs), ZoneOffset.ofHoursMinutes( hours, minutes ) );
        return DATETIME_SHORT_FORMAT.format( dt );
    }

    public static String formatName( String firstName, String lastName )
    {
        StringBuilder sb = new StringBuilder();

        // Null or blank parts are skipped and the space is added only when both parts are present,
        // so two blank parts give an empty string.
        if ( ! TypeUtils.isNullOrSpace( firstName ) )
            sb.append( firstName );

        if ( ! TypeUtils.isNullOrSpace( lastName ) )
        {
            if ( sb.length() > 0 )
                sb.append( " " );

            sb.append( lastName );
        }

        return sb.toString();
    }

    public static String formatAsLocalDate( long fromEpochMs, long minOffset )
    {
        int hours = (int)(minOffset / 60);
        int minutes = (int)(minOffset % 60);
        LocalDateTime dt = LocalDateTime.ofInstant( Instant.ofEpochMilli(fromEpochMs), ZoneOffset.ofHoursMinutes( hours, minutes ) );
        // Same fixed-offset conversion as above, but printed as a date only with the
        // default-locale formatter.
        return DATE_FORMAT_DEPRECATED.format( dt );
    }

    public static String formatAsLocalDate( long epochMillis, TimeZone timeZone )
    {
        // The TimeZone variants apply that zone's rules at the given instant, including daylight
        // saving, unlike the fixed minute-offset variants.
        ZonedDateTime local = Instant.ofEpochMilli(epochMillis).atZone(timeZone.toZoneId());
        return DATE_FORMAT_DEPRECATED.format( local );
    }

    public static String formatAsLocalShortDate( long epochMillis, TimeZone timeZone )
    {
        ZonedDateTime local = Instant.ofEpochMilli(epochMillis).atZone(timeZone.toZoneId());
        return DATE_SHORT_FORMAT.format( local );
    }

    public static String formatAsLocalShortTime( long epochMillis, TimeZone timeZone )
    {
        ZonedDateTime local = Instant.ofEpochMilli(epochMillis).atZone(timeZone.toZoneId());
        return TIME_SHORT_FORMAT.format( local );
    }

    public static String formatAsTicketTime( long fromEpochMs, long minOffset )
    {
        int hours = (int)(minOffset / 60);
        int minutes = (int)(minOffset % 60);
        LocalDateTime dt = LocalDateTime.ofInstant( Instant.ofEpochMilli(fromEpochMs), ZoneOffset.ofHoursMinutes( hours, minutes ) );
        // Prints time only, on the 24-hour clock, with seconds.
        return TICKET_TIME.format( dt );
    }

    public static String formatAsTicketDate( long fromEpochMs, long minOffset )
    {
        int hours = (int)(minOffset / 60);
        int minutes = (int)(minOffset % 60);
        LocalDateTime dt = LocalDateTime.ofInstant( Instant.ofEpochMilli(fromEpochMs), ZoneOffset.ofHoursMinutes( hours, minutes ) );
        return DATE_FORMAT.format( dt );
    }

    public static String formatEpochMillis(long epochMillis, TimeZone timeZone, DateTimeFormatter formatter)
    {
        // Shared path for the TimeZone overloads below; the caller picks the formatter.
        ZonedDateTime local = Instant.ofEpochMilli(epochMillis).atZone(timeZone.toZoneId());
        return formatter.format(local);
    }

    public static String formatAsShortLocalDateTime( long fromEpochMs, TimeZone timeZone )
    {
        return formatEpochMillis(fromEpochMs, timeZone, DATETIME_SHORT_FORMAT);
    }

    public static String formatAsShortLocalDate( long fromEpochMs, TimeZone timeZone)
    {
        return formatEpochMillis(fromEpochMs, timeZone, DATE_SHORT_FORMAT);
    }

    public static String formatAsShortLocalDateTime( Timestamp fromEpochMs, long minOffset )
    {
        // A null Timestamp gives null instead of throwing; otherwise its millisecond value goes to
        // the long overload.
        if ( fromEpochMs == null )
            return null;
        else
            return formatAsShortLocalDateTime( fromEpochMs.getTime(), minOffset );
    }

    public static String formatAsShortLocalDateTime( Timestamp fromEpochMs, TimeZone timeZone )
    {
        if ( fromEpochMs == null )
            return null;
        else
            return formatAsShortLocalDateTime( fromEpochMs.getTime(), timeZone );
    }

    public static String formatAsLongLocalDateTime( long fromEpochMs, long minOffset )
    {
        int hours = (int)(minOffset / 60);
        int minutes = (int)(minOffset % 60);
        LocalDateTime dt = LocalDateTime.ofInstant( Instant.ofEpochMilli(fromEpochMs), ZoneOffset.ofHoursMinutes( hours, minutes ) );
        return DATETIME_LONG_FORMAT.format( dt );
    }

    public static String formatAsLongLocalDateTime( long fromEpochMs, TimeZone timeZone )
    {
        return formatEpochMillis(fromEpochMs, timeZone, DATETIME_LONG_FORMAT);
    }

    /**
     * Maps 0–9 to a capitalised word and throws a checked Exception for anything else.
     * convertUpToThousands only passes it hundreds or units digits that are above zero, which
     * always lie in 1–9.
     */
    private static String formatDigitAsText(int digit) throws Exception
    {
        switch (digit)
        {
            case 0:
                return "Zero";
            case 1:
                return "One";
            case 2:
                return "Two";
            case 3:
                return "Three";
            case 4:
                return "Four";
            case 5:
                return "Five";
            case 6:
                return "Six";
            case 7:
                return "Seven";
            case 8:
                return "Eight";
            case 9:
                return "Nine";
            default:
                throw new Exception("Invalid digit " + digit);
        }
    }

    /**
     * Covers only 10–19, the case where the tens digit is one and the pair is spelled as a single
     * word.
     */
    private static String formatTeenAsText(int teen) throws Exception
    {
        switch (teen)
        {
            case 10:
                return "Ten";
            case 11:
                return "Eleven";
            case 12:
                return "Twelve";
            case 13:
                return "Thirteen";
            case 14:
                return "Fourteen";
            case 15:
                return "Fifteen";
            case 16:
                return "Sixteen";
            case 17:
                return "Seventeen";
            case 18:
                return "Eighteen";
            case 19:
                return "Nineteen";
            default:
                throw new Exception("Invalid teen " + teen);
        }
    }


    private static String convertUpToThousands(long amount) throws Exception
    {
        // Only 0–999 is accepted, one three-digit group of a larger amount.
        if (amount >= 1000 || amount < 0)
            throw new Exception("Unable to convert: " + amount);
        else
        {
            StringBuilder sb = new StringBuilder();

            // Splits the value into its digits: 342 gives hundreds 3, tens 4 and units 2.
            long hundreds = amount / 100;
            long tens = (amount - hundreds * 100) / 10;
            long units = amount - hundreds * 100 - tens * 10;

            if (hundreds > 0)
                sb.append(formatDigitAsText((int) hundreds) + " Hundred");

            // A tens digit of one reads the last two digits as one teen word: 115 gives "One
            // Hundred And Fifteen".
            if (tens == 1)
            {
                if (hundreds > 0)
                    sb.append(" And ");

                sb.append(formatTeenAsText((int) (tens * 10 + units)));

            } else if (tens > 1)
            {
                if (hundreds > 0)
                    sb.append(" And ");

                // Tens of 2–9 get a word, joined to a non-zero unit by a hyphen: 342 gives "Three
                // Hundred And Forty-Two", while 40 gives just "Forty".
                switch ((int) tens)
                {
                    case 2:
                        sb.append("Twenty");
                        break;
                    case 3:
                        sb.append("Thirty");
                        break;
                    case 4:
                        sb.append("Forty");
                        break;
                    case 5:
                        sb.append("Fifty");
                        break;
                    case 6:
                        sb.append("Sixty");
                        break;
                    case 7:
                        sb.append("Seventy");
                        break;
                    case 8:
                        sb.append("Eighty");
                        break;
                    case 9:
                        sb.append("Ninety");
                        break;
                }

                if (units > 0)
                {
                    sb.append("-");
                    sb.append(formatDigitAsText((int) units));
                }
            } else if (units > 0)
            {
                // Here the tens digit is zero: 105 gives "One Hundred And Five". When both tens
                // and units are zero nothing more is added, so 200 gives "Two Hundred" and 0 adds
                // no text at all.
                if (hundreds > 0)
                    sb.append(" And ");

                sb.append(formatDigitAsText((int) units));
            }

            return sb.toString();
        }
    }

    // Spells out an amount given in cents, e.g. for a cash ticket
    public static String formatDollarAmountAsText(long amount) throws Exception
    {
        // The cap of 100,000,000,000 cents is one billion dollars, which keeps the millions group
        // at 999 or less, inside the range convertUpToThousands accepts. Negative amounts are
        // rejected.
        if (amount >= 100_000_000_000L || amount < 0)
            throw new Exception("Unable to convert: " + amount);
        else
        {
            // Zero needs its own text because no group below would add any words.
            if (amount == 0)
                return "Zero Dollars and Cents";
            else
            {
                // Splits cents from dollars: 123456789 gives 1234567 dollars and 89 cents.
                long dollars = amount / 100;
                long cents = amount - dollars * 100;

                // Splits the dollars into three-digit groups: 1234567 gives millions 1, thousands
                // 234 and units 567.
                long millions = dollars / 1_000_000;
                long thousands = (dollars - millions * 1_000_000) / 1_000;
                long units = dollars - (millions * 1_000_000) - (thousands * 1_000);

                StringBuilder sb = new StringBuilder();

                if (millions > 0)
                {
                    sb.append(convertUpToThousands(millions));
                    sb.append(" Million");
                }

                if (thousands > 0)
                {
                    // "And" goes only between groups already written and empty groups are skipped,
                    // so 5,000,007 dollars reads "Five Million And Seven".
                    if (sb.length() > 0)
                        sb.append(" And ");

                    sb.append(convertUpToThousands(thousands));
                    sb.append(" Thousand");
                }

                if (units > 0)
                {
                    if (sb.length() > 0)
                        sb.append(" And ");

                    sb.append(convertUpToThousands(units));
                }

                // No dollar word is added when dollars is zero, so 5 cents reads just "Five
                // Cents"; exactly one dollar takes the singular.
                if (dollars == 1)
                    sb.append(" Dollar");
                else if (dollars > 1)
                    sb.append(" Dollars");

                if (cents > 0)
                {
                    // Full trace for 123456789 cents: "One Million And Two Hundred And Thirty-Four
                    // Thousand And Five Hundred And Sixty-Seven Dollars And Eighty-Nine Cents".
                    if (sb.length() > 0)
                        sb.append(" And ");

                    sb.append(convertUpToThousands(cents));

                    if (cents == 1)
                        sb.append(" Cent");
                    else
                        sb.append(" Cents");
                }

                return sb.toString();
            }
        }
    }
}
