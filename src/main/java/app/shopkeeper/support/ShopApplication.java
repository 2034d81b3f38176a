package app.shopkeeper.support;

import android.app.Application;

import d.d.b.c.b.c_2;

public class ShopApplication extends Application
{

	public ShopApplication()
	{
		super();
	}

	@Override
	public void onCreate()
	{
		// Called after super.onCreate so the application object is set up first.
		super.onCreate();
		c_2.a(this);
	}

}
