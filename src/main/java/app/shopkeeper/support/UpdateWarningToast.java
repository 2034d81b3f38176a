/*
 * Runnable that shows a long toast asking the user to update, using the application context of the
 * startup task's outer activity; any exception is printed and swallowed.
 */
package app.shopkeeper.support;

import android.widget.Toast;

import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.splash;

public class UpdateWarningToast  implements Runnable {
	public final splash.StartupTask splashCallback;
	
	@Override
	public void run() {
		try{
			Toast.makeText(splashCallback.outer.getApplicationContext(), R.string.update_please, Toast.LENGTH_LONG).show();
		}catch(Exception ec){
			ec.printStackTrace();
		}				
	}
	
	public UpdateWarningToast(splash.StartupTask splashCallback) {  
        super();
        this.splashCallback = splashCallback;
    }  
    
}
