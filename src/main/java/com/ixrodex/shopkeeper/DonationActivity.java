/*
 * Shows the donation and VIP screen. It fills the three VIP rows from titles and prices held in
 * MainService, wires each row to an in-app billing purchase flow, and offers a rewarded video ad
 * that lengthens a VIP end time kept in preferences. Billing runs as a chain of callbacks: setup
 * registers a purchases-updated receiver and queries inventory, the inventory listener refreshes
 * MainService prices and greys out owned rows, and purchase results come back through
 * onActivityResult and the purchase listener. A one-second Timer running CountdownTimerTask shows
 * the remaining VIP time in the info text; it is cancelled when a video starts or the screen
 * pauses, and restarted after an ad closes.
 */
package com.ixrodex.shopkeeper;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.internal.ads.zzaue;
import com.google.android.gms.internal.ads.zzvi;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.MiscUtils;
import app.shopkeeper.support.billing.IabBroadcastReceiver;
import app.shopkeeper.support.billing.IabHelper;
import app.shopkeeper.support.billing.IabResult;
import app.shopkeeper.support.billing.Inventory;
import app.shopkeeper.support.billing.Purchase;
import app.util.text.TextBuilders;
import d.d.b.c.i.a.fl2;
import d.d.b.c.i.a.gi2;
import d.d.b.c.i.a.ig;
import d.d.b.c.i.a.il2;
import d.d.b.c.i.a.yf;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Timer;

/**
 * Implements IabBroadcastListener so the receiver registered after billing setup can call
 * receivedBroadcast when purchases change.
 */
public class DonationActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {

    /* ShopKeeper */
    public Activity activity;

    /* Rewarded Ad */
    public RewardedVideoAd rewardedAd;
    /**
     * The reward row stays disabled until an ad has loaded, and it is disabled again each time an
     * ad closes.
     */
    public RelativeLayout rlReward;
    public TextView tvReward;

    /* VIP */
    public RelativeLayout rlVipMonth, rlVipYear, rlVipLifetime;
    public TextView tvVipMonth;
    public TextView tvVipYear;
    public TextView tvVipLifetime;
    public TextView tvVipMonthDesc;
    public TextView tvVipYearDesc;
    public TextView tvVipLifetimeDesc;
    public TextView tvVipMonthPrice;
    public TextView tvVipYearPrice;
    public TextView tvVipLifetimePrice;

    /* Info Text */
    public TextView tvInfo;
    public ActionBar actionBar= null;
    /**
     * A new Timer is made on each startInfoTimer call because a cancelled java.util.Timer cannot
     * schedule more tasks; CountdownTimerTask cancels whichever Timer this field holds when time
     * runs out.
     */
    public Timer infoTimer;
    /**
     * Written by CountdownTimerTask on the timer thread and true only after a tick found time
     * left, so callers test it before cancelling infoTimer, which is then known to exist.
     */
    public boolean timerRunning = false;

    public IabHelper iabHelper;
    /**
     * Set only after billing setup succeeds, which is why onDestroy unregisters it only when it is
     * non-null.
     */
    public IabBroadcastReceiver billingReceiver;



    /* ===================================================================== */
    /* =======================  Life Cycle functions  ======================== */
    /* ===================================================================== */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);
        activity = this;
        // Mobile ads are initialized before the rewarded ad object is fetched and loaded further
        // down in onCreate.
        MiscUtils.initializeMobileAds(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // Show the "Up" button in the action bar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setHomeButtonEnabled( true );
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        tvInfo = findViewById(R.id.tv_info);
        // The first tick that finds time left replaces this whole text with the HH:MM:SS string;
        // if no VIP time remains, no tick writes anything and this text stays.
        tvInfo.setText(getString(R.string.str_donation_info) + " ");

        tvReward = findViewById(R.id.tv_reward);
        tvVipMonth = findViewById(R.id.tv_vip_month);
        tvVipYear = findViewById(R.id.tv_vip_year);
        tvVipLifetime = findViewById(R.id.tv_vip_lifetime);
        tvVipMonthDesc = findViewById(R.id.tv_vip_month_desc);
        tvVipYearDesc = findViewById(R.id.tv_vip_year_desc);
        tvVipLifetimeDesc = findViewById(R.id.tv_vip_lifetime_desc);
        tvVipMonthPrice = findViewById(R.id.tv_vip_month_price);
        tvVipYearPrice = findViewById(R.id.tv_vip_year_price);
        tvVipLifetimePrice = findViewById(R.id.tv_vip_lifetime_price);

        // These views take the MainService values as they stand now. The inventory query below
        // refreshes the prices only after the views are filled, so new prices appear the next time
        // this screen is created.
        tvVipMonth.setText(MainService.vipMonthTitle);
        tvVipYear.setText(MainService.vipYearTitle);
        tvVipLifetime.setText(MainService.vipLifetimeTitle);
        tvVipMonthDesc.setText(MainService.vipMonthDescription);
        tvVipYearDesc.setText(MainService.vipYearDescription);
        tvVipLifetimeDesc.setText(MainService.vipLifetimeDescription);
        String sPrice="";
        long lPrice=0;

        tvVipMonthPrice.setText( MainService.vipMonthPrice + "/" + getString(R.string.str_month));
        // Yearly price shown per month: keep the currency sign, divide the amount by 12
        String yearPrice = MainService.vipYearPrice;
        String monthlyPrice;
        try {
            // Assumes a one-character currency prefix: "$1,200" gives currency "$" and digits
            // "1200", and 1200 / 12 = 100 is shown as "$100".
            String currency = yearPrice.substring(0, 1);
            sPrice = yearPrice.substring(1, yearPrice.length());
            AppUtils.logInfo("common", "priceDivid12 sPrice = " + sPrice);
            sPrice = sPrice.replace(",", "");
            // parseInt rejects decimals, so a price like "$12.99" throws and falls to the catch.
            // The division truncates: 1,000 / 12 gives 83.
            lPrice = Integer.parseInt(sPrice);
            AppUtils.logInfo("common", "priceDivid12 str = " + yearPrice);
            AppUtils.logInfo("common", "priceDivid12 sPrice = " + sPrice);
            AppUtils.logInfo("common", "priceDivid12 lPrice = " + lPrice);
            monthlyPrice = currency + new DecimalFormat("#,##0").format(lPrice / 12L);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null, empty or decimal price, leaves monthlyPrice null for
            // the text built below.
            monthlyPrice = null;
        }
        sPrice = new StringBuilder()
                .append(monthlyPrice)
                .append("/")
                .append(getString(R.string.str_month))
                .toString();
        tvVipYearPrice.setText(sPrice);
        tvVipLifetimePrice.setText(MainService.vipLifetimePrice);
        /* ====================================================================
        //  Set launchBilling flow for In-App Items product ids.
        //********************************************************************/
        try {
            // Everything from here to starting the timer shares one try, so an exception at any
            // step leaves the later row listeners, the rewarded ad and the countdown unset. The
            // decoded value is the key handed to IabHelper, and the log line after it prints a
            // mask instead of that value.
            String beK = AppUtils.decodeKey("kZu04HBD5nAUHsk1sTXjQ/Q3Gs4g5nv5HgWhEqtQddjEbA1CpyHpXodLH/gUWyf5ieWWlrPiGOhMWdPLY2RhS4op+b28UPD5D/ALH0MhQQpGs4o0gHU/srgTAQxOKCRQvk5CkHaeoC6nY3hmM69QyhdlIl154/AjxSolW2kQlsVFoy42GCJ7PZEzAUgrUCyp5BaJI5rjnwW/qDbE7XBf69q4YIKTRXyXZ1iDd+TozXCerc/iako6iGFdMSrl9Dt3r2rU9VmhP49P0zZE5gheXDw7NzqoEjUwATXVQXETWVV9cMleflkiS4sBorrQWtkDHCjdfqnv8/GzsE31h/JFg1aVDQZRSRAP4lZcknJBSGD2MLwPfTj3wAPGpbssugJuvlqvw1+iFqj6GP5Alv2b52TTb3jaGWgPANXNXvEpGoN6BaM4Q87qBfhjkUiEfszlDy5kx8/lQ18IAbukhzvLoML3znRgjwYoPfIn3lQ8o5aM7LJKQcKzI4DoXd829S3h9Lsaotfgcuri+y3S0itb+g==",
                    "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
            AppUtils.logInfo(getClass().getSimpleName() + " onCreate", "-------------------------beK : <hidden>");
            AppUtils.logInfo( "ShopKeeperIAB","Creating IAB helper.");
            iabHelper = new IabHelper(this, beK);
            iabHelper.checkNotDisposed();
            // Helper debug output follows the same MainService flag that gates showError.
            iabHelper.debugLog = MainService.debugLogging;
            AppUtils.logInfo( "ShopKeeperIAB","Starting setup.");
            // Setup is asynchronous, and inventory is queried only from inside this callback after
            // setup reports success.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    AppUtils.logInfo( "ShopKeeperIAB","Setup finished.");
                    // On failure no receiver is registered and no query runs, so prices and
                    // owned-VIP flags keep their earlier values.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        showError(getString(R.string.msg_iab_error_setup) + result);
                        return;
                    }
                    if (iabHelper == null) return;
                    // Important: Dynamically register for broadcast messages about updated purchases.
                    billingReceiver = new IabBroadcastReceiver(DonationActivity.this);
                    // Each purchases-updated broadcast reaches receivedBroadcast through this
                    // receiver, which then queries the inventory again.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(billingReceiver, broadcastFilter);
                    AppUtils.logInfo( "ShopKeeperIAB","Setup successful. Querying inventory.");
                    try {
                        // Details are requested for three in-app ids and two subscription ids, and
                        // queryInventoryListener reads the price of all five, so each id it reads
                        // must be listed here.
                        String[] sIds={"donation_general", "donation_large", "vip_lifetime"};
                        String[] subIds={"vip_year3", "vip_month"};
                        iabHelper.queryInventoryAsync(true, Arrays.asList(sIds), Arrays.asList(subIds), queryInventoryListener);
                    } catch (IabHelper.IabException e) {
                        showError(getString(R.string.msg_iab_error_querying_inventory));
                    }
                }
            });

            rlVipMonth = findViewById(R.id.rl_vip_month);
            rlVipMonth.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The same request code 10310 is used by all three flows, and
                        // onActivityResult forwards results to iabHelper. The payload string must
                        // be one that isValidPayload accepts, or the finished purchase is
                        // rejected.
                        iabHelper.launchPurchaseFlow( activity, "vip_month", 10310,
                                purchaseFinishedListener, "ShopKeeper Monthly VIP");
                    } catch (IabHelper.IabException e) {
                        showError(getString(R.string.msg_iab_error_launching_purchase_flow));
                    }
                }
            });
            rlVipYear = findViewById(R.id.rl_vip_year);
            rlVipYear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Same flow for the yearly subscription id vip_year3, with a payload that
                        // isValidPayload also accepts.
                        iabHelper.launchPurchaseFlow( activity, "vip_year3", 10310,
                                purchaseFinishedListener, "ShopKeeper Yearly VIP");
                    } catch (IabHelper.IabException e) {
                        showError(getString(R.string.msg_iab_error_launching_purchase_flow));
                    }
                }
            });
            rlVipLifetime = findViewById(R.id.rl_vip_lifetime);
            rlVipLifetime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Lifetime VIP uses the longer overload with an explicit item type of
                        // inapp, matching its place among the in-app ids queried at setup.
                        iabHelper.launchPurchaseFlow( activity, "vip_lifetime", "inapp",
                                null, 10310,
                                purchaseFinishedListener, "ShopKeeper Lifetime VIP");
                    } catch (IabHelper.IabException e) {
                        showError(getString(R.string.msg_iab_error_launching_purchase_flow));
                    }
                }
            });
            // 리워드 버튼
            rlReward = findViewById(R.id.rl_reward);
            // Both views stay disabled until onRewardedVideoAdLoaded enables them, so the row
            // takes no clicks before an ad is ready.
            rlReward.setEnabled(false);
            tvReward.setEnabled(false);
            rlReward.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicks arrive on the UI thread, so runOnUiThread runs show at once; the
                    // isLoaded check covers a click that comes after the loaded ad was already
                    // used.
                    if (rewardedAd.isLoaded()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rewardedAd.show();
                            }
                        });
                    }
                }
            });

            // The listener is attached before the first loadRewardedAd call, so that first load
            // reports to it.
            rewardedAd = MiscUtils.getAdsSettings(getApplicationContext());
            RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLeftApplication() {
                    TextBuilders.appendSimpleNameAndLog( getClass(), new StringBuilder(), " RewardedVideoAdListener", "---onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    TextBuilders.appendSimpleNameAndLog( getClass(), new StringBuilder(), " RewardedVideoAdListener", "---onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    TextBuilders.appendSimpleNameAndLog( getClass(), new StringBuilder(), " RewardedVideoAdListener", "---onRewardedVideoAdLoaded");
                    // Enabling the row here is what lets the user start a video at all.
                    rlReward.setEnabled(true);
                    tvReward.setEnabled(true);
                }

                @Override
                public void onRewardedVideoStarted() {
                    // The countdown stops while a video plays; it is restarted when the ad closes.
                    if (timerRunning)
                        infoTimer.cancel();

                    TextBuilders.appendSimpleNameAndLog( getClass(), new StringBuilder(), " RewardedVideoAdListener", "---onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Closing disables the row until the next ad loads, requests that ad, and
                    // restarts the countdown. startInfoTimer reads the end time from preferences
                    // again, so the new countdown picks up any extension stored by onRewarded.
                    rlReward.setEnabled(false);
                    tvReward.setEnabled(false);
                    loadRewardedAd();
                    startInfoTimer();
                    TextBuilders.appendSimpleNameAndLog( getClass(), new StringBuilder(), " RewardedVideoAdListener", "---onRewardedVideoAdClosed");
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    AppUtils.logInfo( TextBuilders.appendSimpleName(getClass(), new StringBuilder(), " RewardedVideoAdListener"),
                            TextBuilders.builderOf("---onRewarded type: ")
                                    .append(rewardItem.getType())
                                    .append(", amount: ")
                                    .append(rewardItem.getAmount())
                                    .toString());
                    // The VIP end time is kept as epoch milliseconds in a string preference, and
                    // an empty string means none was stored.
                    String strEndtime = AppUtils.getStringPref(getApplicationContext(),
                            20000, "vipMembershipEndtime");
                    AppUtils.logInfo( TextBuilders.appendSimpleName(getClass(), new StringBuilder(), " RewardedVideoAdListener"),
                            "---onRewarded strEndtime: " + strEndtime);
                    long lEndtime = 0, now = 0, duration = 0;
                    // Extend a running membership, otherwise start from now
                    if (strEndtime.length() > 0) {
                        lEndtime = Long.parseLong(strEndtime);
                        now = System.currentTimeMillis();
                        // Each reward unit buys two seconds: an amount of 30 gives 30 * 2 * 1000 =
                        // 60,000 ms, one minute.
                        duration = rewardItem.getAmount() * 2 * 1000;
                        // An expired end time restarts from now, so the reward is not spent on
                        // time already past. A future one is extended: 5 minutes left plus a
                        // 60,000 ms reward leaves 6 minutes.
                        if (lEndtime <= now) {
                            lEndtime = now + duration;
                        } else {
                            lEndtime = lEndtime + duration;
                        }
                    } else {
                        now = System.currentTimeMillis();
                        duration = rewardItem.getAmount() * 2 * 1000;
                        lEndtime = now + duration;
                    }
                    strEndtime = String.valueOf(lEndtime);
                    AppUtils.logInfo( TextBuilders.appendSimpleName(getClass(), new StringBuilder(), " RewardedVideoAdListener"),
                            "---onRewarded strEndtime: " + strEndtime);
                    // Stored back as a decimal string, the format that both this method and
                    // startInfoTimer parse with Long.parseLong.
                    AppUtils.putStringPref(getApplicationContext(), 20000, "vipMembershipEndtime", strEndtime);
                    AppUtils.sendLog(getApplicationContext(), 993, "onRewarded");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Shows a short toast with the fixed callback name each time a video finishes.
                    Toast.makeText(getApplicationContext(), "onRewardedVideoCompleted",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    // A load failure only logs the error code, and the reward row stays disabled
                    // until a later load succeeds.
                    AppUtils.logInfo( TextBuilders.appendSimpleName(getClass(), new StringBuilder(), " RewardedVideoAdListener"),
                            "---onRewardedVideoAdFailedToLoad : " + i);
                }
            };

            // Order matters: listener first, then the first ad request, then the countdown from
            // the stored end time.
            rewardedAd.setRewardedVideoAdListener(rewardedListener);
            loadRewardedAd();
            startInfoTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads a rewarded video ad, registering the test devices on the request.
    public final void loadRewardedAd() {
        // Builds the request by hand from the ad library's internal classes: the three hex strings
        // go into the builder, which is then turned into the request passed below.
        il2 adRequestBuilder = new il2();
        adRequestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequestBuilder.d.add("42D77493D2B417946875CC973B20EF97");
        adRequestBuilder.d.add("0DD5E86A4AADCF973115C99BB6E97507");
        fl2 adRequest = new fl2(adRequestBuilder);
        String adUnitId = getString(R.string.reward_ad_unit_id);
        ig ad = (ig) rewardedAd;
        // The null test and the call stay under one lock on ad.c; when adService is null nothing
        // is requested.
        synchronized (ad.c) {
            yf adService = ad.a_4;
            if (adService != null) {
                try {
                    zzvi requestParcel = gi2.a(ad.b, adRequest);
                    adService.d5(new zzaue(requestParcel, adUnitId));
                } catch (RemoteException e) {
                    d.d.b.c.c.a.k3("#007 Could not call remote method.", e);
                }
            }
        }
    }

    /** Verifies the developer payload of a purchase. */
    public boolean isValidPayload(Purchase purchase) {
        // Accepts a purchase only when its payload equals one of five fixed strings, including the
        // three passed by this screen's purchase flows; any other text returns false. A null
        // payload throws here, and both purchase listeners catch and log that.
        String payload = purchase.developerPayload;
        AppUtils.logInfo( "ShopKeeperIAB","1. payload = " + payload);

        if (payload.equals("ShopKeeper General Donation")) {
            AppUtils.logInfo( "ShopKeeperIAB","2. payload = " + payload);
            return true;
        } else if (payload.equals("ShopKeeper Large Donation")) {
            AppUtils.logInfo( "ShopKeeperIAB", "2. payload = " + payload);
            return true;
        } else if (payload.equals("ShopKeeper Monthly VIP")) {
            AppUtils.logInfo( "ShopKeeperIAB", "2. payload = " + payload);
            return true;
        } else if (payload.equals("ShopKeeper Yearly VIP")) {
            AppUtils.logInfo( "ShopKeeperIAB", "2. payload = " + payload);
            return true;
        } else if (payload.equals("ShopKeeper Lifetime VIP")) {
            AppUtils.logInfo( "ShopKeeperIAB", "2. payload = " + payload);
            return true;
        }
        return false;
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        AppUtils.logInfo( "ShopKeeperIAB", "Received broadcast notification. Querying inventory.");
        try {
            // Uses the shorter query overload, with the result going to the same
            // queryInventoryListener that refreshes prices and owned-VIP rows.
            iabHelper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabException e) {
            showError(getString(R.string.msg_iab_error_querying_inventory));
        }
    }

    /** Handle Activity Results */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logInfo( "ShopKeeperIAB", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // With no helper the result is dropped and never reaches super.
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            AppUtils.logInfo( "ShopKeeperIAB", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        // The rewarded ad is destroyed before super.onDestroy, and the receiver is unregistered
        // after it.
        rewardedAd.destroy(getApplicationContext());
        super.onDestroy();
        /* Broadcast Receiver를 소멸한다. */
        if (billingReceiver != null)
            unregisterReceiver(billingReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this screen. It brings shopkeeperMain forward with SINGLE_TOP,
        // which reuses an instance already on top, and consumes the key; if starting it throws,
        // the error is logged and normal back handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            try {
                Intent intent = new Intent(this, shopkeeperMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                TextBuilders.appendErrorAndWriteLog("shopkeeperMain.onKeyDown", e,
                        TextBuilders.printStackAndBuild(e, "-1, "));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Override menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            // Up opens shopkeeperMain the same way as Back, and the method returns true for every
            // item, so none reach super.
            if (menuItem.getItemId() == android.R.id.home) {

                Intent intent = new Intent(this, shopkeeperMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPause() {
        rewardedAd.pause(getApplicationContext());
        // The countdown is cancelled here but not restarted in onResume; it starts again only from
        // onCreate or after an ad closes.
        if (timerRunning)
            infoTimer.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        rewardedAd.resume(getApplicationContext());
        super.onResume();
    }

     /**********************/
    /* Inner Class Area */
    /**********************/

    // Listener that's called when we finish querying the items and subscriptions we own
    public IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup and after each purchases-updated broadcast.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            try {
                AppUtils.logInfo( "ShopKeeperIAB","Query inventory  finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    showError(getString(R.string.msg_iab_fail_query_inventory) + result);
                    return;
                }
                AppUtils.logInfo( "ShopKeeperIAB","Query inventory was successful.");
                // Prices are copied into MainService statics for later screens. A missing id makes
                // get return null and the price access throw, which skips all the purchase checks
                // below and is only logged.
                MainService.generalDonationPrice = inventory.skuDetailsMap.get("donation_general").price;
                AppUtils.logInfo( "ShopKeeperIAB","priceGeneralDonation: " + MainService.generalDonationPrice);
                MainService.largeDonationPrice = inventory.skuDetailsMap.get("donation_large").price;
                AppUtils.logInfo( "ShopKeeperIAB","priceLargeDonation: " + MainService.largeDonationPrice);
                MainService.vipLifetimePrice = inventory.skuDetailsMap.get("vip_lifetime").price;
                AppUtils.logInfo( "ShopKeeperIAB","priceVipLifeTime: " + MainService.vipLifetimePrice);
                MainService.vipYearPrice = inventory.skuDetailsMap.get("vip_year3").price;
                AppUtils.logInfo( "ShopKeeperIAB","priceVipYear: " + MainService.vipYearPrice);
                MainService.vipMonthPrice = inventory.skuDetailsMap.get("vip_month").price;
                AppUtils.logInfo( "ShopKeeperIAB","priceVipMonth: " + MainService.vipMonthPrice);
                // Check the purchase state of the VIP
                // Do we have the premium upgrade?
                Purchase vipPurchase = inventory.purchaseMap.get("vip_month");
                // A valid payload must come first, and then checkPurchase sets the flag. On a
                // match the whole monthly row is greyed out whatever checkPurchase returns.
                if ( vipPurchase != null && isValidPayload(vipPurchase)) {
                    AppUtils.hasMonthlyVip = AppUtils.checkPurchase(getApplicationContext(), vipPurchase);
                    AppUtils.logInfo( "ShopKeeperIAB","vipPurchase monthly : " +  vipPurchase);
                    AppUtils.logInfo( "ShopKeeperIAB","We have monthly VIP." + AppUtils.hasMonthlyVip);
                    // logo, text, price 모두 gray 처리
                    rlVipMonth.setEnabled(false);
                    tvVipMonth.setEnabled(false);
                    tvVipMonthDesc.setEnabled(false);
                    tvVipMonthPrice.setEnabled(false);
                } else {
                    AppUtils.hasMonthlyVip = false;
                }

                // Same check for the yearly subscription, with its own flag and row.
                vipPurchase = inventory.purchaseMap.get("vip_year3");
                if (vipPurchase != null && isValidPayload(vipPurchase)) {
                    AppUtils.hasYearlyVip = AppUtils.checkPurchase(getApplicationContext(), vipPurchase);
                    AppUtils.logInfo( "ShopKeeperIAB","vipPurchase yearly : " +  vipPurchase);
                    AppUtils.logInfo( "ShopKeeperIAB","We have yearly VIP." + AppUtils.hasYearlyVip);
                    // layout, text, price 모두 gray 처리
                    rlVipYear.setEnabled(false);
                    tvVipYear.setEnabled(false);
                    tvVipYearDesc.setEnabled(false);
                    tvVipYearPrice.setEnabled(false);
                } else {
                    AppUtils.hasYearlyVip = false;
                }

                vipPurchase = inventory.purchaseMap.get("vip_lifetime");
                if (vipPurchase != null && isValidPayload(vipPurchase)) {
                    AppUtils.hasLifetimeVip = AppUtils.checkPurchase(getApplicationContext(), vipPurchase);
                    AppUtils.logInfo( "ShopKeeperIAB","vipPurchase lifetime : " +  vipPurchase);
                    AppUtils.logInfo( "ShopKeeperIAB","We have lifetime VIP." + vipPurchase +  AppUtils.hasLifetimeVip);
                    // A lifetime purchase that checkPurchase rejects is consumed, so later
                    // inventory queries do not report it as owned; the outcome arrives in
                    // consumeFinishedListener.
                    if (!AppUtils.hasLifetimeVip) {
                        // Consume the purchase
                        try {
                            iabHelper.consumeAsync( inventory.purchaseMap.get("vip_lifetime"), consumeFinishedListener);
                        } catch (IabHelper.IabException e) {
                            showError(getString(R.string.msg_iab_error_consuming_general_donation));
                        }
                    }
                    // layout, text, price 모두 gray 처리
                    tvVipLifetime.setEnabled(false);
                    tvVipLifetimeDesc.setEnabled(false);
                    tvVipLifetimePrice.setEnabled(false);
                    rlVipLifetime.setEnabled(false);

                } else {
                    AppUtils.hasLifetimeVip = false;
                }

                AppUtils.logInfo( "ShopKeeperIAB","Initial inventory query finished; enabling main UI.");
            } catch (Exception e) {
                // Any exception is logged with its stack and swallowed, and the remaining steps do
                // not run.
                AppUtils.logError(TextBuilders.printStackAndBuild(e, "-1, ")
                        .append(AppUtils.formatException(getClass().getSimpleName() + " onQueryInventoryFinished", e)).toString());
            }
        }
    };

    // Callback for when a purchase is finished
    public IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Checks run in order: helper present, result success, payload valid. Only after all three
        // pass is the flag for the bought id set and the purchase recorded.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                AppUtils.logInfo( "ShopKeeperIAB","Purchase finished: " + result + ", purchase: " + purchase);

                // if we were disposed of in the meantime, quit.
                if (iabHelper == null) return;
                if (result.isFailure()) {
                    showError(getString(R.string.msg_iab_error_purchasing) + result);
                    return;
                }
                if (!isValidPayload(purchase)) {
                    showError(getString(R.string.msg_iab_error_purchasing_verification_fail));
                    return;
                }

                AppUtils.logInfo( "ShopKeeperIAB","Purchase successful. : " + purchase);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getPurchaseState : " +  purchase.purchaseState);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getDeveloperPayload : " +  purchase.developerPayload);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getItemType : " +  purchase.itemType);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getOrderId : " + purchase.orderId);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getOriginalJson : " +  purchase.originalJson);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getPackageName : " + purchase.packageName);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getSignature : " + purchase.signature);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getSku : " + purchase.sku);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getToken : " + purchase.token);
                AppUtils.logInfo( "ShopKeeperIAB","Purchase getPurchaseTime : " + purchase.purchaseTime);

                // Unlike the inventory path, a completed purchase sets its flag to true without
                // checkPurchase, and no rows are greyed out here.
                if (purchase.sku.equals("vip_month")) {
                    // bought the premium upgrade!
                    AppUtils.logInfo( "ShopKeeperIAB","Purchase is monthly VIP.");
                    showAlert(getString(R.string.msg_thanks_vip));
                    AppUtils.hasMonthlyVip = true;
                } else if (purchase.sku.equals("vip_year3")) {
                    // bought the premium upgrade!
                    AppUtils.logInfo( "ShopKeeperIAB","Purchase is yearly VIP.");
                    showAlert(getString(R.string.msg_thanks_vip));
                    AppUtils.hasYearlyVip = true;
                } else if (purchase.sku.equals("vip_lifetime")) {
                    // bought the premium upgrade!
                    AppUtils.logInfo( "ShopKeeperIAB","Purchase is lifetime VIP.");
                    showAlert(getString(R.string.msg_thanks_vip));
                    AppUtils.hasLifetimeVip = true;
                }
                // Every verified purchase is recorded, including ids not matched above, with an
                // empty last argument.
                AppUtils.recordPurchase(getApplicationContext(), purchase.orderId,
                        purchase.token, purchase.sku, purchase.signature,
                        purchase.originalJson, "");
            } catch (Exception e) {
                AppUtils.logError(TextBuilders.printStackAndBuild(e, "-1, ")
                        .append(AppUtils.formatException(getClass().getSimpleName() + " onIabPurchaseFinished", e)).toString());
            }
        }
    };

    // Called when consumption is complete
    public IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only reports the outcome: success is logged and failure goes to showError. No flags or
        // views change here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            AppUtils.logInfo( "ShopKeeperIAB","Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;
            if (result.isSuccess()) {
                // successfully consumed, so we prepare for further provisions
                AppUtils.logInfo( "ShopKeeperIAB","Consumption successful. Provisioning.");
            } else {
                showError(getString(R.string.msg_iab_error_while_consuming) + result);
            }
            AppUtils.logInfo( "ShopKeeperIAB","End consumption flow.");
        }
    };

    public void showError(String errorText) {
        // Errors are logged and shown only when MainService.debugLogging is on; otherwise
        // showError does nothing.
        if (MainService.debugLogging) {
            Log.e("ShopKeeperIAB", "****  ShopKeeperIAB Error: " + errorText);
            showAlert(errorText);
        }
    }

    public void showAlert(String message) {
        // Shared by the purchase thanks messages and by debug errors; the callback set on the
        // builder dismisses the dialog it receives.
        d.a.a.a.a_2 alertBuilder = new d.a.a.a.a_2(this);
        alertBuilder.c = message;
        alertBuilder.g(R.string.ok);
        alertBuilder.h = new d.a.a.a.d_2() {
            @Override
            public void b(d.a.a.a dialog) {
                dialog.dismiss();  // Important!
            }
        };
        AppUtils.logInfo( "ShopKeeperIAB", "Showing alert dialog: " + message);
        d.a.a.a alert = new d.a.a.a(alertBuilder);
        alert.show();
    }

    public final void startInfoTimer() {
        try {
            // An empty preference becomes 0, an end time in the past, so the first tick at delay 0
            // clears timerRunning and cancels the new Timer at once.
            String strEndtime = AppUtils.getStringPref(getApplicationContext(), 20000, "vipMembershipEndtime");
            if (strEndtime.length() == 0)
                strEndtime = "0";
            AppUtils.logInfo(getClass().getSimpleName() + " infoTimer", "---strEndtime : " + strEndtime);
            long lEndtime = Long.parseLong(strEndtime);
            // 1. Instantiate a Timer
            infoTimer = new Timer();
            // 2. Instantiate our task
            CountdownTimerTask countdownTimerTask = new CountdownTimerTask(this, lEndtime);
            // Ticks start at once and repeat every 1000 ms on the Timer's own thread; a Timer
            // already held in infoTimer is replaced here, not cancelled.
            infoTimer.schedule(countdownTimerTask, 0, 1000);
        } catch (Exception e) {
            // A non-numeric stored value makes parseLong throw before any Timer is made, so no
            // countdown runs.
            e.printStackTrace();
        }
    }

}
