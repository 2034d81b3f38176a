/*
 * Double-press-to-leave helper: the first back press shows a toast and records its time, and a
 * second press within 2000 ms sends the task to the background instead of finishing the activity.
 */
package app.shopkeeper.support;

import android.app.Activity;
import android.widget.Toast;

import com.ixrodex.shopkeeper.R;

public class BackPressHandler {

    public Activity activity;

    public long lastBackPressTime = 0;
    public Toast toast;

    public void handleBackPress() {
        if(System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            toast = Toast.makeText(activity, activity.getString(R.string.back_twice_msg), Toast.LENGTH_SHORT);
            toast.show();
        } else if(System.currentTimeMillis() <= lastBackPressTime + 2000) {
            activity.moveTaskToBack(true);
            // The toast from the first press is cancelled so it does not stay on screen after the
            // task moves back.
            toast.cancel();
        }
    }

    public BackPressHandler(Activity activity) {
        this.activity = activity;
    }

}
