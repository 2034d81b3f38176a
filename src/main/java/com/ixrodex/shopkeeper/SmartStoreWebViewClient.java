/*
 * Extends the outer page client with one retry rule: an HTTP 401 while the WebView sits on a fixed
 * seller dashboard address reopens the current site, using the sitesLoaded counter and the static
 * web views of shopkeeperMain.
 */
package com.ixrodex.shopkeeper;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.shopkeeper.support.AppUtils;

public class SmartStoreWebViewClient extends shopkeeperMain.SitePageClient {

	public final shopkeeperMain main;

    public SmartStoreWebViewClient(shopkeeperMain main, int cellNo, String userSitePw) {
		// SitePageClient is an inner class, so the enclosing shopkeeperMain instance must be given
		// through qualified super syntax before the field is set.
		main.super(cellNo, userSitePw);
		this.main = main;
    }

    @Override
	public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
    }
	@Override 
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		// sitesLoaded caps the reloads at 8 per shopkeeperMain instance; after that, further 401s
		// only reach super. If openSite throws, the two views stay hidden because the show calls
		// are skipped.
		if(errorResponse.getStatusCode() == 401 && main.sitesLoaded < 8 && view.getUrl().equals("https://sell.smartstore.naver.com/#/home/dashboard")){
			AppUtils.logDebug("setWebViewClient", "onReceivedHttpError : " + view.getUrl() +"("+errorResponse.getStatusCode()+" ; "+errorResponse.getReasonPhrase()+" ; " + main.sitesLoaded +")");
			main.sitesLoaded++;

			shopkeeperMain.webLayout.setVisibility(View.GONE);
			shopkeeperMain.webBrowser.setVisibility(View.GONE);

			try {
				main.openSite(MainService.browsedSiteIndex);

				shopkeeperMain.webLayout.setVisibility(View.VISIBLE);
				shopkeeperMain.webBrowser.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onReceivedHttpError(view, request, errorResponse);
    } 
}
