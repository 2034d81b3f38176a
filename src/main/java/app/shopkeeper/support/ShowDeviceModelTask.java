/*
 * Shows a long toast with the device model name, using the application context of the splash
 * activity held by the given StartupTask. Any exception is printed and dropped.
 */
package app.shopkeeper.support;

import android.os.Build;
import android.widget.Toast;

import com.ixrodex.shopkeeper.splash;

public class ShowDeviceModelTask implements Runnable {

    public final splash.StartupTask splashTask;

    public ShowDeviceModelTask(splash.StartupTask splashTask) {
        this.splashTask = splashTask;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(splashTask.outer.getApplicationContext(), Build.MODEL, Toast.LENGTH_LONG ).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
