/*
 * Opens a rename dialog for a shop row. It holds an edit field prefilled with the entry at index,
 * an OK button handled by ShopNameConfirmListener, which renames the entry at position, and a
 * cancel button that only closes the dialog.
 */
package app.shopkeeper.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.util.ClearEditText;

import java.util.ArrayList;

public class EditNameClickListener implements View.OnClickListener {

	public final MallListAdapter adapter;
	public final int index;
	public final int position;
	public EditNameClickListener(MallListAdapter adapter, int index, int position) {
		this.adapter = adapter;
		this.index = index;
		this.position = position;
	}

	public void onClick(View view) {
		final ArrayList<ShopEntry> shops = MallListAdapter.shops;

		AlertDialog.Builder alert = new AlertDialog.Builder(view.getRootView().getContext());
		alert.setTitle(R.string.edit);
		alert.setMessage(R.string.edit_shop_name);
		final ClearEditText text = new ClearEditText(view.getRootView().getContext());
		alert.setView(text);
		// MallListAdapter passes the row position as both index and position, so the prefill and
		// the rename refer to the same entry.
		text.setText(shops.get(index).name);
		alert.setPositiveButton(R.string.ok, new ShopNameConfirmListener(this, text));
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}
}
