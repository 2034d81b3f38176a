/*
 * A Runnable that, when run, shows a long toast with the update_db_error_msg string, using the
 * application context of the startup task's outer object.
 */
package app.shopkeeper.support;

import android.widget.Toast;

import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.splash;

public class UpdateErrorToastTask implements Runnable {

	public final splash.StartupTask task;

	public UpdateErrorToastTask(splash.StartupTask startupTask) {
		this.task = startupTask;
	}

	public void run() {
		try {
			// A failure is only printed.
			Toast.makeText(task.outer.getApplicationContext(), R.string.update_db_error_msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
