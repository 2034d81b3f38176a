/*
 * Runs on a Timer thread once per tick and computes the time left until endTime, formatting it as
 * HH:MM:SS for the activity's info text, which UpdateInfoTextRunnable applies on the UI thread.
 * While time remains it marks the activity's timer as running. At or past endTime it clears that
 * flag and cancels the activity's current infoTimer.
 */
package com.ixrodex.shopkeeper;

import app.util.text.TextBuilders;

import java.util.TimerTask;

public class CountdownTimerTask extends TimerTask {
    public String timeText = null;
    public long endTime = 0, remainingMillis = 0, seconds = 0, minutes = 0, hours = 0, now = 0;
    final public DonationActivity activity;

    public CountdownTimerTask(DonationActivity activity, long endTime) {
        super();
        this.activity = activity;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        now = System.currentTimeMillis();
        remainingMillis = endTime - now;

        if (remainingMillis > 0) {
            seconds = remainingMillis / 1000 % 60;
            minutes = remainingMillis / (60 * 1000) % 60;
            // Hours wrap at 24, so 90,061,000 ms left (25 h 1 m 1 s) shows as 01:01:01.
            hours = remainingMillis / (60 * 60 * 1000) % 24;
            timeText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            String tag = TextBuilders.appendSimpleName(CountdownTimerTask.class, new StringBuilder(), " infoTimer");
            TextBuilders.appendAndLog(TextBuilders.builderOf("---strInfo : "), timeText, tag);
            activity.runOnUiThread(new UpdateInfoTextRunnable(this));
            --remainingMillis;
            activity.timerRunning = true;
        } else {
            activity.timerRunning = false;
            activity.infoTimer.cancel();
        }
    }
}
