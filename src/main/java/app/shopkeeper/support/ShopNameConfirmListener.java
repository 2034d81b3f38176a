/*
 * Applies a rename when OK is pressed. It reads the edit field, logs the text with the shop id and
 * position, writes the name to the entry found by that id, and refreshes the adapter.
 */
package app.shopkeeper.support;

import android.content.DialogInterface;

import app.util.text.TextBuilders;

import com.ixrodex.shopkeeper.util.ClearEditText;

public class ShopNameConfirmListener implements DialogInterface.OnClickListener {

	public final EditNameClickListener outer;
	public final ClearEditText text;
	public ShopNameConfirmListener(EditNameClickListener editNameClickListener, ClearEditText text) {
		this.outer = editNameClickListener;
		this.text = text;
	}

	public void onClick(DialogInterface dialog, int which) {

		String shopName = this.text.getText().toString();
		TextBuilders.appendIntAndLog(TextBuilders.builderOf("shopName(").append(MallListAdapter.shops.get(outer.position).id).append(") = ").append(shopName), outer.position, "OK Click");

		// The id is looked up again through getItemId, so position 2 holding id 9 resolves back to
		// index 2 if the list is unchanged.
		MallListAdapter.shops.get((int) outer.adapter.getItemId(MallListAdapter.shops.get(outer.position).id)).name = shopName;
		outer.adapter.notifyDataSetChanged();
	}
}
