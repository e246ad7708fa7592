package de.dravaria.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Birthdays are kept as ms since the epoch; these turn them into dates, texts and ages.
 */
public class BirthdayUtil {

    public static Date getNowDate() {
        return new Date();
    }

    public static Date getDateFromTimestamp(long timestamp) {
        return new Date(timestamp);
    }

    /**
     * Whole years from the first date to the second; negative when the first is later.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH)
                || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) > b.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        return diff;
    }

    /**
     * The birthday as a date text; empty when the timestamp can't be read.
     */
    public static String getBirthday(String timestamp) {
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(Long.parseLong(timestamp)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The timestamp of a day; the month counts from 0.
     */
    public static long getBirthdayTimeStamp(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    public static String getBirthdayTimeStamp(long timestamp) {
        return String.valueOf(timestamp);
    }
}
