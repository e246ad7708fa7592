package de.dravaria.moduls.services;

import java.util.Locale;

/**
 * One tick of the free-meet countdown: the time left, or the end of it.
 */
public class TimeEvent {
    private long mMillisLeft;
    private boolean isFinish;

    public TimeEvent(long millisLeft, boolean finish) {
        mMillisLeft = millisLeft;
        isFinish = finish;
    }

    public boolean isFinish() {
        return isFinish;
    }

    /**
     * The time left as hours:minutes:seconds, e.g. 3725000 ms gives "01:02:05".
     */
    public String getTimeFormat() {
        long seconds = mMillisLeft / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
