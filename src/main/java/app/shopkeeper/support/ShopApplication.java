/*
 * Application subclass that obtains the Google Analytics instance once when the app process
 * starts.
 */
package app.shopkeeper.support;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

public class ShopApplication extends Application
{

	public ShopApplication()
	{
		super();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		GoogleAnalytics.getInstance(this);
	}

}
