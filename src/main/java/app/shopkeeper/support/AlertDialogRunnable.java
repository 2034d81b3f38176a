/*
 * Holds an activity and a message, and on run() fills a d.a.a.a.a_2 with the activity's activity
 * field, the message, R.string.ok and a callback whose b method calls dismiss() on what it
 * receives. It then logs the message, builds a d.a.a.a from it and calls show(). Any exception is
 * printed, not rethrown.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.shopkeeperMain;

public class AlertDialogRunnable implements Runnable {
    public final shopkeeperMain activity;
    public final String message;

    public AlertDialogRunnable(shopkeeperMain activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            d.a.a.a.a_2 dBuilder = new d.a.a.a.a_2(activity.activity);
            dBuilder.c = message;
            dBuilder.g(R.string.ok);
            dBuilder.h = new d.a.a.a.d_2() {
                @Override
                public void b(d.a.a.a dlg) {
                    dlg.dismiss();
                }
            };
            AppUtils.log("ShopKeeperIAB", "Showing alert dialog: " + message);
            d.a.a.a dialog = new d.a.a.a(dBuilder);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
