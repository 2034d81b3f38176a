/*
 * Chrome client for the login-check activity's web view that hosts pop-up windows as child web
 * views and turns page alert and confirm calls into native dialogs whose buttons answer the page.
 * It also drives the activity's shared static progress bar from load progress and logs console
 * messages. onCreateWindow and onCloseWindow cooperate through parentView, so a pop-up is removed
 * only from the view that last opened one. When the activity is finishing, the JavaScript dialog
 * handlers return false and WebView falls back to its default dialog handling.
 */
package app.shopkeeper.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.loginCheckActivity2;

public class BrowserChromeClient extends WebChromeClient {
    public final loginCheckActivity2 activity;

    public BrowserChromeClient(loginCheckActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Set only by onCreateWindow. It holds the view that hosts the latest pop-up, and
     * onCloseWindow removes the pop-up from that view; it is null until a pop-up opens.
     */
    public WebView parentView = null;

    /**
     * The closed window is hidden first, so it disappears even when parentView is still null and
     * no removal happens.
     */
    @Override
    public void onCloseWindow(WebView window) {
        AppUtils.logDebug("WebChromeClient", "onCloseWindow 3");
        window.setVisibility(View.GONE);
        if (parentView != null) parentView.removeView(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        AppUtils.logDebug("WebChromeClient", "onCreateWindow 6");
        // Earlier children of the opener are cleared before the new pop-up is added, so this
        // method leaves one pop-up view under it.
        parentView = view;
        parentView.removeAllViews();

        // 새 웹뷰 생성
        WebView tempWebView = new WebView(this.activity);

        // 웹뷰 설정
        tempWebView.getSettings().setJavaScriptEnabled(true);
        tempWebView.getSettings().setBuiltInZoomControls(true);
        tempWebView.getSettings().setSupportZoom(true);
        tempWebView.getSettings().setLoadWithOverviewMode(true);
        tempWebView.getSettings().setUseWideViewPort(true);
        tempWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Enabling multiple windows on the pop-up lets links inside it open nested windows through
        // this same method.
        tempWebView.getSettings().setSupportMultipleWindows(true);

        // 새 창에도 이 WebChromeClient 사용
        tempWebView.setWebChromeClient(this);
        // A plain WebViewClient keeps navigation inside the pop-up rather than handing links to
        // another app.
        tempWebView.setWebViewClient(new WebViewClient());
        parentView.addView(tempWebView);
        // transport와 WebView 연결
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(tempWebView);
        // Sending the message hands the new view back to WebView, which then loads the pop-up
        // content into it; returning true reports that the window was created.
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        AppUtils.logDebug(BrowserChromeClient.class.getSimpleName(), "onConsoleMessage message : " + consoleMessage.message());
        AppUtils.logDebug(BrowserChromeClient.class.getSimpleName(), "onConsoleMessage lineNumber : " + consoleMessage.lineNumber());
        AppUtils.logDebug(BrowserChromeClient.class.getSimpleName(), "onConsoleMessage sourceId : " + consoleMessage.sourceId());

        if(consoleMessage.message().contains("Uncaught TypeError: Cannot set property 'value' of undefined")
                && consoleMessage.lineNumber() == 1) {
            // Posted to run on the web view 500 ms later, without blocking the calling (UI) thread.
            activity.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.webView.loadUrl(null);

                }
            }, 500);

        }

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // On each update the bar is brought forward and shown, then hidden once progress reaches
        // 100; for example, 40 keeps it visible and 100 hides it.
        try {
            super.onProgressChanged(view, newProgress);
            loginCheckActivity2.progressBar.setProgress(newProgress);
            loginCheckActivity2.progressBar.bringToFront();
            loginCheckActivity2.progressBar.setVisibility(View.VISIBLE);
            if (newProgress >= 100) {
                loginCheckActivity2.progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Exceptions are only printed, so a failure while updating the bar does not propagate
            // out of the callback.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {

        try {
            AppUtils.logDebug(this.getClass().getSimpleName()," onJsAlert called!");
            // A finishing activity cannot show a dialog, so false is returned and WebView uses its
            // default alert handling.
            if (activity == null || activity.isFinishing()) {
                AppUtils.logDebug(this.getClass().getSimpleName()," onJsAlert loginCheckActivity2.this = " + activity);
                AppUtils.writeErrorLog(activity.getApplicationContext(), -1, "onJsAlert loginCheckActivity2.this is null or finish : " + MainService.browsedSiteIndex + " " + view.getUrl());
                return false;
            }
            // The dialog cannot be cancelled and has one OK button, so the page's script stays
            // blocked until that button calls confirm().
            new android.app.AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.notice))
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
            // True tells WebView that this client owns the dialog and will resolve result.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeErrorLog(activity.getApplicationContext(), -1, Log.getStackTraceString(e) + " \n onJsAlert : " + MainService.browsedSiteIndex + " \n " + view.getUrl());
            return false;
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        try {

            AppUtils.logDebug(this.getClass().getSimpleName()," onJsConfirm called!");
            // Same guard as in onJsAlert: a finishing activity gets no dialog, and the page
            // receives WebView's default confirm handling.
            if (activity == null || activity.isFinishing()) {
                AppUtils.logDebug(this.getClass().getSimpleName()," onJsConfirm loginCheckActivity2.this = " + activity);
                AppUtils.writeErrorLog(activity.getApplicationContext(), -1, "onJsConfirm loginCheckActivity2.this is null or finish : " + MainService.browsedSiteIndex + " " + view.getUrl());
                return false;
            }

            // Yes maps to result.confirm() and No to result.cancel(), which the page sees as true
            // and false from confirm(); cancelling is disabled, so one of the two buttons must be
            // pressed.
            new android.app.AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.notice))
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.button_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(activity.getString(R.string.button_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        } catch (Exception e) {
            // On failure the trace, site index and current URL are logged, and false lets WebView
            // handle the confirm instead.
            e.printStackTrace();
            AppUtils.writeErrorLog(activity.getApplicationContext(), -1, Log.getStackTraceString(e) + " \n onJsConfirm : " + MainService.browsedSiteIndex + " \n " + view.getUrl());
            return false;
        }
    }
}
