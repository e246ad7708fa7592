/*
 * Stores three event settings in the private SharedPreferences file "data": whether upload was
 * skipped, the checked-in event as text, and a new-single time as a long. Getters return false, ""
 * and 0 when nothing was stored.
 */
package de.dravaria.moduls.meet.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class EventHelper {
    private static final String SKIP_UPLOAD = "skip_upload";
    private static final String CHECK_IN_EVENT = "check_in_event";
    private static final String NEW_SINGLE_TIME = "new_single_time";
    private static final String DATA = "data";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public EventHelper(Context context){
        pref = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        // One editor is shared by all setters; each setter calls commit, which writes
        // synchronously on the calling thread.
        editor = pref.edit();
    }

    public boolean isUploadSkip() {
        return pref.getBoolean(SKIP_UPLOAD, false);
    }

    public void setUploadSkip(boolean mUploadSkip) {
        editor.putBoolean(SKIP_UPLOAD, mUploadSkip);
        editor.commit();
    }

    public String getCheckInEvent() {
        return pref.getString(CHECK_IN_EVENT, "");
    }

    public void setCheckInEvent(String mCheckInEvent) {
        editor.putString(CHECK_IN_EVENT, mCheckInEvent);
        editor.commit();
    }

    public long getNewSingleTime() {
        return pref.getLong(NEW_SINGLE_TIME, 0);
    }

    public void setNewSingleTime(long mNewSingleTime) {
        editor.putLong(NEW_SINGLE_TIME, mNewSingleTime);
        editor.commit();
    }
}
