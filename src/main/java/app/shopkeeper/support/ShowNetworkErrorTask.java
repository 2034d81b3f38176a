/*
 * Asks the splash activity held by the given StartupTask to show its alert with the
 * check-your-network string resource. Any exception is printed and not rethrown.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.splash;

public class ShowNetworkErrorTask implements Runnable {

    public final splash.StartupTask splashTask;

    public ShowNetworkErrorTask(splash.StartupTask splashTask) {
        this.splashTask = splashTask;
    }

    @Override
    public void run() {
        try {
            splashTask.outer.showAlert(splashTask.outer.getString(R.string.check_your_network));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
