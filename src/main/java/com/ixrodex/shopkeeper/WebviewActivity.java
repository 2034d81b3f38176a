package com.ixrodex.shopkeeper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.WebviewNavClickListener;

import app.util.text.TextBuilders;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.net.URISyntaxException;

public class WebviewActivity extends AppCompatActivity {
	/**
	 * Read from the "cs_type" extra before setupWebView runs. Zero enables zoom controls, any
	 * positive value hides the bottom bar and appends the query string, and 1 also adds the etc1
	 * field.
	 */
	public int csType;
	public WebView webView;
	public ProgressBar progressBar;
	public ConstraintLayout bottomBar;
	public FrameLayout adContainer;
	public AdView adView;
    /**
     * targetUrl starts as the "target_url" extra and may get a query string appended in onCreate.
     * The signed-out branch of JsBridge reloads it. scriptString is loaded as a URL when JsBridge
     * finds a login marker in the page.
     */
    public String targetUrl, scriptString, siteName;
    /**
     * Selects which page check onPageFinished injects and which markers JsBridge looks for. Only
     * 11, 13 and 21 trigger anything.
     */
    public int siteNo;
	/**
	 * Holds the page's pending file-chooser callback between onShowFileChooser and
	 * onActivityResult, where it receives the picked URIs or null.
	 */
	public ValueCallback fileCallback;
	/**
	 * Starts true. onPageStarted and every intercepted navigation set it false. onPageFinished
	 * sets it back to true only when no navigation was pending.
	 */
	public boolean pageLoaded = true;
	/**
	 * Set when a navigation is intercepted while a page is still loading, so the next
	 * onPageFinished (the interrupted page) is skipped and only clears the flag.
	 */
	public boolean pendingNavigation = false;
	public ActionBar actionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		AppUtils.log("WebviewActivity onCreate", "called!!!");
		
		// The up arrow shown here is handled in onOptionsItemSelected, which finishes the
		// activity.
		actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
		actionBar.setBackgroundDrawable(colorDrawable); 
		
		bottomBar =  (ConstraintLayout) findViewById(R.id.layout_bottom_common_webview);
		progressBar = (ProgressBar) findViewById(R.id.pb_common_webview);
		
		int red = getResources().getColor(R.color.red);
		// The bar is indeterminate, so the progress values set by the chrome clients only matter
		// for showing and hiding it. The red filter tints the animated drawable.
		progressBar.setIndeterminate(true);
		progressBar.getIndeterminateDrawable().setColorFilter(red, android.graphics.PorterDuff.Mode.MULTIPLY);
		
		webView = (WebView) findViewById(R.id.wv_common);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container_webview);

        // The ad view is created in code and added to the container before loadBanner, which sets
        // its size and starts the request.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_webview_ad_unit_id));
		adContainer.addView(adView);

        loadBanner();

		Intent intent = getIntent();
		// getExtras() is used without a null check, so the launching intent must carry these
		// extras.
		siteNo = intent.getExtras().getInt("site_no");
		targetUrl = intent.getExtras().getString("target_url");
		scriptString = intent.getExtras().getString("script_string");
		siteName = intent.getExtras().getString("site_name");
		csType = intent.getExtras().getInt("cs_type");
		
		try {
			AppUtils.log(this.getClass().getSimpleName(), "settingWebView");
			// csType must already be read here because setupWebView enables zoom only when it is
			// 0. A failure in setup or button wiring is logged, and onCreate still goes on to load
			// the page.
			setupWebView();
			
			ImageButton backBtn = (ImageButton) bottomBar.findViewById(R.id.ib_left);
			ImageButton frontBtn = (ImageButton) bottomBar.findViewById(R.id.ib_right);
			ImageButton homeBtn = (ImageButton) bottomBar.findViewById(R.id.ib_home);
			ImageButton reloadBtn = (ImageButton) bottomBar.findViewById(R.id.ib_reload);
	
			// One listener instance serves all four bottom-bar buttons and is given this activity.
			WebviewNavClickListener navigationButtonClickListener = new WebviewNavClickListener(this);
			
	        backBtn.setOnClickListener(navigationButtonClickListener);
	        frontBtn.setOnClickListener(navigationButtonClickListener);
	        homeBtn.setOnClickListener(navigationButtonClickListener);
	        reloadBtn.setOnClickListener(navigationButtonClickListener);
		} catch (Exception e) {
			AppUtils.logError(TextBuilders.printStackAndBuild(e, "-1, ").append(AppUtils.formatException(this.getClass().getSimpleName() + " settingWebView", e)).toString());
		}
		
		if (csType > 0) {
			
			bottomBar.setVisibility(View.GONE);
			
			// The first true flag decides the value, checked in this order: sslEnabled gives
			// "vipMonth", then cacheEnabled gives "vipYear", then offlineMode gives "vipLifetime".
			// With none set, "none" is sent.
			String isVip = "none";
            if(((shopkeeper) getApplicationContext()).sslEnabled){
                isVip = "vipMonth";
            }else if(((shopkeeper) getApplicationContext()).cacheEnabled){
                isVip = "vipYear";
            }else if(((shopkeeper) getApplicationContext()).offlineMode){
                isVip = "vipLifetime";
            }
            
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Builds a form-style query of device and app details. Free-text values such as
			// operator name, manufacturer and model go through Uri.encode, so a model like "A B"
			// is sent as "A%20B" and cannot break the & separators.
			String postData = new StringBuilder().append("user_no=")
					.append(AppUtils.getDeviceId(getApplicationContext()))
					.append("&app_version=")
					.append(AppUtils.getAppVersion(getApplicationContext()))
					.append("&dbversion_structure=")
					.append(Integer.toString(65))
					.append("&dbversion_data=")
					.append(Integer.toString(AppUtils.dbVersionData))
					.append("&is_vip=")
					.append(isVip)
					.append("&network_operator=")
					.append(Uri.encode(tManager.getNetworkOperatorName()))
					.append("&manufacturer=")
					.append(Uri.encode(Build.MANUFACTURER))
					.append("&device_model=")
					.append(Uri.encode(Build.MODEL))
					.append("&version_release=")
					.append(Build.VERSION.RELEASE)
					.append("&version_sdk=")
					.append(Build.VERSION.SDK_INT)
					.toString();
			
			// Only type 1 adds the etc1 field. It is appended even when encoding fails, because
			// the catch leaves etc1Data as it was at that point.
			if (csType == 1) {
				postData +="&etc1=";
				String etc1Data = AppUtils.getEtcData(getApplicationContext());
				
				try {
					// Removes all line breaks first, so "x\ny" becomes "xy" before encoding.
					etc1Data = etc1Data.replaceAll("(\r\n|\r|\n|\n\r)", "");
					// After encoding, "+" becomes "%20", and the escapes for ! ' ( ) ~ are turned
					// back into those literal characters.
					etc1Data = Uri.encode(etc1Data).replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~");
				} catch (Exception e) {
				}
				
				postData += etc1Data;
				
				AppUtils.log("WebviewActivity postData = ", postData);
			}
			
			StringBuilder targetUrlBuilder = new StringBuilder();
			
			// The query is joined with a plain "?", so for a target "T" the result is
			// "T?user_no=...&app_version=...".
			targetUrl = targetUrlBuilder.append(targetUrl).append("?").append(postData).toString();
		}
		
		actionBar.setTitle(siteName);
		
		// A fresh start loads the URL. A recreation restores the saved back/forward history
		// instead, so the page is not reloaded from the start.
		if (savedInstanceState == null) {
			// create
	        webView.post(new Runnable() {
	        	public void run() {
	        	    webView.loadUrl(targetUrl);
	        	}
	        });
		} else {
			// recreate
			webView.restoreState(savedInstanceState); 
		}

		AppUtils.log(this.getClass().getSimpleName(), "onCreate End");

	}

	/**
	 * Requests and shows the banner only when neither debugMode nor cookiesEnabled is set on the
	 * application object. Otherwise the ad view stays empty. It is called from onCreate and again
	 * after each configuration change, each time on a newly created AdView.
	 */
	public final void loadBanner() {
        AppUtils.log("WebviewActivity loadBanner", "called!!!");

        if (!((shopkeeper) getApplicationContext()).debugMode &&
                !((shopkeeper) getApplicationContext()).cookiesEnabled) {

            AdRequest.Builder builder = new AdRequest.Builder();
            // These three fixed strings are added through the builder before the AdRequest is
            // built from it, so they become part of that request.
            builder.a.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
            builder.a.d.add("E74B2F6D0BB585CA619D211835551E96");
            builder.a.d.add("D76C6AF5443FF5E484B27090058F5010");
            AdRequest adRequest = new AdRequest(builder);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = TextBuilders.getDisplayMetrics(display);

            float density = displayMetrics.density;
            float adWidthPixels = displayMetrics.widthPixels;

            AppUtils.log(getClass().getSimpleName(), "getAdSize widthPixels = " + adWidthPixels);

            // The adaptive banner API takes a width in density-independent units. For example, a
            // 1080-pixel-wide screen at density 2.625 is about 411 dp.
            int adWidth = (int) TextBuilders.logAndDivide("getAdSize density = ", density, getClass().getSimpleName(), adWidthPixels, density);
            AppUtils.log(getClass().getSimpleName(), "getAdSize adWidth = " + adWidth);
            
            // The returned size fits the current orientation, which is why onConfigurationChanged
            // builds a new ad view and calls this again.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adView.setAdSize(adSize);

            // Start loading the ad.
            adView.loadAd(adRequest);

            // Set an AdListener on the AdView to wait for the ad to load and then enable the AdView.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AppUtils.log("WebviewActivity loadBanner", "mAdView loaded!!!");
                    // The view is made visible only once an ad has actually loaded.
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppUtils.log(getClass().getSimpleName() + " setAdListener", "---onAdFailedToLoad : " + errorCode);
                }

                @Override
                public void onAdLeftApplication() {

                }
            });
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		try {
			// Only the up/home item is handled. The method returns true for every item, including
			// ones it does nothing with.
			switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                break;
	
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return true;
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		AppUtils.log(this.getClass().getSimpleName(), "onSaveInstanceState called");
		super.onSaveInstanceState(outState);
	    
	    // Saves the browser's history into the same bundle, so onCreate or onRestoreInstanceState
	    // can restore it with restoreState.
	    webView.saveState(outState); 
	
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		AppUtils.log(this.getClass().getSimpleName(), "onRestoreInstanceState called");
		super.onRestoreInstanceState(savedInstanceState);
	    webView.restoreState(savedInstanceState); 
	}
	
	
	
	/**
	 * Rebuilds the banner on rotation or other configuration changes: it detaches and destroys the
	 * old AdView, then creates and loads a new one sized for the new width. The activity itself is
	 * not recreated on this path.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        AppUtils.log(getClass().getSimpleName(), "onConfigurationChanged called");

        adContainer.removeView(adView);
        adView.destroy();

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_webview_ad_unit_id));
		adContainer.addView(adView);
        loadBanner();

        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onDestroy() {
		// Both views are destroyed before super.onDestroy so their native resources are released
		// while the activity still exists.
		adView.destroy();
		webView.destroy();
		super.onDestroy();
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		AppUtils.log("resultCode:: ", String.valueOf(resultCode));
		// Request code 0 matches the file-chooser launch in both chrome clients. On success the
		// picked URIs are handed to the page and the callback is cleared.
		if(requestCode == 0 && resultCode==RESULT_OK) {
 		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
				// parseResult turns the returned intent into a URI array, for example one picked
				// document gives a single-element array.
				Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent); 
				fileCallback.onReceiveValue(results); 
			} else { 
				fileCallback.onReceiveValue(new Uri[] {intent.getData()}); 
			} 
			fileCallback = null; 
		} else { 
			// On cancel or any other request code, the page gets null so its file input is
			// released instead of waiting.
			if (fileCallback != null)
				fileCallback.onReceiveValue(null);
			super.onActivityResult(requestCode, resultCode, intent); 
 	    }
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebView() {
		try {
			
			// Exposed under the name "Android", which is what the scripts injected in
			// onPageFinished call as window.Android.getHtml.
			webView.addJavascriptInterface(new JsBridge(), "Android");
			// These error overrides only call the base implementation, so PageClient's handling
			// stays as it is.
			webView.setWebViewClient(new PageClient(){
				public void onReceivedError(WebView view, WebResourceRequest request,
			             WebResourceError error)
			     {
			        super.onReceivedError(view, request, error);
			     }
				
				@Override
				public void onReceivedHttpError ( WebView view, WebResourceRequest request, WebResourceResponse errorResponse ) {
					super.onReceivedHttpError(view, request, errorResponse);
				}
			});
			
			webView.setWebChromeClient(new WebChromeClient() {

				// Set by onCreateWindow to the view that opened a pop-up. The close callbacks use
				// it to remove the pop-up.
				public WebView parentView = null;
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					progressBar.setProgress(newProgress);
					progressBar.bringToFront();
					progressBar.setVisibility(View.VISIBLE);
					AppUtils.log("WebviewActivity setWebChromeClient onProgressChanged", "newProgress 1 ------------------------- " + newProgress);
					// The bar is shown on every progress step and hidden once progress reaches
					// 100.
					if (newProgress >= 100) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				}
				
				@SuppressWarnings("unused")
				public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) { 
					
					fileCallback = filePathCallback;
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("*/*");
					startActivityForResult(intent, 0);
					return true; 
				}
		        
		        public void onCloseWindow(WebView window)
		         {
		             AppUtils.log("WebChromeClient", "onCloseWindow 3");
		             super.onCloseWindow(window);
		             window.setVisibility (View.GONE);
		             // parentView is null if no pop-up was ever created through this client.
		             if(parentView != null){
		                 parentView.removeView(window);
		             }
		         }
		         
		        @Override
		        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		            AppUtils.log(getClass().getSimpleName(), new StringBuilder().append("onConsoleMessage message : ").append(consoleMessage.message()).toString());
		            AppUtils.log(getClass().getSimpleName(), new StringBuilder().append("onConsoleMessage lineNumber : ").append(consoleMessage.lineNumber()).toString());
		            AppUtils.log(getClass().getSimpleName(), new StringBuilder().append("onConsoleMessage sourceId : ").append(consoleMessage.sourceId()).toString());

		            // Returning true marks console messages as handled after logging their text,
		            // line and source.
		            return true;
		        }
				
				@Override
		         public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
		         {
		             AppUtils.log("WebviewActivity setWebChromeClient ", "onCreateWindow 6");
		             parentView = view;
		             view.removeAllViews();
		             final WebView childView = new WebView(WebviewActivity.this); 
		             childView.getSettings().setJavaScriptEnabled(true);
		             childView.getSettings().setBuiltInZoomControls(true);
		             childView.getSettings().setSupportZoom(true);
		             childView.getSettings().setLoadWithOverviewMode(true);
		             childView.getSettings().setUseWideViewPort(true);
		             childView.getSettings().setPluginState(WebSettings.PluginState.ON);
		             childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		             childView.getSettings().setSupportMultipleWindows(true);
		             childView.getSettings().setDomStorageEnabled(true);     
		             childView.getSettings().setDatabaseEnabled(true);
		             String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		             childView.getSettings().setDatabasePath(databasePath);
		             childView.getSettings().setAppCacheEnabled(true);
		             childView.getSettings().setSaveFormData(true);
		             // Unlike the main view, the child stores form data and passwords.
		             childView.getSettings().setSavePassword(true);
		                  
		             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		             	childView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		             	CookieManager.getInstance().setAcceptThirdPartyCookies(childView, true);
		             }

		             childView.getSettings().setAllowFileAccess(true);
		             childView.getSettings().setAllowFileAccessFromFileURLs(false);
		             childView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		             //adding new chrome client  to child view
		             childView.setWebChromeClient(new WebChromeClient() {  
		         		@Override
		     			public void onProgressChanged(WebView view, int newProgress) {
		     				super.onProgressChanged(view, newProgress);
		     				progressBar.setProgress(newProgress);
		     				progressBar.bringToFront();
							progressBar.setVisibility(View.VISIBLE);
		     				if (newProgress >= 100) {
		     					progressBar.setVisibility(View.INVISIBLE);
		     				}
		     			}
		             	
		             	@SuppressWarnings("unused")
		     			public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) { 
		     				
		     				// Shares the activity's single fileCallback, so a picker opened from
		     				// the pop-up is answered through the same onActivityResult path.
		     				fileCallback = filePathCallback;
		     				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		     				intent.addCategory(Intent.CATEGORY_OPENABLE);
		     				intent.setType("*/*");
		     				startActivityForResult(intent, 0);
		     				return true; 
		     			}
		             	
		             	// Closing the pop-up removes it from the opener and destroys it.
		             	// parentView is always set here because this client exists only after
		             	// onCreateWindow.
		             	public void onCloseWindow(WebView window) {
		             		super.onCloseWindow(window);
		    	            AppUtils.log("WebviewActivity setWebChromeClient ", "onCloseWindow -");
		    	            window.setVisibility (View.GONE);
		    	            parentView.removeView(window);
		    	            window.destroy();
		                 }
		             }
		                   );
		                            
		            
		                  
		             //webview client
		             childView.setWebViewClient(new WebViewClient());
		             childView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
		             AppUtils.log("WebviewActivity setWebChromeClient ", "onCreateWindow 6-1 : " + parentView.getHeight());
		             
		             // Places the pop-up a quarter of the opener's height down. For an opener 1600
		             // pixels tall the child starts at y = 400.
		             childView.setY(parentView.getHeight()/4);
		             parentView.addView(childView);
		             childView.bringToFront();
		             ((WebView.WebViewTransport)resultMsg.obj).setWebView(childView);
		             resultMsg.sendToTarget();
		             AppUtils.log("WebviewActivity setWebChromeClient ", "onCreateWindow 6-3 : " + childView.getHeight());
		             return true;
		         }
				
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
					boolean fullyHandled = false;
					try {
						AppUtils.log(getClass().getSimpleName(), " onJsAlert called!");
						
						if (WebviewActivity.this != null && WebviewActivity.this.isFinishing() == false) {
							
							new AlertDialog.Builder(WebviewActivity.this)
								.setTitle(getString(R.string.notice))
								.setMessage(message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												result.confirm();
											}
										})
								.setCancelable(false)
								.create()
								.show();
					 
							fullyHandled = true;
						} else {
							AppUtils.log(getClass().getSimpleName(), " onJsAlert WebviewActivity.this = " + WebviewActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return fullyHandled;
				}
				
				@Override
				public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
					boolean fullyHandled = false;
					try { 
						AppUtils.log(getClass().getSimpleName(), " onJsConfirm called!");
						
						if (WebviewActivity.this != null && WebviewActivity.this.isFinishing() == false) {
							
							new AlertDialog.Builder(WebviewActivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage(message)
							.setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								}
							})
							.setNegativeButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								result.cancel();
								}
							})
							.setCancelable(false)
							.create()
							.show();
					 
							fullyHandled = true;
						} else {
							AppUtils.log(getClass().getSimpleName(), " onJsConfirm shopkeeperMain.this = " + WebviewActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return fullyHandled;
				}
				
			 
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setInitialScale(1);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setSavePassword(false);
			webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
			// The second call overrides the first, so ON_DEMAND is the mode in effect.
			webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
			webView.getSettings().setDomStorageEnabled(true);     
			webView.getSettings().setDatabaseEnabled(true);
			String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			webView.getSettings().setDatabasePath(databasePath);
			// Needed for onCreateWindow to be called when a page opens a new window.
			webView.getSettings().setSupportMultipleWindows(true);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// On Lollipop and newer, HTTP resources are blocked on HTTPS pages, and
				// third-party cookies are accepted for this view.
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	        	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	        }

			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowContentAccess(true);
			
			if (csType == 0) {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setSupportZoom(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Tracks load state and decides where each navigation goes. It feeds page HTML to JsBridge
	 * once a load has settled.
	 */
	public class PageClient extends WebViewClient {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoaded = false;
		}
		

		/**
		 * pageLoaded becomes true only if no navigation was pending. For example, if page A is
		 * still loading and a redirect to B is intercepted, A's finish only clears
		 * pendingNavigation, and B's finish then runs the HTML check.
		 */
		public void onPageFinished(WebView view, final String url) {
			if (!pendingNavigation) {
				pageLoaded = true;
			}
			
			try {
				if (pageLoaded == true && pendingNavigation == false) {
					
					AppUtils.log(getClass().getSimpleName() + " onPageFinished", "url ------------:" + url);

					// The check is skipped whenever MainService.browsedSiteIndex is negative.
					if (MainService.browsedSiteIndex >= 0) {

							if (siteNo == 11) {
								StringBuilder jsStringBuilder = new StringBuilder();
								jsStringBuilder.append("javascript:");
								// Site 11 reads the HTML of the frame named subIframe. Sites 21
								// and 13 read the top document. Each result is passed to
								// JsBridge.getHtml.
								jsStringBuilder.append("window.Android.getHtml(subIframe.document.documentElement.outerHTML);");
								view.loadUrl(jsStringBuilder.toString());
							} else if (siteNo == 21 || siteNo == 13) {
								StringBuilder jsStringBuilder = new StringBuilder();
								jsStringBuilder.append("javascript:");
								jsStringBuilder.append("window.Android.getHtml(document.documentElement.outerHTML);");
								view.loadUrl(jsStringBuilder.toString());
							}
					}
				} else {
					pendingNavigation = false;
				}
			} catch (Exception e) {
				e.printStackTrace();			
			}
			
			super.onPageFinished(view, url);

		}

		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			AppUtils.log("WebViewClient", new StringBuilder().append("shouldOverrideUrlLoading0-2 url: ").append(url).toString());
		
			// An exact match on this one address hides the progress bar and makes the view
			// visible.
			if (url.equals("http://soffice.11st.co.kr/view/main")) {
				progressBar.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.VISIBLE);
			}

			// A navigation that starts before the current page finished is marked pending, so that
			// page's onPageFinished is ignored.
			if (pageLoaded == false) {
				pendingNavigation = true;
			}
			pageLoaded = false;
			
		    if (url.startsWith("intent://")) {
		        Intent intent = null;
		        
		        try {
		        	AppUtils.log("WebViewClient", new StringBuilder().append("shouldOverrideUrlLoading3 url: ").append(url).toString());
		        	// Clearing component and selector makes the system resolve the intent by
		        	// action, data and categories only. The browsable category limits it to
		        	// activities that declare it.
		        	intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		        	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        	intent.setComponent(null);
		        	intent.setSelector(null);
		            if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
		            	startActivity(intent);
		            	return true;
		            } else {
		            	Intent goMarket = new Intent(Intent.ACTION_VIEW);
		                goMarket.setData(Uri.parse(new StringBuilder().append("market://details?id=").append(intent.getPackage()).toString()));
		                startActivity(goMarket);
		            	return true;
		            }
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        
		    } else if (url.startsWith("market://")) {
		        try {
		        	AppUtils.log("WebViewClient", new StringBuilder().append("shouldOverrideUrlLoading4 url: ").append(url).toString());
		            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		            if (intent != null) {
		                intent.addCategory(Intent.CATEGORY_BROWSABLE);
		                intent.setComponent(null);
		                intent.setSelector(null);
		                startActivity(intent);
		            }
		            // True is returned even if parsing gave no intent, so the URL is never loaded
		            // in the view.
		            return true;
		        } catch (URISyntaxException e) {
		            e.printStackTrace();
		        }
		    }

			view.loadUrl(url);
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			AppUtils.log("WebViewClient", new StringBuilder().append("shouldOverrideUrlLoading0-1 url: ").append(url).toString());
		
			if (url.equals("http://soffice.11st.co.kr/view/main")) {
				progressBar.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.VISIBLE);
			}

			if (pageLoaded == false) {
				pendingNavigation = true;
			}
			pageLoaded = false;
			
		    if (url.startsWith("intent://")) {
		        Intent intent = null;
		        
		        try {
		        	AppUtils.log("WebViewClient", new StringBuilder().append("shouldOverrideUrlLoading1 url: ").append(url).toString());
		        	intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		        	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        	intent.setComponent(null);
		        	intent.setSelector(null);
		            if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
		            	startActivity(intent);
		            	return true;
		            } else {
		            	Intent goMarket = new Intent(Intent.ACTION_VIEW);
		                goMarket.setData(Uri.parse(new StringBuilder().append("market://details?id=").append(intent.getPackage()).toString()));
		                startActivity(goMarket);
		            	return true;
		            }
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        
		    } else if (url.startsWith("market://")) {
		        try {
		        	AppUtils.log("WebViewClient", new StringBuilder().append("shouldOverrideUrlLoading2 url: ").append(url).toString());
		            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		            if (intent != null) {
		                intent.addCategory(Intent.CATEGORY_BROWSABLE);
		                intent.setComponent(null);
		                intent.setSelector(null);
		                startActivity(intent);
		            }
		            return true;
		        } catch (URISyntaxException e) {
		            e.printStackTrace();
		        }
		    }

			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * Receives page HTML from the script injected by onPageFinished and reacts according to
	 * siteNo.
	 */
	public class JsBridge {
		
		@JavascriptInterface
		public void getHtml(String html) {
			try {
			
				// For site 21, a login-page marker loads scriptString, a signed-out marker reloads
				// targetUrl, and a marker of the signed-in page makes the view visible. Markers
				// are checked in that order and only the first match acts.
				if (siteNo == 21) {
					
					// 로그인 했는지 확인
					
					if (html.contains("Sign In or Register")) {
						webView.post(new Runnable() {
				        	public void run() {
				        		try {
				        		    webView.loadUrl(scriptString);
				        		    AppUtils.log("WebviewActivity MyJavascriptInterface", "scriptString : " + scriptString);
				        		} catch (Exception e) {
				        			e.printStackTrace();
				        		}
				        	}
				        });
					} else if (html.contains("You've signed out. See you again soon!")) {
						webView.post(new Runnable() {
				        	public void run() {
				        		try {
				        		    webView.loadUrl(targetUrl);
				        		} catch (Exception e) {
				        			e.printStackTrace();
				        		}
				        	}
				        });				
					} else if (html.contains(">Selling<")) {
						 AppUtils.log("WebviewActivity MyJavascriptInterface", "eBay Login Done!");
						webView.post(new Runnable() {
				        	public void run() {
				        		try {
				        		    webView.setVisibility(View.VISIBLE);
				        		} catch (Exception e) {
				        			e.printStackTrace();
				        		}
				        	}
				        });				
					}
				} else if (siteNo == 13) {
					// Site 13 reacts only to this fixed marker text, loading scriptString.
					if (html.contains("로그인 정보 입력")) {
						webView.post(new Runnable() {
				        	public void run() {
				        		try {
				        		    webView.loadUrl(scriptString);
				        		} catch (Exception e) {
				        			e.printStackTrace();
				        		}
				        	}
				        });
					}
				} else if (siteNo == 11) {
					// Site 11 loads scriptString whenever "password" appears anywhere in the
					// frame's HTML, including in markup.
					if (html.contains("password")) {
						webView.post(new Runnable() {
				        	public void run() {
				        		try {
				        		    webView.loadUrl(scriptString);
				        		    AppUtils.log("WebviewActivity MyJavascriptInterface", "scriptString : " + scriptString);
				        		} catch (Exception e) {
				        			e.printStackTrace();
				        		}
				        	}
				        });
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
}
