package app.shopkeeper.support;

import android.view.View;

import com.ixrodex.shopkeeper.R;

import app.net.billing.CustomDialog;

/**
 * Asks for confirmation in a dialog with a red positive button. The removal itself is done in
 * DeleteConfirmListener.
 */
public class DeleteClickListener implements View.OnClickListener {

	public final MallListAdapter adapter;
	public final int position;
	public DeleteClickListener(MallListAdapter mallListAdapter, int position) {
		this.adapter = mallListAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v){
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(adapter.mallActivity);
		customBuilder.title = adapter.context.getResources().getString(R.string.delete);
		customBuilder.message = adapter.context.getResources().getString(R.string.delete_msg);
		customBuilder.setPositiveButton(R.string.button_yes);
		customBuilder.setButtonColor(R.color.red);
		customBuilder.setNegativeButton(R.string.button_no);
		customBuilder.listener = new DeleteConfirmListener(this);
		CustomDialog customDialog = new CustomDialog(customBuilder);
		customDialog.show();
	}
}
