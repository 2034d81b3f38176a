/*
 * Handles the end of billing setup for the activity reached through owner.main. A failed setup is
 * reported through showIabError, with the result appended to the message. A setup that finishes
 * after iabHelper has been cleared does nothing more. Otherwise the listener registers
 * purchaseReceiver for purchase update broadcasts and only then starts an asynchronous inventory
 * query, whose answer goes to inventoryListener.
 */
package app.shopkeeper.support;

import android.content.IntentFilter;

import app.shopkeeper.support.billing.IabBroadcastReceiver;
import app.shopkeeper.support.billing.IabHelper;
import app.shopkeeper.support.billing.IabResult;
import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.shopkeeperMain;

import java.util.Arrays;

public class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {
    public final shopkeeperMain.SetupTask owner;

    public IabSetupListener(shopkeeperMain.SetupTask setupTask) {
        this.owner = setupTask;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        try {
            AppUtils.log("ShopKeeperIAB", "Setup finished.");

            if (!result.isSuccess()) {
                owner.main.showIabError(owner.main.getString(R.string.msg_iab_error_setup) + result);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (owner.main.iabHelper == null) return;

            // Register for broadcast messages about updated purchases.
            owner.main.purchaseReceiver = new IabBroadcastReceiver(owner.main);
            // The receiver is registered before the query starts, so purchase updates broadcast
            // while the query runs still reach it.
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            owner.main.registerReceiver(owner.main.purchaseReceiver, broadcastFilter);

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            AppUtils.log("ShopKeeperIAB", "Setup successful. Querying inventory.");
            // An IabException from starting the query is shown as an inventory error; other
            // exceptions fall to the outer catch and are only printed.
            try {
                final String skuDonationGeneral = "donation_general";
                final String skuDonationLarge = "donation_large";
                final String skuVipLifetime = "vip_lifetime";
                final String skuVipYear = "vip_year3";
                final String skuVipMonth = "vip_month";
                final String[] iapItemsInApp = {skuDonationGeneral, skuDonationLarge, skuVipLifetime};
                final String[] iapItemsSubs = {skuVipYear, skuVipMonth};
                owner.main.iabHelper.queryInventoryAsync(true, Arrays.asList(iapItemsInApp), Arrays.asList(iapItemsSubs), owner.main.inventoryListener);
            } catch (IabHelper.IabException e) {
                owner.main.showIabError(owner.main.getString(R.string.msg_iab_error_querying_inventory));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
