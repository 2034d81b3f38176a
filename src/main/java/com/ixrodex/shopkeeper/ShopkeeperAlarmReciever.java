package com.ixrodex.shopkeeper;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrodex.shopkeeper.ShopUtil;
import d.c.a.database.LoginRequester;

public class ShopkeeperAlarmReciever extends BroadcastReceiver { 

	@Override
	public void onReceive(Context context, Intent intent) { 
		try {
			
			String action = intent.getAction();
			ShopUtil.logDebug("AlarmReciever", "action =  "+action);
			
			// On boot the splash screen opens only while autostart_value in slot 10000 is 0.
			if ( "android.intent.action.BOOT_COMPLETED".equals(action) ) {
				int appState = ShopUtil.getPrefInt(context, 10000, "autostart_value");
				
				if ( appState == 0 ) {
					// Start the splash screen
				    Intent splashIntent = new Intent(context, splash.class);
				    splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(splashIntent);
				}
				
			} else {

				// Values of 0 or more index MainService.pendingFlags. -2 clears notification 2, -3
				// restarts MainService, and a missing extra (-1) is only logged.
				int idx = intent.getIntExtra("intentAlarm", -1);
				
				if ( idx >= 0 ) {
					
					ShopUtil.logDebug("AlarmReciever", "common.isAppIsInBackground? : "+ShopUtil.isAppIsInBackground(context));
					// A request is started only while the app is in the background; in the
					// foreground the cell's next alarm is set, as the job path reschedules itself.
					if ( !ShopUtil.isAppIsInBackground(context) ) {
						ShopUtil.setWakeupAlarm(context, MainService.checkIntervalMs, idx, idx);
						return;
					}
					
					ShopUtil.logDebug("AlarmReciever", "isManual : "+MainService.pendingFlags[idx]);
					// The flag is read, then cleared, so request receives the manual state once.
					boolean isManual = MainService.pendingFlags[idx];
					MainService.pendingFlags[idx] = false;
					LoginRequester.request(context, idx, isManual, false, false);
					
					ShopUtil.logDebug("AlarmReciever", "Alarm Triggered "+idx);					
				} else if ( idx == -2 ) {
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(2);
					MainService.bShowlastNotification = false;
					ShopUtil.logDebug("AlarmReciever", "Alarm Triggered "+idx);
				} else if ( idx == -3 ) {
					Intent myIntent = new Intent(context, MainService.class); 
					context.stopService(myIntent); 
					// Started as shopkeeperMain starts it: a background start on Oreo and later
					// must be a foreground service.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O || ShopUtil.getTargetSdkVersion(context) <= android.os.Build.VERSION_CODES.N) {
						context.startService(myIntent);
					} else {
						context.startForegroundService(myIntent);
					}
				} else {
					ShopUtil.logDebug("AlarmReciever", "Alarm Triggered "+idx);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	
}
