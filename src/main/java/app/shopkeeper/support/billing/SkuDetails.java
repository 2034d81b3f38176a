/*
 * Parses one product's JSON into public fields in the constructor; absent keys become empty
 * strings or 0, and only malformed JSON throws.
 */
package app.shopkeeper.support.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service lists it in DETAILS_LIST (a JSON object).
 */
public class SkuDetails {
    public String sku;
    public String type;
    public String price;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String title;
    public String description;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        // The type in the JSON wins; the itemType argument is used only when that key is absent.
        type = o.optString("type", itemType);
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }
}
