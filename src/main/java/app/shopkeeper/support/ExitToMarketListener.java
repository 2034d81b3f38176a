package app.shopkeeper.support;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.shopkeeperMain;

public class ExitToMarketListener implements DialogInterface.OnClickListener {

    public final shopkeeperMain main;
    public ExitToMarketListener(shopkeeperMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The service is stopped before the store page for this package opens. The main activity
        // finishes after the store activity is started, or without it on a device with no store.
        Intent intentService = new Intent(main.getApplicationContext(), MainService.class);
        main.stopService(intentService);

        final String appPackageName = main.getPackageName();
        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
        try {
            main.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        main.finish();
    }
}
