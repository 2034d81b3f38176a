package app.shopkeeper.support.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What one inventory query found: product details and owned purchases, both keyed by SKU.
 */
public class Inventory {
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    public Map<String, Purchase> purchaseMap = new HashMap<>();
}
