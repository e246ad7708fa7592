/*
 * Initialises Crashlytics, Sugar ORM and the Facebook SDK with app-event logging once per process.
 * It then publishes itself for getGlobal and resets the stored single time to 0. Static fields
 * keep app-wide state: the current tab index and a SavedStateAppSingleton. Instance fields hold a
 * timer flag and a SocketListener. getDefaultTracker lazily creates one Google Analytics tracker.
 */
package de.dravaria;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarContext;

import de.dravaria.moduls.chats.socet.SocketListener;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.utils.SavedStateAppSingleton;

import io.fabric.sdk.android.Fabric;

public class Global extends MultiDexApplication {

    public static int mCurrentTabIndex = 0;
    public static SavedStateAppSingleton savedStateAppSingleton = new SavedStateAppSingleton();

    private static Global global;
    private Tracker mTracker;

    public SocketListener mSocketListener;

    private boolean isTimerRunning = false;

    public static Global getGlobal(){
        return global;
    }

    public boolean isTimerRunning(){
        return isTimerRunning;
    }

    public void setTimerRunning(boolean set){
        isTimerRunning = set;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        SugarContext.init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // The static is set only here, so getGlobal returns null until Application.onCreate has
        // run.
        global = this;

        resetSinglesTimer();
    }

    private void resetSinglesTimer() {
        // A failure is only printed, so startup continues even if the reset cannot be stored.
        try{
            new EventHelper(getApplicationContext()).setNewSingleTime(0L);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The method is synchronized so that concurrent first calls create just one tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
}
