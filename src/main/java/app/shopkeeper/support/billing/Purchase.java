/*
 * Parses one purchase-data JSON string into public fields in the constructor, keeping the raw
 * string and its signature as given alongside them. The getters only return those fields, so the
 * JSON is never read again after construction.
 */
package app.shopkeeper.support.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item: the purchase data JSON the billing service returned, its signature, and the
 * fields read out of it.
 */
public class Purchase {
    public String itemType;  // "inapp" or "subs"
    public String orderId;
    public String packageName;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String token;
    public String originalJson;
    public String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // Only malformed JSON throws here; the opt reads below give an empty string or 0 for any
        // key that is absent.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        // The SKU is read from the productId key.
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Takes token if present, otherwise purchaseToken, otherwise an empty string.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
