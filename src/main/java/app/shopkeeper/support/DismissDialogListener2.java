/*
 * Closes the given d.a.a.a when b is called; the constructor argument is not stored.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.NewSettingActivity;


public class DismissDialogListener2 implements d.a.a.a.d_2 {
	public DismissDialogListener2(NewSettingActivity.RefreshDbTask callback) {
	}
	
	@Override
	public void b(d.a.a.a dialog) {
		dialog.dismiss();
	}
}
