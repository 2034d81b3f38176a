/*
 * Hosts a sign-in page in a WebView, checks each finished page URL for an isAuthSuccessful=true
 * query flag, and on that flag enables the Done menu item. Tapping Done starts FetchTokenTask,
 * which puts the session ID into the request XML from the intent, posts it as a FetchToken call
 * with the country ID, and stores the returned token, country ID and domain postfix on the shop at
 * the given position in the mall adapter before the activity finishes. Script-opened windows
 * become child WebViews that share one chrome client, and JavaScript alerts and confirms are shown
 * as native dialogs.
 */
package com.ixrodex.shopkeeper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.File;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.shopkeeper.support.AppUtils;

public class ApiWebviewActivity extends AppCompatActivity {

	public WebView webView;
	public static ProgressBar progressBar;

	public ActionBar actionBar = null;
	public String targetUrl;
	/**
	 * Index into the mall adapter's shop list; it defaults to -9 when the extra is absent, and any
	 * negative value skips the shop update in FetchTokenTask.
	 */
	public int position;
	public Menu menu;
	public String sessionId;
	public String countryId;
	public String domainPostfix;
	/**
	 * Request body template; every xxxSessionIDxxx placeholder in it is replaced with sessionId
	 * before the token call is posted.
	 */
	public String requestXml;

	/**
	 * Set to true by the WebViewClient when a loaded URL carries isAuthSuccessful=true, never
	 * reset afterwards, and read by FetchTokenTask on its background thread.
	 */
	public boolean authSuccessful = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_api_webview);

		webView = (WebView) findViewById(R.id.apiWebview);
		progressBar = (ProgressBar) findViewById(R.id.webviewProgressBar);
		int color = getResources().getColor(R.color.red);
		
		progressBar.setIndeterminate(true);
		progressBar.getIndeterminateDrawable().setColorFilter(color,  android.graphics.PorterDuff.Mode.MULTIPLY);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		ColorDrawable cd = new ColorDrawable(Color.WHITE); 
		actionBar.setBackgroundDrawable(cd);

		Intent intent = getIntent();
		position = intent.getIntExtra("position", -9);
		sessionId = intent.getStringExtra("sessionID");
		countryId = intent.getStringExtra("countryID");
		domainPostfix = intent.getStringExtra("domainPostfix");

		String url = intent.getStringExtra("targetUrl");
		// The session ID is appended directly to the given URL, so a targetUrl extra ending in
		// "sid=" with sessionId "abc" loads "...sid=abc".
		targetUrl = url + sessionId;
		requestXml = intent.getStringExtra("sXml2");
		
		String logTag = getClass().getSimpleName() + " onCreate";
		AppUtils.logDebug(logTag, "targetUrl ------------:" + targetUrl);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// Together with multiple-window support, this sends window.open calls from page script to
		// onCreateWindow instead of loading them into this view.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);


		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				String logTag = getClass().getSimpleName() + " onCreateWindow onPageFinished";

				AppUtils.logDebug(logTag, "url ------------:" + url);

				// the auth page redirects with this flag once the user has signed in
				Uri loadedUri = Uri.parse(url);
				// getQueryParameter throws on opaque URIs such as "mailto:x", hence the
				// isHierarchical check first; the match is exact, so "TRUE" or "1" do not count.
				if (loadedUri.isHierarchical() && "true".equals(loadedUri.getQueryParameter("isAuthSuccessful"))) {
					authSuccessful = true;
					menu.findItem(R.id.done).setEnabled(true);
				}
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			
			// Remembers the view that last spawned a popup so onCloseWindow can detach the child;
			// it is shared because popups reuse this same client instance.
			public WebView parentView = null;
			
			@Override
			public void onProgressChanged(WebView view, int progress) 
			{

				super.onProgressChanged(view, progress);

				progressBar.setProgress(progress);
				progressBar.bringToFront();
				progressBar.setVisibility(View.VISIBLE);

				// Progress runs 0 to 100; every update shows the bar, and it is hidden again once
				// a page reaches 100.
				if(progress >= 100) progressBar.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onCloseWindow(WebView window) 
			{
				AppUtils.logDebug("WebChromeClient", "onCloseWindow 3");
				window.setVisibility(View.GONE);
				parentView.removeView(window);
			}
			
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) 
			{
				AppUtils.logDebug("WebChromeClient", "onCreateWindow 6");
				parentView = view;
				// Dropping earlier children keeps at most one popup attached to a parent view at a
				// time.
				view.removeAllViews();
				WebView newWebView = new WebView(ApiWebviewActivity.this);
				newWebView.getSettings().setJavaScriptEnabled(true);
				newWebView.getSettings().setBuiltInZoomControls(true);
				newWebView.getSettings().setSupportZoom(true);
				newWebView.getSettings().setLoadWithOverviewMode(true);
				newWebView.getSettings().setUseWideViewPort(true);
				newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
				newWebView.getSettings().setSupportMultipleWindows(true);
				
				// Reusing this client lets nested popups open further windows and drive the same
				// progress bar and parentView.
				newWebView.setWebChromeClient(this);
				// A plain WebViewClient means pages inside a popup are not checked for the auth
				// flag; only the main view sets authSuccessful.
				newWebView.setWebViewClient(new WebViewClient());
				view.addView(newWebView);
				// Handing the new view back through the WebViewTransport and sending the message
				// makes WebView load the popup content into it; returning true reports that a
				// window was created.
				WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				return true;
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, final String message,final JsResult result) 
			{
				try{
					// Returning true tells WebView the app will settle the JsResult itself;
					// returning false, as when the activity is finishing or an exception is
					// caught, leaves the alert to default handling.
					boolean handled = false;
					AppUtils.logDebug(getClass().getSimpleName()," onJsAlert called!");
	
					if(ApiWebviewActivity.this != null && !ApiWebviewActivity.this.isFinishing() ){
						new AlertDialog.Builder(ApiWebviewActivity.this)
						.setTitle(ApiWebviewActivity.this.getString(R.string.notice))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() 
	
						{
							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								// The dialog is not cancelable, so this OK button is the only path
								// that releases the waiting script.
								result.confirm();
							}
							
						})
						.setCancelable(false)
						.create()
						.show();
						
						handled = true;
					}else{
						AppUtils.logDebug(getClass().getSimpleName()," onJsAlert ApiWebviewActivity.this = "+ApiWebviewActivity.this);
						AppUtils.sendLog(getApplicationContext(), -1, "onJsAlert ApiWebviewActivity.this is null or finish : "+MainService.browsedSiteIndex+" "+view.getUrl());
					}
					
					return (handled);
				
				}catch(Exception e){
					e.printStackTrace();
					AppUtils.sendLog(getApplicationContext(), -1, e.getStackTrace()+" \n onJsAlert : "+MainService.browsedSiteIndex+" \n "+view.getUrl());
					 
					return false;
				}
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, final String message,final JsResult result)
			{
				try{
					boolean handled = false;
					AppUtils.logDebug(getClass().getSimpleName()," onJsConfirm called!");

					if(ApiWebviewActivity.this != null && !ApiWebviewActivity.this.isFinishing() ){
						new AlertDialog.Builder(ApiWebviewActivity.this)
						.setTitle(ApiWebviewActivity.this.getString(R.string.notice))
						.setMessage(message)
						.setPositiveButton(getString(R.string.button_yes), new AlertDialog.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								// Yes confirms, so the page's confirm() returns true; No below
								// cancels, so it returns false.
								result.confirm();
							}
							
						})
						.setNegativeButton(getString(R.string.button_no), new AlertDialog.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								result.cancel();
							}
							
						})
						.setCancelable(false)
						.create()
						.show();
						
						handled = true;
					}else{
						AppUtils.logDebug(getClass().getSimpleName()," onJsConfirm ApiWebviewActivity.this = "+ApiWebviewActivity.this);
						AppUtils.sendLog(getApplicationContext(), -1, "onJsConfirm ApiWebviewActivity.this is null or finish : "+MainService.browsedSiteIndex+" "+view.getUrl());
					}
					
					return (handled);
					
				}catch(Exception e){
					e.printStackTrace();
					AppUtils.sendLog(getApplicationContext(), -1, e.getStackTrace()+" \n onJsConfirm : "+MainService.browsedSiteIndex+" \n "+view.getUrl());
					return false;
				}

			}
			
		});
		
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// getDir creates this private directory if needed, and its path becomes the WebView
		// database location.
		File dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE);
		String databasePath = dir.getPath();
		webView.getSettings().setDatabasePath(databasePath);
		
		// Loading happens only after both clients are set, so the first page's progress and finish
		// events pass through them.
		webView.loadUrl(targetUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				finish();
			} else if (itemId == R.id.done) {
				// The token request runs in doInBackground, off the main thread, because it is a
				// network call.
				new FetchTokenTask().execute();
			}
		}
		catch (Exception e) {
			// The error log line is prefixed with "-1, " before the formatted exception.
			String tag = -1 + ", ";
			e.printStackTrace();
			String errStr = new StringBuilder(tag).append(AppUtils.formatException(getClass().getSimpleName() + ".onOptionsItemSelected", e)).toString();
			AppUtils.writeErrorLog(errStr);
		}
		// Every selected item is reported as consumed, including items this method does not
		// handle.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_api_webview_menu, menu);
		this.menu = menu;
		// Done stays disabled until onPageFinished sees the auth flag and re-enables it through
		// the saved menu.
		menu.findItem(R.id.done).setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	public class FetchTokenTask extends AsyncTask<String, Void, String> {

		public FetchTokenTask()
		{
			super();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onProgressUpdate(Void... voids) {
			super.onProgressUpdate(voids);
		}

		@Override
		public String doInBackground(String... params) {
			if (authSuccessful)
			{
				requestXml = requestXml.replace("xxxSessionIDxxx", sessionId);
				String logTag = FetchTokenTask.class.getSimpleName() + " backAsyncTask doInBackground";
				AppUtils.logDebug(logTag, "sXml2 ------------:" + requestXml);
				
				String apiUrl = "https://api.ebay.com/ws/api.dll";
				// The response is parsed for the Ack, eBayAuthToken and ShortMessage elements, and
				// the map's "result" entry is taken as the token; the log below records only
				// whether a token arrived, not its value.
				String eBayAuthToken = (String) AppUtils.parseXmlResult(AppUtils.postApiCall(apiUrl, requestXml, "FetchToken", countryId), "Ack", "eBayAuthToken", "ShortMessage").get("result");
				AppUtils.logDebug(FetchTokenTask.class.getSimpleName() + " backAsyncTask doInBackground", "eBayAuthToken ------------:" + (eBayAuthToken != null ? "[received]" : "null"));

				
				// Only a non-negative position updates a shop; the -9 default from onCreate falls
				// to the else branch and just logs.
				if(position > -1)
				{

					AppUtils.logDebug(FetchTokenTask.class.getSimpleName() + " backAsyncTask doInBackground", "posotion ------------:" + position);

					AppUtils.logDebug(FetchTokenTask.class.getSimpleName() + "  doInBackground", "common.settingActivity.MyAdapter.setCheckBox ------------:" + AppUtils.manageMallActivity.mallAdapter.findPositionByLogo(position));
					// Marks the shop at this position and stores the token, country ID and domain
					// postfix on it, directly on the adapter's shop objects.
					AppUtils.manageMallActivity.mallAdapter.shops.get(position).deliveryChecked = 1;
					
					AppUtils.manageMallActivity.mallAdapter.shops.get(position).extraOne = eBayAuthToken;
					AppUtils.logDebug(FetchTokenTask.class.getSimpleName() + "  doInBackground", "common.settingActivity.MyAdapter.setCheckBox ------------:" + AppUtils.manageMallActivity.mallAdapter.findPositionByLogo(position));
					AppUtils.manageMallActivity.mallAdapter.shops.get(position).extraTwo = countryId;
					AppUtils.manageMallActivity.mallAdapter.shops.get(position).domainPostfix = domainPostfix;
				}
				else{
					AppUtils.logDebug(FetchTokenTask.class.getSimpleName() + " backAsyncTask doInBackground", "posotion ------------:" + position);
				}

				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED,returnIntent);
			}
			// Runs whether or not authSuccessful was set, so pressing Done always closes the
			// activity.
			finish();
			return null;	
		}

		@Override
		public void onPostExecute(String res) {
			super.onPostExecute(res);
		}

	}
}
