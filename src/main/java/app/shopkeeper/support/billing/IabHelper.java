/*
 * Runs one billing session whose calls must come in order: startSetup first, because every other
 * entry point reports notSetUp() until setupDone is true, and dispose last, after which
 * checkNotDisposed throws. At most one asynchronous operation runs at a time, guarded by
 * asyncInProgress under asyncInProgressLock; flagStartAsync claims that slot and flagEndAsync
 * frees it. A purchase holds the slot from launchPurchaseFlow until handleActivityResult, while
 * the inventory query and consumption free it from a Runnable posted to the main looper. Listeners
 * of those two worker-thread operations are skipped if the helper was disposed in the meantime.
 */
package app.shopkeeper.support.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.billing.IBillingService;
import app.net.billing.BillingHttpUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) over the Play Store's billing service, bound with
 * "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending".
 * startSetup binds and checks support for in-app items and subscriptions; the inventory query and
 * consumption run on a worker thread and report on the UI thread; a purchase opens the store's buy
 * screen and ends in handleActivityResult. A purchase whose signature does not verify against the
 * public key given to the constructor is left out of the inventory and fails the purchase flow.
 *
 * Each IBillingService method sends the transaction code the service reads for it:
 * 1 isBillingSupported, 2 getSkuDetails, 3 getBuyIntent, 4 getPurchases, 5 consumePurchase.
 */
public class IabHelper {
    public static final String TAG = "IabHelper";

    /**
     * Codes from 0 upward are the service's own; getResponseDesc uses them as indexes into
     * BILLING_DESCRIPTIONS, so 3 reads "Billing Unavailable".
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Helper codes count down from -1001 without gaps, and getResponseDesc finds each description
     * at index -1001 minus the code, so a new code here needs its text at the matching position in
     * HELPER_DESCRIPTIONS.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Sent as the first argument of every service call.
     */
    public static final int API_VERSION = 3;
    // the service answers at most this many products per getSkuDetails call
    public static final int SKU_DETAILS_BATCH = 20;

    /**
     * Order matters: the index of each entry is the response code it names.
     */
    private static final String[] BILLING_DESCRIPTIONS = {"OK", "User Canceled", "Unknown",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error",
            "Item Already Owned", "Item not owned"};
    /**
     * Entry i describes code -1001 - i; for example, -1005 is index 4, "User cancelled".
     */
    private static final String[] HELPER_DESCRIPTIONS = {"Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed",
            "User cancelled", "Unknown purchase response", "Missing token", "Unknown error",
            "Subscriptions not available", "Invalid consumption attempt"};

    /**
     * logDebug writes to the log only while this is true.
     */
    public boolean debugLog = false;
    /**
     * Guards asyncInProgress and asyncOperation, which the main thread and the worker threads both
     * touch.
     */
    public final Object asyncInProgressLock = new Object();
    public boolean asyncInProgress = false;
    /**
     * When true, flagEndAsync disposes the helper as soon as the running operation ends.
     */
    public boolean disposeAfterAsync = false;
    /**
     * Name of the running operation, used in exception and log messages; empty when idle.
     */
    public String asyncOperation = "";

    /**
     * Set only after the in-app support check passes; dispose clears it.
     */
    public boolean setupDone = false;
    public boolean disposed = false;
    /**
     * Decides whether queryInventory also reads subscriptions and whether a subscription purchase
     * is refused up front.
     */
    public boolean subscriptionsSupported = false;

    /**
     * The application context of the constructor's argument; bindService and unbindService both go
     * through it.
     */
    public final Context context;
    public final String packageName;
    public final String signatureBase64;
    /**
     * Carries worker-thread results back to the main thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects, and again after a disconnect or dispose.
     */
    public IBillingService service;
    public ServiceConnection serviceConn;

    // the purchase flow in progress
    public int requestCode;
    /**
     * The result Intent does not say which item type was bought, so the type is kept here to build
     * the Purchase.
     */
    public String purchasingItemType;
    /**
     * Non-null only while a purchase flow waits for its result; handleActivityResult returns false
     * while it is null.
     */
    public OnIabPurchaseFinishedListener purchaseListener;

    // what the last inventory query asked for; queryInventoryAsync(listener) asks for it again
    public List<String> lastInappSkus;
    public List<String> lastSubsSkus;

    /**
     * Only stores the key and package; nothing is bound until startSetup.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        packageName = context.getPackageName();
        signatureBase64 = base64PublicKey;
    }

    /**
     * The result normally arrives later, from onServiceConnected; only when bindService returns
     * false is the listener called before this method returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is dropped, and the listener is then
                // never called.
                if (disposed) return;
                if (binder == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                service = new IBillingService.Stub.Proxy(binder);
                try {
                    // code 1: isBillingSupported(apiVersion, packageName, itemType)
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    // A non-zero code fails setup with the service's own code, and setupDone stays
                    // false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // A failed subscription check does not fail setup; it only leaves
                    // subscriptionsSupported false.
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    logDebug("In-app billing v3 supported, subscriptions " + (subscriptionsSupported ? "supported." : "not supported."));
                    // Set before the listener runs, so the listener can start a query or purchase
                    // straight away without getting notSetUp().
                    setupDone = true;
                } catch (RemoteException e) {
                    // setupDone stays false, so later calls report notSetUp().
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // serviceConn is kept, so dispose still unbinds this connection.
                service = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the store's package makes the intent explicit; newer platforms reject implicit
        // intents for bindService.
        serviceIntent.setPackage("com.android.vending");
        // On failure nothing is bound, so serviceConn is cleared and dispose skips unbindService.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Refuses while an operation holds the async slot; otherwise unbinds and marks the helper
     * unusable. A second call finds serviceConn null and only resets the fields again.
     */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (asyncInProgressLock) {
            if (asyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
            }
        }
        logDebug("Disposing.");
        setupDone = false;
        if (serviceConn != null) {
            context.unbindService(serviceConn);
        }
        disposed = true;
        serviceConn = null;
        service = null;
        // With the listener gone, a purchase result arriving later makes handleActivityResult
        // return false.
        purchaseListener = null;
    }

    public void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /** Buys a subscription: the callers use this form for vip_month and vip_year3. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Always a subscription, with no subscriptions to replace.
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, null, requestCode, listener, extraData);
    }

    /**
     * Opens the store's buy screen for sku; the result arrives in handleActivityResult. oldSkus
     * (subscriptions to replace) is not sent: the service's getBuyIntent takes none.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotDisposed();
        // Reported without claiming the async slot, so nothing needs to be freed.
        if (!setupDone) {
            listener.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        // Throws IabAsyncInProgressException if another operation runs; the listener is not called
        // in that case.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        // Refused without calling the service when setup found subscriptions unsupported.
        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        } else {
            try {
                logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
                // code 3: getBuyIntent(apiVersion, packageName, sku, itemType, developerPayload)
                Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, packageName, sku, itemType, extraData);
                int response = getResponseCode(buyIntentBundle);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    // The PendingIntent the service put in the reply under "BUY_INTENT".
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Stored before launching, because handleActivityResult matches on requestCode
                    // and needs the item type and listener.
                    this.requestCode = requestCode;
                    purchaseListener = listener;
                    purchasingItemType = itemType;
                    logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                    // Returns with the async slot still held; handleActivityResult frees it.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                result = new IabResult(response, "Unable to buy item");
            } catch (IntentSender.SendIntentException e) {
                result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            }
        }
        // Every failure path frees the slot before the listener runs, so the listener can start
        // another operation.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Ends the purchase flow started with requestCode: returns false for any other request, else
     * reports the purchase (or why there is none) to the purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before checkNotDisposed, so after dispose, which clears purchaseListener, a
        // result returns false instead of throwing.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        checkNotDisposed();
        // The listener is cleared before it is called, so a second delivery of the same result
        // returns false.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // A cancel wins even when data came back.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else {
            // A missing RESPONSE_CODE extra counts as OK in getResponseCode.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    // Built before verification so the failure message can name the sku; the
                    // listener gets this purchase even when verification fails.
                    purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
                    result = verify(purchaseData, dataSignature)
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                            : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.sku);
                } catch (JSONException e) {
                    // A parse failure leaves purchase null for the listener.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase flow finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Queries again what the last inventory query asked for. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Before any earlier query both lists are null, and querySkuDetails returns at once for
        // null, so this then reads owned purchases only.
        queryInventoryAsync(true, lastInappSkus, lastSubsSkus, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> inappSkus, final List<String> subsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        if (!setupDone) {
            listener.onQueryInventoryFinished(notSetUp(), null);
            return;
        }
        flagStartAsync("refresh inventory");
        // Remembered before the query runs, so even a failed query sets what the short form
        // repeats.
        lastInappSkus = inappSkus;
        lastSubsSkus = subsSkus;
        // The service calls block until the store answers, so the work runs on a separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, inappSkus, subsSkus);
                } catch (IabException e) {
                    // On failure the listener gets the exception's result and a null inventory.
                    result = e.result;
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread and frees the slot before the listener, so the
                        // listener may start the next operation.
                        flagEndAsync();
                        if (!disposed) listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }, "IabHelper inventory").start();
    }

    /**
     * Blocks and takes no async slot, so it can be called directly from a background thread.
     * Order: in-app purchases, in-app details, then subscription purchases and details when
     * supported.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> inappSkus, List<String> subsSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (querySkuDetails) querySkuDetails(inventory, ITEM_TYPE_INAPP, inappSkus);
            // When subscriptions are unsupported, subsSkus is ignored.
            if (subscriptionsSupported) {
                queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (querySkuDetails) querySkuDetails(inventory, ITEM_TYPE_SUBS, subsSkus);
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return inventory;
    }

    public void queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException, IabException {
        // A null token asks for the first page.
        String continueToken = null;
        do {
            // code 4: getPurchases(apiVersion, packageName, itemType, continuationToken)
            Bundle owned = service.getPurchases(API_VERSION, packageName, itemType, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature are read at the same index, so a shorter signature list is
            // rejected; extra signatures are ignored.
            if (dataList == null || signatureList == null || signatureList.size() < dataList.size()) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // An unverified purchase is logged and skipped, and the loop goes on with the
                // rest.
                if (verify(dataList.get(i), signatureList.get(i))) {
                    Purchase purchase = new Purchase(itemType, dataList.get(i), signatureList.get(i));
                    // Keyed by sku, so a later purchase of the same sku replaces an earlier one.
                    inventory.purchaseMap.put(purchase.sku, purchase);
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + dataList.get(i));
                }
            }
            // A missing or empty token ends the paging.
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
    }

    public void querySkuDetails(Inventory inventory, String itemType, List<String> skus) throws RemoteException, JSONException, IabException {
        // Null asks for no details; an empty list asks for none either.
        if (skus == null) return;
        // Works in batches of SKU_DETAILS_BATCH. For example, 45 skus make three calls, for
        // indexes 0 to 19, 20 to 39, and 40 to 44.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            // Copied into an ArrayList because putStringArrayList takes only that type.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(from, Math.min(from + SKU_DETAILS_BATCH, skus.size()))));
            // code 2: getSkuDetails(apiVersion, packageName, itemType, skusBundle)
            Bundle details = service.getSkuDetails(API_VERSION, packageName, itemType, query);
            int response = getResponseCode(details);
            // A failing batch aborts the whole query, and the details from earlier batches are
            // lost with the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying prices of items).");
            }
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            if (detailsList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getSkuDetails() doesn't contain a details list.");
            }
            for (String json : detailsList) {
                SkuDetails skuDetails = new SkuDetails(itemType, json);
                // Keyed by sku, so a repeated sku keeps the last details received.
                inventory.skuDetailsMap.put(skuDetails.sku, skuDetails);
            }
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        if (!setupDone) {
            // The purchase comes first in this listener's arguments, unlike the other listeners.
            listener.onConsumeFinished(purchase, notSetUp());
            return;
        }
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.sku);
                } catch (IabException e) {
                    result = e.result;
                }
                final IabResult finalResult = result;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Frees the slot on the main thread before the listener runs, as the
                        // inventory query does.
                        flagEndAsync();
                        if (!disposed) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }, "IabHelper consume").start();
    }

    /**
     * Blocks on the service; consumeAsync runs it off the main thread.
     */
    public void consume(Purchase purchase) throws IabException {
        // Only in-app purchases can be consumed; a null purchase appears as "null" in the message.
        if (purchase == null || !ITEM_TYPE_INAPP.equals(purchase.itemType)) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Only owned in-app items can be consumed: " + purchase);
        }
        // Without a token the service is not called.
        if (TextUtils.isEmpty(purchase.token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.sku);
        }
        try {
            // code 5: consumePurchase(apiVersion, packageName, purchaseToken)
            int response = service.consumePurchase(API_VERSION, packageName, purchase.token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.sku);
            }
            logDebug("Successfully consumed sku: " + purchase.sku);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /** False for a bad signature and for a key that is not an RSA public key. */
    public boolean verify(String signedData, String signature) {
        try {
            return BillingHttpUtil.verifyPurchase(signatureBase64, signedData, signature);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "The public key is not valid, so no purchase verifies.");
            return false;
        }
    }

    /** RESPONSE_CODE of a reply or result; the service leaves it out when all went well. */
    public static int getResponseCode(Bundle bundle) {
        if (bundle == null) return IABHELPER_BAD_RESPONSE;
        Object o = bundle.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        // Some replies carry the code as a Long; it is narrowed to int.
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * For example, 7 gives "7:Item Already Owned", -1003 gives "-1003:Purchase signature
     * verification failed", and -1011 gives "-1011:Unknown".
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < BILLING_DESCRIPTIONS.length) return code + ":" + BILLING_DESCRIPTIONS[code];
        // Accepts -1001 down to -1010, one code per entry of HELPER_DESCRIPTIONS.
        if (code <= IABHELPER_REMOTE_EXCEPTION && code > IABHELPER_REMOTE_EXCEPTION - HELPER_DESCRIPTIONS.length) {
            return code + ":" + HELPER_DESCRIPTIONS[IABHELPER_REMOTE_EXCEPTION - code];
        }
        return code + ":Unknown";
    }

    /**
     * Shares code 3 with an unavailable service; only the message tells the two apart.
     */
    public IabResult notSetUp() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
    }

    /**
     * Check and claim happen under one lock, so two threads cannot both take the slot.
     */
    public void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (asyncInProgressLock) {
            if (asyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
            }
            asyncOperation = operation;
            asyncInProgress = true;
            logDebug("Starting async operation: " + operation);
        }
    }

    /**
     * Clears the slot whether or not an operation was running.
     */
    public void flagEndAsync() {
        synchronized (asyncInProgressLock) {
            logDebug("Ending async operation: " + asyncOperation);
            asyncOperation = "";
            asyncInProgress = false;
            // dispose takes the same lock again; Java monitors are reentrant, so this does not
            // deadlock.
            if (disposeAfterAsync) {
                try {
                    dispose();
                } catch (IabAsyncInProgressException e) {
                    // not reached: no operation is in progress now
                }
            }
        }
    }

    public void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }

    /**
     * Carries an IabResult, so callers read result.response for the code; the exception message is
     * the result's message.
     */
    public static class IabException extends Exception {
        public final IabResult result;

        public IabException(IabResult result) {
            super(result.message);
            this.result = result;
        }

        public IabException(int response, String message) {
            this(new IabResult(response, message));
        }
    }

    /**
     * A subclass of IabException with code -1008, so a catch of IabException also catches it.
     */
    public static class IabAsyncInProgressException extends IabException {
        public IabAsyncInProgressException(String message) {
            super(IABHELPER_UNKNOWN_ERROR, message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The purchase is null unless the returned data parsed; it can be non-null when the result is
     * a failure.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
