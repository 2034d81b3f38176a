/*
 * Opens a site's login page in a WebView so the user can check the login there. onCreate reads the
 * site number, shop id and domain suffix from the intent, sets up the WebView and starts
 * SiteUrlTask, which fetches the site's row from ShopDatabase off the main thread, fills the URL
 * placeholders and loads the result in onPostExecute. onResume wipes history, cache and session
 * cookies, and LoginWebViewClient runs one branch on the first finished page and clears cookies
 * for a fixed set of domains on every later one.
 */
package com.ixrodex.shopkeeper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.BrowserChromeClient;
import d.c.a.database.ShopDatabase;

import java.util.Map;

public class loginCheckActivity2 extends AppCompatActivity {
	public ActionBar actionBar = null;
	public Map<String, Object> siteInfo;
	public String targetUrl;
	/**
	 * pageLoadCount counts onPageFinished calls for the life of the activity; targetUrl is written
	 * on the worker thread and read back in onPostExecute.
	 */
	public int siteNo, pageLoadCount = 0;
	public String userId = "", passwd = "", domainPostfix;
	public WebView webView;
	public String shopId = "";
	public loginCheckActivity2 activity;

	public static ProgressBar progressBar;


	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.logDebug(getClass().getSimpleName() + " onCreate", "------------------------- +++");
		setContentView(R.layout.login_check2);
		activity = this;
		AppUtils.init(getApplicationContext());
		Intent intent = getIntent();

		// siteNo becomes -1 when the extra is absent; the string extras become null.
		siteNo = intent.getIntExtra("siteNo", -1);
		userId = intent.getStringExtra("userId");
		passwd = intent.getStringExtra("passwd");
		shopId = intent.getStringExtra("shopId");
		domainPostfix = intent.getStringExtra("domainPostfix");
		AppUtils.logDebug(getClass().getSimpleName() + " onCreate", "siteNo :  " + siteNo);
		AppUtils.logDebug(getClass().getSimpleName() + " onCreate", "userId :  " + userId);



		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("로그인 확인");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));


		progressBar = (ProgressBar) findViewById(R.id.loginProgressBar);

		webView  = (WebView) findViewById(R.id.loginWebView2);

		// Page script can call the methods of JsInterface as window.Android.
		webView.addJavascriptInterface(new JsInterface(), "Android");
		webView.setWebChromeClient(new BrowserChromeClient(activity));



		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		webSettings.setSavePassword(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setSupportMultipleWindows(true);

		//html5
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		webSettings.setDatabasePath(this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath());

		// mixed content 차단
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) { // API 21
			// setMixedContentMode exists only from API 21, hence the version check; it blocks HTTP
			// subresources on HTTPS pages.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.setWebViewClient(new LoginWebViewClient());

		// The URL lookup starts last, so the client and settings above are in place before
		// onPostExecute loads the page.
		new SiteUrlTask().execute();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
		    switch (item.getItemId()) {
		    case android.R.id.home:
		            finish();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.logDebug(getClass().getSimpleName() + " onResume", "------------------------- +++");

		// Runs on every return to the foreground, so each visit starts without earlier pages,
		// cached responses or session cookies.
		webView.clearHistory();
		webView.clearCache(true);

		//쿠키삭제
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieSyncManager.sync();

	}


	//자바 script로 html 코드 출력
	public class JsInterface {
		/**
		 * WebView calls bridge methods on a background thread, so the WebView call is posted to
		 * the view's UI thread.
		 */
		@JavascriptInterface
		public void getHtml(String html) {
			AppUtils.logDebug(getClass().getSimpleName() + " MyJavascriptInterface", "html : " + html);

			AppUtils.logDebug(getClass().getSimpleName() , "jsString : null");

			webView.post(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(null);
				}
			});


		}
	}
	
	public class LoginWebViewClient extends  WebViewClient {
		@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
		public final void handleError(int errorCode, final String description, Uri failingUrl){

			String host = failingUrl.getHost();
			String scheme = failingUrl.getScheme();

			AppUtils.logDebug(LoginWebViewClient.class.getSimpleName(), "handleError host : " + host);
			AppUtils.logDebug(LoginWebViewClient.class.getSimpleName(), "handleError scheme : " + scheme);
			AppUtils.logDebug(LoginWebViewClient.class.getSimpleName(), "handleError errorCode : " + errorCode);
			AppUtils.logDebug(LoginWebViewClient.class.getSimpleName(), "handleError description : " + description);
		}

		@Override 
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);

			handleError(errorCode, description, Uri.parse(failingUrl));
	    }

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
			AppUtils.logDebug(LoginWebViewClient.class.getSimpleName(), "onReceivedError error : " + rerr);

			super.onReceivedError(view, req, rerr);

			Uri failingUrl = req.getUrl();

			handleError(rerr.getErrorCode(), rerr.getDescription().toString(), failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			try {

				// The first finished load takes this branch. pageLoadCount rises even when the
				// block throws, so this branch runs at most once and every later load clears the
				// listed domains' cookies.
				if (pageLoadCount == 0){
					d.a.a.a.a_2 dialogBuilder = new d.a.a.a.a_2(activity);
					dialogBuilder.h(R.string.alert);
					dialogBuilder.c(R.string.msg_check_login_main_screen);
					dialogBuilder.g(R.string.ok);
					dialogBuilder.h = new d.a.a.a.d_2() {
						@Override
						public void b(d.a.a.a dialog) {
							dialog.dismiss();
						}
					};

					new d.a.a.a(dialogBuilder).show();
				}else{// 두번째 로딩부터 11번가 로그인 쿠키 삭제
					AppUtils.clearDomainCookies(".11st.co.kr");
					AppUtils.clearDomainCookies("soffice.11st.co.kr");
					AppUtils.clearDomainCookies("login.11st.co.kr");
					AppUtils.clearDomainCookies("11st.co.kr");
					AppUtils.clearDomainCookies(".skplanet.com");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			pageLoadCount++;
		}


	}

	//로그인 웹사이트 url 조회
	public class SiteUrlTask  extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... array) {


			try {
				
				AppUtils.logDebug(getClass().getSimpleName() + " doInBackground", "siteNo :  " + siteNo);
				AppUtils.logDebug(getClass().getSimpleName() + " doInBackground", "shopId :  " + shopId);

				// siteNo 21 takes its template from the urlb column, with xxxDomainPostfixxxx
				// replaced by domainPostfix; every other site uses url1.
				siteInfo = ShopDatabase.getRowWithTypes(getApplicationContext(), "siteInfo", siteNo);

				if (siteNo == 21){
					targetUrl = (String) siteInfo.get("urlb");
					targetUrl = targetUrl.replace("xxxDomainPostfixxxx", domainPostfix);
				}else {
					targetUrl = (String) siteInfo.get("url1");
				}

				AppUtils.logDebug(getClass().getSimpleName() + " doInBackground", "targetUrl :  " + targetUrl);
				if (   (targetUrl.contains("xxxSHOPIDxxx"+".com")
						|| targetUrl.contains("xxxSHOPIDxxx"+".godomall.com") || targetUrl.contains("xxxSHOPIDxxx"+".godo.co.kr") || targetUrl.contains("xxxSHOPIDxxx"+".firstmall.kr") )
						&& shopId != null && shopId.contains(".")){
					targetUrl = targetUrl.replace("xxxSHOPIDxxx"+".com", shopId);
					targetUrl = targetUrl.replace("xxxSHOPIDxxx"+".godomall.com", shopId);
					targetUrl = targetUrl.replace("xxxSHOPIDxxx"+".godo.co.kr", shopId);
					targetUrl = targetUrl.replace("xxxSHOPIDxxx"+".firstmall.kr", shopId);

				}else{
					// Both the upper- and lower-case placeholder spellings are replaced. A null
					// shopId makes replace throw here, the catch swallows it, and targetUrl keeps
					// what was built so far, which onPostExecute still loads.
					targetUrl = targetUrl.replace("xxxSHOPIDxxx", shopId);
					targetUrl = targetUrl.replace("xxxshopidxxx", shopId);
				}
				AppUtils.logDebug(getClass().getSimpleName() + " doInBackground", "targetUrl :  " + targetUrl);

			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(String array) {
			try {
				AppUtils.logDebug(getClass().getSimpleName() + " onPostExecute", "targetUrl : " + targetUrl);
				// Runs on the main thread, as WebView calls require, after doInBackground has set
				// targetUrl.
				webView.loadUrl(targetUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(array);
		}

	    @Override
	    public void onProgressUpdate(Void... values) {
	        super.onProgressUpdate(values);
	    }

	    @Override
	    public void onPreExecute() {
	        super.onPreExecute();
	    }
		
	};
	
	

}
