/*
 * Lists shops so one can be picked for login setup. Each row shows a logo resolved from
 * logo_circle_<logo>, falling back to the default, and the shop name. Its key button opens
 * SettingLoginActivity with is_new true and the row position. The list is kept in a static field,
 * as in MallListAdapter, so the newest adapter's list is the one every instance reads.
 */
package app.shopkeeper.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodex.shopkeeper.ManageMallActivity;
import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.SettingLoginActivity;

import java.util.ArrayList;

import app.util.text.TextBuilders;

public class MallLoginAdapter extends BaseAdapter{
	public static ArrayList<ShopEntry> shops;
	public LayoutInflater inflater;
	public int itemLayout;
	public Context context;
	public ManageMallActivity mallActivity;
	/**
	 * Returns the whole ShopEntry, unlike MallListAdapter.getItem, which returns the name.
	 */
	public Object getItem(int index) {
		return shops.get(index);
	}

	public MallLoginAdapter(Activity activity, Context context, int itemLayout, ArrayList<ShopEntry> list)
    {
        this.mallActivity = (ManageMallActivity)activity;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shops = list;
        this.itemLayout = itemLayout;
    }
	
	public int getCount() {
		return shops.size();
	}

	/**
	 * Does the same id-to-index scan as MallListAdapter: it returns the last matching index, or
	 * -1.
	 */
	public long getItemId(int id) {
		int result = -1;
		for(int i=0, cnt = getCount(); i<cnt; i++){
			if(shops.get(i).id == id)
				result = i;
		}
		return result;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {
		try{
			if (convertView == null) {
			    convertView = inflater.inflate(itemLayout, parent, false);
			}
			final View currentView = convertView;
			
			ImageView ibIcon = (ImageView) currentView.findViewById(R.id.iv_logo);
			
			try{
				
				String drawableName = "@drawable/"+"logo_circle_" +  shops.get(pos).logo;
				int imageResource = mallActivity.getResources().getIdentifier(drawableName, null, mallActivity.getPackageName());
				ibIcon.setImageDrawable( androidx.core.content.ContextCompat.getDrawable(mallActivity, imageResource));
			}catch(Exception e){
				ibIcon.setImageResource(R.drawable.logo_circle_default);
			}
			
			final TextView nameText = (TextView) currentView.findViewById(R.id.text);
			nameText.setText(shops.get(pos).name);
			
			final ImageButton key = (ImageButton) currentView.findViewById(R.id.key);
			key.setOnClickListener(new ItemClickListener(pos));
			
			// Both return paths give back convertView. After an exception the row may be only
			// partly bound, and if inflation failed the value is null.
			return convertView;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds the row index captured at bind time for the intent. Its debug log prints the size of
	 * ManageMallActivity.mySiteList.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int index;
		ItemClickListener(int i)
	    {
	        this.index = i;
	    }

	  @Override
	  public void onClick(View v) {
		  AppUtils.logDebug(TextBuilders.appendSimpleName(ItemClickListener.class, new StringBuilder(), "MyNewListAdapter2 getview"),
				  TextBuilders.builderOf("------------------------- pos : ").append(ManageMallActivity.mySiteList.size()).toString());
		  
		  Intent intent = new Intent(mallActivity, SettingLoginActivity.class);
		  intent.putExtra("position", index);
		  intent.putExtra("is_new", true);
		  context.startActivity(intent);
	  	}
	}
}
