/*
 * Copies the countdown task's latest formatted time onto the activity's info TextView, and is
 * posted through runOnUiThread so the view changes on the UI thread.
 */
package com.ixrodex.shopkeeper;

public class UpdateInfoTextRunnable implements Runnable {

    final public CountdownTimerTask task;

    public UpdateInfoTextRunnable(CountdownTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.activity.tvInfo.setText(task.timeText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
