package com.ixrodex.shopkeeper;

import app.shopkeeper.support.AppUtils;

/**
 * The service and settings screens' name for the app's helper. It declares nothing, so every
 * ShopUtil.x is AppUtils.x with the same state.
 */
public class ShopUtil extends AppUtils {
}
