/*
 * Shows a long toast with the root_msg string, through the application context of the splash
 * activity held by the given StartupTask. Any exception is printed and dropped.
 */
package app.shopkeeper.support;

import android.widget.Toast;

import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.splash;

public class ShowRootWarningTask implements Runnable {

    public final splash.StartupTask splashTask;

    public ShowRootWarningTask(splash.StartupTask splashTask) {
        this.splashTask = splashTask;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(splashTask.outer.getApplicationContext(), R.string.root_msg, Toast.LENGTH_LONG ).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
