package de.dravaria.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Time between two moments in whole units (truncated), positive when "to" is later.
 */
public class MeetDateHelper {

    public static long getDateDiff(Date from, Date to, TimeUnit timeUnit) {
        return getDateDiff(from.getTime(), to, timeUnit);
    }

    public static long getDateDiff(long from, Date to, TimeUnit timeUnit) {
        return timeUnit.convert(to.getTime() - from, TimeUnit.MILLISECONDS);
    }
}
