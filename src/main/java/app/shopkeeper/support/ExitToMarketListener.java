package app.shopkeeper.support;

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
        // finishes only after the store activity is started.
        Intent intentService = new Intent(main.getApplicationContext(), MainService.class);
        main.stopService(intentService);

        final String appPackageName = main.getPackageName();
        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
        main.startActivity(goMarket);

        main.finish();
    }
}
