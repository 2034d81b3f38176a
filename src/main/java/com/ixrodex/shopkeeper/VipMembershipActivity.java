/*
 * Runs the VIP membership screen: a swipeable, auto-advancing description carousel, three
 * selectable plans bought through IabHelper, and a rewarded video ad that extends a stored VIP end
 * time shown by a per-second countdown. onCreate starts billing setup, whose inventory query sets
 * the three VIP flags on the application object and then runs CheckPurchaseTask, which can clear
 * flags again based on a stored check result before the status text is refreshed. Plan taps set
 * selectedPlan, sku and payload, which the continue button hands to launchPurchaseFlow, and
 * purchaseListener grants the matching flag. onResume starts the countdown timer and the
 * airplane-mode receiver and onPause stops both, while the slide timer runs from onCreate until
 * onDestroy.
 */
package com.ixrodex.shopkeeper;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.internal.ads.zzaue;
import com.google.android.gms.internal.ads.zzvi;

import app.shopkeeper.support.database.SwipeListener;
import app.shopkeeper.support.billing.IabBroadcastReceiver;
import app.shopkeeper.support.billing.IabHelper;
import app.shopkeeper.support.billing.IabResult;
import app.shopkeeper.support.billing.Inventory;
import app.shopkeeper.support.billing.Purchase;
import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.MiscUtils;
import app.util.text.TextBuilders;
import d.d.b.c.i.a.fl2;
import d.d.b.c.i.a.gi2;
import d.d.b.c.i.a.ig;
import d.d.b.c.i.a.il2;
import d.d.b.c.i.a.yf;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class VipMembershipActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener, View.OnClickListener {
	/**
	 * Set to this in onCreate; the anonymous callbacks use it where an Activity or Context
	 * reference is needed, such as the lifetime purchase confirmation and the airplane-mode
	 * notice.
	 */
	public Activity self;

    public ActionBar actionBar = null;
    public ViewFlipper descFlipper;
    public ImageView[] descImages;
    public TextView[] descTitles;
    public TextView[] descSubs;

    /**
     * Number of carousel pages; set to 2 in onCreate, where it also sizes descImages, descTitles
     * and descSubs.
     */
    public int pageCount;
    /**
     * Index of the page shown, kept within 0..pageCount-1 by the wraparound in both swipe handlers
     * and the slide timer.
     */
    public int currentPage = 0;
    /**
     * Set on descFlipper before each page change: the left pair for forward moves, the right pair
     * for backward moves.
     */
    public Animation slideInLeftAnim, slideInRightAnim, slideOutLeftAnim, slideOutRightAnim;
    public SwipeListener swipeListener;
    /**
     * Recreated by every startSlideTimer call, so callers cancel the old one first to keep a
     * single auto-advance schedule running.
     */
    public Timer slideTimer;

    /**
     * Played on the incoming page's image, title and subtitle together with the flipper's slide.
     */
    public Animation translateLeftImageAnim, translateLeftTitleAnim, translateLeftSubAnim;
    public Animation translateRightImageAnim, translateRightTitleAnim, translateRightSubAnim;

    public ConstraintLayout lifetimeLayout, yearLayout, monthLayout;
    public TextView lifetimeTitle, lifetimePrice;
    public TextView yearTitle1, yearTitle2, yearPrice;
    public TextView monthTitle1, monthTitle2, monthPrice;
    public TextView statusText;
    public Button continueButton, watchAdsButton;
    public TextView remainTimeText;
    public TextView faqText;

    /**
     * Drives CountdownTask once a second; created by startInfoTimer only when a stored end time
     * exists, so it may be unset before that.
     */
    public Timer infoTimer;
    /**
     * Set by CountdownTask while time remains; callers check it before cancelling infoTimer, and
     * onResume checks it to avoid starting a second timer.
     */
    public boolean countdownRunning = false;

    /**
     * onCreate sets it to 2 (yearly); onClick compares it with the tapped layout to decide which
     * plan to return to its normal look.
     */
    public int selectedPlan = 0;	// 0 : Init, 1 : Lifetime, 2 : Yearly, 3 : Monthly

    /**
     * Obtained from MiscUtils.getAdsSettings in onCreate; loadRewardAd casts it to ig.
     */
    public RewardedVideoAd rewardedVideoAd;

    // Google's In-app Billing
    public IabHelper iabHelper;

    /**
     * Request code passed to both launchPurchaseFlow calls in onClick.
     */
    private static final int IAB_REQUEST_CODE = 10310;

	/**
	 * Set together with sku in onCreate and on every plan tap; it must be one of the strings
	 * isValidPayload accepts, or the finished purchase is rejected.
	 */
	public String payload;
	public String sku;

   	/**
   	 * Owned monthly purchase from the last inventory query, or null; CheckPurchaseTask reads its
   	 * token.
   	 */
   	public Purchase monthlyPurchase;

   	/**
   	 * Handles every inventory query, both the one after setup and the ones from receivedBroadcast.
   	 * On success it copies the three prices into MainService statics, then for each plan sets the
   	 * AppUtils flag and the matching application flag (monthly to sslEnabled, yearly to
   	 * cacheEnabled, lifetime to offlineMode) according to whether a purchase with a valid payload
   	 * is owned. It then keeps the inventory and starts CheckPurchaseTask.
   	 */
   	public IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            try {
                AppUtils.logMessage("ShopKeeperIAB", "Query inventory " + " finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    showError(getString(R.string.msg_iab_fail_query_inventory)
                            + result);
                    return;
                }

                AppUtils.logMessage("ShopKeeperIAB", "Query inventory was successful.");

				// Prices are stored before any ownership check; if one of these lines throws, the
				// outer catch logs it and none of the flag updates below run.
				MainService.vipLifetimePrice = inv.skuDetailsMap.get(SKU_LIFETIME).price;
				AppUtils.logMessage("ShopKeeperIAB", "priceVipLifeTime: " + MainService.vipLifetimePrice);
				MainService.vipYearPrice = inv.skuDetailsMap.get(SKU_YEAR).price;
				AppUtils.logMessage("ShopKeeperIAB", "priceVipYear: " + MainService.vipYearPrice);
				MainService.vipMonthPrice = inv.skuDetailsMap.get(SKU_MONTH).price;
				AppUtils.logMessage("ShopKeeperIAB", "priceVipMonth: " + MainService.vipMonthPrice);

				try {
					// Each plan is checked on its own, so several flags can be true at once, and a
					// plan that is no longer owned has its flags reset to false.
					monthlyPurchase = inv.purchaseMap.get(SKU_MONTH);
					if (monthlyPurchase != null && isValidPayload(monthlyPurchase)) {
						AppUtils.vipMonthly = true;
						((shopkeeper) getApplicationContext()).sslEnabled = true;
						AppUtils.logMessage("ShopKeeperIAB", "vipPurchase monthly : " + monthlyPurchase);
						AppUtils.logMessage("ShopKeeperIAB", "We have monthly VIP." + ((shopkeeper) getApplicationContext()).sslEnabled);
					} else {
						AppUtils.vipMonthly = false;
						((shopkeeper) getApplicationContext()).sslEnabled = false;
					}

					yearlyPurchase = inv.purchaseMap.get(SKU_YEAR);
					if (yearlyPurchase != null && isValidPayload(yearlyPurchase)) {
						AppUtils.vipYearly = true;
						((shopkeeper) getApplicationContext()).cacheEnabled = true;
						AppUtils.logMessage("ShopKeeperIAB", "vipPurchase yearly : " + yearlyPurchase);
						AppUtils.logMessage("ShopKeeperIAB", "We have yearly VIP." + ((shopkeeper) getApplicationContext()).cacheEnabled);
					} else {
						AppUtils.vipYearly = false;
						((shopkeeper) getApplicationContext()).cacheEnabled = false;
					}

                    lifetimePurchase = inv.purchaseMap.get(SKU_LIFETIME);
					if (lifetimePurchase != null && isValidPayload(lifetimePurchase)) {
						AppUtils.vipLifetime = true;
						((shopkeeper) getApplicationContext()).offlineMode = true;
						AppUtils.logMessage("ShopKeeperIAB", "vipPurchase lifetime : " + lifetimePurchase);
						AppUtils.logMessage("ShopKeeperIAB", "We have lifetime VIP." + lifetimePurchase + ((shopkeeper) getApplicationContext()).offlineMode);
                    } else {
						AppUtils.vipLifetime = false;
						((shopkeeper) getApplicationContext()).offlineMode = false;
                    }

					// Kept so that CheckPurchaseTask's onPostExecute can look up the lifetime
					// purchase when it has to consume it.
					inventory = inv;

                	// A new task is built for every query because an AsyncTask instance can be
                	// executed only once; it must start after the flags above are set, since it
                	// reads them.
                	checkPurchaseTask = new CheckPurchaseTask();
                    checkPurchaseTask.execute((Void) null, (Void) null, (Void) null);
				} catch (Exception e) {
					e.printStackTrace();
				}

                AppUtils.logMessage("ShopKeeperIAB", "Initial inventory query finished; enabling main UI.");
            } catch (Exception e) {
				AppUtils.logError(TextBuilders.printStackAndBuild(e, "-1, ")
						.append(AppUtils.formatException(
								getClass().getSimpleName() + " onQueryInventoryFinished",
								e))
						.toString());
            }
        }
    };

	/**
	 * Replaced by a fresh CheckPurchaseTask on every inventory query.
	 */
	public AsyncTask<Void, Void, Void> checkPurchaseTask;

	public Inventory inventory;

	/**
	 * Accepts a purchase only when its developer payload equals one of five fixed strings: the
	 * three plan payloads set by onCreate and onClick, plus two donation payloads. Any other value
	 * returns false, and a null payload throws a NullPointerException that ends up in the caller's
	 * catch block.
	 */
	public boolean isValidPayload(Purchase purchase) {
		String payload = purchase.developerPayload;
		AppUtils.logMessage("ShopKeeperIAB", "1. payload = " + payload);
		if (payload.equals("ShopKeeper General Donation") || payload.equals("ShopKeeper Large Donation")
				|| payload.equals("ShopKeeper Monthly VIP") || payload.equals("ShopKeeper Yearly VIP")
				|| payload.equals("ShopKeeper Lifetime VIP")) {
			AppUtils.logMessage("ShopKeeperIAB", "2. payload = " + payload);
			return true;
		}
		return false;
	}

	/**
	 * Created and registered after billing setup succeeds; onDestroy unregisters it.
	 */
	public IabBroadcastReceiver purchaseReceiver;
	/**
	 * SKU_LIFETIME is queried with the in-app products and SKU_YEAR and SKU_MONTH with the
	 * subscriptions in the setup callback.
	 */
	public static final String SKU_LIFETIME = "vip_lifetime";
	public static final String SKU_YEAR = "vip_year3";
	public static final String SKU_MONTH = "vip_month";
	public Purchase lifetimePurchase;
	public Purchase yearlyPurchase;

	/**
	 * Called when a purchase flow started from onClick ends. It stops on disposal, on failure or
	 * on a payload isValidPayload rejects. Otherwise it sets the AppUtils and application flags
	 * for the bought SKU, shows the thanks message, saves and stores the purchase, and refreshes
	 * the status text.
	 */
	public IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	try {
				AppUtils.logMessage("ShopKeeperIAB", "Purchase finished: " + result + ", purchase: " + purchase);

				// if we were disposed of in the meantime, quit.
				if (iabHelper == null) return;

				if (result.isFailure()) {
					showError(getString(R.string.msg_iab_error_purchasing)
							+ result);
					return;
				}
				if (!isValidPayload(purchase)) {
					showError(getString(R.string.msg_iab_error_purchasing_verification_fail));
					return;
				}

				AppUtils.logMessage("ShopKeeperIAB", "Purchase successful. : " + purchase);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getPurchaseState : " + purchase.purchaseState);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getDeveloperPayload : " + purchase.developerPayload);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getItemType : " + purchase.itemType);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getOrderId : " + purchase.orderId);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getOriginalJson : " + purchase.originalJson);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getPackageName : " + purchase.packageName);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getSignature : " + purchase.signature);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getSku : " + purchase.sku);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getToken : " + purchase.token);
				AppUtils.logMessage("ShopKeeperIAB", "Purchase getPurchaseTime : " + purchase.purchaseTime);

				// An SKU other than the three plans sets no flag and shows no thanks message, but
				// it is still saved and stored below.
				if (purchase.sku.equals(SKU_MONTH)) {
					AppUtils.logMessage("ShopKeeperIAB", "Purchase is monthly VIP.");
					showAlert(getString(R.string.msg_thanks_vip));
					AppUtils.vipMonthly = true;
					((shopkeeper) getApplicationContext()).sslEnabled = true;
				} else if (purchase.sku.equals(SKU_YEAR)) {
					AppUtils.logMessage("ShopKeeperIAB", "Purchase is yearly VIP.");
					showAlert(getString(R.string.msg_thanks_vip));
					AppUtils.vipYearly = true;
					((shopkeeper) getApplicationContext()).cacheEnabled = true;
				} else if (purchase.sku.equals(SKU_LIFETIME)) {
					AppUtils.logMessage("ShopKeeperIAB", "Purchase is lifetime VIP.");
					showAlert(getString(R.string.msg_thanks_vip));
					AppUtils.vipLifetime = true;
					((shopkeeper) getApplicationContext()).offlineMode = true;
				}

				// updateVipStatus runs after the flags above are set, so the status text and the
				// disabled continue button reflect the new purchase.
				AppUtils.savePurchase(getApplicationContext(), purchase);
				updateVipStatus(VipMembershipActivity.this);
				// The empty last argument contrasts with the "reinput" CheckPurchaseTask passes
				// when it re-sends a stored purchase.
				AppUtils.storePurchase(getApplicationContext(), purchase.orderId, purchase.token, purchase.sku, purchase.signature, purchase.originalJson, "");
			} catch (Exception e) {
				AppUtils.logError(TextBuilders.printStackAndBuild(e, "-1, ")
						.append(AppUtils.formatException(
								getClass().getSimpleName() + " onIabPurchaseFinished",
								e))
						.toString());
			}
        }
    };

	/**
	 * Receives the result of the consume that CheckPurchaseTask starts for a revoked lifetime
	 * purchase; it only logs success and reports failure through showError.
	 */
	public IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            AppUtils.logMessage("ShopKeeperIAB", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
			if(iabHelper == null) return;

            if (result.isSuccess()) {
                AppUtils.logMessage("ShopKeeperIAB", "Consumption successful. Provisioning.");
            }
            else {
                showError(getString(R.string.msg_iab_error_while_consuming) + result);
            }

            AppUtils.logMessage("ShopKeeperIAB", "End consumption flow.");
        }
    };

	/**
	 * Builds the membership status text when any application VIP flag is set: lifetime takes
	 * precedence over yearly, and yearly over monthly. Monthly and yearly append the stored expiry
	 * date formatted as yyyy.MM.dd HH:mm. It also disables and greys the continue button. With no
	 * flag set nothing changes, and any exception is printed and ignored.
	 */
	public static void updateVipStatus(VipMembershipActivity activity) {
		try {
			String vipStatus = "";
			if (((shopkeeper) activity.getApplicationContext()).sslEnabled || ((shopkeeper) activity.getApplicationContext()).cacheEnabled || ((shopkeeper) activity.getApplicationContext()).offlineMode) {

				String vipEndTime = AppUtils.getStoredValue(activity.getApplicationContext(), 20000, "vipmembershopExpiryDate");
				vipStatus = activity.getString(R.string.msg_membership) + " : VIP ";

				String monthlyStatus = null;
				if (((shopkeeper) activity.getApplicationContext()).sslEnabled) {
					// Long.parseLong throws on an empty or non-numeric stored value, which ends
					// the whole update in the catch before any text is set.
					monthlyStatus = activity.getString(R.string.str_vip_month) + activity.getString(R.string.str_months) + " ( ~" + AppUtils.formatDate(Long.parseLong(vipEndTime), "yyyy.MM.dd HH:mm") + " )";
				}
				// Starting from monthlyStatus means the monthly text survives when only sslEnabled
				// is set, and the yearly text replaces it when cacheEnabled is also set.
				String yearlyStatus = monthlyStatus;
				if (((shopkeeper) activity.getApplicationContext()).cacheEnabled) {
					yearlyStatus = activity.getString(R.string.str_vip_year) + activity.getString(R.string.str_months) + " ( ~" + AppUtils.formatDate(Long.parseLong(vipEndTime), "yyyy.MM.dd HH:mm") + " )";
				}

				vipStatus += (((shopkeeper) activity.getApplicationContext()).offlineMode) ? (activity.getString(R.string.str_vip_lifetime)) : (yearlyStatus);
				activity.statusText.setText(vipStatus);
				activity.statusText.setVisibility(View.VISIBLE);

				activity.continueButton.setEnabled(false);
				activity.continueButton.setTextColor(Color.GRAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Checks every owned VIP purchase against the stored result and revokes it where needed
	public class CheckPurchaseTask extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Set only when the lifetime flag is revoked; onPostExecute then consumes that purchase.
    	 */
    	public boolean cancelConsume = false;
		@Override
		public Void doInBackground(Void... params) {
			try {
				AppUtils.logMessage(getClass().getSimpleName(), "doInBackground begin !");

				if (((shopkeeper) getApplicationContext()).sslEnabled || ((shopkeeper) getApplicationContext()).cacheEnabled || ((shopkeeper) getApplicationContext()).offlineMode) {
					if (((shopkeeper) getApplicationContext()).sslEnabled) {
						if (monthlyPurchase.token.length() > 24) {
							String resultStr = AppUtils.readStoredResult(VipMembershipActivity.this.getApplicationContext(), monthlyPurchase);
							String[] r = AppUtils.splitString(resultStr, ",");
							if (r.length == 2) {
								if (Integer.valueOf(r[0]) == 0) {
									AppUtils.storePurchase(VipMembershipActivity.this.getApplicationContext(), monthlyPurchase.orderId, monthlyPurchase.token, monthlyPurchase.sku, monthlyPurchase.signature, monthlyPurchase.originalJson, "reinput");
								} else if (r[1].equals("N")) {
									AppUtils.vipMonthly = false;
									((shopkeeper) getApplicationContext()).sslEnabled = false;
								}
							}
						} else {
							AppUtils.vipMonthly = false;
							((shopkeeper) getApplicationContext()).sslEnabled = false;
						}
					}
					if (((shopkeeper) getApplicationContext()).cacheEnabled) {
						if (yearlyPurchase.token.length() > 24) {
							String resultStr = AppUtils.readStoredResult(VipMembershipActivity.this.getApplicationContext(), yearlyPurchase);
							String[] r = AppUtils.splitString(resultStr, ",");
							if (r.length == 2) {
								if (Integer.valueOf(r[0]) == 0) {
									AppUtils.storePurchase(VipMembershipActivity.this.getApplicationContext(), yearlyPurchase.orderId, yearlyPurchase.token, yearlyPurchase.sku, yearlyPurchase.signature, yearlyPurchase.originalJson, "reinput");
								} else if (r[1].equals("N")) {
									AppUtils.vipYearly = false;
									((shopkeeper) getApplicationContext()).cacheEnabled = false;
								}
							}
						} else {
							AppUtils.vipYearly = false;
							((shopkeeper) getApplicationContext()).cacheEnabled = false;
						}
					}
					if (((shopkeeper) getApplicationContext()).offlineMode) {
						if (lifetimePurchase.token.length() > 24) {
							String resultStr = AppUtils.readStoredResult(VipMembershipActivity.this.getApplicationContext(), lifetimePurchase);
							AppUtils.logMessage("CheckPurchaseAsyncTask", "resultStr: " + resultStr);
							String[] r = AppUtils.splitString(resultStr, ",");
							if (r.length == 2) {
								if (Integer.valueOf(r[0]) == 0) {
									AppUtils.storePurchase(VipMembershipActivity.this.getApplicationContext(), lifetimePurchase.orderId, lifetimePurchase.token, lifetimePurchase.sku, lifetimePurchase.signature, lifetimePurchase.originalJson, "reinput");
								} else if (r[1].equals("N")) {
                                    // Only the lifetime branch records a revocation for
                                    // consumption; the two subscription plans are only unflagged.
                                    cancelConsume = true;
									AppUtils.vipLifetime = false;
									((shopkeeper) getApplicationContext()).offlineMode = false;
								}
							}
						} else {
							AppUtils.vipLifetime = false;
							((shopkeeper) getApplicationContext()).offlineMode = false;
						}
					}
				}

				AppUtils.logMessage(getClass().getSimpleName(), "doInBackground end !");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void results) {
			try {
				AppUtils.logMessage(getClass().getSimpleName(), "onPostExecute !");

                AppUtils.logMessage("CheckPurchaseAsyncTask", "donvl_old: " + cancelConsume);
                AppUtils.logMessage("CheckPurchaseAsyncTask", "donvl: " + ((shopkeeper) VipMembershipActivity.this.getApplicationContext()).offlineMode);
                // Re-reading offlineMode means a lifetime flag set again in the meantime, for
                // example by purchaseListener, prevents the consume.
                if(cancelConsume && !((shopkeeper) VipMembershipActivity.this.getApplicationContext()).offlineMode){
                    try {
                        iabHelper.consumeAsync(inventory.purchaseMap.get(SKU_LIFETIME), consumeListener);
                        AppUtils.logMessage("CheckPurchaseAsyncTask", "consumeAsync ok");
                    } catch (IabHelper.IabException e) {
                        AppUtils.logMessage("CheckPurchaseAsyncTask", "consumeAsync error");
                        e.printStackTrace();
                    }
                }

				updateVipStatus(VipMembershipActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(results);
		}

		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			AppUtils.logMessage(CheckPurchaseTask.class.getSimpleName(), "onPreExecute !");
		}
	}

        /**
         * Handles the three plan layouts, the continue button and the watch-ads button. A plan tap
         * first returns the previously selected plan to its normal colours and animation, then
         * marks the tapped plan as selected and plays its highlight with a
         * DampedCosineInterpolator; tapping the plan that is already selected does nothing.
         * Continue starts the purchase for the current sku and payload, and the lifetime plan must
         * first pass a confirmation.
         */
        @Override
        public void onClick(View v) {
            DampedCosineInterpolator cosineInterpolator;
            if (v.getId() != R.id.l_vip_lifetime
                    && v.getId() != R.id.l_vip_year
                    && v.getId() != R.id.l_vip_month) {
                cosineInterpolator = null;
            } else {
                // Damping 0.8 and frequency 5.0 make the highlight overshoot and settle; see
                // getInterpolation for the numbers.
                cosineInterpolator = new DampedCosineInterpolator(0.8, 5.0);
                // If another plan was clicked, return the selected one to its normal look
                switch (selectedPlan) {
                    case 1:
                        if (v.getId() != R.id.l_vip_lifetime) {
                            lifetimeTitle.setTextColor(Color.BLACK);
                            lifetimePrice.setTextColor(Color.BLACK);
                            Animation normalAnim = AnimationUtils.loadAnimation(VipMembershipActivity.this, R.anim.vip_membership_lifetime_normal);
                            lifetimeLayout.startAnimation(normalAnim);
                        }
                        break;
                    case 2:
                        if (v.getId() != R.id.l_vip_year) {
                            yearTitle1.setTextColor(Color.BLACK);
                            yearTitle2.setTextColor(getResources().getColor(R.color.LightSteelBlue));
                            yearPrice.setTextColor(Color.BLACK);
                            Animation normalAnim = AnimationUtils.loadAnimation(VipMembershipActivity.this, R.anim.vip_membership_year_normal);
                            yearLayout.startAnimation(normalAnim);
                        }
                        break;
                    case 3:
                        if (v.getId() != R.id.l_vip_month) {
                            monthTitle1.setTextColor(Color.BLACK);
                            monthTitle2.setTextColor(getResources().getColor(R.color.LightSteelBlue));
                            monthPrice.setTextColor(Color.BLACK);
                            Animation normalAnim = AnimationUtils.loadAnimation(VipMembershipActivity.this, R.anim.vip_membership_month_normal);
                            monthLayout.startAnimation(normalAnim);
                        }
                        break;
                }
            }

            Animation highlightlAnim;
            ViewGroup layout;
            switch (v.getId()) {
        case R.id.btn_vip_continue:
            try {
                switch (selectedPlan) {
                    case 1:
                        // For lifetime, launchPurchaseFlow is called only from the overridden b
                        // callback below, and the a callback does nothing.
                        final d.a.a.a.a_2 builder = new d.a.a.a.a_2(self);
                        builder.b = self.getResources().getString(R.string.notice);
                        builder.c = self.getResources().getString(R.string.alert_msg_vip_lifetime);
                        builder.g(R.string.button_confirm);
                        builder.f(R.color.red);
                        builder.e(R.string.cancel);
                        builder.h = new d.a.a.a.b_2() {

                                    @Override
                                    public void b(d.a.a.a dialog) {
                                        try {
                                            // This longer overload adds the "inapp" type and a
                                            // null argument; the yearly and monthly cases use the
                                            // shorter overload.
                                            iabHelper.launchPurchaseFlow(
                                                    self,
                                                    sku,
                                                    "inapp",
                                                    null,
                                                    IAB_REQUEST_CODE,
                                                    purchaseListener,
                                                    payload);
                                        } catch (IabHelper.IabException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void a(d.a.a.a dialog) {
                                    }
                                };
                        new d.a.a.a(builder).show();
                        break;
                    // Yearly and monthly start the purchase directly, without a confirmation.
                    case 2:
                    case 3:
                        iabHelper.launchPurchaseFlow(
                                self,
                                sku,
                                IAB_REQUEST_CODE,
                                purchaseListener,
                                payload);

                        break;
                }
            } catch (IabHelper.IabException e) {
                // report error
                showError(getString(R.string.msg_iab_error_launching_purchase_flow));
            }
            // Returning here skips the highlight animation at the end, which needs layout and
            // highlightlAnim to be set.
            return;

        case R.id.btn_watch_video_ads:
            // Does nothing until an ad has loaded; onRewardedVideoAdLoaded also enables the
            // button.
            if (rewardedVideoAd.isLoaded()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoAd.show();
                    }
                });
            }
            return;

        case R.id.l_vip_lifetime:
            // The same guard in each plan case returns early on a repeated tap, so layout and
            // highlightlAnim are always assigned when the final startAnimation is reached.
            if (selectedPlan != 1) {
                selectedPlan = 1;
                payload = "ShopKeeper Lifetime VIP";
                sku = SKU_LIFETIME;

                lifetimeTitle.setTextColor(getResources().getColor(R.color.CornflowerBlue));
                lifetimePrice.setTextColor(getResources().getColor(R.color.CornflowerBlue));

                lifetimeLayout.bringToFront();
                highlightlAnim = AnimationUtils.loadAnimation(VipMembershipActivity.this, R.anim.vip_membership_lifetime_selected);
                lifetimeLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_selected);
                yearLayout.setBackgroundResource(R.drawable.vip_year_membership_button_layer_border_normal);
                monthLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_normal);
                highlightlAnim.setInterpolator(cosineInterpolator);
                layout = lifetimeLayout;
                break;
            }
            return;
        case R.id.l_vip_month:
            if (selectedPlan != 3) {
                selectedPlan = 3;
                payload = "ShopKeeper Monthly VIP";
                sku = SKU_MONTH;

                monthTitle1.setTextColor(getResources().getColor(R.color.CornflowerBlue));
                monthTitle2.setTextColor(getResources().getColor(R.color.CornflowerBlue));
                monthPrice.setTextColor(getResources().getColor(R.color.CornflowerBlue));

                monthLayout.bringToFront();
                highlightlAnim = AnimationUtils.loadAnimation(VipMembershipActivity.this, R.anim.vip_membership_month_selected);
                lifetimeLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_normal);
                yearLayout.setBackgroundResource(R.drawable.vip_year_membership_button_layer_border_normal);
                monthLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_selected);
                highlightlAnim.setInterpolator(cosineInterpolator);
                layout = monthLayout;
                break;
            }
            return;
        case R.id.l_vip_year:
            if (selectedPlan != 2) {
                selectedPlan = 2;
                payload = "ShopKeeper Yearly VIP";
                sku = SKU_YEAR;

                yearTitle1.setTextColor(getResources().getColor(R.color.CornflowerBlue));
                yearTitle2.setTextColor(getResources().getColor(R.color.CornflowerBlue));
                yearPrice.setTextColor(getResources().getColor(R.color.CornflowerBlue));

                yearLayout.bringToFront();
                highlightlAnim = AnimationUtils.loadAnimation(VipMembershipActivity.this, R.anim.vip_membership_year_selected);
                lifetimeLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_normal);
                yearLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_selected);
                monthLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_normal);
                highlightlAnim.setInterpolator(cosineInterpolator);
                layout = yearLayout;
                break;
            }
            return;
        default:
            return;
    }
    // Reached only through a plan case's break, after both highlightlAnim and layout have been
    // assigned.
    layout.startAnimation(highlightlAnim);
}

/**
 * Maps animation progress t to 1 - e^(-t/damping)·cos(frequency·t), an oscillation around 1 whose
 * swing shrinks as t grows. With damping 0.8 and frequency 5.0: t=0 gives 0, t=0.5 gives 1 -
 * 0.535·(-0.801) ≈ 1.43, and t=1 gives 1 - 0.287·0.284 ≈ 0.92, so the animation ends slightly
 * short of its full value.
 */
public class DampedCosineInterpolator implements Interpolator {
    /**
     * These defaults are always overwritten, because the only constructor sets both fields.
     */
    public double mDamping = 1.0;
    public double mFrequency = 10.0;

    public DampedCosineInterpolator(double damping, double frequency) {
        mDamping = damping;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (-1 * Math.pow(Math.E, -input / mDamping) * Math.cos(mFrequency * input) + 1);
    }
}

/**
 * Views and listeners are set up before billing and ads start, because the inventory callback
 * (through CheckPurchaseTask) and the ad listener write to those views. Yearly starts out
 * selected, matching selectedPlan 2.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_vip_membership);

	self = this;
	AppUtils.vipScreenOpen = true;

	// Cleared so that registerAirplaneReceiver, which returns early when the field is set,
	// registers here.
	airplaneReceiver = null;

	// Air plane mode
	registerAirplaneReceiver();

	// Initialize the Google Mobile Ads SDK.
	MiscUtils.initializeMobileAds(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

	actionBar = getSupportActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setHomeButtonEnabled(true);
	ColorDrawable cd = new ColorDrawable(Color.WHITE);
	actionBar.setBackgroundDrawable(cd);

	descFlipper = (ViewFlipper) findViewById(R.id.vf_vip_membership_desc);
	// Matches the two pages added to descFlipper below and sizes the three page arrays.
	pageCount = 2;
	View view4 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.vip_membership_desc4, null, false);
	View view3 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.vip_membership_desc3, null, false);

	descImages = new ImageView[pageCount];
	descTitles = new TextView[pageCount];
	descSubs = new TextView[pageCount];

	// Index 0 holds desc4 and index 1 holds desc3, the same order in which they are added to the
	// flipper, so currentPage lines up with the flipper's displayed child.
	descImages[0] = view4.findViewById(R.id.ivVipMembershipdescImage4);
	descTitles[0] = view4.findViewById(R.id.tvVipMembershipdescTitle4);
	descSubs[0] = view4.findViewById(R.id.tvVipMembershipdescSub4);

	descImages[1] = view3.findViewById(R.id.ivVipMembershipdescImage3);
	descTitles[1] = view3.findViewById(R.id.tvVipMembershipdescTitle3);
	descSubs[1] = view3.findViewById(R.id.tvVipMembershipdescSub3);

	translateLeftImageAnim = AnimationUtils.loadAnimation(this, R.anim.vip_membership_translate_left_image);
	translateLeftTitleAnim = AnimationUtils.loadAnimation(this, R.anim.vip_membership_translate_left_title);
	translateLeftSubAnim = AnimationUtils.loadAnimation(this, R.anim.vip_membership_translate_left_sub);

	translateRightImageAnim = AnimationUtils.loadAnimation(this, R.anim.vip_membership_translate_right_image);
	translateRightTitleAnim = AnimationUtils.loadAnimation(this, R.anim.vip_membership_translate_right_title);
	translateRightSubAnim = AnimationUtils.loadAnimation(this, R.anim.vip_membership_translate_right_sub);

	descFlipper.addView(view4);
	descFlipper.addView(view3);
	slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
	slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
	slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
	slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
	// Swipes wrap around the pages and restart the slide timer, so an automatic advance does not
	// follow right after a manual one.
	swipeListener = new SwipeListener(this) {
		@Override
		public void onSwipeLeft() {
			if (currentPage == pageCount - 1) {
				currentPage = 0;
			} else {
				currentPage++;
			}
			descFlipper.setInAnimation(slideInLeftAnim);
			descFlipper.setOutAnimation(slideOutLeftAnim);

			descImages[currentPage].startAnimation(translateLeftImageAnim);
			descTitles[currentPage].startAnimation(translateLeftTitleAnim);
			descSubs[currentPage].startAnimation(translateLeftSubAnim);

			descFlipper.showNext();

			// The old timer is cancelled first because startSlideTimer creates a new Timer and
			// would otherwise leave the old one running.
			slideTimer.cancel();
			startSlideTimer();
		}

		@Override
		public void onSwipeRight() {
			// Example with pageCount 2: swiping right from page 0 moves to page 1.
			if (currentPage == 0) {
				currentPage = pageCount - 1;
			} else {
				currentPage--;
			}
			descFlipper.setInAnimation(slideInRightAnim);
			descFlipper.setOutAnimation(slideOutRightAnim);

			descImages[currentPage].startAnimation(translateRightImageAnim);
			descTitles[currentPage].startAnimation(translateRightTitleAnim);
			descSubs[currentPage].startAnimation(translateRightSubAnim);

			descFlipper.showPrevious();

			slideTimer.cancel();
			startSlideTimer();
		}

		@Override
		public void onClicked() {
		}

		@Override
		public void onLongClicked() {
		}
	};
	descFlipper.setOnTouchListener(swipeListener);

	lifetimeLayout = (ConstraintLayout) findViewById(R.id.l_vip_lifetime);
	yearLayout = (ConstraintLayout) findViewById(R.id.l_vip_year);
	monthLayout = (ConstraintLayout) findViewById(R.id.l_vip_month);

	lifetimeTitle = (TextView) findViewById(R.id.tv_vip_lifetime_title);
	lifetimePrice = (TextView) findViewById(R.id.tv_vip_lifetime_price);

	yearTitle1 = (TextView) findViewById(R.id.tv_vip_year_title1);
	yearTitle2 = (TextView) findViewById(R.id.tv_vip_year_title2);
	yearPrice = (TextView) findViewById(R.id.tv_vip_year_price);

	monthTitle1 = (TextView) findViewById(R.id.tv_vip_month_title1);
	monthTitle2 = (TextView) findViewById(R.id.tv_vip_month_title2);
	monthPrice = (TextView) findViewById(R.id.tv_vip_month_price);

	continueButton = (Button) findViewById(R.id.btn_vip_continue);
	statusText = (TextView) findViewById(R.id.tv_vip_status);

	watchAdsButton = (Button) findViewById(R.id.btn_watch_video_ads);
	remainTimeText = (TextView) findViewById(R.id.tv_vip_remain_time);
	TextView rewardAdsMsg = (TextView) findViewById(R.id.tv_reward_video_ads_msg);

	// The inventory query updates these MainService statics later but does not rewrite these
	// TextViews.
	lifetimePrice.setText(MainService.vipLifetimePrice);
	yearPrice.setText(MainService.vipYearPrice + "/" + getString(R.string.str_year));
	monthPrice.setText(MainService.vipMonthPrice + "/" + getString(R.string.str_month));

	lifetimeLayout.setOnClickListener(this);
	yearLayout.setOnClickListener(this);
	monthLayout.setOnClickListener(this);
	continueButton.setOnClickListener(this);
	watchAdsButton.setOnClickListener(this);
	// Stays disabled until onRewardedVideoAdLoaded enables it.
	watchAdsButton.setEnabled(false);
	watchAdsButton.setTextColor(Color.GRAY);

	// Yearly starts selected, so onClick's reset branch treats it as the current plan.
	selectedPlan = 2;
	payload = "ShopKeeper Yearly VIP";
	sku = SKU_YEAR;

	yearLayout.bringToFront();
	Animation highPlanAnim = null;
	highPlanAnim = AnimationUtils.loadAnimation(VipMembershipActivity.this, R.anim.vip_membership_year_selected);
	lifetimeLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_normal);
	yearLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_selected);
	monthLayout.setBackgroundResource(R.drawable.vip_membership_button_layer_border_normal);
	yearLayout.startAnimation(highPlanAnim);

	lifetimeTitle.setTextColor(Color.BLACK);
	lifetimePrice.setTextColor(Color.BLACK);
	monthTitle1.setTextColor(Color.BLACK);
	monthTitle2.setTextColor(getResources().getColor(R.color.LightSteelBlue));
	monthPrice.setTextColor(Color.BLACK);

	faqText = (TextView) findViewById(R.id.tvFAQ);
	faqText.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the FAQ address in whichever app handles ACTION_VIEW for it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/PostList.nhn?blogId=shopblog&from=postList&categoryNo=26")));
		}
	});

	try {
		// The decrypted string becomes the IabHelper key; if anything in this try throws, the
		// catch skips billing setup, the rewarded ad and the slide timer together.
		String beK = AppUtils.decryptString("kZu04HBD5nAUHsk1sTXjQ/Q3Gs4g5nv5HgWhEqtQddjEbA1CpyHpXodLH/gUWyf5ieWWlrPiGOhMWdPLY2RhS4op+b28UPD5D/ALH0MhQQpGs4o0gHU/srgTAQxOKCRQvk5CkHaeoC6nY3hmM69QyhdlIl154/AjxSolW2kQlsVFoy42GCJ7PZEzAUgrUCyp5BaJI5rjnwW/qDbE7XBf69q4YIKTRXyXZ1iDd+TozXCerc/iako6iGFdMSrl9Dt3r2rU9VmhP49P0zZE5gheXDw7NzqoEjUwATXVQXETWVV9cMleflkiS4sBorrQWtkDHCjdfqnv8/GzsE31h/JFg1aVDQZRSRAP4lZcknJBSGD2MLwPfTj3wAPGpbssugJuvlqvw1+iFqj6GP5Alv2b52TTb3jaGWgPANXNXvEpGoN6BaM4Q87qBfhjkUiEfszlDy5kx8/lQ18IAbukhzvLoML3znRgjwYoPfIn3lQ8o5aM7LJKQcKzI4DoXd829S3h9Lsaotfgcuri+y3S0itb+g==",
				"DECRYPTION_KEY_PLACEHOLDER", "DECRYPTION_IV_PLACEHOLDER");
		AppUtils.logMessage(getClass().getSimpleName() + " onCreate", "-------------------------beK loaded");

		AppUtils.logMessage("ShopKeeperIAB", "Creating IAB helper.");
		iabHelper = new IabHelper(this, beK);

		// Enable debug logging of the billing helper
		iabHelper.checkNotDisposed();
		iabHelper.debugLog = MainService.debugLogging;

		AppUtils.logMessage("ShopKeeperIAB", "Starting setup.");
		// Setup finishes asynchronously; only on success is the purchase receiver registered and
		// the inventory queried, with three in-app products and two subscriptions.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
            public void onIabSetupFinished(IabResult result) {
                AppUtils.logMessage("ShopKeeperIAB", "Setup finished.");

                if (!result.isSuccess()) {
                    showError(getString(R.string.msg_iab_error_setup) + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // Listen for purchase updates while this screen is open
                purchaseReceiver = new IabBroadcastReceiver(VipMembershipActivity.this);
                // The receiver is built with this activity as its listener, whose
                // receivedBroadcast re-queries the inventory.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(purchaseReceiver, broadcastFilter);

                AppUtils.logMessage("ShopKeeperIAB", "Setup successful. Querying inventory.");

                try {
					//get product list
					String[] INAPP_LIST = {
							"donation_general",
							"donation_large",
							SKU_LIFETIME
					};

					String[] SUBS_LIST = {
							SKU_YEAR,
							SKU_MONTH
					};

					// queryInventoryListener reads the prices of all three VIP SKUs from the
					// result of this query.
					iabHelper.queryInventoryAsync(true, Arrays.asList(INAPP_LIST), Arrays.asList(SUBS_LIST), queryInventoryListener);
				} catch (IabHelper.IabException e) {
                    showError(getString(R.string.msg_iab_error_querying_inventory));
                }
            }
        });

		rewardedVideoAd = MiscUtils.getAdsSettings(this);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdClosed() {
				// After the ad closes, the button is disabled until the next ad loads, a new ad is
				// requested, and the countdown is restarted because onRewardedVideoStarted may
				// have cancelled it.
				watchAdsButton.setEnabled(false);
				watchAdsButton.setTextColor(Color.GRAY);
				watchAdsButton.setText(R.string.button_reward_ads_ready);

				//load again for new open
				loadRewardAd();

				startInfoTimer();

				AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdClosed");
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
				AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdLeftApplication");
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdFailedToLoad : " + i);
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdLoaded");

				watchAdsButton.setEnabled(true);
				watchAdsButton.setTextColor(Color.WHITE);
				watchAdsButton.setText(R.string.button_reward_ads);
			}

			@Override
			public void onRewardedVideoAdOpened() {
				AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoAdOpened");
			}

			@Override
			public void onRewardedVideoStarted() {
				// Stops the on-screen countdown while the video plays; countdownRunning is left
				// true here.
				if (countdownRunning)
					infoTimer.cancel();
				AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoStarted");
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				try {
					AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener",
							"---onRewarded type: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount());

					long endTime = 0;
					// This key differs from the expiry-date key that updateVipStatus reads.
					String strEndtime = AppUtils.getStoredValue(getApplicationContext(), 20000, "vipMembershipEndtime");
					AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewarded strEndtime: " + strEndtime);
					int advanced = 1;
					if (MainService.debugLogging) {
						advanced = 20;
					}
					// Extend the VIP end time by the rewarded minutes
					if (strEndtime.length() > 0) {
						endTime = Long.parseLong(strEndtime);
						long currentTime = System.currentTimeMillis();
						if (endTime <= currentTime) {
							endTime = currentTime + (rewardItem.getAmount() * 60 * 1000 / advanced);
						} else {
							endTime = endTime + (rewardItem.getAmount() * 60 * 1000 / advanced);
						}
					} else {
						endTime = System.currentTimeMillis() + (rewardItem.getAmount() * 60 * 1000 / advanced);
					}
					strEndtime = String.valueOf(endTime);
					AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewarded strEndtime: " + strEndtime);
					// Only the stored value changes here; the countdown picks it up when
					// onRewardedVideoAdClosed calls startInfoTimer.
					AppUtils.saveStoredValue(getApplicationContext(), 20000, "vipMembershipEndtime", strEndtime);
					AppUtils.logEvent(getApplicationContext(), 993, "onRewarded");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRewardedVideoCompleted() {
				AppUtils.logMessage(getClass().getSimpleName() + " RewardedVideoAdListener", "---onRewardedVideoCompleted");
			}
		});
		// First ad request; later requests come from onRewardedVideoAdClosed.
		loadRewardAd();

		// Started last, and only if every step above in the try succeeded.
		startSlideTimer();

	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Errors reach the user only when MainService.debugLogging is set; otherwise the message is
 * dropped without being logged.
 */
public void showError(String message) {
	if (MainService.debugLogging) {
		Log.e("ShopKeeperIAB", "****  ShopKeeperIAB Error: " + message);
		showAlert(message);
	}
}

/**
 * Without a network connection it builds a notice whose b callback calls exitToHome; with a
 * connection it only logs.
 */
@Override
public void onStart() {
	super.onStart();
	try {
		AppUtils.logMessage("VipMembershipActivity onStart", "-------------------------1");

		if (!AppUtils.isNetworkAvailable(this.getApplicationContext())) {
			final d.a.a.a.a_2 builder = new d.a.a.a.a_2(this);
			builder.c(R.string.check_your_network);
			builder.g(R.string.ok);
			builder.h = new d.a.a.a.d_2() {
				@Override
				public void b(d.a.a.a dialog) {
					dialog.dismiss();
					exitToHome(VipMembershipActivity.this);
				}
			};

			new d.a.a.a(builder).show();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	AppUtils.logMessage("VipMembershipActivity onStart", "------------------------- end");
}

/**
 * Stops MainService and, on Android O and later, cancels every job on shopkeeperMain's
 * JobScheduler when the target SDK is above 24 and the scheduler exists. It then launches the home
 * screen in a new task and finishes this activity.
 */
public static void exitToHome(VipMembershipActivity activity) {
	//stop local service and quit;
	try {
		activity.stopService(new Intent(activity, MainService.class));
		AppUtils.logMessage(activity.getClass().getSimpleName(), " ------------------------- stopService");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (AppUtils.getTargetSdkVersion(activity.getApplicationContext()) > 24) {
				JobScheduler jobScheduler = shopkeeperMain.jobScheduler;
				if (jobScheduler != null)
					jobScheduler.cancelAll();
			}
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);

		activity.finish();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Non-null while registered; onPause unregisters it and sets it back to null.
 */
public BroadcastReceiver airplaneReceiver;

/**
 * The null check keeps onResume from registering a second receiver, and onPause clears the field
 * so that the next onResume registers again. Every airplane-mode change, whether on or off, builds
 * a notice whose b callback calls exitToHome.
 */
public final void registerAirplaneReceiver() {
	try {
		if (airplaneReceiver != null)
			return;
		IntentFilter airplaneFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		airplaneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				final d.a.a.a.a_2 builder = new d.a.a.a.a_2(self);
				builder.b = self.getResources().getString(R.string.notice);
				builder.c = self.getResources().getString(R.string.alert_msg_planemode);
				builder.g(R.string.button_yes);
				builder.f(R.color.red);
				builder.h = new d.a.a.a.d_2() {

					@Override
					public void b(d.a.a.a dialog) {
						exitToHome(VipMembershipActivity.this);
					}
				};
				new d.a.a.a(builder).show();
			}
		};
		registerReceiver(airplaneReceiver, airplaneFilter);
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Used for the purchase thanks message and, through showError, for debug-only errors; the message
 * is logged before it is shown.
 */
public void showAlert(String message) {
	final d.a.a.a.a_2 builder = new d.a.a.a.a_2(this);
	builder.c = message;
	builder.g(R.string.ok);
	builder.h = new d.a.a.a.d_2() {

				@Override
				public void b(d.a.a.a dialog) {
					dialog.dismiss();
				}
			};
	AppUtils.logMessage("ShopKeeperIAB", "Showing alert dialog: " + message);
	new d.a.a.a(builder).show();
}

/**
 * Builds a request, adds the listed device ids to its d list and, while holding the lock on the
 * rewarded ad's c field, passes the request with the ad unit id from resources to a_4. Nothing is
 * sent when a_4 is null, and a RemoteException is handed to k3.
 */
public final void loadRewardAd() {
	// Ad request with the test devices
	il2 requestBuilder = new il2();
	requestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
	requestBuilder.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
	requestBuilder.d.add("E74B2F6D0BB585CA619D211835551E96");
	requestBuilder.d.add("D76C6AF5443FF5E484B27090058F5010");
	fl2 adRequest = new fl2(requestBuilder);
	String adUnitId = getString(R.string.reward_ad_unit_id);
	ig rewardedAd = (ig) rewardedVideoAd;
	synchronized (rewardedAd.c) {
		yf adService = rewardedAd.a_4;
		if (adService != null) {
			try {
				zzvi requestParcel = gi2.a(rewardedAd.b, adRequest);
				adService.d5(new zzaue(requestParcel, adUnitId));
			} catch (RemoteException e) {
				d.d.b.c.c.a.k3("#007 Could not call remote method.", e);
			}
		}
	}
}

/**
 * Current auto-advance task, replaced by every startSlideTimer call.
 */
public TimerTask slideTimerTask;

/**
 * Advances the carousel one page every 3000 ms after an initial 3000 ms delay. The view work is
 * posted to the UI thread because Timer runs its tasks on its own background thread. Callers must
 * cancel the previous slideTimer first, since this method overwrites the field.
 */
public final void startSlideTimer() {
	try {
		slideTimer = new Timer();
		slideTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same wraparound as onSwipeLeft: with 2 pages, the index goes 0, 1, 0.
						if (currentPage == pageCount - 1) {
							currentPage = 0;
						} else {
							currentPage++;
						}
						descFlipper.setInAnimation(slideInLeftAnim);
						descFlipper.setOutAnimation(slideOutLeftAnim);

						descImages[currentPage].startAnimation(translateLeftImageAnim);
						descTitles[currentPage].startAnimation(translateLeftTitleAnim);
						descSubs[currentPage].startAnimation(translateLeftSubAnim);

						descFlipper.showNext();
					}
				});
			}
		};
		slideTimer.schedule(slideTimerTask, 3000, 3000);
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Reuses queryInventoryListener, so prices, flags and CheckPurchaseTask all run again after a
 * purchase update.
 */
@Override
public void receivedBroadcast() {
	AppUtils.logMessage("ShopKeeperIAB", "Received broadcast notification. Querying inventory.");
	try {
		iabHelper.queryInventoryAsync(queryInventoryListener);
	} catch (IabHelper.IabException e) {
		showError(getString(R.string.msg_iab_error_querying_inventory));
	}
}

/**
 * Results that iabHelper handles are not passed on, while other results go to the default handler.
 * Nothing is forwarded at all while iabHelper is null.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	AppUtils.logMessage("ShopKeeperIAB", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	if (iabHelper == null) return;

	// Let the billing helper handle the result of its purchase flow
	if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
		super.onActivityResult(requestCode, resultCode, data);
	} else {
		AppUtils.logMessage("ShopKeeperIAB", "onActivityResult handled by IABUtil.");
	}
}

/**
 * Releases the countdown if it is running, the rewarded ad, the slide timer and the purchase
 * receiver. A throw in any step skips every later step, including super.onDestroy when the ad
 * destroy fails.
 */
@Override
public void onDestroy() {
	try {
		AppUtils.logMessage(getClass().getSimpleName(), " onDestroy!");

		if (countdownRunning)
			infoTimer.cancel();

		rewardedVideoAd.destroy(this);
		super.onDestroy();
		slideTimer.cancel();

		unregisterReceiver(purchaseReceiver);

	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Pauses the ad, stops the countdown and clears countdownRunning so that onResume restarts it, and
 * unregisters the airplane receiver, nulling the field so registerAirplaneReceiver works again.
 */
@Override
public void onPause() {
	AppUtils.logMessage(getClass().getSimpleName(), " onPause!");

	try {
		rewardedVideoAd.pause(this);
		if (countdownRunning) {
			countdownRunning = false;
			infoTimer.cancel();
		}
		if (airplaneReceiver != null) {
			unregisterReceiver(airplaneReceiver);
			airplaneReceiver = null;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	super.onPause();
}

/**
 * Restarts the countdown only when none is marked running, which keeps a second infoTimer from
 * being scheduled.
 */
@Override
public void onResume() {
	AppUtils.logMessage(getClass().getSimpleName(), " onResume!");

	rewardedVideoAd.resume(this);
	if (!countdownRunning)
		startInfoTimer();
	registerAirplaneReceiver();
	super.onResume();
}

/**
 * Back stops MainService, clears shopkeeperMain.serviceRunning and starts shopkeeperMain with
 * CLEAR_TOP, returning true so the default back handling does not run; other keys and failures
 * fall through to the default.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		try {
			shopkeeperMain.serviceRunning = false;
			stopService(new Intent(getApplicationContext(), MainService.class));

			Intent intent = new Intent(VipMembershipActivity.this, shopkeeperMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		} catch (Exception e) {
			TextBuilders.appendErrorAndWriteLog("shopkeeperMain.onKeyDown", e, TextBuilders.printStackAndBuild(e, "-1, "));
		}
	}
	return super.onKeyDown(keyCode, event);
}

/**
 * The action-bar home button does the same as Back and also finishes this activity; every item
 * returns true, so no item reaches the default handling.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	try {
		if (item.getItemId() == android.R.id.home) {
			shopkeeperMain.serviceRunning = false;
			stopService(new Intent(getApplicationContext(), MainService.class));

			Intent intent = new Intent(VipMembershipActivity.this, shopkeeperMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return true;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return true;
}

/**
 * Schedules a CountdownTask to run at once and every 1000 ms after that when an end time is
 * stored. With an empty value nothing is scheduled and infoTimer keeps its previous value; a
 * non-numeric value throws in parseLong and is printed.
 */
public final void startInfoTimer() {
	try {
		String strEndtime = AppUtils.getStoredValue(getApplicationContext(), 20000, "vipMembershipEndtime");
		AppUtils.logMessage(getClass().getSimpleName() + " infoTimer", "---strEndtime : " + strEndtime);

		if (strEndtime.length() > 0) {
			long endtime = Long.parseLong(strEndtime);
			infoTimer = new Timer();
			TimerTask task = new CountdownTask(this, endtime);
			infoTimer.schedule(task, 0, 1000);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

}
