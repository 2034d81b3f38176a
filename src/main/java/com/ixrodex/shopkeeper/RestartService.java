package com.ixrodex.shopkeeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts MainService again when the "ACTION.Restart.PersistentService" alarm goes off.
 * MainService.finishStartup cancels that alarm once the service is up.
 */
public class RestartService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ShopUtil.logDebug("RestartService", "action =  " + intent.getAction());
			if ("ACTION.Restart.PersistentService".equals(intent.getAction())) {
				Intent serviceIntent = new Intent(context, MainService.class);
				// Started the same way as shopkeeperMain starts it.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ShopUtil.getTargetSdkVersion(context) <= Build.VERSION_CODES.N) {
					context.startService(serviceIntent);
				} else {
					context.startForegroundService(serviceIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
