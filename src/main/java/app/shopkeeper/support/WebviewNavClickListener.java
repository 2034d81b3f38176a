/*
 * Handles the web screen's back, forward, home and reload buttons, picked by the clicked view's
 * id. Pop-up windows are child WebViews inside activity.webView, with the last child in front.
 * Back and reload act on that child when one exists and on the main view otherwise. Any exception
 * is caught and printed so a click cannot crash the activity.
 */
package app.shopkeeper.support;

import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.WebviewActivity;

public class WebviewNavClickListener implements View.OnClickListener {
    public final WebviewActivity activity;

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ib_left: {
                    int webviewIndex = activity.webView.getChildCount();
                    AppUtils.logTrace("WebviewActivity settingWebView", "webviewIndex = " + webviewIndex);
                    WebView currentWebView;
                    if (webviewIndex > 0) {
                        currentWebView = (WebView) activity.webView.getChildAt(webviewIndex - 1);
                        // A pop-up with no history is closed by removing and destroying it;
                        // otherwise it steps back within itself.
                        if (!currentWebView.canGoBack()) {
                            activity.webView.removeView(currentWebView);
                            currentWebView.setVisibility(View.GONE);
                            currentWebView.destroy();
                        } else {
                            currentWebView.goBack();
                        }
                    } else {
                        WebBackForwardList webList = activity.webView.copyBackForwardList();

                        AppUtils.logTrace("WebviewActivity settingWebView", "webList.getSize() = " + webList.getSize());
                        for (int lIdx = 0; lIdx < webList.getSize(); lIdx++) {
                            android.webkit.WebHistoryItem webItem = webList.getItemAtIndex(lIdx);
                            AppUtils.logTrace("WebviewActivity settingWebView", lIdx + ". webItem.getUrl() = " + webItem.getUrl());
                        }

                        // The main view goes back only when its history list, which also counts
                        // forward entries, has more than two items; with two or fewer the button
                        // does nothing.
                        if (webList.getSize() > 2) {
                            currentWebView = activity.webView;
                            currentWebView.goBack();
                        }
                    }
                    break;
                }
                case R.id.ib_right:
                    // Forward always acts on the main view, even while a pop-up is open.
                    activity.webView.goForward();
                    break;
                case R.id.ib_home:
                    // Pop-ups are removed and destroyed, as the back key does.
                    while (activity.webView.getChildCount() > 0) {
                        WebView popup = (WebView) activity.webView.getChildAt(0);
                        activity.webView.removeView(popup);
                        popup.destroy();
                    }
                    activity.webView.removeAllViews();
                    // After the pop-ups are gone, the main view reloads the activity's start URL.
                    activity.webView.loadUrl(activity.targetUrl);
                    break;
                case R.id.ib_reload: {
                    WebView currentWebview;

                    int webviewIndex = activity.webView.getChildCount();
                    AppUtils.logTrace("shopkeeperMain settingWebView reload", "webviewIndex = " + webviewIndex);
                    // Reload picks the frontmost pop-up, the same way back does.
                    if (webviewIndex > 0) {
                        currentWebview = (WebView) activity.webView.getChildAt(webviewIndex - 1);
                    } else {
                        currentWebview = activity.webView;
                    }

                    currentWebview.reload();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WebviewNavClickListener(WebviewActivity activity) {
        this.activity = activity;
    }
}
