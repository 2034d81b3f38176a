/*
 * Shows alliance discount entries in a RecyclerView, one row each with a logo, a description panel
 * that expands and collapses, a link and an optional info link. The adapter keeps the entries in
 * items and an expanded flag per position in selectedStates, and selectedPosition remembers the
 * last row tapped so that opening a row closes the one opened before it. Each bound holder stores
 * its entry and position, handles its own taps and sizes its panel through animateSubLayout. The
 * link and info taps open WebviewActivity with the entry's URL, and the link tap first records and
 * logs the click.
 */
package app.shopkeeper.support;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrodex.shopkeeper.AlliancesDiscount2;
import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.WebviewActivity;

import java.util.ArrayList;

public class AllianceAdapter extends RecyclerView.Adapter
{
	/**
	 * Set from the parent in onCreateViewHolder, so it is null until the first holder is created;
	 * holders use it for resources, strings and starting activities, and the link tap casts it to
	 * Activity for logging.
	 */
	public Context context = null;

	public ArrayList<AdInfo> items = new ArrayList<>();
	/**
	 * Expanded flag per adapter position; a missing key reads as false, so rows start collapsed.
	 */
	public SparseBooleanArray selectedStates = new SparseBooleanArray();
	/**
	 * Position of the last row whose item view was tapped, or -1 before any tap; it is used to
	 * close and refresh that row when another row opens.
	 */
	public int selectedPosition = -1;

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		// Every holder comes from onCreateViewHolder, so this cast holds.
		AllianceViewHolder viewHolder = (AllianceViewHolder) holder;
		AdInfo item = items.get(position);

		viewHolder.onBind(item, position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		context = parent.getContext();
		// attachToRoot is false because RecyclerView adds the row itself; the parent is still
		// passed so the layout params from the XML apply.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_alliances_discount2, parent, false);
		return new AllianceViewHolder(view);
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	public class AllianceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ImageView logoImage;
		public TextView linkText;
		public TextView infoText;
		public ConstraintLayout subLayout;
		public TextView descText;

		public int position;
		public AdInfo item;

		public AllianceViewHolder(View itemView)
		{
			super(itemView);
			logoImage = itemView.findViewById(R.id.img_alliance);
			linkText = itemView.findViewById(R.id.tv_alliance_link);
			infoText = itemView.findViewById(R.id.tv_alliances_discount_info);
			subLayout = itemView.findViewById(R.id.alliances_item_subLayout);
			descText = itemView.findViewById(R.id.tv_alliances_discount_desc);
		}

		void onBind(AdInfo item, int position)
		{
			try
			{
				// Stored because onClick receives only the tapped view and needs these values to
				// know which entry and position it acts on.
				this.item = item;
				this.position = position;

				logoImage.setImageBitmap(item.image);
				// Turns each literal backslash-n pair in the stored text into a real line break,
				// e.g. "a\\nb" shows on two lines.
				descText.setText(item.description.replace("\\n", "\n"));

				itemView.setOnClickListener(this);

				linkText.setOnClickListener(this);

				// A loginYn of "Y" shows a tappable info link and "N" hides it; any other value
				// leaves the visibility set by whatever entry this recycled holder showed before.
				if (item.loginYn.equals("Y"))
				{
					infoText.setVisibility(View.VISIBLE);
					infoText.setOnClickListener(this);
				}
				else if (item.loginYn.equals("N"))
				{
					infoText.setVisibility(View.GONE);
				}

				// A single entry is expanded automatically once
				if (AlliancesDiscount2.shouldReload && items.size() == 1)
				{
					// Clearing the shared flag limits this to a single bind; later binds of the
					// same row rely on selectedStates alone.
					selectedStates.put(position, true);
					AlliancesDiscount2.shouldReload = false;
				}

				// A duration of 0 applies the stored height at once, so a recycled view shows the
				// right state without animating.
				animateSubLayout(selectedStates.get(position), 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		@Override
		public void onClick(View view)
		{
			try
			{
				// One listener serves the row, the link and the info text; the view id picks the
				// action, and any other id is ignored.
				int id = view.getId();

				switch (id)
				{
					default:
						return;

					case R.id.listview_alliances_discount2:
					{
						// A second tap on an open row closes it; otherwise the previous row is
						// marked closed and this one open. Example: with row 2 open, tapping row 5
						// sets 2 to false and 5 to true, refreshes both, and records 5 as
						// selectedPosition.
						if (selectedStates.get(position))
						{
							selectedStates.put(position, false);
						}
						else
						{
							selectedStates.put(selectedPosition, false);
							selectedStates.put(position, true);
						}

						// Refreshing a row rebinds it, which applies its stored state with no
						// animation; the guard skips the old row before any row has been selected.
						if (selectedPosition != -1) notifyItemChanged(selectedPosition);
						notifyItemChanged(position);

						// Animates this row's panel over 300 ms toward its new state.
						animateSubLayout(selectedStates.get(position), 300);

						selectedPosition = position;

						return;
					}

					case R.id.tv_alliance_link:
					{
						// Records the tap against the entry's index before the page opens.
						AppUtils.recordClick(context.getApplicationContext(), item.index, "a");

						AppUtils.logEvent((Activity) context, "android alliances discount click No." + item.index);

						// Both web targets pass site_no -1 and an empty script; the link uses the
						// entry's main text as the title, while the info page builds its title
						// from two string resources and that text.
						Intent intent = new Intent(context.getApplicationContext(), WebviewActivity.class);
						intent.putExtra("site_no", -1);
						intent.putExtra("target_url", item.linkUrl);
						intent.putExtra("script_string", "");
						intent.putExtra("site_name", item.mainText);
						context.startActivity(intent);

						return;
					}

					case R.id.tv_alliances_discount_info:
					{
						Intent intent = new Intent(context.getApplicationContext(), WebviewActivity.class);
						intent.putExtra("site_no", -1);
						intent.putExtra("target_url", item.loginUrl);
						intent.putExtra("script_string", "");
						intent.putExtra("site_name", context.getString(R.string.menu_alliances_discount) + " " + context.getString(R.string.txt_info) + " - " + item.mainText);
						context.startActivity(intent);

						return;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Animates subLayout's height between 0 and 200 dp in pixels, e.g. 400 px at density 2.0;
		 * with a duration of 0 it jumps straight to the end height.
		 */
		public final void animateSubLayout(final boolean expanded, int duration)
		{
			try
			{
				int itemHeight = (int) (200 * context.getResources().getDisplayMetrics().density);

				ValueAnimator valueAnimator;
				if (expanded)
					valueAnimator = ValueAnimator.ofInt(0, itemHeight);
				else
					valueAnimator = ValueAnimator.ofInt(itemHeight, 0);

				valueAnimator.setDuration(duration);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator)
					{
						int newHeight = (int) valueAnimator.getAnimatedValue();

						// Writes the new height into the existing layout params and requests a
						// layout pass, so the row resizes on each frame.
						subLayout.getLayoutParams().height = newHeight;
						subLayout.requestLayout();

						// Expanding shows the panel from the first frame, while collapsing hides
						// it only when the height reaches 0, so the panel first shrinks visibly.
						if (expanded)
						{
							subLayout.setVisibility(View.VISIBLE);
						}
						else if (newHeight == 0)
						{
							subLayout.setVisibility(View.GONE);
						}
					}
				});
				valueAnimator.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
