/*
 * Runs the main screen of the app. It shows a list of the user's shop sites with order, Q&A and
 * cancel status, an in-app browser that logs into a chosen site, and the ad and in-app billing
 * code around them. Lifecycle callbacks queue AsyncTasks (SetupTask from onCreate and onStart,
 * ResumeTask from onResume), and their UI steps build the web views, the site list and the ad bar
 * once background loading is done. Each site has a hidden WebView kept in the application object:
 * opening a site swaps that view in as webBrowser, and BrowserLoadTask hands it back when the
 * browser closes. MainService.browsedSiteIndex, -1 while no site is open, steers the page clients
 * and JavaScript bridges, and billing results arrive in inventoryListener, which starts
 * CheckPurchaseTask to settle the membership flags that decide whether ads appear.
 */
package com.ixrodex.shopkeeper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.internal.ads.zzaue;
import com.google.android.gms.internal.ads.zzvi;

import app.shopkeeper.support.AdRotationThread;
import app.shopkeeper.support.AlertDialogRunnable;
import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.BackPressHandler;
import app.shopkeeper.support.ConsumePurchaseTask;
import app.shopkeeper.support.ExitAppListener;
import app.shopkeeper.support.ExitToMarketListener;
import app.shopkeeper.support.ICalc;
import app.shopkeeper.support.IabSetupListener;
import app.shopkeeper.support.MiscUtils;
import app.shopkeeper.support.ReloadAllThread;
import app.shopkeeper.support.ShopItem;
import app.shopkeeper.support.ShopListAdapter;
import app.shopkeeper.support.ShowBrowserTask;
import app.shopkeeper.support.billing.IabBroadcastReceiver;
import app.shopkeeper.support.billing.IabHelper;
import app.shopkeeper.support.billing.IabResult;
import app.shopkeeper.support.billing.Inventory;
import app.shopkeeper.support.billing.Purchase;
import app.shopkeeper.support.billing.SkuDetails;
import d.c.a.database.LoginRequester;
import d.c.a.database.ShopDatabase;

import d.d.b.c.i.a.fl2;
import d.d.b.c.i.a.gi2;
import d.d.b.c.i.a.hl2;
import d.d.b.c.i.a.ig;
import d.d.b.c.i.a.il2;
import d.d.b.c.i.a.pj2;
import d.d.b.c.i.a.yf;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Serves as the list's row click listener, the shared click listener for the bottom buttons,
 * footer text and upper ad bar, and the billing broadcast listener. Most views and counters are
 * static, so they outlive a single instance and can be read through the class by other code;
 * afterStart, for example, replaces the static adapter on every start.
 */
public class shopkeeperMain extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener {
    public static ImageView logoView;
    public static ImageView adImageView;
    public static TextView adMainText;
    public static TextView adSubText;
    /**
     * Read and cleared at the end of CheckPurchaseTask.onPostExecute. The first completed purchase
     * check that finds at least one site starts ReloadAllThread. Because the field is static it
     * then stays false for the rest of the process, so later instances of this activity do not
     * reload everything again.
     */
    public static boolean reloadAll = true;
    /**
     * Both are cached by scheduleJob and afterStart. jobInfo is built only once, so every later
     * schedule call reuses the first job id and latency even if the arguments differ; quitApp
     * cancels all jobs through jobScheduler.
     */
    public static JobInfo jobInfo;
    public static JobScheduler jobScheduler;
    public static TextView alcntText;
    /**
     * Filled by CheckPurchaseTask, either from AppUtils.getAlertCount or pinned to 1. It is shown
     * divided by 8 with integer division, so 20 shows as 2, and it is clamped at 0. A value of 0
     * or less can open the VIP prompt in onItemClick.
     */
    public static int alcntCount;
    /**
     * While this is true, onItemClick skips the VIP membership prompt whatever alcntCount holds;
     * nothing in this class sets it to false.
     */
    public static boolean skipVipPrompt = true;
    public static ProgressBar salesProgress;
    /**
     * Becomes true once onCreate finds MainService among the running services or a start path
     * launches it. afterStart reads live status texts only when it is set, and ResumeTask updates
     * the ad rotation and enables the bottom buttons only when it is set.
     */
    public static boolean serviceRunning;
    public static ProgressBar progressBar;
    public static ActionBar actionBar;
    /**
     * Set by serviceConnection after the bind in onResume, and cleared by onServiceDisconnected.
     * onItemClick, onKeyDown and onResume test it for null, while showBrowser and the web layout's
     * home button call it directly.
     */
    public static ICalc calcService;
    /**
     * Replaced on every afterStart. setItemAnimating, openSite and BrowserLoadTask change per-row
     * state on it and then call notifyDataSetChanged.
     */
    public static ShopListAdapter siteAdapter;
    public static ListView siteListView;
    public static RelativeLayout webLayout;
    public static LinearLayout mainContentLayout;
    public static LinearLayout adContainer;
    public static FrameLayout rootFrame;
    public static WebView webBrowser;
    /**
     * Holds one WebView per configured site, sized by loadUserSites and filled by
     * setupHiddenBrowser. Slot i belongs to the site in siteTypes[i] and to adapter row i; while a
     * site is open, its WebView also serves as webBrowser.
     */
    public static WebView[] hiddenBrowsers;
    /**
     * Tracks progress of loginWebView. loadLoginHtml resets loginPageReady and loginStep, each
     * finished page in loginWebView counts one step, and the flag turns true on the second
     * finished page.
     */
    public static boolean loginPageReady;
    public static int loginStep;
    /**
     * Counts pages finished in userAgentWebView; its client acts on the finishes seen at counts 2
     * and 3.
     */
    public static int pageStep;
    /**
     * Saved by onCreateOptionsMenu. onItemClick hides group 0 while a site is open,
     * BrowserLoadTask shows it again, and SetupTask swaps the bell icon; all three expect the menu
     * to exist already.
     */
    public static Menu optionsMenu;
    public static Button manageMallButton;
    public static Button customServiceButton;
    public static Button settingButton;
    public static Button vipButton;
    public static Button salesButton;
    public static Button allianceButton;
    /**
     * Top ad bar; clicking it opens the current entry of MainService.adList. BrowserLoadTask and
     * ResumeTask show or hide it depending on membership, site count, ad count and whether the web
     * layout is visible.
     */
    public static RelativeLayout upperAdLayout;
    /**
     * Created in finishCreate; onKeyDown hands the back key to it only when no site is open.
     */
    public BackPressHandler backHandler;
    /**
     * Fifth button of the web layout, looked up in setupWebView. showBrowser shows it only for
     * site type 40, and a click opens WebviewLoginActivity for the open site.
     */
    public ImageButton webLoginButton;
    /**
     * Created by updateAdsUi when ads apply. closeBrowser shows it if it is loaded, and its
     * onAdClosed loads the next one and runs BrowserLoadTask.
     */
    public InterstitialAd interstitialAd;
    /**
     * Built in onCreate and rebuilt by loadInterstitial with the same three strings; the banner in
     * updateAdsUi loads with whichever instance is current at that moment.
     */
    public AdRequest adRequest;
    /**
     * Set to null in onDestroy; the billing listeners and onActivityResult return early when they
     * find it null.
     */
    public IabHelper iabHelper;
    public IabBroadcastReceiver purchaseReceiver;
    public String generalDonationPrice;
    public String largeDonationPrice;
    /**
     * JavaScript URL run in webBrowser to fill in and submit a login form. showBrowser sets it
     * with the stored id and password already substituted, and HtmlJsInterface loads it once the
     * login page text is detected.
     */
    public String loginScript;
    public ConstraintLayout bottomButtons;
    public TextView manageListText;
    /**
     * Purchases found by the last inventory query, or null. CheckPurchaseTask reads them through
     * the static getters to verify them with the server and re-register them.
     */
    public Purchase monthlyPurchase;
    public Purchase yearlyPurchase;
    public Purchase lifetimePurchase;
    public Activity activity;
    public AsyncTask<Void, Void, Void> checkPurchaseTask;
    /**
     * Kept from the last successful inventory query so that CheckPurchaseTask.onPostExecute can
     * take the lifetime purchase out of it for consumption.
     */
    public Inventory inventory;
    public int sitesLoaded;
    public LinearLayout alcntLayout;
    /**
     * Registered by registerAirplaneReceiver and unregistered in onPause. A null value is what
     * lets the register guard go ahead, so onPause sets it back to null after unregistering.
     */
    public BroadcastReceiver airplaneModeReceiver;
    public RewardedVideoAd rewardedAd;
    /**
     * Set by onRewarded and cleared when a new rewarded ad loads; closing the ad opens SalesAmount
     * only while it is true.
     */
    public boolean rewardEarned;
    public SwipeRefreshLayout swipeRefresh;
    public TextView settingFirstText;
    /**
     * Rows behind siteAdapter; afterStart builds a new list each time.
     */
    public ArrayList<ShopItem> siteItems;
    /**
     * Inflated anew on each afterStart, but only added to the list while the list has no footer
     * yet.
     */
    public View footerView;
    public RelativeLayout headerLayout;
    public AdView bannerAd;
    /**
     * Declared in the layout. loadLoginHtml renders login HTML into it, and its client only counts
     * finished pages.
     */
    public WebView loginWebView;
    /**
     * Parallel to hiddenBrowsers: holds the bridge and page client attached to each hidden
     * WebView, each bound to its row index.
     */
    public HtmlJsInterface[] jsInterfaces;
    public SitePageClient[] pageClients;
    /**
     * Site type code for each row, parsed from the usrSite preference. Many branches key on fixed
     * codes such as 11, 13, 16, 21, 40, 66, 83, 84 and 88.
     */
    public int[] siteTypes;
    /**
     * Five mobile user agent strings set up in setupUserAgentWebView; this class only stores them.
     */
    public String[] userAgents;
    public WebView userAgentWebView;
    /**
     * Number of configured sites; the per-site loops and array sizes in this class follow it.
     */
    public int siteCount = 0;
    /**
     * Shared by every SitePageClient of this activity. Together they tell a final page load from
     * one that was redirected before it finished, so the page HTML is requested once per
     * navigation rather than once per hop.
     */
    public boolean pageFinished = true;
    public boolean redirectPending = false;
    /**
     * Receives the store query result. It copies prices and titles of five products into
     * MainService and this activity, turns each owned purchase into an application flag, and then
     * starts CheckPurchaseTask to confirm those flags with the server.
     */
    public IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            try {
                AppUtils.log("ShopKeeperIAB", "Query inventory finished.");

                // Disposed of in the meantime
                if (iabHelper == null)
                    return;

                // A failed query leaves every price and flag as it was; the error is shown only
                // when debug logging is on, as showIabError decides.
                if (result.isFailure()) {
                    showIabError(getString(R.string.msg_iab_fail_query_inventory) + result);
                    return;
                }

                AppUtils.log("ShopKeeperIAB", "Query inventory was successful.");

                SkuDetails skuGeneralDonation;
                SkuDetails skuLargeDonation;
                SkuDetails skuMonthly;
                SkuDetails skuYearly;
                SkuDetails skuLifetime;
                // Each detail is read without a null check. If the store returns no entry for one
                // of the five ids, the dereference throws, the outer catch logs it, and neither
                // the purchase flags nor CheckPurchaseTask are touched.
                skuGeneralDonation = inventory.skuDetailsMap.get("donation_general");
                MainService.generalDonationPrice = generalDonationPrice = skuGeneralDonation.price;
                AppUtils.log("ShopKeeperIAB", "priceGeneralDonation: " + generalDonationPrice);
                skuLargeDonation = inventory.skuDetailsMap.get("donation_large");
                MainService.largeDonationPrice = largeDonationPrice = skuLargeDonation.price;
                AppUtils.log("ShopKeeperIAB", "priceLargeDonation: " + largeDonationPrice);
                skuLifetime = inventory.skuDetailsMap.get("vip_lifetime");
                MainService.vipLifetimePrice = skuLifetime.price;
                // Only the first piece of the store title, split on spaces, is kept as the title.
                MainService.vipLifetimeTitle = AppUtils.splitString(skuLifetime.title, " ")[0];
                MainService.vipLifetimeDescription = skuLifetime.description;
                AppUtils.log("ShopKeeperIAB", "VipLifeTime: " + MainService.vipLifetimeTitle + " = " + MainService.vipLifetimePrice);
                AppUtils.log("ShopKeeperIAB", "VipLifeTime getDescription: " + skuLifetime.description);
                AppUtils.log("ShopKeeperIAB", "VipLifeTime getPriceCurrencyCode: " + skuLifetime.priceCurrencyCode);
                AppUtils.log("ShopKeeperIAB", "VipLifeTime getSku: " + skuLifetime.sku);
                AppUtils.log("ShopKeeperIAB", "VipLifeTime getType: " + skuLifetime.type);
                AppUtils.log("ShopKeeperIAB", "VipLifeTime getPriceAmountMicros: " + skuLifetime.priceAmountMicros);
                skuYearly = inventory.skuDetailsMap.get("vip_year3");
                MainService.vipYearPrice = skuYearly.price;
                MainService.vipYearTitle = AppUtils.splitString(skuYearly.title, " ")[0];
                MainService.vipYearDescription = skuYearly.description;
                // The yearly description may carry the token $yearly$, which is replaced by the
                // localized price string.
                MainService.vipYearDescription = MainService.vipYearDescription.replace("$yearly$", MainService.vipYearPrice);
                AppUtils.log("ShopKeeperIAB", "VipYear: " + MainService.vipYearTitle + " = " + MainService.vipYearPrice);
                AppUtils.log("ShopKeeperIAB", "VipYear getDescription: " + skuYearly.description);
                AppUtils.log("ShopKeeperIAB", "VipYear getPriceCurrencyCode: " + skuYearly.priceCurrencyCode);
                AppUtils.log("ShopKeeperIAB", "VipYear getSku: " + skuYearly.sku);
                AppUtils.log("ShopKeeperIAB", "VipYear getType: " + skuYearly.type);
                AppUtils.log("ShopKeeperIAB", "VipYear getPriceAmountMicros: " + skuYearly.priceAmountMicros);
                skuMonthly = inventory.skuDetailsMap.get("vip_month");
                MainService.vipMonthPrice = skuMonthly.price;
                MainService.vipMonthTitle = AppUtils.splitString(skuMonthly.title, " ")[0];
                MainService.vipMonthDescription = skuMonthly.description;
                AppUtils.log("ShopKeeperIAB", "VipMonth: " + MainService.vipMonthTitle + " = " + MainService.vipMonthPrice);
                AppUtils.log("ShopKeeperIAB", "VipMonth getDescription: " + skuMonthly.description);
                AppUtils.log("ShopKeeperIAB", "VipMonth getPriceCurrencyCode: " + skuMonthly.priceCurrencyCode);
                AppUtils.log("ShopKeeperIAB", "VipMonth getSku: " + skuMonthly.sku);
                AppUtils.log("ShopKeeperIAB", "VipMonth getType: " + skuMonthly.type);
                AppUtils.log("ShopKeeperIAB", "VipMonth getPriceAmountMicros: " + skuMonthly.priceAmountMicros);
                // Purchase flags map onto application fields as follows: monthly to sslEnabled,
                // yearly to cacheEnabled and lifetime to offlineMode. CheckPurchaseTask and
                // showQuitDialog read them under those names, and a missing purchase explicitly
                // turns its flag off.
                try {
                    monthlyPurchase = inventory.purchaseMap.get("vip_month");
                    if (monthlyPurchase != null) {
                        AppUtils.log("ShopKeeperIAB", "We have monthly VIP. : " + monthlyPurchase);
                        AppUtils.savePurchase(getApplicationContext(), monthlyPurchase);
                        AppUtils.vipMonthly = true;
                        ((shopkeeper) getApplicationContext()).sslEnabled = true;
                    } else {
                        AppUtils.vipMonthly = false;
                        ((shopkeeper) getApplicationContext()).sslEnabled = false;
                    }
                    yearlyPurchase = inventory.purchaseMap.get("vip_year3");
                    if (yearlyPurchase != null) {
                        AppUtils.log("ShopKeeperIAB", "We have yearly VIP. : " + ((shopkeeper) getApplicationContext()).cacheEnabled);
                        AppUtils.savePurchase(getApplicationContext(), yearlyPurchase);
                        AppUtils.vipYearly = true;
                        ((shopkeeper) getApplicationContext()).cacheEnabled = true;
                    } else {
                        AppUtils.vipYearly = false;
                        ((shopkeeper) getApplicationContext()).cacheEnabled = false;
                    }
                    lifetimePurchase = inventory.purchaseMap.get("vip_lifetime");
                    AppUtils.log("ShopKeeperIAB", "0We have lifetime VIP." + lifetimePurchase);
                    if (lifetimePurchase != null && inventory.purchaseMap.containsKey("vip_lifetime")) {
                        AppUtils.log("ShopKeeperIAB", "We have lifetime VIP." + lifetimePurchase);
                        AppUtils.log("ShopKeeperIAB", "We have lifetime VIP. : " + inventory.purchaseMap.containsKey("vip_lifetime"));
                        AppUtils.savePurchase(getApplicationContext(), lifetimePurchase);
                        AppUtils.vipLifetime = true;
                        ((shopkeeper) getApplicationContext()).offlineMode = true;
                    } else {
                        AppUtils.vipLifetime = false;
                        ((shopkeeper) getApplicationContext()).offlineMode = false;
                    }
                    // The inventory is kept for the lifetime consume in
                    // CheckPurchaseTask.onPostExecute. The task starts only after all three flags
                    // are assigned, because its background step reads them.
                    shopkeeperMain.this.inventory = inventory;
                    checkPurchaseTask = new CheckPurchaseTask();
                    checkPurchaseTask.execute(new Void[]{null, null, null});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.log("ShopKeeperIAB", "Initial inventory query finished; enabling main UI.");
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.writeLog("-1, " + AppUtils.formatException(getClass().getSimpleName() + " onQueryInventoryFinished", e));
            }
        }
    };
    /**
     * Completion of the lifetime consume started in CheckPurchaseTask.onPostExecute.
     */
    public IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            AppUtils.log("ShopKeeperIAB", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // Disposed of in the meantime
            if (iabHelper == null)
                return;
            // Only a successful consume removes the banner from adContainer; a failed one goes
            // through showIabError.
            if (result.isSuccess()) {
                AppUtils.log("ShopKeeperIAB", "Consumption successful. Provisioning.");
                adContainer.removeView(bannerAd);
            } else {
                showIabError(getString(R.string.msg_iab_error_while_consuming) + result);
            }
            AppUtils.log("ShopKeeperIAB", "End consumption flow.");
        }
    };
    /**
     * Turns MainService's binder into the ICalc interface. queryLocalInterface returns the object
     * itself when the service runs in this process; otherwise calls go through ICalc.Stub.Proxy. A
     * null binder leaves calcService null.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ICalc service;
            if (iBinder == null) {
                service = null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface("com.ixrodex.shopkeeper.ICalc");
                service = localInterface instanceof ICalc ? (ICalc) localInterface : new ICalc.Stub.Proxy(iBinder);
            }
            calcService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the field cleared, the null checks in onItemClick, onKeyDown and onResume skip
            // service calls until a new connection arrives.
            calcService = null;
        }
    };
    /**
     * Gate for both ReloadAllThread starts in this class: swipe-to-refresh and the first purchase
     * check.
     */
    public boolean reloadEnabled = true;

    /**
     * Adds the same three strings as onCreate to the builder, stores the new request in adRequest
     * and starts loading the interstitial. It needs interstitialAd, so it can only run after
     * updateAdsUi has created one.
     */
    public static void loadInterstitial(shopkeeperMain shopkeeperMain2) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.a.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
        builder.a.d.add("E74B2F6D0BB585CA619D211835551E96");
        builder.a.d.add("D76C6AF5443FF5E484B27090058F5010");
        shopkeeperMain2.adRequest = new AdRequest(builder);
        shopkeeperMain2.interstitialAd.loadAd(shopkeeperMain2.adRequest);
    }

    /**
     * Shuts the app down in a fixed order: stop MainService, cancel scheduled jobs, bring the home
     * screen forward, then finish this activity. Any exception is logged and the remaining steps
     * are skipped.
     */
    public static void quitApp(shopkeeperMain shopkeeperMain2) {
        try {
            shopkeeperMain2.stopService(new Intent(shopkeeperMain2, MainService.class));
            AppUtils.log(shopkeeperMain2.getClass().getSimpleName(), " ------------------------- stopService");
            // Jobs are only scheduled on Android O and later with a target SDK above N, the same
            // test used by afterStart and scheduleJob, so cancelAll runs only where scheduling
            // could have happened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtils.getTargetSdkVersion(shopkeeperMain2.getApplicationContext()) > Build.VERSION_CODES.N && jobScheduler != null) {
                jobScheduler.cancelAll();
            }
            // An explicit HOME intent with NEW_TASK brings the launcher forward before this
            // activity finishes.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shopkeeperMain2.startActivity(intent);
            shopkeeperMain2.finish();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException("shopkeeperMain.quit", e));
        }
    }

    /**
     * Second half of onCreate, run by SetupTask.onPostExecute after loadUserSites has sized the
     * arrays in the background. setupWebView must come before setupHiddenBrowsers, because the
     * hidden browsers go into the frame of the web layout it inflates, and setupHiddenBrowsers
     * loops to the siteCount just set.
     */
    public static void finishCreate(shopkeeperMain shopkeeperMain2) {
        try {
            shopkeeperMain2.setupWebView();
            shopkeeperMain2.setupHiddenBrowsers();
            // Portrait is the list's orientation; onItemClick unlocks it while a site is open and
            // BrowserLoadTask locks it again.
            shopkeeperMain2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            shopkeeperMain2.setupUserAgentWebView();
            shopkeeperMain2.backHandler = new BackPressHandler(shopkeeperMain2);
            AppUtils.afterCreate(shopkeeperMain2.getApplicationContext());
            // The notice popup opens only while MainService.justStarted is set. The onCreate
            // branch of SetupTask clears that flag in its background step before this runs, and
            // onStop sets it again.
            if (MainService.justStarted) {
                shopkeeperMain2.startActivity(new Intent(shopkeeperMain2.getApplicationContext(), NoticePopupActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException(shopkeeperMain2.getClass().getSimpleName() + " afterOnCreateBackAsyncTask", e));
        }
    }

    /**
     * Second half of onStart, run by SetupTask.onPostExecute. It rebuilds the site list, decorates
     * each row with the service's status, makes sure MainService and its job are running, and
     * enforces the user and version checks.
     */
    public static void afterStart(shopkeeperMain shopkeeperMain2) {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            if (shopkeeperMain2.siteCount == 0) {
                shopkeeperMain2.settingFirstText.setText(R.string.setting_first);
                shopkeeperMain2.settingFirstText.setVisibility(View.VISIBLE);
                shopkeeperMain2.headerLayout.setVisibility(View.INVISIBLE);
            } else {
                shopkeeperMain2.settingFirstText.setVisibility(View.GONE);
                shopkeeperMain2.headerLayout.setVisibility(View.VISIBLE);
            }
            // The list and adapter are rebuilt from scratch on each start, so the rows always
            // match the current siteCount and siteTypes, for example after the user edited the
            // site list.
            shopkeeperMain2.siteItems = new ArrayList<>();
            siteAdapter = new ShopListAdapter(shopkeeperMain2, shopkeeperMain2.getApplicationContext(), R.layout.widget_main, shopkeeperMain2.siteItems);
            for (int i = 0; i < shopkeeperMain2.siteCount; i++) {
                ShopItem shopItem;
                // With the service running and its status array present, rows show live texts and
                // the shop icon; otherwise they start as waiting placeholders with the default
                // order, Q&A and cancel labels.
                if (serviceRunning && MainService.statusTexts != null) {
                    shopItem = new ShopItem(i, shopkeeperMain2.siteTypes[i], 0, R.drawable.ic_shop_light, true, MainService.statusTexts[i], MainService.orderStatusTexts[i], MainService.qnaStatusTexts[i], MainService.cancelStatusTexts[i], "");
                } else {
                    shopItem = new ShopItem(i, shopkeeperMain2.siteTypes[i], 0, 0, false, shopkeeperMain2.getString(R.string.waiting) + "...", shopkeeperMain2.getString(R.string.text_order), shopkeeperMain2.getString(R.string.text_qna), shopkeeperMain2.getString(R.string.text_cancel), "");
                }
                shopkeeperMain2.siteItems.add(shopItem);
            }
            siteListView = (ListView) shopkeeperMain2.findViewById(R.id.main_listview);
            shopkeeperMain2.footerView = shopkeeperMain2.getLayoutInflater().inflate(R.layout.main_listview_footer, null, false);
            // The footer is added only while the list has none, so repeated starts do not stack
            // footers.
            if (siteListView.getFooterViewsCount() == 0) {
                siteListView.addFooterView(shopkeeperMain2.footerView);
            }
            shopkeeperMain2.manageListText = (TextView) shopkeeperMain2.footerView.findViewById(R.id.tv_manage_list);
            shopkeeperMain2.manageListText.setOnClickListener(shopkeeperMain2);
            shopkeeperMain2.alcntLayout = (LinearLayout) shopkeeperMain2.findViewById(R.id.ll_alcnt);
            alcntText = (TextView) shopkeeperMain2.findViewById(R.id.tv_alcnt);
            siteListView.setAdapter(siteAdapter);
            siteListView.setOnItemClickListener(shopkeeperMain2);
            // Row decoration is skipped while isSettingSites is set. SetupTask clears that flag
            // just before calling this method, so it is false on that path.
            if (!AppUtils.isSettingSites) {
                try {
                    // Indexes run up to siteCount in four MainService arrays. If any array is
                    // shorter, the ArrayIndexOutOfBoundsException is caught below and the
                    // remaining rows keep their plain text.
                    if (serviceRunning && (MainService.orderAlarmFlags != null || MainService.qnaAlarmFlags != null || MainService.cancelAlarmFlags != null)) {
                        for (int i2 = 0; i2 < shopkeeperMain2.siteCount; i2++) {
                            // Negative status codes choose the row message: -11 network (red), -1
                            // inspection (blue), -2 password change (red), -3 basic info (red).
                            // Any other value leaves the message as it was.
                            int status = AppUtils.toInt(MainService.siteStatusCodes[i2]);
                            if (status == -11) {
                                siteAdapter.setMsgText(i2, shopkeeperMain2.getApplicationContext().getString(R.string.check_network));
                                siteAdapter.setMsgColor(i2, Color.RED);
                            } else if (status == -1) {
                                siteAdapter.setMsgText(i2, shopkeeperMain2.getApplicationContext().getString(R.string.site_inspection));
                                siteAdapter.setMsgColor(i2, Color.BLUE);
                            } else if (status == -2) {
                                siteAdapter.setMsgText(i2, shopkeeperMain2.getApplicationContext().getString(R.string.site_check_change_password));
                                siteAdapter.setMsgColor(i2, Color.RED);
                            } else if (status == -3) {
                                siteAdapter.setMsgText(i2, shopkeeperMain2.getApplicationContext().getString(R.string.site_check_basic_info));
                                siteAdapter.setMsgColor(i2, Color.RED);
                            }
                            // A row without a title gets the site name from ShopDatabase followed
                            // by "..." and the default order, Q&A and cancel labels.
                            if (siteAdapter.mData.get(i2).title == null) {
                                siteAdapter.setTitle(i2, ShopDatabase.getSiteName(shopkeeperMain2.getApplicationContext(), shopkeeperMain2.siteTypes[i2]) + "...");
                                siteAdapter.setPriceText(i2, shopkeeperMain2.getString(R.string.text_order));
                                siteAdapter.setQnaText(i2, shopkeeperMain2.getString(R.string.text_qna));
                                siteAdapter.setCancelText(i2, shopkeeperMain2.getString(R.string.text_cancel));
                            }
                            // A non-empty message hides the three counters and shows the message
                            // in their place; an empty one does the reverse. For example, a row
                            // with status -11 gets the network message, so its counters are
                            // hidden.
                            if (siteAdapter.mData.get(i2).msgText.length() > 0) {
                                siteAdapter.setOrderVisibility(i2, View.INVISIBLE);
                                siteAdapter.setQnaVisibility(i2, View.INVISIBLE);
                                siteAdapter.setCancelVisibility(i2, View.INVISIBLE);
                                siteAdapter.setMsgVisibility(i2, View.VISIBLE);
                                AppUtils.log("onResume", "msg : " + siteAdapter.mData.get(i2).msgText);
                            } else {
                                siteAdapter.setOrderVisibility(i2, View.VISIBLE);
                                siteAdapter.setQnaVisibility(i2, View.VISIBLE);
                                siteAdapter.setCancelVisibility(i2, View.VISIBLE);
                                siteAdapter.setMsgVisibility(i2, View.INVISIBLE);
                            }
                            // An alarm flag of 1 marks new items: orders get a red bold prefix,
                            // Q&A a blue bold label and cancels a bold label. Any other value
                            // resets the row to normal text, black for the first two.
                            if (MainService.orderAlarmFlags[i2] == 1) {
                                siteAdapter.setPrefixColor(i2, Color.RED);
                                siteAdapter.setPrefixStyle(i2, Typeface.BOLD);
                            } else {
                                siteAdapter.setPrefixColor(i2, Color.BLACK);
                                siteAdapter.setPrefixStyle(i2, Typeface.NORMAL);
                            }
                            if (MainService.qnaAlarmFlags[i2] == 1) {
                                siteAdapter.setQnaColor(i2, Color.BLUE);
                                siteAdapter.setQnaTypeface(i2, Typeface.BOLD);
                            } else {
                                siteAdapter.setQnaColor(i2, Color.BLACK);
                                siteAdapter.setQnaTypeface(i2, Typeface.NORMAL);
                            }
                            if (MainService.cancelAlarmFlags[i2] == 1) {
                                siteAdapter.setCancelTypeface(i2, Typeface.BOLD);
                            } else {
                                siteAdapter.setCancelTypeface(i2, Typeface.NORMAL);
                            }
                        }
                    }

                    // notifyDataSetChanged makes the ListView redraw with all the per-row changes
                    // made above.
                    if (siteAdapter != null) {
                        AppUtils.log(shopkeeperMain2.getClass().getSimpleName() + " onResume", "notifyDataSetChanged ------------" + siteListView.toString());
                        siteAdapter.notifyDataSetChanged();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            AppUtils.log("shopkeeperMain onStart", "afterOnStartBackAsyncTask isServiceRunning------------------------- [" + serviceRunning + "]");
            // A service not running at this point is started again. The flag is set at once,
            // without waiting for the service to come up.
            if (!serviceRunning) {
                Intent intent = new Intent(shopkeeperMain2.getApplicationContext(), MainService.class);
                // The foreground variant is used only on Android O and later with a target SDK
                // above N; otherwise the plain startService call is used.
                if (sdkInt < Build.VERSION_CODES.O || AppUtils.getTargetSdkVersion(shopkeeperMain2.getApplicationContext()) <= Build.VERSION_CODES.N) {
                    shopkeeperMain2.startService(intent);
                } else {
                    shopkeeperMain2.startForegroundService(intent);
                }
                serviceRunning = true;
            }

            // Under the same condition, a JobScheduler job for SKJobService is scheduled on every
            // start; scheduleJob reuses one cached JobInfo.
            if (sdkInt >= Build.VERSION_CODES.O && AppUtils.getTargetSdkVersion(shopkeeperMain2.getApplicationContext()) > Build.VERSION_CODES.N) {
                jobScheduler = (JobScheduler) shopkeeperMain2.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduleJob(shopkeeperMain2.getApplicationContext(), AppUtils.jobId);
            }
            // An isValidUser of 0 ends the app with an update toast; finishAffinity also finishes
            // the activities below this one in the task.
            if (AppUtils.isValidUser == 0) {
                AppUtils.log("shopkeeperMain onStart", "finish : common.isValidUser = " + AppUtils.isValidUser);
                Toast.makeText(shopkeeperMain2.getApplicationContext(), R.string.update_please, Toast.LENGTH_LONG).show();
                shopkeeperMain2.finishAffinity();
            }
            AppUtils.log("Main onStart", "serverAppVersion = " + AppUtils.serverAppVersion);
            AppUtils.log("Main onStart", "localAppVersion = " + AppUtils.localAppVersion);
            // The update dialog appears only when both versions are known (above 0) and the local
            // one is lower, for example local 1.2 and server 1.3. It cannot be dismissed, and its
            // two buttons leave through ExitToMarketListener or ExitAppListener.
            if (AppUtils.localAppVersion > 0 && AppUtils.serverAppVersion > 0 && AppUtils.localAppVersion < AppUtils.serverAppVersion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(shopkeeperMain2);
                builder.setTitle(shopkeeperMain2.getString(R.string.update));
                builder.setMessage(shopkeeperMain2.getString(R.string.update_please));
                builder.setPositiveButton(R.string.ok, new ExitToMarketListener(shopkeeperMain2));
                builder.setNegativeButton(R.string.cancel, new ExitAppListener(shopkeeperMain2));
                builder.setCancelable(false);
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the in-app browser. For some login types the browser's cookies are first copied into
     * the site's HTTP client. Then the WebView is cleared, all cookies are wiped, and the list is
     * restored by BrowserLoadTask, possibly after an interstitial ad.
     */
    public void closeBrowser() {
        try {
            // The site info row is needed only for the cookie copy below. With no site open (index
            // -1) it stays null, and that branch is skipped.
            Map<String, Object> tmpMap = MainService.browsedSiteIndex != -1 ? ShopDatabase.getRowWithTypes(activity, "siteInfo", siteTypes[MainService.browsedSiteIndex]) : null;
            // For login types 5, 10 and 12, the CookieManager cookies for the site's domain are
            // merged into its entry in MainService.clients; other types skip the copy.
            if (MainService.browsedSiteIndex != -1 && (MainService.loginTypes[MainService.browsedSiteIndex] == 5 || MainService.loginTypes[MainService.browsedSiteIndex] == 10 || MainService.loginTypes[MainService.browsedSiteIndex] == 12)) {
                MainService.clients[MainService.browsedSiteIndex] = AppUtils.syncCookies((String) MainService.siteList.get(MainService.browsedSiteIndex).get("domain_name"), CookieManager.getInstance(), MainService.clients[MainService.browsedSiteIndex]);
                String tmpParam2Value = (String) tmpMap.get("param2_value");
                if (tmpParam2Value != null && tmpParam2Value.length() > 0) {
                    String cookieUrl = !tmpParam2Value.contains("https") ? "https://" + tmpParam2Value : tmpParam2Value;
                    AppUtils.log("closeBrowser syncCookieFromCookieManagerToHttpClient cellNo:  ", "" + MainService.browsedSiteIndex);
                    MainService.clients[MainService.browsedSiteIndex] = AppUtils.syncCookies(cookieUrl, CookieManager.getInstance(), MainService.clients[MainService.browsedSiteIndex]);
                }

                // The merged client is also stored in the application's httpClients slot for the
                // same row; a failure there is only logged.
                try {
                    ((shopkeeper) getApplicationContext()).httpClients[MainService.browsedSiteIndex] = MainService.clients[MainService.browsedSiteIndex];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // removeAllViews drops any popup windows stacked inside the browser, and loading
            // about:blank replaces the site page before the view is hidden.
            webBrowser.removeAllViews();
            webBrowser.setVisibility(View.GONE);
            webBrowser.loadUrl("about:blank");
            if (MainService.browsedSiteIndex != -1 && MainService.loginTypes[MainService.browsedSiteIndex] != 5 && MainService.loginTypes[MainService.browsedSiteIndex] != 10) {
                AppUtils.log("closeBrowser cookieManager ", "all cookies deleted!");
            }
            // Cookies are wiped only after they were copied into the HTTP client above; doing
            // these steps the other way round would lose the session the user just created in the
            // browser.
            AppUtils.removeAllCookies(getApplicationContext());
            actionBar.setTitle(getString(R.string.app_name));

            AppUtils.log("shopkeeperMain closeBrowser", "getIsMemv() : " + ((shopkeeper) getApplicationContext()).debugMode);
            AppUtils.log("shopkeeperMain closeBrowser", "getDonvr() : " + ((shopkeeper) getApplicationContext()).cookiesEnabled);
            // Ads apply only when the application reports neither debugMode nor cookiesEnabled;
            // CheckPurchaseTask and BrowserLoadTask set cookiesEnabled from AppUtils.checkAdFree.
            if (!((shopkeeper) getApplicationContext()).debugMode && !((shopkeeper) getApplicationContext()).cookiesEnabled) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.log("acme acme acme shopkeeperMain closeBrowser isLoaded", "------------------------- " + interstitialAd.isLoaded());
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                    // Returning here defers the list reset: the interstitial's onAdClosed listener
                    // from updateAdsUi runs BrowserLoadTask once the ad is dismissed.
                    return;
                }
            }
            // Without a loaded interstitial, or when ads do not apply, the list is restored at
            // once.
            new BrowserLoadTask().execute(new String[0]);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Billing errors surface only when MainService.debugLogging is on, as an error log entry and a
     * dialog posted to the UI thread; otherwise they are dropped.
     */
    public void showIabError(String str) {
        if (MainService.debugLogging) {
            Log.e("ShopKeeperIAB", "****  ShopKeeperIAB Error: " + str);
            runOnUiThread(new AlertDialogRunnable(this, str));
        }
    }

    /**
     * Sales button path for users without debugMode. A ready rewarded ad is shown at once;
     * otherwise a load is started, and the listener set in onCreate shows the ad when it arrives.
     * SalesAmount opens only after the reward callback has fired.
     */
    public final void showSalesReward() {
        // The request is built from an il2 builder with four strings added to its d list, then
        // wrapped in fl2. The last three strings are the same as in the other two request builders
        // of this class.
        il2 builder = new il2();
        builder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
        builder.d.add("E74B2F6D0BB585CA619D211835551E96");
        builder.d.add("D76C6AF5443FF5E484B27090058F5010");
        fl2 adRequest2 = new fl2(builder);
        // While the ad loads, salesProgress spins; onRewardedVideoAdLoaded and
        // onRewardedVideoAdFailedToLoad hide it again.
        if (!rewardedAd.isLoaded()) {
            salesProgress.setVisibility(View.VISIBLE);
            String adUnitId = getString(R.string.sales_reward_ad_unit_id);
            ig adPlugin = (ig) rewardedAd;
            // rewardedAd is cast to ig. While holding the lock in its c field, the request is
            // converted by gi2.a and passed, with the ad unit id, to the object in a_4. If that
            // object is null, no call is made.
            synchronized (adPlugin.c) {
                yf rewardedVideoAd = adPlugin.a_4;
                if (rewardedVideoAd != null) {
                    try {
                        zzvi adRequestParcel = gi2.a(adPlugin.b, adRequest2);
                        rewardedVideoAd.d5(new zzaue(adRequestParcel, adUnitId));
                    } catch (RemoteException e) {
                        d.d.b.c.c.a.k3("#007 Could not call remote method.", e);
                    }
                }
            }
        } else {
            // A loaded ad is shown on the UI thread with suppressRewardedAd cleared, the same as
            // the show path in the loaded callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.suppressRewardedAd = false;
                    rewardedAd.show();
                }
            });
        }
    }

    /**
     * Exit confirmation. Callback b sends a quit log line describing the membership state and then
     * calls quitApp; callback a does nothing. The dialog takes its title, message and a red yes/no
     * pair from resources.
     */
    public final void showQuitDialog() {
        try {
            d.a.a.a.a_2 dialog = new d.a.a.a.a_2(this);
            dialog.b = getResources().getString(R.string.app_name);
            dialog.c = getResources().getString(R.string.alert_msg_exit);
            dialog.g(R.string.button_yes);
            dialog.f(R.color.red);
            dialog.e(R.string.button_no);
            dialog.h = new d.a.a.a.b_2() {
                @Override
                public void b(d.a.a.a alertDialog) {
                    // Both preferences live in group 20000. An empty value becomes "0", so the log
                    // line and parseLong below always have a value to work with.
                    String tmp1 = AppUtils.getPrefString(getApplicationContext(), 20000, "vipmembershopSku");
                    String tmp2 = AppUtils.getPrefString(getApplicationContext(), 20000, "vipmembershopExpiryDate");
                    if (tmp1.length() == 0) {
                        tmp1 = "0";
                    }
                    if (tmp2.length() == 0) {
                        tmp2 = "0";
                    }
                    String quitLoggingFlag;
                    // Without any of the three purchase flags, the line is a plain marker. With
                    // one, it lists the SKU, the formatted expiry and the flags, for example "q.a.
                    // vip_month(<expiry>) Y / N / N / R" for a monthly member with cookiesEnabled.
                    // A non-numeric expiry makes parseLong throw, and the marker ending in "!" is
                    // sent instead.
                    if (!((shopkeeper) getApplicationContext()).sslEnabled && !((shopkeeper) getApplicationContext()).cacheEnabled && !((shopkeeper) getApplicationContext()).offlineMode) {
                        quitLoggingFlag = "quit log android";
                    } else {
                        try {
                            quitLoggingFlag = "q.a. " + tmp1 + "(" + AppUtils.formatDate(Long.parseLong(tmp2), "yyyy.MM.dd HH:mm") + ") " +
                                    (((shopkeeper) getApplicationContext()).sslEnabled ? 'Y' : 'N') + " / " +
                                    (((shopkeeper) getApplicationContext()).cacheEnabled ? 'Y' : 'N') + " / " +
                                    (((shopkeeper) getApplicationContext()).offlineMode ? 'Y' : 'N') + " / " +
                                    (((shopkeeper) getApplicationContext()).cookiesEnabled ? 'R' : 'N');
                        } catch (Exception e) {
                            e.printStackTrace();
                            quitLoggingFlag = "quit log android!";
                        }
                    }
                    // Log type 994 is sent before quitApp, while the activity still exists.
                    AppUtils.sendLog(getApplicationContext(), 994, quitLoggingFlag);
                    AppUtils.log(getClass().getSimpleName(), " ------------------------- quit log");
                    quitApp(shopkeeperMain.this);
                    AppUtils.log(getClass().getSimpleName(), " ------------------------- finish");
                }

                @Override
                public void a(d.a.a.a alertDialog) {
                }
            };
            AlertDialog alertDialog = new d.a.a.a(dialog);
            // The rounded dialog background is applied only from Lollipop on, where getDrawable
            // with a single argument is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                alertDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.bg_dialog_radius));
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException("shopkeeperMain.quit", e));
        }
    }

    /**
     * Prepares the hidden WebView for site i. It creates the view if missing, moves it into the
     * current web layout's frame, attaches a bridge and a page client bound to i, a chrome client
     * for popups and the shared settings, and publishes the view in the application object, where
     * showBrowser later picks it up.
     */
    public void setupHiddenBrowser(int i) {
        try {
            AppUtils.log("shopkeeperMain", "settingHiddenBrowserDetail called!!! : " + i);
            // An existing view is reused with its loaded page and history. BrowserLoadTask stores
            // webBrowser in this slot before calling here, so the visible browser returns to
            // hidden duty.
            if (hiddenBrowsers[i] == null) {
                AppUtils.log("shopkeeperMain", "settingHiddenBrowserDetail hiddenBrowser is null : " + i);
                hiddenBrowsers[i] = new WebView(this);
            }
            // A view can have only one parent, so the WebView is detached from any earlier layout
            // before joining the frame of the current webLayout; addView would throw
            // IllegalStateException otherwise.
            ViewGroup parent = (ViewGroup) hiddenBrowsers[i].getParent();
            if (parent != null) {
                parent.removeView(hiddenBrowsers[i]);
            }
            hiddenBrowsers[i].setVisibility(View.GONE);
            ((FrameLayout) webLayout.findViewById(R.id.webviewFl)).addView(hiddenBrowsers[i]);
            // The bridge name "Android" must match the window.Android.getHtml call that
            // SitePageClient.onPageFinished injects.
            jsInterfaces[i] = new HtmlJsInterface(i, "hidden");
            hiddenBrowsers[i].addJavascriptInterface(jsInterfaces[i], "Android");
            pageClients[i] = new SitePageClient(i, "hidden");
            hiddenBrowsers[i].setWebViewClient(pageClients[i]);
            // Popup windows opened by the site's scripts become child WebViews stacked inside the
            // opener. parentView remembers the opener so that onCloseWindow can remove the child
            // again.
            hiddenBrowsers[i].setWebChromeClient(new WebChromeClient() {
                public WebView parentView = null;

                @Override
                public void onCloseWindow(WebView view) {
                    AppUtils.log("WebChromeClient", "onCloseWindow 3");
                    super.onCloseWindow(view);
                    view.setVisibility(View.GONE);
                    if (parentView != null) {
                        parentView.removeView(view);
                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    AppUtils.log(getClass().getSimpleName(), "onConsoleMessage message : " + consoleMessage.message());
                    AppUtils.log(getClass().getSimpleName(), "onConsoleMessage lineNumber : " + consoleMessage.lineNumber());
                    AppUtils.log(getClass().getSimpleName(), "onConsoleMessage sourceId : " + consoleMessage.sourceId());
                    return true;
                }

                // The opener is cleared of earlier children first, so only one popup is stacked at
                // a time. The child gets JavaScript, storage and zoom settings, and the same user
                // agent string as this hidden browser.
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    AppUtils.log("WebChromeClient", "onCreateWindow 6");
                    parentView = view;
                    view.removeAllViews();
                    final WebView newView = new WebView(shopkeeperMain.this);
                    newView.getSettings().setJavaScriptEnabled(true);
                    newView.getSettings().setBuiltInZoomControls(true);
                    newView.getSettings().setSupportZoom(true);
                    newView.getSettings().setLoadWithOverviewMode(true);
                    newView.getSettings().setUseWideViewPort(true);
                    newView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    newView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    newView.getSettings().setSupportMultipleWindows(true);
                    newView.getSettings().setDomStorageEnabled(true);
                    newView.getSettings().setDatabaseEnabled(true);
                    String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
                    newView.getSettings().setDatabasePath(databasePath);
                    newView.getSettings().setAppCacheEnabled(true);
                    newView.getSettings().setSaveFormData(true);
                    newView.getSettings().setSavePassword(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        newView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        CookieManager.getInstance().setAcceptThirdPartyCookies(newView, true);
                    }
                    newView.getSettings().setAllowFileAccess(true);
                    newView.getSettings().setAllowFileAccessFromFileURLs(false);
                    newView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    newView.getSettings().setUserAgentString(hiddenBrowsers[i].getSettings().getUserAgentString());
                    newView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onCloseWindow(WebView view) {
                            super.onCloseWindow(view);
                            AppUtils.log("setWebChromeClient", "onCloseWindow -");
                            view.setVisibility(View.GONE);
                            newView.removeView(view);
                        }
                    });
                    newView.setWebViewClient(new WebViewClient());
                    newView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    AppUtils.log("WebChromeClient", "onCreateWindow 6-1");
                    parentView.addView(newView);
                    newView.bringToFront();
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newView);
                    // Putting the child into the transport and sending resultMsg hands the new
                    // window to the page that opened it; returning true tells WebView that a
                    // window was created.
                    resultMsg.sendToTarget();
                    AppUtils.log("WebChromeClient", "onCreateWindow 6-3");
                    return true;
                }
            });
            // These settings match the ones setupMainWebView gives webBrowser, so a hidden browser
            // behaves the same way once showBrowser swaps it in.
            hiddenBrowsers[i].getSettings().setJavaScriptEnabled(true);
            hiddenBrowsers[i].getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            hiddenBrowsers[i].setInitialScale(1);
            hiddenBrowsers[i].getSettings().setLoadWithOverviewMode(true);
            hiddenBrowsers[i].getSettings().setUseWideViewPort(true);
            hiddenBrowsers[i].getSettings().setBuiltInZoomControls(true);
            hiddenBrowsers[i].getSettings().setSupportZoom(true);
            hiddenBrowsers[i].getSettings().setSavePassword(false);
            // Two plugin state calls in a row: the second one, ON_DEMAND, is the value that stays.
            hiddenBrowsers[i].getSettings().setPluginState(WebSettings.PluginState.ON);
            hiddenBrowsers[i].getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            hiddenBrowsers[i].getSettings().setDomStorageEnabled(true);
            hiddenBrowsers[i].getSettings().setDatabaseEnabled(true);
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            hiddenBrowsers[i].getSettings().setDatabasePath(databasePath);
            hiddenBrowsers[i].getSettings().setSupportMultipleWindows(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                hiddenBrowsers[i].getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                CookieManager.getInstance().setAcceptThirdPartyCookies(hiddenBrowsers[i], true);
            }
            hiddenBrowsers[i].getSettings().setAllowFileAccess(true);
            hiddenBrowsers[i].getSettings().setAllowFileAccessFromFileURLs(false);
            hiddenBrowsers[i].getSettings().setAllowUniversalAccessFromFileURLs(false);
            hiddenBrowsers[i].getSettings().setAllowContentAccess(true);
            ((shopkeeper) getApplicationContext()).webViews[i] = hiddenBrowsers[i];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens site i in the visible browser, on the UI thread. The site's hidden WebView becomes
     * webBrowser, its login script is chosen with the credentials filled in, and the start page is
     * loaded. If the first try block fails, the method returns without loading anything.
     */
    public void showBrowser(final int i) {
        try {
            actionBar.setTitle(siteAdapter.mData.get(i).title);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back);
                        shopkeeper shopkeeperApp = (shopkeeper) getApplicationContext();
                        // The hidden browser for row i, taken from the application object, becomes
                        // the visible webBrowser.
                        webBrowser = shopkeeperApp.webViews[i];
                        // setupWebView wraps this view in a fresh web layout and replaces its
                        // bridge and page client with the -1 variants, so their callbacks follow
                        // MainService.browsedSiteIndex instead of a fixed row.
                        setupWebView();

                        // Site types 66 and 84 get a desktop browser user agent string.
                        if ((siteTypes[i] == 66) || (siteTypes[i] == 84))
                            webBrowser.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");

                        if (siteTypes[i] == 40) {
                            webLoginButton.setVisibility(View.VISIBLE);
                        } else {
                            webLoginButton.setVisibility(View.GONE);
                        }

                        // For every type except 13, MainService is asked to sync cookies for row i
                        // before the page loads.
                        if (siteTypes[i] != 13) {
                            AppUtils.log("shopkeeperMain", "syncCookie run! " + i);
                            calcService.syncCookie(i);
                        }
                        AppUtils.log("shopkeeperMain", "webBrowser.getUrl() = " + webBrowser.getUrl());
                        // Type 13's built-in script takes the first password input and walks back
                        // to the nearest text input before it; the loop stops above index 0, so
                        // index 0 is never chosen. It then takes the first submit or plain button,
                        // fills in the two placeholders and clicks.
                        if (siteTypes[i] == 13) {
                            loginScript = "javascript:(function() {\n" +
                                    "\tvar objInput = document.getElementsByTagName('input');\n" +
                                    "\tvar objButton = document.getElementsByTagName('button');\n" +
                                    "\tvar numID;\n" +
                                    "\tvar numPWD;\n" +
                                    "\tvar numSUBMIT;\n" +
                                    "\tfor (var i = 0; i < objInput.length; i++) {\n" +
                                    "\t\tif (objInput[i].type == 'password') {\n" +
                                    "\t\tnumPWD = i;\n" +
                                    "\t\tbreak;\n" +
                                    "\t}\n" +
                                    "}\n" +
                                    "\tfor (var i = numPWD-1; i > 0; i--) {\n" +
                                    "\t\tif (objInput[i].type == 'text') {\n" +
                                    "\t\tnumID = i;\n" +
                                    "\t\tbreak;\n" +
                                    "\t}\n" +
                                    "}\n" +
                                    "\tfor (var i = 0; i < objButton.length; i++) {\n" +
                                    "\t\tif (objButton[i].type == 'submit' || objButton[i].type == 'button') {\n" +
                                    "\t\tnumSUBMIT = i;\n" +
                                    "\t\tbreak;\n" +
                                    "\t}\n" +
                                    "}\n" +
                                    "objInput[numID].value = 'xxxIDxxx';\n" +
                                    "objInput[numPWD].value = 'xxxPWDxxx';\n" +
                                    "objButton[numSUBMIT].click();\n" +
                                    "})()";
                        } else if (MainService.loginTypes[i] == 11 || MainService.loginTypes[i] == 12) {
                            // Login types 11 and 12 take their script from the html column of the
                            // mainLogin row keyed by MainService.siteNos[i]; every other site gets
                            // no script.
                            Map<String, String> mapResult = ShopDatabase.getRow(activity, "mainLogin", MainService.siteNos[i]);
                            loginScript = ((HashMap<String, String>) mapResult).get("html");
                        } else {
                            loginScript = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.writeLog("-1, " + AppUtils.formatException("shopkeeperMain.showBrowser", e));
                        return;
                    }
                    try {
                        // Fill the stored ID and password into the login script
                        if (loginScript != null && loginScript.length() > 0) {
                            // The id is looked up by site type and row, the password by row alone;
                            // the replacements only change a script that still contains the
                            // placeholders.
                            loginScript = loginScript.replace("xxxIDxxx", AppUtils.getUserId(getApplicationContext(), siteTypes[i], i));
                            loginScript = loginScript.replace("xxxPWDxxx", AppUtils.getPassword(getApplicationContext(), i));
                        }
                        AppUtils.log("Main showBrowser", "-------------------------scriptString length : " + (loginScript != null ? loginScript.length() : 0));
                        // Type 13 loads its fixed login page without showing the web layout.
                        // HtmlJsInterface reveals the layout once the login form's text appears in
                        // the page.
                        if (siteTypes[i] == 13) {
                            webBrowser.loadUrl("https://login.11st.co.kr/auth/front/selleroffice/login.tmall?returnURL=http://soffice.11st.co.kr");
                        } else {
                            // Other sites load the start URL from MainService and switch screens:
                            // the web layout and browser become visible, and the list, bottom
                            // buttons and upper ad are hidden.
                            webBrowser.loadUrl(calcService.getUrl(i));
                            webLayout.setVisibility(View.VISIBLE);
                            bottomButtons.setVisibility(View.GONE);
                            upperAdLayout.setVisibility(View.GONE);
                            webBrowser.setVisibility(View.VISIBLE);
                            mainContentLayout.setVisibility(View.GONE);
                        }
                        AppUtils.log("shopkeeperMain", "url = " + calcService.getUrl(i));
                        AppUtils.log("shopkeeperMain", "0. webBrowser[" + i + "].getVisibility(): " + webBrowser.getVisibility());
                        AppUtils.log("shopkeeperMain", "0-1. webBrowser[" + i + "].getSettings().getUserAgentString(): " + webBrowser.getSettings().getUserAgentString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.writeLog("-1, " + AppUtils.formatException("shopkeeperMain.showBrowser", e));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the membership state, then on the UI thread either builds and loads a banner and an
     * interstitial (ads apply) or hides and destroys the banner (debugMode or cookiesEnabled).
     */
    public final void updateAdsUi() {
        try {
            AppUtils.log("shopkeeperMain updateAdsUi called!", "getDonvm : " + ((shopkeeper) getApplicationContext()).sslEnabled);
            AppUtils.log("shopkeeperMain updateAdsUi called!", "getDonvy : " + ((shopkeeper) getApplicationContext()).cacheEnabled);
            AppUtils.log("shopkeeperMain updateAdsUi called!", "getDonvl : " + ((shopkeeper) getApplicationContext()).offlineMode);
            AppUtils.log("shopkeeperMain updateAdsUi called!", "getDonvr : " + ((shopkeeper) getApplicationContext()).cookiesEnabled);
            AppUtils.log("shopkeeperMain updateAdsUi called!", "getIsMemb : " + ((shopkeeper) getApplicationContext()).secureMode);
            AppUtils.log("shopkeeperMain updateAdsUi called!", "getIsMemv : " + ((shopkeeper) getApplicationContext()).debugMode);
            AppUtils.loadMembership(getApplicationContext());
            // The Runnable is chosen when this line runs, so a later membership change needs
            // another call; CheckPurchaseTask and onConfigurationChanged make such calls.
            runOnUiThread(!((shopkeeper) getApplicationContext()).debugMode && !((shopkeeper) getApplicationContext()).cookiesEnabled ? new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each call puts a new banner in the field. onAdLoaded adds it to
                        // adContainer only once it has an ad, after detaching it from any earlier
                        // parent.
                        bannerAd = new AdView(getApplicationContext());
                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                AppUtils.log("Main onCreate", "mAdView loaded!!!");
                                if (bannerAd.getParent() != null) {
                                    ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
                                }
                                adContainer.addView(bannerAd);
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
                        Activity hostActivity = shopkeeperMain.this;
                        Display display = hostActivity.getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);
                        // The adaptive banner width is given in dp: widthPixels divided by
                        // density. For example, 1080 px at density 3.0 gives 360.
                        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(hostActivity, (int) (outMetrics.widthPixels / outMetrics.density));
                        bannerAd.setAdSize(adSize);
                        bannerAd.setAdUnitId(getString(R.string.banner_main_ad_unit_id));
                        // The banner loads with the adRequest built in onCreate, or the one last
                        // rebuilt by loadInterstitial.
                        bannerAd.loadAd(adRequest);
                        AppUtils.log("updateAdsUi", "loadAd");
                        interstitialAd = new InterstitialAd(getApplicationContext());
                        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        // Closing the interstitial loads the next one at once and finishes the
                        // work closeBrowser deferred, by running BrowserLoadTask.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                AppUtils.log("acme acme acme shopkeeperMain updateAdsUi onAdClosed()", "------------------------- ");
                                loadInterstitial(shopkeeperMain.this);
                                new BrowserLoadTask().execute(new String[0]);
                            }
                        });
                        AppUtils.log("shopkeeperMain updateAdsUi adRequest", "------------------------- " + adRequest);
                        AppUtils.log("shopkeeperMain updateAdsUi isLoaded", "------------------------- " + interstitialAd.isLoaded());
                        // A freshly created interstitial has not loaded yet, so this starts its
                        // first load.
                        if (!interstitialAd.isLoaded()) {
                            loadInterstitial(shopkeeperMain.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } : new Runnable() {
                @Override
                public void run() {
                    try {
                        // When ads do not apply, any existing banner is hidden and destroyed.
                        if (bannerAd != null) {
                            bannerAd.setVisibility(View.GONE);
                            bannerAd.destroy();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException(getClass().getSimpleName() + " updateAdsUi", e2));
        }
    }

    /**
     * One handler serves the footer text, the upper ad bar and the six bottom buttons. Most cases
     * resolve to an Intent started at the end; the ad bar and the sales button outside debugMode
     * return early after their own work.
     */
    @Override
    public void onClick(View view) {
        try {
            Intent intent;
            int viewId = view.getId();
            if (viewId == R.id.tv_manage_list) {
                intent = new Intent(this, ManageMallActivity.class);
            } else if (viewId == R.id.upper_ad_layout) {
                // The ad bar reports its click with the seq_no of the MainService.adList entry at
                // adIndex, then opens that entry's url. A missing or non-numeric seq_no throws,
                // and the catch logs it.
                int rotationSequence = Integer.valueOf((String) MainService.adList.get(MainService.adIndex).get("seq_no"));
                AppUtils.log(getClass().getSimpleName(), " onClick upper_ad_layout clicked!");
                AppUtils.sendAdClick(getApplicationContext(), rotationSequence, "android");
                AppUtils.trackEvent(this, "upper Ad click No." + rotationSequence);
                String url = (String) MainService.adList.get(MainService.adIndex).get("url");
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                return;
            } else {
                switch (viewId) {
                    case R.id.main_button1:
                        intent = new Intent(this, ManageMallActivity.class);
                        break;
                    case R.id.main_button2:
                        intent = new Intent(this, CustomServiceActivity.class);
                        break;
                    case R.id.main_button3:
                        intent = new Intent(this, NewSettingActivity.class);
                        break;
                    case R.id.main_button4:
                        intent = new Intent(this, VipMembershipActivity.class);
                        break;
                    // In debugMode the sales screen opens directly. Otherwise it sits behind a
                    // rewarded ad, and suppressRewardedAd is cleared so that the loaded callback
                    // may show the ad.
                    case R.id.main_button5:
                        if (((shopkeeper) getApplicationContext()).debugMode) {
                            intent = new Intent(this, SalesAmount.class);
                            break;
                        }
                        AppUtils.log(getClass().getSimpleName(), " onClick, sales button clicked!");
                        AppUtils.suppressRewardedAd = false;
                        showSalesReward();
                        return;
                    case R.id.main_button6:
                        intent = new Intent(this, AlliancesDiscount2.class);
                        break;
                    default:
                        AppUtils.log("createDialog", "onClick viewId = " + view.getId());
                        AppUtils.log("createDialog", "idx_order = -1");
                        AppUtils.log("createDialog", "idx_qna = -1");
                        // Unknown ids end in throw null, which raises a NullPointerException that
                        // the catch below logs; no activity is started.
                        throw null;
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException(getClass().getSimpleName() + " onClick", e));
        }
    }

    /**
     * When ads apply, the banner is destroyed and replaced on each configuration change;
     * updateAdsUi then creates and loads a new banner sized from the current screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            AppUtils.log("Main onConfigurationChanged", "------------------------- " + newConfig.orientation);
            if (!((shopkeeper) getApplicationContext()).debugMode && !((shopkeeper) getApplicationContext()).cookiesEnabled) {
                if (adContainer != null) {
                    adContainer.removeView(bannerAd);
                }
                if (bannerAd != null) {
                    bannerAd.destroy();
                }
                bannerAd = new AdView(this);
                bannerAd.setAdUnitId(getString(R.string.banner_webview_ad_unit_id));
                adContainer.addView(bannerAd);
                updateAdsUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First half of startup. It sets up views, the billing helper, the action bar, the MainService
     * start and the ad objects here, and SetupTask does the rest. An exception is logged and
     * leaves the fields after its point unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int sdkInt = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_with_sales);
        try {
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
            // Pull-to-refresh starts ReloadAllThread when reloadEnabled is set and stops the
            // spinner at once instead of waiting for the thread.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (reloadEnabled) {
                        new ReloadAllThread(shopkeeperMain.this).start();
                    }
                    swipeRefresh.setRefreshing(false);
                }
            });
            // Clearing the field first lets registerAirplaneReceiver's guard allow the
            // registration.
            airplaneModeReceiver = null;
            registerAirplaneReceiver();
            // With debug logging on, StrictMode logs network calls made on the main thread.
            if (MainService.debugLogging) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build());
            }
            AppUtils.log("shopkeeperMain onCreate", "-------------------------start : " + Build.MODEL);
            AppUtils.log("shopkeeperMain onCreate", "-------------------------start : " + AppUtils.getTargetSdkVersion(getApplicationContext()));
            AppUtils.log("shopkeeperMain onCreate", "-------------------------start : " + sdkInt);
            activity = this;
            // CookieSyncManager must exist before onResume and onPause call its getInstance; it is
            // created here on every platform.
            CookieSyncManager.createInstance(getApplicationContext());
            String titleEncd = "kZu04HBD5nAUHsk1sTXjQ/Q3Gs4g5nv5HgWhEqtQddjEbA1CpyHpXodLH/gUWyf5ieWWlrPiGOhMWdPLY2RhS4op+b28UPD5D/ALH0MhQQpGs4o0gHU/srgTAQxOKCRQvk5CkHaeoC6nY3hmM69QyhdlIl154/AjxSolW2kQlsVFoy42GCJ7PZEzAUgrUCyp5BaJI5rjnwW/qDbE7XBf69q4YIKTRXyXZ1iDd+TozXCerc/iako6iGFdMSrl9Dt3r2rU9VmhP49P0zZE5gheXDw7NzqoEjUwATXVQXETWVV9cMleflkiS4sBorrQWtkDHCjdfqnv8/GzsE31h/JFg1aVDQZRSRAP4lZcknJBSGD2MLwPfTj3wAPGpbssugJuvlqvw1+iFqj6GP5Alv2b52TTb3jaGWgPANXNXvEpGoN6BaM4Q87qBfhjkUiEfszlDy5kx8/lQ18IAbukhzvLoML3znRgjwYoPfIn3lQ8o5aM7LJKQcKzI4DoXd829S3h9Lsaotfgcuri+y3S0itb+g==";
            String tokenDecd = "DECRYPTION_KEY_PLACEHOLDER";
            String tokenEncd = "DECRYPTION_IV_PLACEHOLDER";
            // The key handed to IabHelper is the result of AppUtils.decrypt applied to the three
            // constants above.
            String publicKey = AppUtils.decrypt(titleEncd, tokenDecd, tokenEncd);
            AppUtils.log("ShopKeeperIAB", "Creating IAB helper.");
            iabHelper = new IabHelper(this, publicKey);
            boolean debugLog = MainService.debugLogging;
            // checkNotDisposed runs on the new helper before its debugLog field is set from
            // MainService.debugLogging.
            iabHelper.checkNotDisposed();
            iabHelper.debugLog = debugLog;
            actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            actionBar.setHomeAsUpIndicator(R.drawable.sk_red_48);

            AppUtils.log("shopkeeperMain onCreate", "isServiceRunning-------------------------1 [" + serviceRunning + "]");
            // Scans every running service for MainService by class name; a match sets
            // serviceRunning, so the start below is skipped.
            for (ActivityManager.RunningServiceInfo serviceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (serviceInfo.service.getClassName().equals("com.ixrodex.shopkeeper.MainService")) {
                    AppUtils.log("shopkeeperMain getRunningServices", "----------- bingo " + serviceInfo.service.getClassName());
                    serviceRunning = true;
                }
            }
            AppUtils.log("shopkeeperMain onCreate", "isServiceRunning-------------------------2 [" + serviceRunning + "]");
            // The same start rule as in afterStart: foreground start only on Android O and later
            // with a target SDK above N.
            if (!serviceRunning) {
                Intent serviceIntent = new Intent(getApplicationContext(), MainService.class);
                if (sdkInt < Build.VERSION_CODES.O || AppUtils.getTargetSdkVersion(getApplicationContext()) <= Build.VERSION_CODES.N) {
                    startService(serviceIntent);
                } else {
                    startForegroundService(serviceIntent);
                }
                serviceRunning = true;
                AppUtils.log("shopkeeperMain onCreate", "common.isStarted------------------------- [" + AppUtils.isStarted + "]");
            }

            upperAdLayout = (RelativeLayout) findViewById(R.id.upper_ad_layout);

            logoView = (ImageView) findViewById(R.id.iv_logo);
            adImageView = (ImageView) findViewById(R.id.iv_ad_image);
            adMainText = (TextView) findViewById(R.id.tv_ad_main);
            adSubText = (TextView) findViewById(R.id.tv_ad_sub);

            upperAdLayout.setOnClickListener(this);

            adContainer = (LinearLayout) findViewById(R.id.llAdView);
            rootFrame = (FrameLayout) findViewById(R.id.main);
            mainContentLayout = (LinearLayout) findViewById(R.id.main2);
            headerLayout = (RelativeLayout) findViewById(R.id.rl_lvbg_header);
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            salesProgress = (ProgressBar) findViewById(R.id.progressBar_sales);

            // Both spinners are tinted with the red color resource by multiplying their
            // indeterminate drawables.
            int color = getResources().getColor(R.color.red);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            salesProgress.setIndeterminate(true);
            salesProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            settingFirstText = (TextView) findViewById(R.id.settingFirst);
            settingFirstText.bringToFront();
            settingFirstText.setText(R.string.waiting2);
            // loginWebView uses a desktop browser user agent, and its client only counts finished
            // pages for loadLoginHtml.
            loginWebView = (WebView) findViewById(R.id.loginWebView);
            loginWebView.getSettings().setJavaScriptEnabled(true);
            loginWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_3) AppleWebKit/600.6.3 (KHTML, like Gecko) Version/8.0.6 Safari/600.6.3");
            loginWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    AppUtils.log("shopkeeperMain loginBrowser", "------------------------- iStep " + loginStep);
                    AppUtils.log("shopkeeperMain loginBrowser", "------------------------- onPageFinished " + url);
                    // Example: after loadLoginHtml resets the counter, the first finished page
                    // moves the step from 0 to 1. The second sees step 1, sets loginPageReady and
                    // moves to 2; later pages only add to the count.
                    if (loginStep == 1) {
                        loginPageReady = true;
                    }
                    loginStep++;
                }
            });

            bottomButtons = (ConstraintLayout) findViewById(R.id.bottom_buttons);
            manageMallButton = (Button) findViewById(R.id.main_button1);
            customServiceButton = (Button) findViewById(R.id.main_button2);
            settingButton = (Button) findViewById(R.id.main_button3);
            vipButton = (Button) findViewById(R.id.main_button4);

            manageMallButton.setOnClickListener(this);
            customServiceButton.setOnClickListener(this);
            settingButton.setOnClickListener(this);
            vipButton.setOnClickListener(this);
            // All bottom buttons start disabled; ResumeTask.onPostExecute enables them once
            // MainService is running.
            manageMallButton.setEnabled(false);
            customServiceButton.setEnabled(false);
            settingButton.setEnabled(false);
            vipButton.setEnabled(false);

            salesButton = (Button) findViewById(R.id.main_button5);
            salesButton.setOnClickListener(this);
            salesButton.setEnabled(false);
            allianceButton = (Button) findViewById(R.id.main_button6);
            // The alliance button exists only when AlliancesDiscount2 has items; otherwise it is
            // removed from the layout.
            if (AlliancesDiscount2.arrAlliancesDiscountItems.size() > 0) {
                allianceButton.setOnClickListener(this);
                allianceButton.setEnabled(false);
                // The new-item badge is drawn only while AppUtils.compareToday reports a value
                // below 0 for its fixed day, and only on API 17 and later, where relative compound
                // drawables exist.
                if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1 && AppUtils.compareToday("2020-04-07") < 0)
                    allianceButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.new_icon_48), null, null);
            } else {
                allianceButton.setVisibility(View.GONE);
            }
            // Below Lollipop the cookie sync manager is created again; from Lollipop on, cookies
            // are accepted through CookieManager.
            if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(getApplicationContext());
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }
            // Registers this instance in AppUtils.mainActivity.
            AppUtils.mainActivity = this;
            // Adds the same three strings as loadInterstitial; updateAdsUi's banner loads first
            // with this request.
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.a.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
            builder.a.d.add("E74B2F6D0BB585CA619D211835551E96");
            builder.a.d.add("D76C6AF5443FF5E484B27090058F5010");
            adRequest = new AdRequest(builder);
            // Starts the background setup; its UI step runs finishCreate.
            new SetupTask().execute(new String[]{"onCreate"});

            // The rewarded ad object comes from MiscUtils.getAdsSettings, and the listener below
            // drives the sales button flow.
            rewardedAd = MiscUtils.getAdsSettings(this);
            RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdClosed() {
                    // Closing the rewarded ad opens SalesAmount only if onRewarded fired while it
                    // was showing.
                    if (rewardEarned) {
                        startActivity(new Intent(shopkeeperMain.this, SalesAmount.class));
                    }
                    AppUtils.log(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdClosed");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    AppUtils.log(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdLoaded");
                    // Each new load clears rewardEarned, so an earlier reward cannot unlock the
                    // screen a second time.
                    rewardEarned = false;
                    salesProgress.setVisibility(View.INVISIBLE);
                    // An ad that has finished loading is shown at once unless suppressRewardedAd
                    // is set.
                    if (rewardedAd.isLoaded() && !AppUtils.suppressRewardedAd) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.suppressRewardedAd = false;
                                rewardedAd.show();
                            }
                        });
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    try {
                        AppUtils.log(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewarded type: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount());
                        rewardEarned = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedVideoStarted() {
                    AppUtils.log(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    AppUtils.log(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoCompleted");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    // A failed load hides the spinner and asks the user to try again.
                    salesProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), R.string.txt_try_again, Toast.LENGTH_LONG).show();
                    AppUtils.log(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdFailedToLoad : " + i);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    AppUtils.log(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AppUtils.log(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdOpened");
                }
            };
            rewardedAd.setRewardedVideoAdListener(rewardListener);
        } catch (Exception e3) {
            AppUtils.log("Main onCreate", "-------------------------Exception : " + e3);
            e3.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException(getClass().getSimpleName() + " onCreate", e3));
        }
        AppUtils.log("Main onCreate", "-------------------------end");
    }

    /**
     * Releases the banner, saves state and disposes of the billing helper. If a billing call is
     * still running, the helper is only marked to dispose of itself when that call ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            AppUtils.saveState(getApplicationContext());
            if (purchaseReceiver != null) {
                unregisterReceiver(purchaseReceiver);
            }
            AppUtils.log("ShopKeeperIAB", "Destroying helper.");
            IabHelper helper = iabHelper;
            if (helper != null) {
                // Checking asyncInProgress while holding asyncInProgressLock keeps the check and
                // the dispose decision together, so a billing call finishing on another thread
                // cannot slip in between.
                synchronized (helper.asyncInProgressLock) {
                    if (helper.asyncInProgress) {
                        if (helper.debugLog) {
                            AppUtils.log("IabHelper", "Will dispose after async operation finishes.");
                        }
                        helper.disposeAfterAsync = true;
                    } else {
                        try {
                            helper.dispose();
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // ignored
                        }
                    }
                }
                // With the field set to null, inventoryListener, consumeListener and
                // onActivityResult return early if they are called later.
                iabHelper = null;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        AppUtils.log("Main onDestroy", "------------------------- finish");
    }

    /**
     * Row tap. The footer and rows past the service's list are ignored, the VIP prompt or the mall
     * manager may take over, and otherwise the service's browse mode decides how the site opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            // The size of MainService.siteList bounds the rows. The footer sits right after the
            // last row, for example at position 3 with three sites, so it is ignored here and
            // handled by its own text click.
            if (MainService.siteList.size() <= position)
                return;
            if (serviceRunning && calcService != null) {
                // The service gets notifyBrowsing(false, position, "", "") before any of the
                // checks below can return.
                calcService.notifyBrowsing(false, position, "", "");
            }
            AppUtils.loadMembership(getApplicationContext());
            // The VIP prompt needs an alert count of 0 or less, no cookiesEnabled, no debugMode
            // and skipVipPrompt false. Its callback b opens VipMembershipActivity, and the tap
            // goes no further.
            if ((alcntCount <= 0) && !((shopkeeper) getApplicationContext()).cookiesEnabled && !((shopkeeper) getApplicationContext()).debugMode && !skipVipPrompt) {
                d.a.a.a.a_2 dialog1 = new d.a.a.a.a_2(this);
                dialog1.b = getResources().getString(R.string.notice);
                dialog1.c = getResources().getString(R.string.alert_msg_vip_membership);
                dialog1.g(R.string.button_yes);
                dialog1.f(R.color.red);
                dialog1.e(R.string.button_no);
                dialog1.h = new d.a.a.a.b_2() {
                    @Override
                    public void a(d.a.a.a alertDialog) {
                    }

                    @Override
                    public void b(d.a.a.a alertDialog) {
                        activity.startActivity(new Intent(shopkeeperMain.this, VipMembershipActivity.class));
                    }
                };
                new d.a.a.a(dialog1).show();
                return;
            }
            // A row whose skipFlags entry is set opens the mall manager instead of the site; the
            // length test covers a shorter array.
            if (MainService.skipFlags.length > position && MainService.skipFlags[position]) {
                startActivity(new Intent(this, ManageMallActivity.class));
                return;
            }
            if (calcService == null) {
                return;
            }
            // Browse mode 0 or 1 goes through openSite; mode 2 clears popup children, records the
            // open site and posts ShowBrowserTask. Any other value does nothing after the
            // orientation and menu changes.
            int browseMode = calcService.getBrowseMode(position);
            // Orientation is unlocked and menu group 0 hidden while a site is open;
            // BrowserLoadTask.onPreExecute reverses both.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            optionsMenu.setGroupVisible(0, false);
            switch (browseMode) {
                case 0:
                case 1:
                    openSite(position);
                    break;
                case 2:
                    try {
                        webBrowser.removeAllViews();
                        MainService.browsedSiteIndex = position;
                        runOnUiThread(new ShowBrowserTask(this, position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * On every key press, MainService first gets notifyBrowsing(false, -1, null, null) when it is
     * connected, before the key is examined.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        try {
            if (calcService != null) {
                calcService.notifyBrowsing(false, -1, null, null);
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                AppUtils.log("shopkeeperMain", "onKeyDown MainService.browsedShopTsiteNo: " + MainService.browsedSiteIndex);
                // With no site open, the back key goes to backHandler. With a site open, it only
                // removes popup child views, so the browser stays open until the home button
                // closes it.
                if (MainService.browsedSiteIndex == -1) {
                    backHandler.handleBackPress();
                } else {
                    webBrowser.removeAllViews();
                }
                return true;
            }
            // Both volume keys adjust the notification stream, show the system volume UI and are
            // consumed.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException("shopkeeperMain.onKeyDown", e));
        }
        // Keys not handled above, and keys whose handling threw, fall through to the default
        // behaviour.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Home closes the browser when a site is open or the web layout is showing;
                    // otherwise nothing happens.
                    if (MainService.browsedSiteIndex != -1 || webLayout.getVisibility() == View.VISIBLE) {
                        closeBrowser();
                        return true;
                    }
                    break;
                case R.id.exit:
                    showQuitDialog();
                    break;
                case R.id.menu_notice_bell:
                    startActivity(new Intent(this, NoticeActivity.class));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every item counts as handled, including unknown ids.
        return true;
    }

    /**
     * Pauses the banner, stops cookie syncing, unbinds MainService and unregisters the airplane
     * receiver; onResume reverses each step.
     */
    @Override
    public void onPause() {
        AppUtils.log("Main onPause", "------------------------- +++");
        try {
            BaseAdView adView = bannerAd;
            if (adView != null) {
                // When a banner exists, the o() call on the h object inside its b field is the
                // counterpart of the D() call in onResume; a RemoteException is only logged.
                hl2 adViewCore = adView.b;
                try {
                    pj2 adManager = adViewCore.h;
                    if (adManager != null) {
                        adManager.o();
                    }
                } catch (RemoteException e) {
                    d.d.b.c.c.a.k3("#007 Could not call remote method.", e);
                }
            }
            super.onPause();
            CookieSyncManager.getInstance().stopSync();
            // unbindService pairs with the bindService call in onResume.
            unbindService(serviceConnection);
            if (airplaneModeReceiver != null) {
                try {
                    unregisterReceiver(airplaneModeReceiver);
                } catch (IllegalArgumentException e) {
                    if (MainService.debugLogging) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The field is cleared in every case, so onResume's registerAirplaneReceiver
                // registers a new receiver.
                airplaneModeReceiver = null;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Resumes the banner and cookie sync, binds MainService, clears notifications when a service
     * connection is already known, and runs ResumeTask.
     */
    @Override
    public void onResume() {
        AppUtils.log("Main onResume", "------------------------- +++");
        try {
            super.onResume();
            BaseAdView adView = bannerAd;
            if (adView != null) {
                hl2 adViewCore = adView.b;
                try {
                    pj2 adManager = adViewCore.h;
                    if (adManager != null) {
                        adManager.D();
                    }
                } catch (RemoteException e) {
                    d.d.b.c.c.a.k3("#007 Could not call remote method.", e);
                }
            }
            CookieSyncManager.getInstance().startSync();
            // BIND_ADJUST_WITH_ACTIVITY ties the service process's priority to this activity's
            // visibility while it is bound.
            bindService(new Intent(getApplicationContext(), MainService.class), serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
            // Binding is asynchronous, so on the first resume calcService is still null and this
            // block is skipped. On later resumes it still holds the earlier connection, because
            // unbinding does not call onServiceDisconnected.
            if (calcService != null) {
                calcService.notifyBrowsing(false, 0, null, null);
                // Alarm 999 is cancelled and all of the app's notifications are cleared when
                // returning with the service connected.
                AppUtils.cancelAlarm(getApplicationContext(), 999, -2);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            }
            AppUtils.saveState(getApplicationContext());
            AppUtils.log("Main onResume", "-------------------------MainService.piNumberOfSites: " + MainService.siteCount);
            new ResumeTask().execute(new String[0]);
            // Re-registers the receiver that onPause removed. On the first resume the guard skips
            // this, since onCreate already registered one.
            registerAirplaneReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the network first. Without it, a dialog offers only quitting; otherwise SetupTask's
     * onStart branch runs.
     */
    @Override
    @SuppressLint("ShowToast")
    public void onStart() {
        super.onStart();
        try {
            AppUtils.log("Main onStart", "-------------------------1");
            if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                d.a.a.a.a_2 dialog = new d.a.a.a.a_2(this);
                dialog.c(R.string.check_your_network);
                dialog.g(R.string.ok);
                dialog.h = new d.a.a.a.d_2() {
                    @Override
                    public void b(d.a.a.a alertDialog) {
                        alertDialog.dismiss();
                        quitApp(shopkeeperMain.this);
                    }
                };
                new d.a.a.a(dialog).show();
            } else {
                AppUtils.log("Main onStart", "common.isSettingSites = " + AppUtils.isSettingSites);
                // On API 11 and later, AsyncTask.execute runs tasks one after another in
                // submission order. On first launch this task therefore follows the one queued by
                // onCreate, and afterStart runs after finishCreate.
                new SetupTask().execute(new String[]{"onStart"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException("shopkeeperMain.onStart", e));
        }
        AppUtils.log("Main onStart", "------------------------- end");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log("Main onStop", "-------------------------1");
        // Sets MainService.justStarted, which finishCreate checks before opening the notice popup.
        MainService.justStarted = true;
    }

    /**
     * Billing broadcast: re-queries the inventory into inventoryListener; a query already in
     * progress is reported through showIabError.
     */
    @Override
    public void receivedBroadcast() {
        AppUtils.log("ShopKeeperIAB", "Received broadcast notification. Querying inventory.");
        try {
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException ex) {
            showIabError(getString(R.string.msg_iab_error_querying_inventory));
        }
    }

    /**
     * The billing helper sees every result first; only results it does not claim reach the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.log("ShopKeeperIAB", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) return;
        // Not handled by the billing helper, so pass it on
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            AppUtils.log("ShopKeeperIAB", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Schedules SKJobService with a minimum latency of MainService.checkIntervalMs on any network,
     * only on Android O and later with a target SDK above N. The scheduler and JobInfo are cached
     * in static fields, so after the first call jobId and the interval are no longer read; the log
     * shows the interval in seconds, 60000 ms as 60.
     */
    public static void scheduleJob(Context context, int jobId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtils.getTargetSdkVersion(context) > Build.VERSION_CODES.N) {
                if (jobScheduler == null) {
                    AppUtils.log("shopkeeperMain onStart", "setJobScheduler JobScheduler is null");
                    jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                }
                ComponentName serviceName = new ComponentName(context, SKJobService.class);
                if (jobInfo == null) {
                    jobInfo = new JobInfo.Builder(jobId, serviceName)
                            .setMinimumLatency(MainService.checkIntervalMs)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();
                }
                AppUtils.log("JobScheduler", jobScheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS ? "Job scheduled! : " + MainService.checkIntervalMs / 1000 : "Job not scheduled");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The menu is kept in optionsMenu for the callers that toggle its group or its bell icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.activity_main3, menu);
            optionsMenu = menu;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException("shopkeeperMain.onCreateOptionsMenu", e));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Static accessors through which CheckPurchaseTask reads the purchases of a given instance.
     */
    public static Purchase getLifetimePurchase(shopkeeperMain shopkeeperMain2) {
        return shopkeeperMain2.lifetimePurchase;
    }

    public static Purchase getMonthlyPurchase(shopkeeperMain shopkeeperMain2) {
        return shopkeeperMain2.monthlyPurchase;
    }

    public static Purchase getYearlyPurchase(shopkeeperMain shopkeeperMain2) {
        return shopkeeperMain2.yearlyPurchase;
    }

    /**
     * Posts a row update to the UI thread, so any thread may call it. true sets the animated
     * drawable as row position's update state, false clears it with 0.
     */
    public void setItemAnimating(final boolean animating, final int position) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (siteAdapter != null) {
                            if (animating) {
                                siteAdapter.setUpdateState(position, R.drawable.zzz_book_ani_list);
                            } else {
                                siteAdapter.setUpdateState(position, 0);
                            }
                            siteAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the comma-separated usrSite preference (group 9999) and sizes siteCount, siteTypes and
     * the three per-site arrays to match, for example "3,13,40" gives three sites of types 3, 13
     * and 40. The arrays are replaced, so any hidden browsers they held are dropped until
     * setupHiddenBrowser runs again.
     */
    public void loadUserSites() {
        try {
            String[] userSiteArray = AppUtils.splitString(AppUtils.getPrefString(getApplicationContext(), 9999, "usrSite"), ",");
            // An empty first piece counts as no sites at all, whatever follows it.
            int count = userSiteArray[0].length() == 0 ? 0 : userSiteArray.length;
            siteCount = count;
            siteTypes = new int[count];
            hiddenBrowsers = new WebView[count];
            jsInterfaces = new HtmlJsInterface[count];
            pageClients = new SitePageClient[count];
            AppUtils.log("getUserSiteInfo", "size=" + count);
            for (int i = 0; i < count; i++) {
                AppUtils.log("getUserSiteInfo", "info[" + i + "]= " + userSiteArray[i]);
                // Each piece goes through AppUtils.toInt; what a non-numeric piece yields is up to
                // that helper.
                siteTypes[i] = AppUtils.toInt(userSiteArray[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException(getClass().getSimpleName() + " getUserSiteInfo", e));
        }
    }

    /**
     * Configures the layout's tmpWebView with JavaScript and storage, and keeps five mobile user
     * agent strings; its client counts finished pages.
     */
    public void setupUserAgentWebView() {
        try {
            userAgentWebView = (WebView) findViewById(R.id.tmpWebView);
            userAgents = new String[5];
            userAgents[0] = "Mozilla/5.0 (Linux; Android 6.0.1; SM-G920V Build/MMB29K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36";
            userAgents[1] = "Mozilla/5.0 (Linux; Android 5.1.1; SM-G928X Build/LMY47X) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36";
            userAgents[2] = "Mozilla/5.0 (Linux; Android 7.0; SM-G892A Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/60.0.3112.107 Mobile Safari/537.36";
            userAgents[3] = "Mozilla/5.0 (Linux; Android 6.0.1; SM-G935S Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36";
            userAgents[4] = "Mozilla/5.0 (Linux; Android 7.0; SM-G930VC Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/58.0.3029.83 Mobile Safari/537.36";
            userAgentWebView.getSettings().setJavaScriptEnabled(true);
            userAgentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            userAgentWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            userAgentWebView.getSettings().setDomStorageEnabled(true);
            userAgentWebView.getSettings().setDatabaseEnabled(true);
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            userAgentWebView.getSettings().setDatabasePath(databasePath);
            userAgentWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    AppUtils.log("Main onCreate", "onPageFinished ------------------------- " + pageStep + "[" + url + "]");
                    // At counts 2 and 3, loadUrl is called with null; every finish then increments
                    // pageStep, which nothing in this class resets.
                    if (pageStep == 2 || pageStep == 3) {
                        view.loadUrl(null);
                    }
                    pageStep++;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the given HTML in loginWebView on the UI thread after resetting the page counter, so
     * loginPageReady turns true only on the second page finished after this call.
     */
    public void loadLoginHtml(final String loginHtml) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loginPageReady = false;
                    loginStep = 0;
                    loginWebView.loadData(loginHtml, "text/html", "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.writeLog("-1, " + AppUtils.formatException("shopkeeperMain.loginBrowser", e));
                }
            }
        });
    }

    /**
     * Listens for airplane-mode broadcasts; each one shows a notice whose confirm button quits the
     * app.
     */
    public final void registerAirplaneReceiver() {
        try {
            // The guard keeps a second receiver from being registered while one is held in the
            // field.
            if (airplaneModeReceiver != null) {
                return;
            }
            IntentFilter airplaneModeIntent = new IntentFilter("android.intent.action.AIRPLANE_MODE");
            airplaneModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    d.a.a.a.a_2 dialog = new d.a.a.a.a_2(activity);
                    dialog.b = activity.getResources().getString(R.string.notice);
                    dialog.c = activity.getResources().getString(R.string.alert_msg_planemode);
                    dialog.g(R.string.button_confirm);
                    dialog.f(R.color.red);
                    dialog.h = new d.a.a.a.d_2() {
                        @Override
                        public void b(d.a.a.a alertDialog) {
                            quitApp(shopkeeperMain.this);
                        }
                    };
                    new d.a.a.a(dialog).show();
                }
            };
            registerReceiver(airplaneModeReceiver, airplaneModeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs setupHiddenBrowser for rows 0 to siteCount-1; webLayout must already exist, because
     * every hidden browser is added to its frame.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupHiddenBrowsers() {
        try {
            AppUtils.log(getClass().getSimpleName(), "settingHiddenBrowser");
            AppUtils.log("Main settingHiddenBrowser", "-------------------------piNumberOfSites : " + siteCount);
            for (int i = 0; i < siteCount; i++) {
                setupHiddenBrowser(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a new web layout, prepares webBrowser inside it, wires the five toolbar buttons and
     * adds the layout, hidden, to rootFrame. Each call adds another layout to rootFrame, and
     * hidden browsers set up afterwards go into the newest one.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        try {
            AppUtils.log(getClass().getSimpleName(), "settingWebView");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webLayout = (RelativeLayout) View.inflate(this, R.layout.webview, null);
            FrameLayout innerLayout = (FrameLayout) webLayout.findViewById(R.id.webviewFl);
            AppUtils.log("Main settingWebView", "-------------------------piNumberOfSites : " + siteCount);
            setupMainWebView();
            webBrowser.setVisibility(View.GONE);
            webBrowser.setLayoutParams(params);
            // webBrowser may still sit in an earlier layout, so it is detached before being added
            // to the new frame.
            ViewGroup parent = (ViewGroup) webBrowser.getParent();
            if (parent != null) {
                parent.removeView(webBrowser);
            }
            innerLayout.addView(webBrowser);
            ImageButton buttons1 = (ImageButton) webLayout.findViewById(R.id.button1);
            ImageButton buttons2 = (ImageButton) webLayout.findViewById(R.id.button2);
            ImageButton buttons3 = (ImageButton) webLayout.findViewById(R.id.button3);
            ImageButton buttons4 = (ImageButton) webLayout.findViewById(R.id.button4);
            webLoginButton = (ImageButton) webLayout.findViewById(R.id.button5);
            webLoginButton.setVisibility(View.GONE);

            // One listener for the toolbar: back, forward, home (the site's start URL), reload and
            // the web login activity.
            View.OnClickListener reloadOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        switch (view.getId()) {
                            case R.id.button1:
                                // Back acts on the top popup first: it goes back in the popup's
                                // history, or removes and destroys the popup when it has no
                                // history.
                                int webviewIndex = webBrowser.getChildCount();
                                AppUtils.log("shopkeeperMain settingWebView", "webviewIndex = " + webviewIndex);
                                if (webviewIndex > 0) {
                                    WebView topChildView = (WebView) webBrowser.getChildAt(webviewIndex - 1);
                                    if (!topChildView.canGoBack()) {
                                        webBrowser.removeView(topChildView);
                                        topChildView.setVisibility(View.GONE);
                                        topChildView.destroy();
                                    } else {
                                        topChildView.goBack();
                                    }
                                } else {
                                    WebBackForwardList webList = webBrowser.copyBackForwardList();
                                    AppUtils.log("shopkeeperMain settingWebView", "webList.getSize() = " + webList.getSize());
                                    for (int i = 0; i < webList.getSize(); i++) {
                                        AppUtils.log("shopkeeperMain settingWebView", i + ". webItem.getUrl() = " + webList.getItemAtIndex(i).getUrl());
                                    }
                                    // Without popups, the browser goes back only when its history
                                    // has more than two entries; three entries go back one, while
                                    // two entries stay put.
                                    if (webList.getSize() > 2) {
                                        webBrowser.goBack();
                                    }
                                }
                                return;
                            case R.id.button2:
                                webBrowser.goForward();
                                return;
                            case R.id.button3:
                                try {
                                    // Home clears popups and reloads the open site's start URL
                                    // from MainService.
                                    webBrowser.removeAllViews();
                                    webBrowser.loadUrl(calcService.getUrl(MainService.browsedSiteIndex));
                                    return;
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            case R.id.button4:
                                int webviewIndex1 = webBrowser.getChildCount();
                                AppUtils.log("shopkeeperMain settingWebView reload", "webviewIndex = " + webviewIndex1);
                                // Reload acts on the top popup when there is one, and on the main
                                // page otherwise.
                                if (webviewIndex1 > 0) {
                                    WebView topChildView1 = (WebView) webBrowser.getChildAt(webviewIndex1 - 1);
                                    topChildView1.reload();
                                    return;
                                }
                                webBrowser.reload();
                                return;
                            case R.id.button5:
                                Intent webviewLoginIntent = new Intent(view.getContext(), WebviewLoginActivity.class);
                                // The login activity receives the open site's row index as the
                                // "position" extra.
                                webviewLoginIntent.putExtra("position", MainService.browsedSiteIndex);
                                shopkeeperMain.this.startActivity(webviewLoginIntent);
                                return;
                            default:
                                return;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            };

            buttons1.setOnClickListener(reloadOnClickListener);
            buttons2.setOnClickListener(reloadOnClickListener);
            buttons3.setOnClickListener(reloadOnClickListener);
            buttons4.setOnClickListener(reloadOnClickListener);
            webLoginButton.setOnClickListener(reloadOnClickListener);

            // The layout starts hidden; showBrowser and HtmlJsInterface make it visible.
            rootFrame.addView(webLayout);

            webLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("-1, " + AppUtils.formatException(getClass().getSimpleName() + " settingWebView", e));
        }
    }

    /**
     * Creates webBrowser if missing and gives it the main browser's bridge, page client and chrome
     * client, all bound to row -1 so they follow MainService.browsedSiteIndex, plus the shared
     * settings.
     */
    public void setupMainWebView() {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (webBrowser == null) {
                webBrowser = new WebView(this);
            }
            webBrowser.setLayoutParams(params);
            // Uses the same bridge name "Android" as the hidden browsers, so the call
            // SitePageClient injects reaches whichever bridge this view currently has.
            webBrowser.addJavascriptInterface(new HtmlJsInterface(-1, "webBrowser"), "Android");
            webBrowser.setWebViewClient(new SitePageClient(-1, "webBrowser"));
            webBrowser.setWebChromeClient(new WebChromeClient() {
                public WebView parentView = null;

                @Override
                public void onCloseWindow(WebView view) {
                    AppUtils.log("WebChromeClient", "onCloseWindow 3");
                    super.onCloseWindow(view);
                    view.setVisibility(View.GONE);
                    if (parentView != null) {
                        parentView.removeView(view);
                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    AppUtils.log(getClass().getSimpleName(), "onConsoleMessage message : " + consoleMessage.message());
                    AppUtils.log(getClass().getSimpleName(), "onConsoleMessage lineNumber : " + consoleMessage.lineNumber());
                    AppUtils.log(getClass().getSimpleName(), "onConsoleMessage sourceId : " + consoleMessage.sourceId());
                    return true;
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    AppUtils.log("WebChromeClient", "onCreateWindow 6");
                    parentView = view;
                    view.removeAllViews();
                    final WebView newView = new WebView(shopkeeperMain.this);
                    newView.getSettings().setJavaScriptEnabled(true);
                    newView.getSettings().setBuiltInZoomControls(true);
                    newView.getSettings().setSupportZoom(true);
                    newView.getSettings().setLoadWithOverviewMode(true);
                    newView.getSettings().setUseWideViewPort(true);
                    newView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    newView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    newView.getSettings().setSupportMultipleWindows(true);
                    newView.getSettings().setDomStorageEnabled(true);
                    newView.getSettings().setDatabaseEnabled(true);
                    String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
                    newView.getSettings().setDatabasePath(databasePath);
                    newView.getSettings().setAppCacheEnabled(true);
                    newView.getSettings().setSaveFormData(true);
                    newView.getSettings().setSavePassword(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        newView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        CookieManager.getInstance().setAcceptThirdPartyCookies(newView, true);
                    }
                    newView.getSettings().setAllowFileAccess(true);
                    newView.getSettings().setAllowFileAccessFromFileURLs(false);
                    newView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    newView.getSettings().setUserAgentString(webBrowser.getSettings().getUserAgentString());
                    newView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onCloseWindow(WebView view) {
                            super.onCloseWindow(view);
                            AppUtils.log("setWebChromeClient", "onCloseWindow -");
                            view.setVisibility(View.GONE);
                            newView.removeView(view);
                        }

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            try {
                                super.onProgressChanged(view, newProgress);
                                progressBar.setProgress(newProgress);
                                progressBar.bringToFront();
                                progressBar.setVisibility(View.VISIBLE);
                                // Inside a popup, the progress bar hides from 80 on only while a
                                // site is open; below 80 it stays visible.
                                if (newProgress >= 80 && MainService.browsedSiteIndex != -1) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    newView.setWebViewClient(new WebViewClient());
                    newView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    AppUtils.log("WebChromeClient", "onCreateWindow 6-1");
                    parentView.addView(newView);
                    newView.bringToFront();
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newView);
                    resultMsg.sendToTarget();
                    AppUtils.log("WebChromeClient", "onCreateWindow 6-3");
                    return true;
                }

                // JavaScript alerts become a non-cancelable dialog whose OK confirms the result;
                // returning true tells WebView that the app handles the alert.
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    try {
                        AppUtils.log(getClass().getSimpleName(), " onJsAlert called!");
                        Activity hostActivity = shopkeeperMain.this;
                        // When the activity is finishing, no dialog is shown; the event is logged,
                        // and returning false hands the alert back to WebView.
                        if (hostActivity == null || hostActivity.isFinishing()) {
                            AppUtils.log(getClass().getSimpleName(), " onJsAlert shopkeeperMain.this = " + shopkeeperMain.this);
                            AppUtils.sendLog(getApplicationContext(), -1, "onJsAlert shopkeeperMain.this is null or finish : " + MainService.browsedSiteIndex + " " + view.getUrl());
                            return false;
                        }
                        new AlertDialog.Builder(shopkeeperMain.this).setTitle(shopkeeperMain.this.getString(R.string.notice)).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.sendLog(getApplicationContext(), -1, e.getStackTrace() + " \n onJsAlert : " + MainService.browsedSiteIndex + " \n " + view.getUrl());
                        return false;
                    }
                }

                // Confirm dialogs follow the same pattern: yes confirms the result, no cancels it,
                // and the dialog cannot be dismissed any other way.
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    try {
                        AppUtils.log(getClass().getSimpleName(), " onJsConfirm called!");
                        Activity hostActivity = shopkeeperMain.this;
                        if (hostActivity == null || hostActivity.isFinishing()) {
                            AppUtils.log(getClass().getSimpleName(), " onJsConfirm shopkeeperMain.this = " + shopkeeperMain.this);
                            AppUtils.sendLog(getApplicationContext(), -1, "onJsConfirm shopkeeperMain.this is null or finish : " + MainService.browsedSiteIndex + " " + view.getUrl());
                            return false;
                        }
                        new AlertDialog.Builder(shopkeeperMain.this).setTitle(shopkeeperMain.this.getString(R.string.notice)).setMessage(message).setPositiveButton(shopkeeperMain.this.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                result.confirm();
                            }
                        }).setNegativeButton(shopkeeperMain.this.getString(R.string.button_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                result.cancel();
                            }
                        }).setCancelable(false).create().show();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.sendLog(getApplicationContext(), -1, e.getStackTrace() + " \n onJsConfirm : " + MainService.browsedSiteIndex + " \n " + view.getUrl());
                        return false;
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    try {
                        progressBar.setProgress(newProgress);
                        progressBar.bringToFront();
                        progressBar.setVisibility(View.VISIBLE);
                        AppUtils.log("Main onProgressChanged", "newProgress 1 ------------------------- " + newProgress);
                        // The main page hides the bar from 80 on: 75 keeps it visible, 80 hides
                        // it.
                        if (newProgress >= 80) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Page settings shared with the hidden browsers: JavaScript with popups, wide viewport
            // at initial scale 1, storage under the app's "database" directory, mixed content
            // blocked and third-party cookies accepted from Lollipop on.
            webBrowser.getSettings().setJavaScriptEnabled(true);
            webBrowser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webBrowser.setInitialScale(1);
            webBrowser.getSettings().setLoadWithOverviewMode(true);
            webBrowser.getSettings().setUseWideViewPort(true);
            webBrowser.getSettings().setBuiltInZoomControls(true);
            webBrowser.getSettings().setSupportZoom(true);
            webBrowser.getSettings().setSavePassword(false);
            webBrowser.getSettings().setPluginState(WebSettings.PluginState.ON);
            webBrowser.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            webBrowser.getSettings().setDomStorageEnabled(true);
            webBrowser.getSettings().setDatabaseEnabled(true);
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webBrowser.getSettings().setDatabasePath(databasePath);
            webBrowser.getSettings().setSupportMultipleWindows(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webBrowser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webBrowser, true);
            }
            webBrowser.getSettings().setAllowFileAccess(true);
            webBrowser.getSettings().setAllowFileAccessFromFileURLs(false);
            webBrowser.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webBrowser.getSettings().setAllowContentAccess(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restricts an intent parsed from a page URL: it adds CATEGORY_BROWSABLE and clears the
     * component and selector, so the intent resolves only through its action, data and categories.
     */
    private Intent toBrowsableIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        return intent;
    }

    /** The in-app browser for a one-based row position, as onItemClick does it; UI thread only. */
    public void showSiteInfo(int oneBasedPosition) {
        // Unlike onItemClick before posting the same task, this method does not set
        // MainService.browsedSiteIndex or clear webBrowser's popups.
        new ShowBrowserTask(this, oneBasedPosition - 1).run();
    }

    /**
     * Opens a site through the login path. It clears cookies, records the site as open, and
     * disables every row and the click listener until BrowserLoadTask re-enables them, then shows
     * the browser.
     */
    public void openSite(int position) {
        try {
            AppUtils.trackEvent(this, "ShowBrowser");
            AppUtils.removeAllCookies(getApplicationContext());
            MainService.browsedSiteIndex = position;
            for (int i = 0; i < siteCount; i++) {
                siteAdapter.setEnabled(i, false);
            }
            siteAdapter.notifyDataSetChanged();
            siteListView.setOnItemClickListener(null);
            // Types 13 and 88 open at once; all others log in first through ShowBrowserTaskAsync,
            // which calls showBrowser when it is done.
            if (siteTypes[position] != 13 && siteTypes[position] != 88) {
                new ShowBrowserTaskAsync().execute(new String[]{String.valueOf(position)});
            } else {
                showBrowser(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the browser screen in three steps: the UI goes back to the list, the site that was
     * open is logged in again and the server synced in the background, then the site's WebView
     * returns to its hidden slot and the list is re-enabled.
     */
    public class BrowserLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.log(BrowserLoadTask.class.getSimpleName(), "onPreExecute ! " + MainService.browsedSiteIndex);
            // checkAdFree is called twice, and the second result becomes cookiesEnabled, which
            // decides the upper ad below.
            AppUtils.checkAdFree(shopkeeperMain.this.getApplicationContext());
            ((shopkeeper) shopkeeperMain.this.getApplicationContext()).cookiesEnabled = AppUtils.checkAdFree(shopkeeperMain.this.getApplicationContext());
            shopkeeperMain.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            optionsMenu.setGroupVisible(0, true);
            webLayout.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.VISIBLE);
            // The upper ad bar returns only with the service running, ads applying, at least one
            // site and at least one ad.
            if (serviceRunning && !((shopkeeper) shopkeeperMain.this.getApplicationContext()).debugMode && !((shopkeeper) shopkeeperMain.this.getApplicationContext()).cookiesEnabled && MainService.siteCount > 0 && MainService.adList.size() > 0) {
                upperAdLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            mainContentLayout.setVisibility(View.VISIBLE);
            actionBar.setHomeAsUpIndicator(R.drawable.sk_red_48);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                AppUtils.log(getClass().getSimpleName(), "doInBackground begin !");
                // MainService.browsedSiteIndex still names the closed site here, because it is
                // reset only in onPostExecute.
                if (MainService.browsedSiteIndex != -1) {
                    LoginRequester.request(shopkeeperMain.this.getApplicationContext(), MainService.browsedSiteIndex, MainService.browsedFlags[MainService.browsedSiteIndex], false, false);
                }
                AppUtils.syncServer(shopkeeperMain.this.getApplicationContext());
                AppUtils.log(getClass().getSimpleName(), "doInBackground end !");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                AppUtils.log(getClass().getSimpleName(), "onPostExecute ! " + MainService.browsedSiteIndex);
                sitesLoaded = 0;
                // The visible browser becomes the site's hidden browser again, and
                // setupHiddenBrowser reattaches the row-bound bridge and client in place of the -1
                // ones from setupMainWebView.
                if (MainService.browsedSiteIndex >= 0) {
                    MainService.browsedFlags[MainService.browsedSiteIndex] = true;
                    hiddenBrowsers[MainService.browsedSiteIndex] = webBrowser;
                    setupHiddenBrowser(MainService.browsedSiteIndex);
                    ((shopkeeper) shopkeeperMain.this.getApplicationContext()).webViews[MainService.browsedSiteIndex] = webBrowser;
                }
                // From here on no site is open, which switches SitePageClient and HtmlJsInterface
                // back to their row-bound behaviour.
                MainService.browsedSiteIndex = -1;
                for (int i = 0; i < siteCount; i++) {
                    siteAdapter.setEnabled(i, true);
                }
                siteAdapter.notifyDataSetChanged();
                siteListView.setOnItemClickListener(shopkeeperMain.this);
                progressBar.setVisibility(View.INVISIBLE);
                AppUtils.log(getClass().getSimpleName(), "onPostExecute end!");
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Logs a site in off the UI thread and then opens it; the row index travels as a string
     * through the params and the result.
     */
    public class ShowBrowserTaskAsync extends AsyncTask<String, Void, String> {
        public String position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.log(ShowBrowserTaskAsync.class.getSimpleName(), "onPreExecute !");
        }

        @Override
        protected String doInBackground(String... params) {
            position = params[0];
            try {
                AppUtils.log(getClass().getSimpleName(), "doInBackground begin !");
                // The site is marked as browsed before the login request is made.
                MainService.browsedFlags[Integer.valueOf(position)] = true;
                // Login type 11 is skipped here; those sites log in through the page script that
                // HtmlJsInterface runs.
                if (MainService.loginTypes[Integer.valueOf(position)] != 11) {
                    LoginRequester.request(shopkeeperMain.this.getApplicationContext(), Integer.valueOf(position), true, false, true);
                }
                AppUtils.log(getClass().getSimpleName(), "doInBackground end !");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return position;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                AppUtils.log(getClass().getSimpleName(), "onPostExecute !");
                showBrowser(Integer.valueOf(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Background setup with two entry points, chosen by the action string "onCreate" or "onStart".
     * The same string comes back to onPostExecute, which runs finishCreate or afterStart and then
     * updates the notice bell.
     */
    public class SetupTask extends AsyncTask<String, Void, String> {
        public final shopkeeperMain main = shopkeeperMain.this;
        public String action;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            action = strings[0];
            AppUtils.log(SetupTask.class.getSimpleName() + " AsyncTask", "result ------------:" + action);
            AppUtils.log(SetupTask.class.getSimpleName() + " AsyncTask", "common.isSettingSites ------------:" + AppUtils.isSettingSites);
            try {
                // onCreate branch: initialize mobile ads, start billing setup (IabSetupListener
                // receives this task), read the site list and fetch the emergency notice numbers.
                // MainService.justStarted is cleared whether or not the fetch succeeds.
                if (action.equals("onCreate")) {
                    MiscUtils.initializeMobileAds(shopkeeperMain.this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
                    AppUtils.log("ShopKeeperIAB", "Starting setup.");
                    iabHelper.startSetup(new IabSetupListener(this));
                    loadUserSites();
                    try {
                        AppUtils.serverNoticeEmergencyNumbers = AppUtils.fetchNoticeEmergencyNumbers(shopkeeperMain.this.getApplicationContext());
                        AppUtils.log(shopkeeperMain.this.getApplicationContext().getClass().getSimpleName(), "common.serverNoticeEmergencyNumbers = " + AppUtils.serverNoticeEmergencyNumbers);
                        // An empty server list also empties the stored list of read notice
                        // numbers.
                        if (AppUtils.serverNoticeEmergencyNumbers.length() == 0) {
                            AppUtils.putPrefString(shopkeeperMain.this.getApplicationContext(), 20000, "noticeEmergencyNumbers", "");
                        }
                        MainService.justStarted = false;
                    } catch (Exception e) {
                        AppUtils.serverNoticeEmergencyNumbers = "";
                        MainService.justStarted = false;
                        e.printStackTrace();
                    }
                } else if (action.equals("onStart")) {
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "onStart ------------");
                    ((shopkeeper) shopkeeperMain.this.getApplicationContext()).secureMode = true;
                    // onStart branch: secureMode is set, and the site list is read again only
                    // while sites are being reconfigured.
                    if (AppUtils.isSettingSites) {
                        loadUserSites();
                    }
                }
                d.e.a.a.a(shopkeeperMain.this);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.writeLog("-1, " + AppUtils.formatException(SetupTask.class.getSimpleName() + " doInBackground", ex));
            }
            return action;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The action string picks the UI step, so a task started with any other string
                // only updates the bell.
                if (result.equals("onCreate")) {
                    finishCreate(shopkeeperMain.this);
                } else if (result.equals("onStart")) {
                    AppUtils.log(getClass().getSimpleName(), "onPostExecute common.isSettingSites: " + AppUtils.isSettingSites);
                    // After a reconfiguration, the web layout and every hidden browser are rebuilt
                    // for the new siteCount; the flag is then cleared so that afterStart decorates
                    // the rows.
                    if (AppUtils.isSettingSites) {
                        setupWebView();
                        for (int i = 0; i < siteCount; i++) {
                            setupHiddenBrowser(i);
                        }
                    }
                    AppUtils.isSettingSites = false;
                    afterStart(shopkeeperMain.this);
                }
                // Compares the server's emergency notice numbers with the numbers stored as read
                // to pick the bell icon, on API 17 and later only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    boolean emergencyExist = false;
                    String[] emergencyNumbers = null;
                    String emergencyNoString = AppUtils.getPrefString(shopkeeperMain.this.getApplicationContext(), 20000, "noticeEmergencyNumbers");
                    AppUtils.log(getClass().getSimpleName() + " onPostExecute", "------------------------- readEmergencyLogNoString : " + emergencyNoString);
                    if (AppUtils.serverNoticeEmergencyNumbers != null && AppUtils.serverNoticeEmergencyNumbers.length() > 0) {
                        emergencyNumbers = AppUtils.splitString(AppUtils.serverNoticeEmergencyNumbers, ",");
                        AppUtils.log(getClass().getSimpleName() + " onPostExecute", "------------------------- serverNoticeEmergencyNumbersArray.length : " + emergencyNumbers.length);
                    }
                    // A lone "-1" from the server means there is no emergency notice
                    if (emergencyNumbers == null || emergencyNumbers.length != 1 || !emergencyNumbers[0].equals("-1")) {
                        if (emergencyNoString != null && emergencyNoString.length() > 0 && emergencyNumbers != null) {
                            for (int i = 0; i < emergencyNumbers.length; i++) {
                                // Both sides are wrapped in commas so that only whole numbers
                                // match. With read list "3,15" and server "5,7", ",3,15," does not
                                // contain ",5,", so 5 counts as unread even though "15" contains
                                // "5".
                                if (!("," + emergencyNoString + ",").contains("," + emergencyNumbers[i] + ",")) {
                                    AppUtils.log(getClass().getSimpleName() + " onPostExecute", "------------------------- 미포함 serverNoticeEmergencyNumbersArray[" + i + "] : " + emergencyNumbers[i]);
                                    emergencyExist = true;
                                    break;
                                }
                                AppUtils.log(getClass().getSimpleName() + " onPostExecute", "------------------------- 포함 serverNoticeEmergencyNumbersArray[" + i + "] : " + emergencyNumbers[i]);
                            }
                        } else if (AppUtils.serverNoticeEmergencyNumbers != null && AppUtils.serverNoticeEmergencyNumbers.length() > 0) {
                            // With no read list stored, any non-empty server list counts as
                            // unread.
                            emergencyExist = true;
                        }
                    }
                    if (emergencyExist) {
                        optionsMenu.findItem(R.id.menu_notice_bell).setIcon(R.drawable.bell_background);
                    } else {
                        optionsMenu.findItem(R.id.menu_notice_bell).setIcon(R.drawable.ic_bell);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.writeLog("-1, " + AppUtils.formatException(SetupTask.class.getSimpleName() + " onPostExecute", ex));
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Resume work: database and server sync in the background, then the ad rotation and the bottom
     * buttons are updated.
     */
    public class ResumeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.log(ResumeTask.class.getSimpleName() + " doInBackground", "onResume ------------");
            // The progress bar stays visible until onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
            if (serviceRunning) {
                try {
                    Configuration configuration = shopkeeperMain.this.getApplicationContext().getResources().getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        configuration.getLocales().get(0);
                    } else {
                        Locale systemLocale = configuration.locale;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            int result = 0;
            try {
                if (AppUtils.runMode == 0) {
                    Context context = shopkeeperMain.this.getApplicationContext();
                    // The database sync holds the ShopDatabase class lock, so it cannot overlap
                    // other code that synchronizes on that class.
                    synchronized (ShopDatabase.class) {
                        result = ShopDatabase.syncDatabase(context, false);
                    }
                }
                AppUtils.log(getClass().getSimpleName() + "  onResumeBackAsyncTask doInBackground ", "common.localAppVersion = " + AppUtils.localAppVersion);
                // The local version is parsed once from the version name, so "2.5" becomes 2.5. A
                // name with two dots makes parseDouble throw; the catch clears justStarted, and
                // the server sync is skipped for this resume.
                if (AppUtils.localAppVersion == 0.0) {
                    AppUtils.localAppVersion = Double.parseDouble(AppUtils.getVersionName(shopkeeperMain.this.getApplicationContext()));
                    AppUtils.log(getClass().getSimpleName() + " onResumeBackAsyncTask doInBackground", "common.localAppVersion = " + AppUtils.localAppVersion);
                }
                AppUtils.syncServer(shopkeeperMain.this.getApplicationContext());
            } catch (Exception ex) {
                ex.printStackTrace();
                MainService.justStarted = false;
            }
            return String.valueOf(result);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressBar.setVisibility(View.GONE);
                // A sync result of 1 is reported with a toast; the integer arrives as its string
                // form.
                if (result.equals("1")) {
                    Toast.makeText(shopkeeperMain.this.getApplicationContext(), R.string.msg_after_check_db_updated, Toast.LENGTH_LONG).show();
                }
                if (serviceRunning) {
                    // Ad rotation: with sites and ads, a resume with no worker running starts
                    // AdRotationThread, and later resumes move to the next ad. Without sites or
                    // ads, a running thread is interrupted and the bar hidden.
                    if (MainService.siteCount > 0 && MainService.adList.size() > 0) {
                        if (!MainService.workerRunning) {
                            MainService.workerRunning = true;
                            Context context = shopkeeperMain.this.getApplicationContext();
                            if (MainService.siteCount > 0 && MainService.adList.size() > 0) {
                                MainService.workerThread = new AdRotationThread(context);
                                MainService.workerThread.start();
                            } else {
                                upperAdLayout.setVisibility(View.GONE);
                            }
                        } else {
                            AppUtils.showNextAd(shopkeeperMain.this.getApplicationContext());
                        }
                    } else {
                        if (MainService.workerRunning) {
                            MainService.workerRunning = false;
                            MainService.workerThread.interrupt();
                        }
                        upperAdLayout.setVisibility(View.GONE);
                    }
                    // The ad bar stays hidden while the web layout is showing.
                    if (webLayout != null && webLayout.getVisibility() == View.VISIBLE) {
                        upperAdLayout.setVisibility(View.GONE);
                    }
                    // The bottom buttons disabled in onCreate become usable here, once the service
                    // is running.
                    manageMallButton.setEnabled(true);
                    customServiceButton.setEnabled(true);
                    settingButton.setEnabled(true);
                    vipButton.setEnabled(true);
                    allianceButton.setEnabled(true);
                    salesButton.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppUtils.log(ResumeTask.class.getSimpleName() + " onPostExecute", "onPostExecute------------------------- end");
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Settles the three membership flags. It falls back to the locally saved purchase when the
     * store reported none, verifies active flags with the server, sets the ad-free flag and the
     * alert count, and finally updates the ad UI and starts the first full reload.
     */
    public class CheckPurchaseTask extends AsyncTask<Void, Void, Void> {
        public final shopkeeperMain outer = shopkeeperMain.this;
        /**
         * Set when the server rejects the lifetime purchase, so that onPostExecute consumes it
         * once offlineMode has been cleared.
         */
        public boolean donvl_old = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.log(CheckPurchaseTask.class.getSimpleName(), "onPreExecute !");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                AppUtils.log(getClass().getSimpleName(), "doInBackground begin !");
                try {
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "1donvm ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSslEnabled());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "1donvy ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCacheEnabled());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "1donvl ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isOfflineMode());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "1donvr ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCookiesEnabled());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "1isMemb ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSecureMode());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "1isMemv ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isDebugMode());
                    try {
                        // No active purchase in the store: fall back to the locally saved membership
                        if (!((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSslEnabled() && !((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCacheEnabled() && !((shopkeeper) shopkeeperMain.this.getApplicationContext()).isOfflineMode()) {
                            String strVipSku = AppUtils.getPrefString(shopkeeperMain.this.getApplicationContext(), 20000, "vipmembershopSku");
                            String strVipExpiryDate = AppUtils.getPrefString(shopkeeperMain.this.getApplicationContext(), 20000, "vipmembershopExpiryDate");
                            AppUtils.log("CheckPurchaseAsyncTask", "doInBackground strVipSku = " + strVipSku);
                            if (strVipExpiryDate.length() > 0) {
                                AppUtils.log("CheckPurchaseAsyncTask", "doInBackground strVipExpiryDate = " + AppUtils.formatDate(Long.parseLong(strVipExpiryDate), "yyyy.MM.dd HH:mm"));
                            }
                            // The expiry is in epoch milliseconds. A SKU with an empty expiry
                            // makes parseLong throw, and the catch below leaves the flags off.
                            // Only the three known SKUs turn on a flag, and only while the current
                            // time is before the expiry.
                            if (strVipSku.length() > 0) {
                                Date now = new Date();
                                Date expiryDate = new Date(Long.parseLong(strVipExpiryDate));
                                Calendar calExpiry = Calendar.getInstance();
                                calExpiry.setTime(expiryDate);
                                AppUtils.log("CheckPurchaseAsyncTask", "doInBackground now.before(calExpiry.getTime()) = " + now.before(calExpiry.getTime()));
                                if (now.before(calExpiry.getTime())) {
                                    switch (strVipSku) {
                                        case "vip_month":
                                            AppUtils.vipMonthly = true;
                                            ((shopkeeper) shopkeeperMain.this.getApplicationContext()).setSslEnabled(true);
                                            break;
                                        case "vip_year3":
                                            AppUtils.vipYearly = true;
                                            ((shopkeeper) shopkeeperMain.this.getApplicationContext()).setCacheEnabled(true);
                                            break;
                                        case "vip_lifetime":
                                            AppUtils.vipLifetime = true;
                                            ((shopkeeper) shopkeeperMain.this.getApplicationContext()).setOfflineMode(true);
                                            break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "2donvm ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSslEnabled());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "2donvy ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCacheEnabled());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "2donvl ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isOfflineMode());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "2donvr ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCookiesEnabled());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "2isMemb ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSecureMode());
                    AppUtils.log(getClass().getSimpleName() + " doInBackground", "2isMemv ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isDebugMode());
                    // Each active flag is confirmed with the server: verifyPurchase with the
                    // Purchase when the store had one, otherwise verifySku with the SKU name.
                    if (((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSslEnabled() || ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCacheEnabled() || ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isOfflineMode()) {
                        if (((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSslEnabled()) {
                            String resultStr;
                            if (getMonthlyPurchase(shopkeeperMain.this) != null) {
                                AppUtils.log("CheckPurchaseAsyncTask doInBackground", "vipPurchaseMonth = " + getMonthlyPurchase(shopkeeperMain.this));
                                resultStr = AppUtils.verifyPurchase(shopkeeperMain.this.getApplicationContext(), getMonthlyPurchase(shopkeeperMain.this));
                                AppUtils.log("CheckPurchaseAsyncTask doInBackground", "resultStr = " + resultStr);
                            } else {
                                resultStr = AppUtils.verifySku(shopkeeperMain.this.getApplicationContext(), "vip_month");
                            }
                            // The answer is expected as "code,flag". Code 0 with a store purchase
                            // re-registers it with reason "reinput"; otherwise a flag of "N"
                            // clears the membership, so "1,N" turns sslEnabled off, while "0,N"
                            // with a purchase present only re-registers. Any other shape leaves
                            // the flag as it was.
                            String[] resultStrs = AppUtils.splitString(resultStr, ",");
                            if (resultStrs.length == 2) {
                                if (Integer.valueOf(resultStrs[0]) == 0 && getMonthlyPurchase(shopkeeperMain.this) != null) {
                                    AppUtils.registerPurchase(shopkeeperMain.this.getApplicationContext(), getMonthlyPurchase(shopkeeperMain.this).getOrderId(), getMonthlyPurchase(shopkeeperMain.this).getSku(), getMonthlyPurchase(shopkeeperMain.this).getPurchaseTime(), getMonthlyPurchase(shopkeeperMain.this).getPurchaseToken(), getMonthlyPurchase(shopkeeperMain.this).getSignature(), "reinput");
                                } else if (resultStrs[1].equals("N")) {
                                    AppUtils.vipMonthly = false;
                                    ((shopkeeper) shopkeeperMain.this.getApplicationContext()).setSslEnabled(false);
                                }
                            }
                        }
                        if (((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCacheEnabled()) {
                            String resultStr;
                            if (getYearlyPurchase(shopkeeperMain.this) != null) {
                                AppUtils.log("CheckPurchaseAsyncTask doInBackground", "vipPurchaseYear = " + getYearlyPurchase(shopkeeperMain.this));
                                resultStr = AppUtils.verifyPurchase(shopkeeperMain.this.getApplicationContext(), getYearlyPurchase(shopkeeperMain.this));
                            } else {
                                resultStr = AppUtils.verifySku(shopkeeperMain.this.getApplicationContext(), "vip_year3");
                            }
                            String[] resultStrs = AppUtils.splitString(resultStr, ",");
                            if (resultStrs.length == 2) {
                                if (Integer.valueOf(resultStrs[0]) == 0 && getYearlyPurchase(shopkeeperMain.this) != null) {
                                    AppUtils.registerPurchase(shopkeeperMain.this.getApplicationContext(), getYearlyPurchase(shopkeeperMain.this).getOrderId(), getYearlyPurchase(shopkeeperMain.this).getSku(), getYearlyPurchase(shopkeeperMain.this).getPurchaseTime(), getYearlyPurchase(shopkeeperMain.this).getPurchaseToken(), getYearlyPurchase(shopkeeperMain.this).getSignature(), "reinput");
                                } else if (resultStrs[1].equals("N")) {
                                    AppUtils.vipYearly = false;
                                    ((shopkeeper) shopkeeperMain.this.getApplicationContext()).setCacheEnabled(false);
                                }
                            }
                        }
                        if (((shopkeeper) shopkeeperMain.this.getApplicationContext()).isOfflineMode()) {
                            String resultStr;
                            if (getLifetimePurchase(shopkeeperMain.this) != null) {
                                AppUtils.log("CheckPurchaseAsyncTask doInBackground", "1vipPurchaseLifetime = " + getLifetimePurchase(shopkeeperMain.this));
                                resultStr = AppUtils.verifyPurchase(shopkeeperMain.this.getApplicationContext(), getLifetimePurchase(shopkeeperMain.this));
                            } else {
                                resultStr = AppUtils.verifySku(shopkeeperMain.this.getApplicationContext(), "vip_lifetime");
                            }
                            String[] resultStrs = AppUtils.splitString(resultStr, ",");
                            if (resultStrs.length == 2) {
                                if (Integer.valueOf(resultStrs[0]) == 0 && getLifetimePurchase(shopkeeperMain.this) != null) {
                                    AppUtils.registerPurchase(shopkeeperMain.this.getApplicationContext(), getLifetimePurchase(shopkeeperMain.this).getOrderId(), getLifetimePurchase(shopkeeperMain.this).getSku(), getLifetimePurchase(shopkeeperMain.this).getPurchaseTime(), getLifetimePurchase(shopkeeperMain.this).getPurchaseToken(), getLifetimePurchase(shopkeeperMain.this).getSignature(), "reinput");
                                } else if (resultStrs[1].equals("N")) {
                                    // A rejected lifetime purchase is consumed twice over:
                                    // ConsumePurchaseTask runs on the UI thread now, and
                                    // consumeAsync runs in onPostExecute.
                                    runOnUiThread(new ConsumePurchaseTask(this));
                                    donvl_old = true;
                                    AppUtils.vipLifetime = false;
                                    ((shopkeeper) shopkeeperMain.this.getApplicationContext()).setOfflineMode(false);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                // cookiesEnabled takes the result of the second of two checkAdFree calls; together
                // with debugMode it decides whether ads show.
                AppUtils.checkAdFree(shopkeeperMain.this.getApplicationContext());
                ((shopkeeper) shopkeeperMain.this.getApplicationContext()).setCookiesEnabled(AppUtils.checkAdFree(shopkeeperMain.this.getApplicationContext()));
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "3donvm ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSslEnabled());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "3donvy ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCacheEnabled());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "3donvl ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isOfflineMode());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "3donvr ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCookiesEnabled());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "3isMemb ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSecureMode());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "3isMemv ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isDebugMode());
                try {
                    // With debug logging on and the device id equal to one of four fixed values,
                    // sslEnabled is forced on.
                    if (MainService.debugLogging && AppUtils.getDeviceId(shopkeeperMain.this.getApplicationContext()).equals("cb425239-ec0b-31fc-b6c4-9eff26ce0d32")
                            || MainService.debugLogging && AppUtils.getDeviceId(shopkeeperMain.this.getApplicationContext()).equals("e74b2f6d-0bb5-35ca-a19d-211835551e96")
                            || MainService.debugLogging && AppUtils.getDeviceId(shopkeeperMain.this.getApplicationContext()).equals("d8e469f2-6ce3-3eec-9fcf-c6b27391d5f2")
                            || MainService.debugLogging && AppUtils.getDeviceId(shopkeeperMain.this.getApplicationContext()).equals("79582c09-3f9d-35db-b1ac-33eafac2cfa9")) {
                        ((shopkeeper) shopkeeperMain.this.getApplicationContext()).setSslEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.loadMembership(shopkeeperMain.this.getApplicationContext());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "4donvm ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSslEnabled());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "4donvy ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCacheEnabled());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "4donvl ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isOfflineMode());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "4donvr ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isCookiesEnabled());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "4isMemb ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isSecureMode());
                AppUtils.log(getClass().getSimpleName() + " doInBackground", "4isMemv ------------:" + ((shopkeeper) shopkeeperMain.this.getApplicationContext()).isDebugMode());
                // Before the fixed day tested by compareToday, or in debugMode, the count is
                // pinned to 1; otherwise it comes from AppUtils.getAlertCount.
                if (AppUtils.compareToday("2019-05-01") >= 0 && !((shopkeeper) shopkeeperMain.this.getApplicationContext()).isDebugMode()) {
                    alcntCount = AppUtils.getAlertCount(shopkeeperMain.this.getApplicationContext());
                } else {
                    alcntCount = 1;
                }
                AppUtils.log(getClass().getSimpleName(), "doInBackground end !");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                AppUtils.log(getClass().getSimpleName(), "onPostExecute !");
                AppUtils.log("CheckPurchaseAsyncTask", "donvl_old: " + donvl_old);
                AppUtils.log("CheckPurchaseAsyncTask", "donvl: " + AppUtils.vipLifetime);
                // The lifetime purchase is consumed only if the server rejected it and offlineMode
                // is still off; consumeListener handles the result.
                if (donvl_old && !((shopkeeper) shopkeeperMain.this.getApplicationContext()).offlineMode) {
                    try {
                        iabHelper.consumeAsync(inventory.purchaseMap.get("vip_lifetime"), consumeListener);
                        AppUtils.log("CheckPurchaseAsyncTask", "consumeAsync ok");
                    } catch (IabHelper.IabAsyncInProgressException ex) {
                        AppUtils.log("CheckPurchaseAsyncTask", "consumeAsync error");
                        ex.printStackTrace();
                    }
                }
                if (alcntCount < 0) {
                    alcntCount = 0;
                }
                // Members with cookiesEnabled still see the count, dimmed to 30% opacity, and in
                // debugMode it is hidden; a count of 17 shows as 2.
                if (!((shopkeeper) shopkeeperMain.this.getApplicationContext()).debugMode && !((shopkeeper) shopkeeperMain.this.getApplicationContext()).cookiesEnabled) {
                    alcntText.setText(String.valueOf(alcntCount / 8));
                    alcntLayout.setVisibility(View.VISIBLE);
                } else if (!((shopkeeper) shopkeeperMain.this.getApplicationContext()).debugMode && ((shopkeeper) shopkeeperMain.this.getApplicationContext()).cookiesEnabled) {
                    alcntText.setText(String.valueOf(alcntCount / 8));
                    alcntLayout.setVisibility(View.VISIBLE);
                    alcntLayout.setAlpha(0.3f);
                } else {
                    alcntLayout.setVisibility(View.GONE);
                }
                updateAdsUi();
                // The first full reload happens here, after membership is known; reloadAll is
                // cleared even when no reload started.
                if (siteCount > 0 && reloadAll) {
                    AppUtils.log("CheckPurchaseAsyncTask", "onPostExecute reloadAll()");
                    if (reloadEnabled) {
                        new ReloadAllThread(shopkeeperMain.this).start();
                    }
                }
                reloadAll = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Page client shared by the main and hidden browsers, bound to a row (cellNo, -1 for the main
     * browser). It keeps navigation inside the WebView, hands intent: and market: URLs to other
     * apps, tracks redirects through pageFinished and redirectPending, and asks the page for its
     * HTML when a load really finishes.
     */
    public class SitePageClient extends WebViewClient {
        public int cellNo = -1;
        public String tmpStr = "";

        public SitePageClient(int cellNo, String tmpStr) {
            this.cellNo = cellNo;
            this.tmpStr = tmpStr;
        }

        /**
         * Overload for Android N and later; the string overload below does the same for older
         * platforms.
         */
        @Override
        @TargetApi(android.os.Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            AppUtils.log("WebViewClient", "shouldOverrideUrlLoading0-2 url: " + url);
            // Two fixed landing URLs make the browser visible, and the first one also hides the
            // progress bar.
            if (url.equals("http://soffice.11st.co.kr/view/main")) {
                progressBar.setVisibility(View.INVISIBLE);
                webBrowser.setVisibility(View.VISIBLE);
            } else if (url.equals("https://store.lotteon.com/cm/main/login_SO.wsp")) {
                webBrowser.setVisibility(View.VISIBLE);
            }
            // A new navigation before the previous one finished counts as a redirect;
            // redirectPending makes the next onPageFinished skip the HTML request.
            if (!pageFinished) {
                redirectPending = true;
            }
            pageFinished = false;
            // intent: URLs launch the target package when it is installed and otherwise open its
            // market page. Any exception in this branch falls through to loading the URL in the
            // WebView.
            if (url.startsWith("intent://")) {
                try {
                    AppUtils.log("WebViewClient", "shouldOverrideUrlLoading3 url: " + url);
                    Intent intent = toBrowsableIntent(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                    Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("market://")) {
                // market: URLs are handed to an app that can open them; a malformed one falls
                // through to loading in the WebView.
                try {
                    AppUtils.log("WebViewClient", "shouldOverrideUrlLoading4 url: " + url);
                    Intent intent = toBrowsableIntent(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                    if (intent != null) {
                        startActivity(intent);
                    }
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Every other URL is loaded in the same view, and returning true tells WebView not to
            // load it on its own.
            view.loadUrl(url);
            return true;
        }

        /**
         * Same steps as the request overload above, checking only the first landing URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.log("WebViewClient", "shouldOverrideUrlLoading0-1 url: " + url);
            if (url.equals("http://soffice.11st.co.kr/view/main")) {
                progressBar.setVisibility(View.INVISIBLE);
                webBrowser.setVisibility(View.VISIBLE);
            }
            if (!pageFinished) {
                redirectPending = true;
            }
            pageFinished = false;
            if (url.startsWith("intent://")) {
                try {
                    AppUtils.log("WebViewClient", "shouldOverrideUrlLoading1 url: " + url);
                    Intent intent = toBrowsableIntent(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                    Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("market://")) {
                try {
                    AppUtils.log("WebViewClient", "shouldOverrideUrlLoading2 url: " + url);
                    Intent intent = toBrowsableIntent(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                    if (intent != null) {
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

        /**
         * Marks a load as in progress. For site type 83, while that site is open, the stored token
         * is placed into sessionStorage as AuthToken on KitKat and later.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                pageFinished = false;
                AppUtils.log(getClass().getSimpleName(), "onPageStarted !!!" + cellNo);
                if (MainService.browsedSiteIndex != -1 && siteTypes[MainService.browsedSiteIndex] == 83) {
                    String token = AppUtils.getPrefString(shopkeeperMain.this.getApplicationContext(), MainService.browsedSiteIndex, "token");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        AppUtils.log(getClass().getSimpleName() + " onPageStarted", "token length ------------:" + (token != null ? token.length() : 0));
                        // JSONObject.quote turns the token into a quoted JavaScript string literal
                        // with its special characters escaped.
                        view.evaluateJavascript("sessionStorage.setItem('AuthToken'," + JSONObject.quote(token) + ");", null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Trace: page A starts (pageFinished false). A redirect to B before A finishes sets
         * redirectPending. A finishes, is skipped and clears redirectPending. B finishes with no
         * redirect pending, sets pageFinished and requests the HTML.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            AppUtils.log(getClass().getSimpleName(), "onPageFinished !!!");
            boolean wasRedirected = redirectPending;
            if (!wasRedirected) {
                pageFinished = true;
            }
            try {
                if (pageFinished && !wasRedirected) {
                    AppUtils.log(getClass().getSimpleName() + " onPageFinished", "url ------------:" + url);
                    AppUtils.log(getClass().getSimpleName() + " onPageFinished", "cellNo ------------:" + cellNo);
                    AppUtils.log(getClass().getSimpleName() + " onPageFinished", "tmpStr ------------:" + tmpStr);
                    // With a site open, its page HTML is sent to the bridge, and type 11 reads it
                    // from the subIframe frame. With none open, only hidden browsers of login type
                    // 11 send it.
                    if (MainService.browsedSiteIndex >= 0) {
                        if (siteTypes[MainService.browsedSiteIndex] == 11) {
                            view.loadUrl("javascript:window.Android.getHtml(subIframe.document.documentElement.outerHTML);");
                        } else {
                            view.loadUrl("javascript:window.Android.getHtml(document.documentElement.outerHTML);");
                        }
                    } else if (cellNo >= 0 && MainService.loginTypes[cellNo] == 11) {
                        view.loadUrl("javascript:window.Android.getHtml(document.documentElement.outerHTML);");
                    }
                } else {
                    redirectPending = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * JavaScript bridge named "Android". SitePageClient makes pages call getHtml with their HTML,
     * and the text decides whether to run the login script, reload, reveal the browser or save the
     * session cookies.
     */
    public class HtmlJsInterface {
        /**
         * Set once the login script has been posted, so each bridge injects it at most once;
         * setupHiddenBrowser and setupMainWebView create fresh bridges.
         */
        public boolean delayDone = false;
        public int cellNo = -1;
        public String tmpStr = "";

        public HtmlJsInterface(int cellNo, String tmpStr) {
            this.cellNo = cellNo;
            this.tmpStr = tmpStr;
        }

        /**
         * Called on a WebView background thread rather than the UI thread, which is why every view
         * change here is posted to webBrowser.
         */
        @JavascriptInterface
        public void getHtml(final String html) {
            // the bridge's own cell (-1: the cell being browsed), kept for the next call
            final int ownCellNo = cellNo;
            try {
                AppUtils.log("MyJavascriptInterface ", "cellNo : " + cellNo);
                AppUtils.log("MyJavascriptInterface ", "tmpStr : " + tmpStr);
                if (cellNo >= 0) {
                    AppUtils.log("MyJavascriptInterface ", "MainService.hiddenBrowsedOnOff[cellNo] : " + MainService.hiddenFlags[cellNo]);
                }
                AppUtils.log("MyJavascriptInterface ", "MainService.browsedShopTsiteNo : " + MainService.browsedSiteIndex);
                // The main browser's bridge has row -1 and acts for the open site. cellNo is
                // switched for the length of this call and restored in finally.
                if (cellNo == -1) {
                    cellNo = MainService.browsedSiteIndex;
                }
                AppUtils.log("MyJavascriptInterface ", "scriptString length : " + (loginScript != null ? loginScript.length() : 0));
                // Type 11 runs the login script whenever the page contains "password".
                if (siteTypes[cellNo] == 11) {
                    if (html.contains("password")) {
                        webBrowser.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    webBrowser.loadUrl(loginScript);
                                    AppUtils.log("MyJavascriptInterface ", "scriptString length : " + (loginScript != null ? loginScript.length() : 0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (siteTypes[cellNo] == 21) {
                    // Type 21 looks for three page texts: a sign-in prompt runs the login script,
                    // a signed-out notice reloads the start URL, and a selling link reveals the
                    // browser.
                    if (html.contains("Sign In or Register")) {
                        webBrowser.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    webBrowser.loadUrl(loginScript);
                                    AppUtils.log("loginCheckActivity MyJavascriptInterface", "scriptString length : " + (loginScript != null ? loginScript.length() : 0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (html.contains("You've signed out. See you again soon!")) {
                        webBrowser.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    webBrowser.loadUrl(calcService.getUrl(cellNo));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (html.contains(">Selling<")) {
                        AppUtils.log("loginCheckActivity MyJavascriptInterface", "eBay Login Done!");
                        webBrowser.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    webBrowser.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (siteTypes[cellNo] != 13) {
                    // Other sites except 13 read two markers from param2_name in the form
                    // "login|logout", so "Find ID|Log out" gives login text "Find ID" and logout
                    // text "Log out". Without exactly two parts, two built-in Korean texts are
                    // used.
                    final Map<String, Object> tmpMap = ShopDatabase.getRowWithTypes(activity, "siteInfo", siteTypes[cellNo]);
                    // Type 16 waits 2000 ms before injecting the login script; all others wait 1
                    // ms.
                    int delayMills = siteTypes[cellNo] == 16 ? 2000 : 1;
                    AppUtils.log(getClass().getSimpleName() + " delayMills:", "" + delayMills);

                    String[] loginStr = null;
                    String tmpString = "";
                    try {
                        tmpString = (String) tmpMap.get("param2_name");
                        loginStr = AppUtils.splitString(tmpString, "|");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppUtils.log(getClass().getSimpleName() + " tmpString:", tmpString);

                    String loginString;
                    String logoutString;
                    if (loginStr != null && loginStr.length == 2) {
                        loginString = loginStr[0];
                        logoutString = loginStr[1];
                    } else {
                        loginString = "아이디 찾기";
                        logoutString = "로그아웃";
                    }

                    AppUtils.log(getClass().getSimpleName() + " tmpString1:", loginString);
                    AppUtils.log(getClass().getSimpleName() + " tmpString2:", logoutString);

                    String cookieUrl = (String) tmpMap.get("domain_name");
                    if (!cookieUrl.contains("https"))
                        cookieUrl = "https://" + cookieUrl;

                    AppUtils.log(getClass().getSimpleName() + " cookieUrl:", cookieUrl);
                    AppUtils.log(getClass().getSimpleName() + " scriptString length:", "" + (loginScript != null ? loginScript.length() : 0));

                    // The login text together with delayDone still false means the form is showing
                    // and the script has not run yet; it is posted once.
                    if (html.contains(loginString) && !delayDone) {
                        webBrowser.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.log(getClass().getSimpleName() + " postDelayed run:", html);
                                webBrowser.loadUrl(loginScript);
                            }
                        }, delayMills);
                        delayDone = true;
                    } else if (html.contains(logoutString)) {
                        // The logout text means the login worked. The CookieManager cookies for
                        // the domain, and for the optional param2_value host, are merged into the
                        // row's HTTP client, stored encoded as "cookies_<row>" in group 20000, and
                        // the client is shared with MainService and the application.
                        AppUtils.log(getClass().getSimpleName() + " getHtml", " login success");
                        try {
                            DefaultHttpClient httpClient = ((shopkeeper) shopkeeperMain.this.getApplicationContext()).httpClients[cellNo];
                            httpClient = AppUtils.syncCookies(cookieUrl, CookieManager.getInstance(), httpClient);
                            String cookieUrl2 = (String) tmpMap.get("param2_value");
                            if (cookieUrl2 != null && cookieUrl2.length() > 0) {
                                httpClient = AppUtils.syncCookies(!cookieUrl2.contains("https") ? "https://" + cookieUrl2 : cookieUrl2, CookieManager.getInstance(), httpClient);
                            }
                            AppUtils.log(getClass().getSimpleName() + " getHtml", "syncCookieFromCookieManagerToHttpClient cellNo : " + cellNo);
                            AppUtils.log(getClass().getSimpleName() + " getHtml", "syncCookieFromCookieManagerToHttpClient browsedShopTsiteNo : " + MainService.browsedSiteIndex);
                            String strCookies = AppUtils.cookiesToString(httpClient);
                            AppUtils.log(shopkeeperMain.this.getApplicationContext().getClass().getSimpleName(), "LoginJavascriptInterface strCookies length: " + (strCookies != null ? strCookies.length() : 0) + "[" + cellNo + "]");
                            String encodedCookies = AppUtils.encodeCookies(shopkeeperMain.this.getApplicationContext(), strCookies, MainService.browsedSiteIndex);
                            AppUtils.putPrefString(shopkeeperMain.this.getApplicationContext(), 20000, "cookies_" + cellNo, encodedCookies);
                            MainService.clients[cellNo] = httpClient;
                            ((shopkeeper) shopkeeperMain.this.getApplicationContext()).httpClients[cellNo] = httpClient;
                            // A hidden login that succeeds while no site is open clears the row's
                            // hiddenFlags entry.
                            if (cellNo >= 0 && MainService.hiddenFlags[cellNo] && MainService.browsedSiteIndex == -1) {
                                MainService.hiddenFlags[cellNo] = false;
                                AppUtils.log(getClass().getSimpleName() + " getHtml", "MainService.hiddenBrowsedOnOff[" + cellNo + "] : set false");
                            }
                            // The login time in milliseconds is stored for this row under the
                            // site's number as "lastLoginTime_<row>".
                            AppUtils.putPrefString(shopkeeperMain.this.getApplicationContext(), MainService.siteNos[cellNo], "lastLoginTime_" + cellNo, String.valueOf(System.currentTimeMillis()));
                            if (MainService.debugLogging) {
                                AppUtils.sendLog(shopkeeperMain.this.getApplicationContext(), 1002, "for cookie [" + cellNo + "]: " + MainService.siteNos[cellNo]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cellNo = -1;
                        }
                    }
                } else if (html.contains("로그인 정보 입력") && siteTypes[cellNo] == 13) {
                    // Type 13 waits for a fixed Korean login text, then runs the script and shows
                    // the web layout that showBrowser left hidden.
                    webBrowser.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                webBrowser.loadUrl(loginScript);
                                webLayout.setVisibility(View.VISIBLE);
                                bottomButtons.setVisibility(View.GONE);
                                upperAdLayout.setVisibility(View.GONE);
                                mainContentLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // With a site open, cellNo becomes -1 so the skip flag below is left alone;
                // otherwise the row's skipFlags entry is cleared, which lets onItemClick open the
                // site instead of the mall manager.
                if (MainService.browsedSiteIndex >= 0) {
                    cellNo = -1;
                }
                try {
                    if (cellNo >= 0) {
                        MainService.skipFlags[cellNo] = false;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Restoring the bridge's own row undoes both the -1 switch at the top and the
                // resets made in the branches above.
                cellNo = ownCellNo;
            }
        }
    }
}
