/*
 * Runnable that shows a long toast with the root_msg text, using the application context of the
 * startup task's outer activity; any exception is printed and swallowed.
 */
package app.shopkeeper.support;

import android.widget.Toast;

import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.splash;

public class RootWarningToast  implements Runnable {
	public final splash.StartupTask splashCallback;
	
	@Override
	public void run() {
		try{
			Toast.makeText(splashCallback.outer.getApplicationContext(), R.string.root_msg, Toast.LENGTH_LONG).show();
		}catch(Exception ec){
			ec.printStackTrace();
		}				
	}
	
	public RootWarningToast(splash.StartupTask splashCallback) {  
        super();
        this.splashCallback = splashCallback;
    }  
    
}
