package app.shopkeeper.support;

import com.ixrodex.shopkeeper.NewSettingActivity;

import app.net.billing.CustomDialog;

/**
 * The callback argument is ignored; a click only dismisses the dialog.
 */
public class DismissDialogListener2 implements CustomDialog.DismissListener {
	public DismissDialogListener2(NewSettingActivity.SettingDialogCallback callback) {
	}
	
	@Override
	public void onClick(CustomDialog dialog) {
		dialog.dismiss();
	}
}
