/*
 * Formats epoch-millisecond timestamps for display and parses Facebook-style date strings, using
 * the device's default time zone and locale unless a method sets UTC. The public methods are
 * independent static helpers. formatTime supplies the zero-padded HH:mm used by two of them, and
 * getTimeFromTimestampToDate falls back to the long overload of getDateFromTimestamp for spans of
 * a day or more. The four public string formatters return "" instead of throwing.
 */
package de.dravaria.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Parses the string as epoch milliseconds and formats day, short month name and four-digit
     * year, separated by spaces. A non-numeric string throws NumberFormatException, which is
     * caught and gives "".
     */
    public static String getDateFromTimestamp(String timestamp)
    {
        String date ="";
        try {
             String day = new SimpleDateFormat("dd").format(Long.parseLong(timestamp));
             String month_name = new SimpleDateFormat("MMM").format(Long.parseLong(timestamp));
             String year = new SimpleDateFormat("yyyy").format(Long.parseLong(timestamp));
            date = day +" "+month_name+" "+year;
        }catch (Exception e)
        {

        }
        return  date;
    }


    /**
     * Builds "<day> <full month name> at HH:mm" in the default zone and locale. Unlike the String
     * overload, the day is not zero-padded.
     */
    public static String getDateFromTimestamp(long timestamp)
    {
        String date ="";
        try {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);

            date =  calendar.get(Calendar.DAY_OF_MONTH) +" "+
                    calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())+" at "+
                    formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }catch (Exception e)
        {

        }
        return  date;
    }



    /**
     * Zero-pads both fields to two digits, so 9 and 5 become "09:05".
     */
    private static String formatTime(int hours, int mins)
    {
        return String.format ("%02d:%02d", hours, mins);

    }

    /**
     * Parses local date-time text with a literal T in the default time zone. Text after the
     * seconds is not read, and text that cannot be parsed from the start yields null.
     */
    public static  Timestamp convertFaceBookDate(String fbTime)
    {
        Timestamp timestamp = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            timestamp = new Timestamp(dateFormat.parse(fbTime).getTime());
        } catch (Exception e) {

        }
        return  timestamp;
    }

    public static String getTimeFromTimestamp(long timestamp)
    {
        String date ="";
        try {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            date =  formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }catch (Exception e)
        {

        }
        return  date;
    }

    /**
     * Shows the distance between timestamp and now, in either direction, as "0d Hh Mm" when it is
     * under 24 hours, and otherwise as the text from getDateFromTimestamp(long).
     */
    public static String getTimeFromTimestampToDate(long timestamp)
    {
        String date = "";
        try
        {
            // The calendar holds a time span, read in UTC from the epoch, whose first day is day 1
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Date newDate = new Date();
            Date eventDate = new Date();

            eventDate.setTime(timestamp);
            if (eventDate.compareTo(newDate)>0)
            {
                // Example: 90 minutes ahead gives 5,400,000 ms, which the UTC calendar reads as
                // day 1, hour 1, minute 30, so the result is "0d 1h 30m".
                calendar.setTimeInMillis(timestamp - newDate.getTime());
                date = String.format ("%dd %dh %dm",  calendar.get(Calendar.DAY_OF_MONTH) - 1, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                // Spans of 86,400,000 ms or more switch to the date text, so whenever the
                // formatted span is kept, its day count is 0.
                if (calendar.getTimeInMillis() >= 24 * 60 * 60 * 1000) date = getDateFromTimestamp(timestamp);
            }else
            {
                // For past timestamps the order is reversed, now minus timestamp, so the span
                // stays non-negative.
                calendar.setTimeInMillis(newDate.getTime() - timestamp);
                date = String.format ("%dd %dh %dm",  calendar.get(Calendar.DAY_OF_MONTH) - 1, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                if (calendar.getTimeInMillis() >= 24 * 60 * 60 * 1000) date = getDateFromTimestamp(timestamp);
            }
        }catch (Exception e)
        {
            date = "";
        }

        return date;
    }


    /**
     * Both bounds are exclusive: the result is true only when now is strictly after startTime and
     * strictly before endTime.
     */
    public static boolean isLive(long startTime, long endTime) {
        long countTime = new Date().getTime();
        return startTime < countTime && endTime > countTime;
    }
}
