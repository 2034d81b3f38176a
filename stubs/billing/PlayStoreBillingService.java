package billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.billing.IBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in (stubs/) for the Play Store's in-app billing service, which the app binds with
 * "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending" and
 * which can't be had off a phone. It is a plain binder answering app.billing.IBillingService's
 * transaction codes: 1 isBillingSupported, 2 getSkuDetails, 3 getBuyIntent, 4 getPurchases,
 * 5 consumePurchase (the interface's method names do not match their codes; each method here is
 * documented by its code). It lists the app's five products with prices, owns no purchase and
 * signs nothing. A buy request gets a PendingIntent for PurchaseScreen, which ends at once as a
 * user who backs out of the store's buy screen: RESULT_CANCELED with RESPONSE_CODE 1 (user
 * cancelled). Only a test's own call to addPurchase gives it a purchase.
 *
 * The host (the start's launcher, a test) binds it for the app:
 * shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBillingService.bindIntent(),
 * PlayStoreBillingService.COMPONENT, PlayStoreBillingService.create(app)); and, playing the
 * device, starts the activity that a buy request asks for and hands its result back to the asking
 * activity (shadowOf(asker).receiveResult(startedIntent, resultCode, resultData)).
 */
public class PlayStoreBillingService extends IBillingService.Stub {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final ComponentName COMPONENT = new ComponentName(STORE_PACKAGE, "com.android.vending.billing.InAppBillingService");

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    public static final int RESPONSE_DEVELOPER_ERROR = 5;
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /** The app's products: sku, type, price, price in micros, currency, title, description. */
    public static final String[][] PRODUCTS = {
            {"donation_general", "inapp", "₩1,000", "1000000000", "KRW", "General donation", "A small donation to the app's development"},
            {"donation_large", "inapp", "₩10,000", "10000000000", "KRW", "Large donation", "A large donation to the app's development"},
            {"vip_lifetime", "inapp", "₩99,000", "99000000000", "KRW", "Lifetime VIP", "No ads and no alarm limit, for good"},
            {"vip_year3", "subs", "₩33,000", "33000000000", "KRW", "Yearly VIP", "No ads and no alarm limit for $yearly$ a year"},
            {"vip_month", "subs", "₩3,300", "3300000000", "KRW", "Monthly VIP", "No ads and no alarm limit, month by month"},
    };

    /** One owned purchase: its sku, item type, purchase data JSON, signature and token. */
    public static class Owned {
        public final String sku, type, json, signature, token;

        Owned(String sku, String type, String json, String signature, String token) {
            this.sku = sku;
            this.type = type;
            this.json = json;
            this.signature = signature;
            this.token = token;
        }
    }

    public final Context context;
    public final List<Owned> owned = new ArrayList<>();
    public int orders = 0;

    public PlayStoreBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PlayStoreBillingService create(Context context) {
        return new PlayStoreBillingService(context);
    }

    /** The intent the app binds the billing service with. */
    public static Intent bindIntent() {
        return new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
    }

    /**
     * A test's own call: the store now owns a purchase of sku made now, carrying the given
     * signature as is (the stand-in signs nothing), and tells the app with PURCHASES_UPDATED.
     * Returns the purchase data JSON.
     */
    public String addPurchase(String sku, String developerPayload, String signature) {
        String[] product = product(sku);
        if (product == null) throw new IllegalArgumentException("No such product: " + sku);
        String json;
        synchronized (this) {
            String token = "token." + UUID.randomUUID();
            try {
                json = new JSONObject()
                        .put("orderId", String.format("GPA.0000-0000-0000-%05d", ++orders))
                        .put("packageName", context.getPackageName())
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload == null ? "" : developerPayload)
                        .put("purchaseToken", token)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.add(new Owned(sku, product[1], json, signature == null ? "" : signature, token));
        }
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        return json;
    }

    public static String[] product(String sku) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(sku)) return product;
        }
        return null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code < 1 || code > 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        String packageName = data.readString();
        String third = data.readString();
        if (code == 1 || code == 5) {
            int result = code == 1 ? isBillingSupported(apiVersion, packageName, third) : consumePurchase(apiVersion, packageName, third);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        Bundle result;
        if (code == 2) {
            result = getSkuDetails(apiVersion, packageName, third, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        } else if (code == 3) {
            result = getBuyIntent(apiVersion, packageName, third, data.readString(), data.readString());
        } else {
            result = getPurchases(apiVersion, packageName, third, data.readString());
        }
        reply.writeNoException();
        reply.writeInt(1);
        result.writeToParcel(reply, 0);
        return true;
    }

    /** Code 1, isBillingSupported(apiVersion, packageName, itemType). */
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String itemType) {
        return apiVersion >= 3 && ("inapp".equals(itemType) || "subs".equals(itemType)) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
    }

    /** Code 2, getSkuDetails(apiVersion, packageName, itemType, {ITEM_ID_LIST}): DETAILS_LIST. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String itemType, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) return response(RESPONSE_DEVELOPER_ERROR);
        ArrayList<String> details = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            if (product[1].equals(itemType) && skus.contains(product[0])) {
                try {
                    details.add(new JSONObject()
                            .put("productId", product[0])
                            .put("type", product[1])
                            .put("price", product[2])
                            .put("price_amount_micros", Long.parseLong(product[3]))
                            .put("price_currency_code", product[4])
                            .put("title", product[5])
                            .put("description", product[6])
                            .toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle bundle = response(RESPONSE_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * Code 3, getBuyIntent(apiVersion, packageName, sku, itemType, developerPayload): BUY_INTENT,
     * a PendingIntent for PurchaseScreen, unless the product is unknown, of another type or owned.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String itemType, String developerPayload) {
        String[] product = product(sku);
        if (product == null || !product[1].equals(itemType)) return response(RESPONSE_ITEM_UNAVAILABLE);
        for (Owned purchase : owned) {
            if (purchase.sku.equals(sku)) return response(RESPONSE_ITEM_ALREADY_OWNED);
        }
        Intent buy = new Intent(context, PurchaseScreen.class)
                .putExtra("sku", sku)
                .putExtra("itemType", itemType)
                .putExtra("developerPayload", developerPayload);
        Bundle bundle = response(RESPONSE_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /**
     * Code 4, getPurchases(apiVersion, packageName, itemType, continuationToken): the owned
     * purchases of that type, all on one page.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String itemType, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Owned purchase : owned) {
            if (purchase.type.equals(itemType)) {
                skus.add(purchase.sku);
                data.add(purchase.json);
                signatures.add(purchase.signature);
            }
        }
        Bundle bundle = response(RESPONSE_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** Code 5, consumePurchase(apiVersion, packageName, purchaseToken): an owned in-app item. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<Owned> it = owned.iterator(); it.hasNext(); ) {
            Owned purchase = it.next();
            if (purchase.token.equals(purchaseToken) && purchase.type.equals("inapp")) {
                it.remove();
                return RESPONSE_OK;
            }
        }
        return RESPONSE_ITEM_NOT_OWNED;
    }

    public static Bundle response(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    /** The store's buy screen, left the way a user who backs out leaves it: nothing bought. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
            finish();
        }
    }
}
