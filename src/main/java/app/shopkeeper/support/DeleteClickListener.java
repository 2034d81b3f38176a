/*
 * Responds to a click on a shop row's delete button by filling a d.a.a.a_2 with the delete title
 * and message strings, yes and no labels and a color, then building a d.a.a.a from it and showing
 * it. DeleteConfirmListener, set as field h, receives this listener so it can read the adapter and
 * the row position.
 */
package app.shopkeeper.support;

import android.view.View;

import com.ixrodex.shopkeeper.R;


public class DeleteClickListener implements View.OnClickListener {

	public final MallListAdapter adapter;
	public final int position;
	public DeleteClickListener(MallListAdapter mallListAdapter, int position) {
		this.adapter = mallListAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v){
		final d.a.a.a.a_2 customBuilder = new d.a.a.a.a_2(adapter.mallActivity);
		customBuilder.b = adapter.context.getResources().getString(R.string.delete);
		customBuilder.c = adapter.context.getResources().getString(R.string.delete_msg);
		customBuilder.g(R.string.button_yes);
		customBuilder.f(R.color.red);
		customBuilder.e(R.string.button_no);
		// The confirm listener reads position from this object, so it acts on the row index
		// captured when getView created this listener.
		customBuilder.h = new DeleteConfirmListener(this);
		d.a.a.a customDialog = new d.a.a.a(customBuilder);
		customDialog.show();
	}
}
