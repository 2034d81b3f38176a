/*
 * Computes the time left until a fixed end time on each timer tick, formats it as HH:MM:SS and
 * posts a CountdownUpdateRunnable to the activity's UI thread to show it. At or past the end time
 * it clears the activity's countdownRunning flag and cancels infoTimer, which also stops this
 * task.
 */
package com.ixrodex.shopkeeper;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {

    public final VipMembershipActivity activity;

    public final long endTime;
    public String remainText = null;
    public long remainMillis = 0;
    public long seconds = 0;
    public long minutes = 0;
    public long hours = 0;
    public long now = 0;

    @Override
    public void run() {
        now = System.currentTimeMillis();
        remainMillis = endTime - now;
        if (remainMillis > 0) {
            // Example: 3,723,000 ms left gives 01:02:03; the % 24 on hours drops whole days.
            seconds = remainMillis / 1000 % 60;
            minutes = remainMillis / (1000 * 60) % 60;
            hours = remainMillis / (1000 * 60 * 60) % 24;
            remainText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            activity.runOnUiThread(new CountdownUpdateRunnable(this));
            remainMillis--;
            activity.countdownRunning = true;
        } else {
            activity.countdownRunning = false;
            activity.infoTimer.cancel();
        }
    }

    public CountdownTask(VipMembershipActivity activity, long endTime) {
        this.activity = activity;
        this.endTime = endTime;
    }
}
