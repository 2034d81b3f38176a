/*
 * Exit dialog button handler that closes the dialog, stops the background MainService, and
 * finishes the main activity together with every activity below it that shares its task affinity.
 */
package app.shopkeeper.support;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.shopkeeperMain;

public class ExitAppListener implements DialogInterface.OnClickListener {
    public final shopkeeperMain main;

    public ExitAppListener(shopkeeperMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intentService = new Intent(main.getApplicationContext(), MainService.class);
        main.stopService(intentService);
        main.finishAffinity();
    }
}
