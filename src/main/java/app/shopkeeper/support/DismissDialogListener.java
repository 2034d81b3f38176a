/*
 * Dialog button listener that only closes the dialog it belongs to; the constructor argument is
 * not stored.
 */
package app.shopkeeper.support;

import android.content.DialogInterface;

import com.ixrodex.shopkeeper.ManageMallActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(ManageMallActivity.LoadSitesTask parent) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
