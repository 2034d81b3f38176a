/*
 * Binds a list of ShopItem rows to a ListView and lets other code restyle a row by its itemId.
 * Each set method finds the row's index with getItemId and overwrites one ShopItem field; the
 * change shows the next time getView binds that row. getView fills the logo, spinner, number,
 * texts, colored price prefix, visibilities and link button, and greys out and disables the row
 * for expired users. Tapping the button either shows the membership notice or opens the site in
 * one of four ways chosen by browse mode.
 */
package app.shopkeeper.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.VipMembershipActivity;
import com.ixrodex.shopkeeper.shopkeeper;
import com.ixrodex.shopkeeper.shopkeeperMain;

import java.util.ArrayList;

import d.c.a.database.LoginRequester;
import app.util.text.TextBuilders;

//"구매사이트"의 ListView를 위한 Adapter 생성 
//  1.Title, 2.Logo, 3.Num
public class ShopListAdapter extends BaseAdapter {
	/**
	 * Cast to shopkeeperMain in the click handler to call openSite and showSiteInfo, so that path
	 * needs a shopkeeperMain.
	 */
	public Activity activity;
	/**
	 * Cast to shopkeeper in getView and the click handler to read debugMode and cookiesEnabled, so
	 * it must be that application object.
	 */
	public Context mContext;
	public LayoutInflater mLayoutInflater;
	/**
	 * The caller's list itself, not a copy; list positions are the row positions getView binds.
	 */
	public ArrayList<ShopItem> mData;
	public int mLayout; 
	
	public TextView salesNumText;
	public TextView titleText;
	public TextView orderText;
	public TextView qnaTextView;
	public TextView cancelTextView;
	public TextView msgTextView;
	public ImageButton linkButton;
	public ProgressBar progressBar;

	public ShopListAdapter(Activity activity, Context context, int layout, ArrayList<ShopItem> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
		mLayout = layout;
		this.activity = activity;
	}
	
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Takes an itemId, not a row position, and returns its list index by linear search, or -1 if
	 * absent. The last match wins for duplicates: ids 5, 8, 5 give getItemId(5) = 2.
	 */
	public long getItemId(int itemId) {
		int cnt = getCount();
		long rst = -1;
		
		for(int i=0; i< cnt; i++){
			if(mData.get(i).itemId == itemId){
				rst = i;
			}
		}

		return rst;
	}
	
	/**
	 * Returns the row's title string, not the ShopItem.
	 */
	public Object getItem(int position) {
		return mData.get(position).title;
	}
	
	/**
	 * The setters below take an itemId. An unknown id gives index -1, and mData.get then throws
	 * IndexOutOfBoundsException; only setTitle catches it. A style or typeface is a Typeface style
	 * (1 bold, 0 normal).
	 */
	public void setQnaText( int position, String txt ) {
		mData.get((int)getItemId(position)).qnaText = txt;		
	}
	
	/** Non-zero (e.g. an animation id) shows the row's spinner; 0 stops it. */
	public void setUpdateState( int position, int state ) {
		mData.get((int)getItemId(position)).updateState = state;		
	}
	
	/**
	 * In getView the text before the first ':' gets prefixColor and prefixStyle.
	 */
	public void setPriceText( int position, String txt ) {
		mData.get((int)getItemId(position)).priceText = txt;		
	}
	
	public void setTitle( int position, String txt ) {
		
		try{
			mData.get((int)getItemId(position)).title = txt;		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void setPrefixColor( int position, int clr ) {
		mData.get((int)getItemId(position)).prefixColor = clr;		
	}
	
	public void setPrefixStyle( int position, int typeface ) {
		mData.get((int)getItemId(position)).prefixStyle = typeface;		
	}
	
	public void setQnaColor( int position, int clr ) {
		mData.get((int)getItemId(position)).qnaColor = clr;		
	}
	
	public void setQnaTypeface( int position, int typeface ) {
		mData.get((int)getItemId(position)).qnaTypeface = typeface;		
	}
	
	public void setTitleColor( int position, int clr ) {
		mData.get((int)getItemId(position)).titleColor = clr;		
	}
	
	public void setCancelText( int position, String txt ) {
		mData.get((int)getItemId(position)).cancelText = txt;		
	}
	
	public void setCancelColor( int position, int clr ) {
		mData.get((int)getItemId(position)).cancelColor = clr;		
	}
	
	public void setCancelTypeface( int position, int typeface ) {
		mData.get((int)getItemId(position)).cancelTypeface = typeface;		
	}
		
	public void setMsgText( int position, String txt ) {
		mData.get((int)getItemId(position)).msgText = txt;		
	}
	
	public void setMsgColor( int position, int clr ) {
		mData.get((int)getItemId(position)).msgColor = clr;		
	}
	
	/**
	 * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	public void setOrderVisibility( int position, int visibility ) {
		mData.get((int)getItemId(position)).orderVisibility = visibility;
	}
	
	public void setQnaVisibility( int position, int visibility ) {
		mData.get((int)getItemId(position)).qnaVisibility = visibility;
	}
	
	public void setCancelVisibility( int position, int visibility ) {
		mData.get((int)getItemId(position)).cancelVisibility = visibility;
	}
		
	public void setMsgVisibility( int position, int visibility ) {
		mData.get((int)getItemId(position)).msgVisibility = visibility;
	}
	
	/**
	 * Sets both clickable and enabled on the link button, but the expired-user branch in getView
	 * still disables it.
	 */
	public void setEnabled( int position, boolean enabled ) {
		mData.get((int)getItemId(position)).enabled = enabled;
	}
	
	/**
	 * A drawable resource id used as the link button background.
	 */
	public void setBackgroundRes( int position, int backgroundRes ) {
		mData.get((int)getItemId(position)).backgroundRes = backgroundRes;		
	}
	
	/**
	 * Reuses convertView when given and inflates mLayout otherwise. Any exception while binding is
	 * logged, and the partly bound view is still returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mLayoutInflater.inflate(mLayout, parent, false);
		}
		try{
			
			// Views are recycled, so every attribute below must be set on every bind, or a row
			// shows stale state.
			// These view fields are overwritten on each call, so they refer to the row bound last.
            progressBar = (ProgressBar)view.findViewById(R.id.widget_main_progressbar);
            int color = activity.getResources().getColor(R.color.red);        	
        	progressBar.setIndeterminate(true);
        	// Tints the spinner drawable red; reapplied on every bind because the view may be
        	// newly inflated.
        	progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            // Hidden by default on each bind. It is shown again only for rows with a non-zero
            // updateState.
            progressBar.setVisibility(View.GONE);      
            
			ImageView  imgSalesShop = (ImageView)view.findViewById(R.id.img_sales_shop); 
			try{
				// Logos are named logo_circle_ plus logoIndex, e.g. index 3 looks up
				// logo_circle_3. An unknown name gives id 0, getDrawable throws, and the default
				// logo is used.
				String drawableName = "@drawable/logo_circle_" + mData.get(position).logoIndex;
		    	int resid = activity.getResources().getIdentifier( drawableName, null, activity.getPackageName());
		    	Drawable mImage = ContextCompat.getDrawable(activity, resid);
				imgSalesShop.setImageDrawable(mImage);
			}catch(Exception e){
				imgSalesShop.setImageResource(R.drawable.logo_circle_default);		
			}
			
			try{
				// Caught on its own so a failure here does not stop the rest of the row from
				// binding.
				if( mData.get(position).updateState != 0){
					progressBar.setVisibility( View.VISIBLE);
				}				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			linkButton = (ImageButton)view.findViewById(R.id.link); 
			linkButton.setBackgroundResource( mData.get(position).backgroundRes);		
			linkButton.setFocusable(false);
			linkButton.setClickable(mData.get(position).enabled);
			linkButton.setEnabled(mData.get(position).enabled);
			// A new listener is attached on every bind and captures this row's position for the
			// handlers below.
			linkButton.setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
		           
					// The notice shows only when all four hold: alcntCount <= 0, not debug mode,
					// cookies not enabled, and skipVipPrompt unset. Its callback b starts
					// VipMembershipActivity, a does nothing, and the click ends here either way.
					if( shopkeeperMain.alcntCount <= 0 && !((shopkeeper)mContext).debugMode && !((shopkeeper)mContext).cookiesEnabled && !shopkeeperMain.skipVipPrompt ) {		            	
		            	// VIP 멤버쉽만 접근
		                
						d.a.a.a.a_2 builder = new d.a.a.a.a_2(AppUtils.currentActivity);
                		builder.b = v.getResources().getString(R.string.notice);
                		builder.c = v.getResources().getString(R.string.alert_msg_vip_membership);
                		builder.g(R.string.button_yes);
                		builder.f(R.color.red);
                		builder.e(R.string.button_no);
                		builder.h = new d.a.a.a.b_2() {
                		@Override public void b(d.a.a.a dialog) {
                			AppUtils.currentActivity.startActivity(new Intent(AppUtils.currentActivity, VipMembershipActivity.class));
        				}
        				@Override public void a(d.a.a.a dialog) {
        				}
                		};

                		d.a.a.a dialog = new d.a.a.a(builder);
                		dialog.show();
                		
                		return;
		            	
		            }
		            
					try{
						int browseMode = shopkeeperMain.calcService.getBrowseMode( position );					
						
						// Orientation is unlocked and menu group 0 hidden before the switch; the
						// catch shows the group again if anything below throws.
						activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
						shopkeeperMain.optionsMenu.setGroupVisible(0, false);
						
						// 0 and 1 both call openSite. 2 clears webLayout, records the row as
						// browsedSiteIndex and shows site info on the UI thread by 1-based number,
						// e.g. position 0 shows site 1. Any other mode uses an external browser.
						switch( browseMode ){
						case 0:
							((shopkeeperMain)activity).openSite( position );
							break;
						case 1:
							((shopkeeperMain)activity).openSite( position );
							break;
						case 2:
							
							final shopkeeperMain mainActivity = ((shopkeeperMain)activity);
							try{
								shopkeeperMain.webLayout.removeAllViews();
								MainService.browsedSiteIndex = position;
								mainActivity.runOnUiThread(new Runnable() {
				     			   public void run() {			     	     					     			     		
				     			     mainActivity.showSiteInfo(position+1);
				     			   }
				     			});
							}catch(Exception e2){
								e2.printStackTrace();
							}
																		
							break;
						default://Default browser app
							
							// The row's pending flag is set first, so request always receives true
							// for this row before the URL goes to the browser.
							MainService.pendingFlags[ position ] = true;
							LoginRequester.request( v.getRootView().getContext(), position, MainService.pendingFlags[ position ], false, false );
							
							Toast.makeText( v.getRootView().getContext(), R.string.using_default_browser, Toast.LENGTH_LONG).show();
							Uri uri = Uri.parse( shopkeeperMain.calcService.getUrl( position ));
			           	    Intent intent = new Intent("android.intent.action.VIEW", uri);
			           	    activity.startActivity(intent);
					
							break;
						}
						
						
					}catch(Exception e){
						e.printStackTrace();
						shopkeeperMain.optionsMenu.setGroupVisible(0, true);
						TextBuilders.appendErrorAndWriteLog("MyListAdapter_main.onClick", e, new StringBuilder().append("-1, ") );
						
					}
				}
		      });	
			

			
			salesNumText = (TextView)view.findViewById(R.id.tv_sales_num); 
						
			titleText = (TextView)view.findViewById(R.id.text);						
			orderText = (TextView)view.findViewById(R.id.order);	
			qnaTextView = (TextView)view.findViewById(R.id.qna);
			cancelTextView = (TextView)view.findViewById(R.id.cancel);		
			msgTextView = (TextView)view.findViewById(R.id.msg);	
			
			msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			
			String numTextStr = "";
			// Numbers are 1-based, with a leading space for 1 to 9 so they line up with two-digit
			// ones: position 0 shows " 1.", position 9 shows "10.".
			if( position < 9){
				numTextStr =   " " + (position + 1) + ".";
			}else{
				numTextStr =  (position + 1) + ".";
			}
			salesNumText.setText( numTextStr );
			
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			titleText.setText( mData.get(position).title );
			titleText.setTextColor( mData.get(position).titleColor);
			qnaTextView.setText(mData.get(position).qnaText);
			cancelTextView.setText(mData.get(position).cancelText);
			msgTextView.setText(mData.get(position).msgText);
			
			// color and style the prefix up to the first ':'; a text with no prefix stays plain
			int stIdx  = mData.get(position).priceText.indexOf( ':' );
			SpannableStringBuilder builder = new SpannableStringBuilder(  mData.get(position).priceText );
			// E.g. "Orders:12" colors "Orders". ":12" (index 0) and text with no ':' (index -1)
			// stay plain. A null priceText throws and ends the bind through the outer catch.
			if( stIdx > 0 ){
				builder.setSpan(new ForegroundColorSpan( mData.get(position).prefixColor ), 0, stIdx , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new StyleSpan( mData.get(position).prefixStyle ), 0, stIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			orderText.setText( builder );			
			
			qnaTextView.setTextColor( mData.get(position).qnaColor );
			cancelTextView.setTextColor( mData.get(position).cancelColor );
			msgTextView.setTextColor( mData.get(position).msgColor );
			
			orderText.setVisibility( mData.get(position).orderVisibility );
			qnaTextView.setVisibility( mData.get(position).qnaVisibility );
			cancelTextView.setVisibility( mData.get(position).cancelVisibility );
			msgTextView.setVisibility( mData.get(position).msgVisibility );
			
			qnaTextView.setTypeface(null, mData.get(position).qnaTypeface);
			cancelTextView.setTypeface(null, mData.get(position).cancelTypeface);
			
			// Expired users are those with reloadAll unset, alcntCount <= 0 and cookies disabled.
			// Every label is greyed and the button disabled, overriding the colors and enabled
			// state set above.
			if( !shopkeeperMain.reloadAll  && shopkeeperMain.alcntCount <= 0 && !((shopkeeper)mContext).cookiesEnabled) {
				// "만료되셨습니다" 유저
				salesNumText.setTextColor(Color.LTGRAY);
				titleText.setTextColor(Color.LTGRAY);
				orderText.setTextColor(Color.LTGRAY);
				qnaTextView.setTextColor(Color.LTGRAY);
				cancelTextView.setTextColor(Color.LTGRAY);
				msgTextView.setTextColor(Color.LTGRAY);
				
				linkButton.setClickable(false);
				linkButton.setEnabled(false);
				
				// The button keeps full opacity when skipVipPrompt is set and is dimmed to half
				// otherwise.
				if(shopkeeperMain.skipVipPrompt) {
					linkButton.setAlpha(1f);	
				}else {
					linkButton.setAlpha(0.5f); /** disable **/
				}
				
				
			}			
			
		}catch(Exception e){
			TextBuilders.appendErrorAndWriteLog("MyListAdapter_main.getView", e, TextBuilders.printStackAndBuild(e, "-1, ") );	
		}
		return view;

	}

}
