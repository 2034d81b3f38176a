/*
 * Application class that builds a fixed pool of WebViews and HTTP clients, one pair per index from
 * 0 to webViewCount - 1, and holds app-wide flags and analytics trackers. onCreate fills the pool
 * before super.onCreate and AppUtils.init run, and the index-based getters and setHttpClient read
 * and write that pool.
 */
package com.ixrodex.shopkeeper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.ShopApplication;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.impl.client.DefaultHttpClient;


public class shopkeeper extends ShopApplication {

	/**
	 * Read only in onCreate to size both arrays; changing it later does not resize them.
	 */
	public int webViewCount = 128;
	public DefaultHttpClient[] httpClients;
	public WebView[] webViews;

	/**
	 * All start false; secureMode and debugMode have getters but no setters here.
	 */
	public boolean  secureMode = false, debugMode = false, sslEnabled = false, cacheEnabled = false, offlineMode = false, cookiesEnabled = false;


	@Override
	public void attachBaseContext(Context base) {
		// MultiDex.install needs the base context that super attaches, so it must come after this
		// call.
		super.attachBaseContext(base);
		// MultiDex 설치
		MultiDex.install(this);
	}

	public DefaultHttpClient getHttpClient(int currentWebcView) {
		// No bounds check: an index outside 0 to 127 throws ArrayIndexOutOfBoundsException, and a
		// slot can be null if building the pool failed partway.
		return httpClients[currentWebcView];
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public boolean isCookiesEnabled() {
		return cookiesEnabled;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public boolean isSecureMode() {
		return secureMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public WebView getWebView(int currentWebcView){
		return webViews[currentWebcView];
	}

	public void setHttpClient(int currentWebcView, DefaultHttpClient httpClient) {
		shopkeeper.this.httpClients[currentWebcView] = httpClient;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	public void setCookiesEnabled(boolean cookiesEnabled) {
		this.cookiesEnabled = cookiesEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public enum TrackerType {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Starts empty and holds at most one Tracker per TrackerType key.
	 */
	public HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	@Override
	public void onCreate() {
		try {
			httpClients = new DefaultHttpClient[webViewCount];
			webViews = new WebView[webViewCount];

			for(int i = 0; i < webViewCount; i++)
			{
				httpClients[i] = AppUtils.createHttpClient();
				webViews[i] = new WebView(getApplicationContext());
			}
		}catch(Exception e){
			// A failure mid-loop leaves the remaining slots null, because the exception is only
			// printed and startup continues.
			e.printStackTrace();
		}
		super.onCreate();

		AppUtils.init(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
