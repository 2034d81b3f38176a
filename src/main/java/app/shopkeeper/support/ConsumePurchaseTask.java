/*
 * Consumes the lifetime purchase held by the outer activity of the given CheckPurchaseTask. It
 * hands that purchase and the activity's consume listener to the billing helper's asynchronous
 * consume call, logging before and after.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.shopkeeperMain;

import app.shopkeeper.support.billing.IabHelper;

public class ConsumePurchaseTask implements Runnable {

    public final shopkeeperMain.CheckPurchaseTask task;

    @Override
    public void run() {
        try {
            AppUtils.logDebug("CheckPurchaseAsyncTask doInBackground", "2vipPurchaseLifetime = " + task.outer.lifetimePurchase);
            task.outer.iabHelper.consumeAsync(task.outer.lifetimePurchase, task.outer.consumeListener);
            AppUtils.logDebug("CheckPurchaseAsyncTask doInBackground", "consumeAsync ok");
        } catch (IabHelper.IabException e) {
            AppUtils.logDebug("CheckPurchaseAsyncTask doInBackground", "consumeAsync error");
            e.printStackTrace();
        }
    }

    public ConsumePurchaseTask(shopkeeperMain.CheckPurchaseTask task) {
        this.task = task;
    }
}
