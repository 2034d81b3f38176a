/*
 * Runs on the UI thread and copies the task's latest remainText into the activity's
 * remainTimeText; any exception there is printed and swallowed.
 */
package com.ixrodex.shopkeeper;

public class CountdownUpdateRunnable implements Runnable {

    public final CountdownTask task;
    public CountdownUpdateRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            this.task.activity.remainTimeText.setText(this.task.remainText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
