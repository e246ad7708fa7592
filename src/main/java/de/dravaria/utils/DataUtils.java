package de.dravaria.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the date picker and the event markers.
 */
public class DataUtils {

    /**
     * The timestamp of the day the date picker gives; the month counts from 0.
     */
    public static long getDateTimestamp(int year, int month, int day) {
        return BirthdayUtil.getBirthdayTimeStamp(year, month, day);
    }

    public static int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
