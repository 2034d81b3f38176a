/*
 * Runs the app's startup sequence. onCreate prepares the window and checks the network; with no
 * network it shows an alert that closes the screen. With a network it starts a discount-list sync
 * thread and a StartupTask that run side by side. StartupTask works off the UI thread and sends
 * progress values to the progress bar. It checks whether MainService is running, then the network,
 * root and emulator state and the status in AppUtils.isValidUser, and either posts a warning task
 * to the UI thread or syncs the database and opens the terms or main screen.
 */
package com.ixrodex.shopkeeper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.scottyab.rootbeer.RootBeerNative;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.MiscUtils;
import app.shopkeeper.support.ShowDeviceModelTask;
import app.shopkeeper.support.ShowNetworkErrorTask;
import app.shopkeeper.support.ShowRootWarningTask;
import app.shopkeeper.support.NetworkWarningToast;
import app.shopkeeper.support.RootWarningToast;
import app.shopkeeper.support.UpdateErrorToastTask;
import app.shopkeeper.support.UpdateWarningToast;
import d.c.a.database.ShopDatabase;
import app.util.text.TextBuilders;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.scottyab.rootbeer.RootBeer;

public class splash extends Activity {
	/**
	 * Set to true by StartupTask when a running service with MainService's class name is found;
	 * nothing in this class sets it back to false.
	 */
	public boolean serviceRunning = false;

    public ProgressBar progressBar;
    public StartupTask startupTask;

	/**
	 * Does the startup checks in doInBackground and reports progress to the UI thread through
	 * publishProgress; its return value is always null and onPostExecute adds nothing to the
	 * default.
	 */
	public class StartupTask extends AsyncTask<String, Integer, String> {
		public final splash outer = splash.this;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread for each publishProgress call and uses only the first value,
			// so the 10 to 100 values posted in doInBackground set the bar directly.
			progressBar.setProgress(progress[0]);
			super.onProgressUpdate(progress);
		}

		/**
		 * publishProgress is protected in AsyncTask, so this wrapper lets code that holds the task
		 * push progress values.
		 */
		public void updateProgress(int nProgress) {
			publishProgress(nProgress);
		}

		@Override
		public String doInBackground(String... params) {

			try{
				publishProgress(10);

				// isServiceRunning update
				final ActivityManager manager = (ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE);
				// Integer.MAX_VALUE asks for every running service; the loop does not stop at a
				// match, and the flag only ever goes from false to true.
				for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
					if(service.service.getClassName().equals("com.ixrodex.shopkeeper.MainService")){
						serviceRunning = true;
					}
				}
				AppUtils.log("splash onCreate", "isServiceRunning------------------------- [" + serviceRunning + "]");

				publishProgress(20);

				// On this path the error task is posted and the method returns null without
				// calling finish().
				if(!AppUtils.isNetworkAvailable(getApplicationContext())) {
					AppUtils.log("splsh onCreate", "------------------------- check_your_network");

					runOnUiThread(new ShowNetworkErrorTask(this));
				} else  {

					AppUtils.prepare(getApplicationContext());

                    if(serviceRunning == false){

                        AppUtils.log("splash", "Thread start--------------------");
			
						try {
							// -1 is neither 0 nor -999, so a start with MainService not running
							// goes on to the database sync below.
							AppUtils.isValidUser = -1;
							
							publishProgress(40);		

							publishProgress(50);
							
						} catch (NumberFormatException e) {
                            // On any failure in this block, both version numbers are reset to 0
                            // before they are logged.
                            AppUtils.serverAppVersion = 0;
                            AppUtils.localAppVersion = 0;
							e.printStackTrace();
						} catch (Exception e) {
                            AppUtils.serverAppVersion = 0;
                            AppUtils.localAppVersion = 0;

							e.printStackTrace();
						}

						AppUtils.log("splash thread serverAppVersion", "------------------------- [" + AppUtils.serverAppVersion + "]");
						AppUtils.log("splash thread localAppVersion", "------------------------- [" + AppUtils.localAppVersion + "]");
						AppUtils.log("splash thread isValidUser", "------------------------- [" + AppUtils.isValidUser + "]");

						AppUtils.log("splash", "Thread end--------------------");
					}

					final RootBeer rootBeer = new RootBeer(getApplicationContext());

					// Because && binds tighter than ||, debug logging alone skips every root
					// check; otherwise all the RootBeer checks must be negative and the build tags
					// must lack test-keys. A single positive check leads to the logging branch,
					// which posts ShowRootWarningTask.
					if (MainService.debugLogging || !rootBeer.checkForRWPaths() && !rootBeer.checkForBinary("su") && !rootBeer.checkSuExists() && !rootBeer.detectPotentiallyDangerousApps() && !rootBeer.detectRootCloakingApps() && !rootBeer.detectRootManagementApps() &&
							!(android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys"))) {
						// Models whose name starts with "Android SDK" are stopped here unless
						// debug logging is on.
						if(Build.MODEL.startsWith("Android SDK") && MainService.debugLogging==false) {
                            runOnUiThread(new ShowDeviceModelTask(this));
						} else {

							if(MiscUtils.isDeviceRooted() && MainService.debugLogging==false) {
								AppUtils.log("splash irun", "finish : MiscUtils.isDeviceRooted() is true");
								runOnUiThread(new RootWarningToast(this));
                            } else if(serviceRunning == false && AppUtils.isValidUser == 0) {
                                AppUtils.log("splash irun", "finish : common.isValidUser = " + AppUtils.isValidUser);
                                runOnUiThread(new UpdateWarningToast(this));
                            } else if(AppUtils.isValidUser != -999) {

                                AppUtils.startupChecked = true;

								publishProgress(60);

								// The outer branch already excludes -999, so only status 0 skips
								// the sync. Example: service running and status 0, so progress
								// jumps from 60 to 100 and the database is not synced.
								if( AppUtils.isValidUser != 0 && AppUtils.isValidUser != -999 ) {

									AppUtils.log("splsh Thread", "------------------------- checkdbVersion");

									Context context = getApplicationContext();
									int db_ok_flag;
									// Locking on ShopDatabase.class keeps this sync from running
									// at the same time as any other code that locks the same class
									// object.
									synchronized (ShopDatabase.class) {
										db_ok_flag = ShopDatabase.syncDatabase(context, false);
									}
									// -1 counts as a failed sync: the error task is posted, the
									// splash finishes and the method returns before the next
									// screen starts.
									if(db_ok_flag == -1){

										runOnUiThread(new UpdateErrorToastTask(this));

										finish();
										return null;
									}

									publishProgress(80);
								}

								publishProgress(100);

								AppUtils.log("splash onCreate", "isServiceRunning-------------------------1 [" + serviceRunning + "]");

                                // A stored termsConfirm value longer than five characters opens
                                // shopkeeperMain, and anything shorter opens TermsActivity; for
                                // example, a five-character value still leads to TermsActivity.
                                String strCheckRule= AppUtils.getPrefString(getApplicationContext(), 20000, "termsConfirm");
                                Intent i = null;
                                if(strCheckRule.length() > 5) {
                                    i = new Intent(splash.this, shopkeeperMain.class);
									AppUtils.log("splsh irun", "------------------------- start shopkeeperMain");
                                } else {
                                    i = new Intent(splash.this, TermsActivity.class);
									AppUtils.log("splsh irun", "------------------------- start TermsActivity");
                                }

								startActivity(i);
							} else {
                                AppUtils.log("splash irun", "finish : common.isValidUser = " + AppUtils.isValidUser);
                                runOnUiThread(new NetworkWarningToast(this));

                            }
						}
					} else {
						// Logs each check on its own, including the busybox, native and property
						// checks that play no part in the decision above.
						AppUtils.log("splash irun", "rootBeer.checkForBusyBoxBinary() : " + rootBeer.checkForBinary("busybox"));
						boolean nativeLibraryLoaded = new RootBeerNative().wasNativeLibraryLoaded();
						AppUtils.log("splash irun", "rootBeer.canLoadNativeLibrary() : " + nativeLibraryLoaded);
						AppUtils.log("splash irun", "rootBeer.checkForDangerousProps() : " + rootBeer.checkForDangerousProps());
						AppUtils.log("splash irun", "rootBeer.checkForRootNative() : " + rootBeer.checkForRootNative());
						AppUtils.log("splash irun", "rootBeer.checkForRWPaths() : " + rootBeer.checkForRWPaths());
						AppUtils.log("splash irun", "rootBeer.checkForSuBinary() : " + rootBeer.checkForBinary("su"));
						AppUtils.log("splash irun", "rootBeer.checkSuExists() : " + rootBeer.checkSuExists());
						AppUtils.log("splash irun", "rootBeer.detectPotentiallyDangerousApps() : " + rootBeer.detectPotentiallyDangerousApps());
						AppUtils.log("splash irun", "rootBeer.detectRootCloakingApps() : " + rootBeer.detectRootCloakingApps());
						AppUtils.log("splash irun", "rootBeer.detectRootManagementApps() : " + rootBeer.detectRootManagementApps());
						AppUtils.log("splash irun", "rootBeer.detectTestKeys() : " + (android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys")));
						AppUtils.log("splash irun", "finish : rootBeer.isRooted() is true");

                        runOnUiThread(new ShowRootWarningTask(this));
					}
					// Every branch taken once the network was available reaches this line, so the
					// splash closes whether it opened the next screen or posted a warning.
					finish();

				}
				
			}catch ( Exception e){
				// Any exception is logged with its stack trace, and the method still returns null.
				AppUtils.logError(TextBuilders.printStackAndBuild(e, "-1, ").append(AppUtils.formatException(StartupTask.class.getSimpleName() + " doInBackground", e)).toString());
			}
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// In debug-logging mode StrictMode logs any network access on the main thread.
		if(MainService.debugLogging) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build());
		}

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppUtils.init(getApplicationContext());

		AppUtils.log("splsh onCreate", "------------------------- start");
		super.onCreate(savedInstanceState);
		// The platform requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);

		progressBar= (ProgressBar) findViewById(R.id.splashProgressBar);

		// Stores this activity in a static field on ShopDatabase.
		ShopDatabase.splashScreen = splash.this;

		// Older devices need the security provider updated before network use
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// On either Play services failure onCreate returns early, so neither the sync thread
			// nor StartupTask starts; a repairable error also shows Play services' error
			// notification.
			try {
				ProviderInstaller.installIfNeeded(getApplicationContext());
			} catch (GooglePlayServicesRepairableException e) {
				GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), getApplicationContext());
				return;

			} catch (GooglePlayServicesNotAvailableException e) {
				return;
			}
		}

		if(!AppUtils.isNetworkAvailable(getApplicationContext())) {
			showAlert(getString(R.string.check_your_network));
		} else {
			// DB THREAD SYNC
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs at the same time as StartupTask, and nothing orders the two. The
						// items are reloaded when the sync returns a positive value or the list
						// was never loaded; for example, a return of 0 with a loaded list keeps
						// the cached items.
						int nOldVersion = ShopDatabase.syncAlliancesDiscount(getApplicationContext());

						AppUtils.log("splsh onCreate", "------------------------- AlliancesDiscount2.arrAlliancesDiscountItems : " + AlliancesDiscount2.arrAlliancesDiscountItems);

						if(nOldVersion > 0 || AlliancesDiscount2.arrAlliancesDiscountItems == null){
							AlliancesDiscount2.arrAlliancesDiscountItems = AppUtils.loadAlliancesDiscountItems(getApplicationContext());
						}

					} catch (Exception e) {
						// Errors here are only printed; StartupTask continues regardless.
						e.printStackTrace();
					}
				}
			}).start();

			startupTask = new StartupTask();
			startupTask.execute();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 100 is handled; any other code leaves the switch with no action.
		switch (requestCode) {
			case 100:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AppUtils.log("splsh onCreate", "------------------------- end");
				} else {
					// On denial, a dialog explains that the phone-state permission is needed, and
					// its button closes the splash.
					AlertDialog.Builder builder = new AlertDialog.Builder(splash.this);
					AlertDialog alert11 = builder.create();

					alert11.setTitle(getString(R.string.alert));
					alert11.setMessage(getString(R.string.phone_state_permission_needed));
					alert11.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// finish the current activity
									dialog.dismiss();
									splash.this.finish();
								}
							});
					alert11.show();

					return;
				}

				return;
		}
	}

    // showAlert Dialog
    public void showAlert(String strMsg){

        // Passes the app name, the message, the OK string and a red colour resource to the
        // builder. The callback stored in field h dismisses the dialog it receives and then
        // finishes this activity, so acknowledging the alert closes the splash.
        d.a.a.a.a_2 _skBuilder = new d.a.a.a.a_2(this);
        _skBuilder.h(R.string.app_name);
        _skBuilder.c = strMsg;
        _skBuilder.g(R.string.ok);
        _skBuilder.h = new d.a.a.a.d_2(){
            @Override
            public void b(d.a.a.a dialog) {
                dialog.dismiss();
                finish();
            }
        };

	    _skBuilder.f(R.color.red);

        AppUtils.log("ContentValues", "Showing alert dialog: " + strMsg);

        new d.a.a.a(_skBuilder).show();
    }
}
