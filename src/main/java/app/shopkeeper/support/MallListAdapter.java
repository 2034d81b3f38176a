/*
 * Backs the shop management list, where each row shows a shop's logo and name and has buttons to
 * rename, delete, edit the login and move the shop up or down. Row position also acts as a slot
 * index into MainService's flag arrays, the application's httpClients array and the cookies_N
 * preference keys. Moving a row therefore swaps the list entries and then each of those stores,
 * and starts a TokenSwapThread for the same pair. It ends with notifyDataSetChanged, so every row
 * is rebound with new listeners tied to its position.
 */
package app.shopkeeper.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.ManageMallActivity;
import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.SettingLoginActivity;
import com.ixrodex.shopkeeper.shopkeeper;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.impl.client.DefaultHttpClient;

public class MallListAdapter extends BaseAdapter{
	/**
	 * Static, so each new adapter replaces the list for every instance and for the rename and
	 * delete listeners, which read MallListAdapter.shops.
	 */
	public static ArrayList<ShopEntry> shops;
	public LayoutInflater inflater;
	public int itemLayout;
	public Context context;
	public ManageMallActivity mallActivity;

	/**
	 * Returns only the shop's name, not the ShopEntry.
	 */
	public Object getItem(int position) {
		return shops.get(position).name;
	}

	public MallListAdapter(Activity activity, Context context, int itemLayout, ArrayList<ShopEntry> list)
    {
		this.mallActivity = (ManageMallActivity)activity;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shops = list;
        this.itemLayout = itemLayout;
    }
	
	/**
	 * Scans every entry and returns the siteIndex of the last one whose logo matches, or -1 when
	 * none matches.
	 */
	public int findPositionByLogo(int logo){
		int siteIndex = -1;
		for(int i=0, cnt = getCount(); i<cnt; i++){
			if(shops.get(i).logo == logo)
				siteIndex = shops.get(i).siteIndex;
		}
		return siteIndex;
	}
	
	public int getCount() {
		return shops.size();
	}

	/**
	 * Maps a shop id back to its current list index instead of returning an id. The last matching
	 * index wins, and -1 means no entry has that id.
	 */
	public long getItemId(int id) { // 매개변수 id는 shops.get(i).id
		int result = -1;
		for(int i=0, cnt = getCount(); i<cnt; i++){
			if(shops.get(i).id == id)
				result = i;
		}
		return result;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			final View currentView;
			 
			// Row views are recycled, so every view state and listener set below is applied again
			// on each bind, overwriting whatever an earlier position left.
			if (convertView == null) {
			    convertView = inflater.inflate(itemLayout, parent, false);
			}
			currentView = convertView;
			
			ImageView ibIcon = (ImageView) currentView.findViewById(R.id.iv_logo);
			
			try{
				
				// The drawable is looked up by name, so logo 7 gives logo_circle_7. Any exception
				// while resolving it falls back to the default logo.
				String drawableName = "@drawable/"+"logo_circle_" +  shops.get(position).logo;
				int imageResource = mallActivity.getResources().getIdentifier(drawableName, null, mallActivity.getPackageName());
				ibIcon.setImageDrawable( androidx.core.content.ContextCompat.getDrawable(mallActivity, imageResource));
			}catch(Exception e){
				ibIcon.setImageResource(R.drawable.logo_circle_default);
			}
			
			final TextView nameText = (TextView) currentView.findViewById(R.id.text);
			
			try{
				
				String shopName = shops.get(position).name;
				nameText.setText(shopName);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			ImageButton btnEditName = (ImageButton) currentView.findViewById(R.id.edit_name);
			// Position is passed twice: EditNameClickListener reads the current name through index
			// and renames through position.
			btnEditName.setOnClickListener(new EditNameClickListener(this, position, position));
			
			ImageButton leftDelete = (ImageButton) currentView.findViewById(R.id.trash_can);
			leftDelete.setOnClickListener(new DeleteClickListener(this, position));
			
			final ImageButton key = (ImageButton) currentView.findViewById(R.id.key);
			
			try{
				boolean[] highlight = MainService.siteErrorFlags;
				// siteErrorFlags may be shorter than the list, so rows past its length are treated
				// as unflagged and get the black key.
				if(highlight.length > position && highlight[position] == true){
					
					int color = Color.RED;
					key.setColorFilter(color);
				    //Fade the Image
			        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
			        // A flagged key fades between transparent and opaque in 200 ms steps and
			        // reverses forever, until a later bind takes the else branch and clears it.
			        animation1.setDuration(200);
			        animation1.setStartOffset(20);
			        animation1.setRepeatMode(Animation.REVERSE);
			        animation1.setRepeatCount(Animation.INFINITE);
			        key.startAnimation(animation1);
					
				}
				else{
					int color = Color.BLACK;
					key.setColorFilter(color);
					key.clearAnimation();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			key.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Sends is_new false, whereas MallLoginAdapter opens the same screen with
					// is_new true.
					Intent intent = new Intent(mallActivity, SettingLoginActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("is_new", false);
					context.startActivity(intent);
				}
			});
			ImageButton ibArrowUp = (ImageButton) currentView.findViewById(R.id.ib_arrow_up);
			// The first row has no up button and the last row (checked below) has no down button,
			// so at bind time position-1 and position+1 stay inside the list.
			if(position == 0){
				ibArrowUp.setVisibility(View.INVISIBLE);
			}else{
				ibArrowUp.setVisibility(View.VISIBLE);
				ibArrowUp.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						try{
							// Swaps the list, then every slot-indexed store in turn. An exception
							// partway leaves the remaining stores unswapped, and finally still
							// refreshes the list. The flag arrays may be shorter than the list (shops
							// added since the service loaded them), so only the flags they hold move.
							Collections.swap(shops, position, position-1);
							
							Context appContext = mallActivity.getApplicationContext();
							try{
								// The thread runs on its own, so its work can finish after this
								// handler returns. If starting it fails, the error is printed and
								// the other swaps still go ahead.
								new TokenSwapThread(appContext, position, position-1).start();
							}catch(Exception e){
								e.printStackTrace();
							}
							
							boolean[] highlight = MainService.siteErrorFlags;
							if(highlight.length > position){
								boolean tempHighlight = highlight[position -1];
								highlight[position -1] = highlight[position];
								highlight[position] = tempHighlight;
							}
							
							boolean[] errorTemp = MainService.loginErrorFlags;
							
							if(errorTemp.length > position){
								boolean temp = errorTemp[position -1];
								errorTemp[position -1] = errorTemp[position];
								errorTemp[position] = temp;
							}
							
							// Both keys are read before either is written. For example, moving row
							// 3 up exchanges cookies_2 and cookies_3.
							String tempCookie = AppUtils.getPrefString(appContext, 20000, "cookies_"+(position -1));
							String defaultCookie = AppUtils.getPrefString(appContext, 20000, "cookies_"+position);
							AppUtils.putPrefString(appContext, 20000, "cookies_"+(position -1), defaultCookie);
							AppUtils.putPrefString(appContext, 20000, "cookies_"+position, tempCookie);
							
							
							// This cast requires the application object to be the shopkeeper
							// class; otherwise the catch is reached after the cookie swap.
							shopkeeper shopkeeper = (shopkeeper) mallActivity.getApplicationContext();
							DefaultHttpClient tempDhc = shopkeeper.httpClients[position -1];
							shopkeeper.httpClients[position -1] = shopkeeper.httpClients[position];
							shopkeeper.httpClients[position] = tempDhc;
							
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							notifyDataSetChanged();
						}

					}});
			}
			ImageButton ibArrowDown = (ImageButton) currentView.findViewById(R.id.ib_arrow_down);

			if(position == shops.size()-1){
				ibArrowDown.setVisibility(View.INVISIBLE);
			}else{
				ibArrowDown.setVisibility(View.VISIBLE);
				ibArrowDown.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						try{
							// Mirrors the up handler using position+1. For example, moving row 2
							// down swaps the list entries, the flags, cookies_2 and cookies_3, and
							// httpClients 2 and 3.
							Collections.swap(shops, position, position+1);
							
							Context appContext = mallActivity.getApplicationContext();
							try{
								new TokenSwapThread(appContext, position, position+1).start();
							}catch(Exception e){
								e.printStackTrace();
							}
							
							boolean[] highlight = MainService.siteErrorFlags;
							// Both slots must exist in the array, so flags move only when
							// position+1 is below its length.
							if(highlight.length > position +1){
								boolean tempHighlight = highlight[position +1];
								highlight[position +1] = highlight[position];
								highlight[position] = tempHighlight;
							}
							
							boolean[] errorTemp = MainService.loginErrorFlags;
							
							if(errorTemp.length > position +1){
								boolean temp = errorTemp[position +1];
								errorTemp[position +1] = errorTemp[position];
								errorTemp[position] = temp;
							}
							
							String tempCookie = AppUtils.getPrefString(appContext, 20000, "cookies_"+(position +1));
							String defaultCookie = AppUtils.getPrefString(appContext, 20000, "cookies_"+position);
							AppUtils.putPrefString(appContext, 20000, "cookies_"+(position +1), defaultCookie);
							AppUtils.putPrefString(appContext, 20000, "cookies_"+position, tempCookie);
							
							
							shopkeeper shopkeeper = (shopkeeper) mallActivity.getApplicationContext();
							DefaultHttpClient tempDhc = shopkeeper.httpClients[position + 1];
							shopkeeper.httpClients[position + 1] = shopkeeper.httpClients[position];
							shopkeeper.httpClients[position] = tempDhc;
							
							
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							notifyDataSetChanged();
						}
					}});
			}

			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Returned even when a step above threw, in which case the row is only partly bound.
		return convertView;
	}
	
}
