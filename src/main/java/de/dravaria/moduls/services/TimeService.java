package de.dravaria.moduls.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import de.dravaria.Global;

import org.greenrobot.eventbus.EventBus;

/**
 * Counts down the free-meet time and posts a TimeEvent every second, and a last one when it ends.
 * Started with the extras "startTimer" (true) and "startTimestemp" (ms left); a new start begins
 * the countdown again.
 */
public class TimeService extends Service {
    private CountDownTimer mTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("startTimer", false)) {
            startTimer(intent.getLongExtra("startTimestemp", 0));
        }
        return START_NOT_STICKY;
    }

    private void startTimer(long millisLeft) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        Global.getGlobal().setTimerRunning(true);
        mTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                EventBus.getDefault().post(new TimeEvent(millisUntilFinished, false));
            }

            @Override
            public void onFinish() {
                Global.getGlobal().setTimerRunning(false);
                EventBus.getDefault().post(new TimeEvent(0, true));
                stopSelf();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        Global.getGlobal().setTimerRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
