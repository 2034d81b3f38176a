/*
 * Edits one overnight notification schedule: the weekdays it covers plus a start and stop time,
 * stored as one comma-separated string in preferences slot 10000. The incoming position is
 * incremented once. After that, 0 means a new entry prefilled with every day and 18:00 to 06:00,
 * and any other value N loads sleep_noti_N and later overwrites it. The day toggles share one
 * click listener, which recolors the button and turns Save on or off depending on whether any day
 * is checked. Two picker dialogs set the times, and the stop label is marked as next day when it
 * does not come after the start. A banner ad is loaded into a container in the layout.
 */
package com.ixrodex.shopkeeper;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.ixrodex.shopkeeper.ShopUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SleepNotiSetting extends AppCompatActivity {
	
	public ActionBar actionBar = null;
	public ToggleButton mondayToggle;
	public ToggleButton tuesdayToggle;
	public ToggleButton wednesdayToggle;
	public ToggleButton thursdayToggle;
	public ToggleButton fridayToggle;
	public ToggleButton saturdayToggle;
	public ToggleButton sundayToggle;
	public Button saveButton;
	public Button cancelButton;
	
	public AdView adView;
	public FrameLayout adContainer;
	
	public TextView startTimeView;
	public TextView stopTimeView;
	
	/**
	 * Times as 24-hour values from the pickers; they are saved as entries 7 to 10 of the stored
	 * string.
	 */
	public int startHour;
	public int startMinute;
	public int stopHour;
	public int stopMinute;
	
	/**
	 * Schedule index from the intent, shifted up by one in onCreate; after that, 0 stands for a
	 * new schedule and N for key sleep_noti_N.
	 */
	public int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			setContentView(R.layout.sleep_noti_setting);
			
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			ColorDrawable color = new ColorDrawable(android.graphics.Color.WHITE);
			actionBar.setBackgroundDrawable(color);
			
			adContainer = findViewById(R.id.ad_view_container_sleep_noti_setting);
			adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_setting_ad_unit_id));
            adContainer.addView(adView);
            // The ad view is built in code and added to the container before loadBanner runs.
            // loadBanner skips the request in debug mode or when cookiesEnabled is set.
            loadBanner();
			
			mondayToggle = (ToggleButton) findViewById(R.id.btnDaysMo);
			tuesdayToggle = (ToggleButton) findViewById(R.id.btnDaysTu);
			wednesdayToggle = (ToggleButton) findViewById(R.id.btnDaysWe);
			thursdayToggle = (ToggleButton) findViewById(R.id.btnDaysTh);
			fridayToggle = (ToggleButton) findViewById(R.id.btnDaysFr);
			saturdayToggle = (ToggleButton) findViewById(R.id.btnDaysSa);
			sundayToggle = (ToggleButton) findViewById(R.id.btnDaysSu);
			
			startTimeView = (TextView) findViewById(R.id.tvTimeStart);
			stopTimeView = (TextView) findViewById(R.id.tvTimeStop);
			
			saveButton = (Button) findViewById(R.id.btnSleepNotiSave);
			cancelButton = (Button) findViewById(R.id.btnSleepNotiCancel);
			
			// Each label opens a picker seeded with its current time, and the id decides which
			// listener receives the result.
			startTimeView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if ( v.isClickable() ) {
						createTimePickerDialog(0).show();
					}
				}
			});
			
			stopTimeView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if ( v.isClickable() ) {
						createTimePickerDialog(1).show();
					}
				}
			});
			
			Bundle bundle = getIntent().getExtras();
			// An absent position key reads as 0, which the increment below turns into 1, so
			// sleep_noti_1 is loaded.
			position = bundle.getInt("position");
			
			// One listener serves the seven day toggles and both buttons. It reads the position
			// field at click time, so it sees the value after the increment below.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btnDaysMo:
					case R.id.btnDaysTu:
					case R.id.btnDaysWe:
					case R.id.btnDaysTh:
					case R.id.btnDaysFr:
					case R.id.btnDaysSa:
					case R.id.btnDaysSu:

						// The background drawable is swapped to match the toggle's new checked
						// state.
						ToggleButton toggleButton = (ToggleButton) findViewById(v.getId());
						if (toggleButton.isChecked()) {
							toggleButton.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
							ShopUtil.logDebug("SleepNotiSetting", "ToggleButton on = "
									+ toggleButton.getText());
						} else {
							toggleButton.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back));
							ShopUtil.logDebug("SleepNotiSetting", "ToggleButton off = "
									+ toggleButton.getText());
						}
						
						// Recomputed after every day click: Save turns on if any day is checked
						// and off when none is.
						if ( mondayToggle.isChecked() || 
								tuesdayToggle.isChecked() || 
								wednesdayToggle.isChecked() || 
								thursdayToggle.isChecked() || 
								fridayToggle.isChecked() || 
								saturdayToggle.isChecked() || 
								sundayToggle.isChecked() ) {
							saveButton.setEnabled(true);
						} else {
							saveButton.setEnabled(false);
						}
						
						break;

					case R.id.btnSleepNotiSave:
						int sleepNotiCount = 0;			
						// 값을 얻어온다.
						sleepNotiCount = ShopUtil.getPrefInt(getApplicationContext(), 10000, "sleep_noti_count");
						
						ShopUtil.logDebug("SleepNotiSetting", "sleep_noti_count = "
								+ sleepNotiCount);
						// 값을 설정한다.
						if ( sleepNotiCount < 0 ) sleepNotiCount = 0;
						// The count is taken as at least zero and raised by one to name a new key.
						// A stored count of 2 writes sleep_noti_3, and a negative count yields
						// sleep_noti_1.
						sleepNotiCount = sleepNotiCount + 1;
						
						// Stored layout: Sunday first, then Monday to Saturday as true/false, then
						// start hour, start minute, stop hour, stop minute and a final true. With
						// the defaults this is true seven times followed by 18,0,6,0,true.
						String tmpStr = sundayToggle.isChecked()+","+mondayToggle.isChecked()+","+tuesdayToggle.isChecked()+","+wednesdayToggle.isChecked()+","+
								thursdayToggle.isChecked()+","+fridayToggle.isChecked()+","+saturdayToggle.isChecked()+","+startHour+","+startMinute
								+","+stopHour+","+stopMinute+","+true;
						
						ShopUtil.logDebug("SleepNotiSetting", "tmpStr = "
								+ tmpStr);
						
						// 값을 저장한다.
						if ( position == 0 ) {
							// A new schedule raises the stored count and is written under the new
							// number. An edit rewrites its own key and leaves the count unchanged.
							ShopUtil.putPrefInt(getApplicationContext(), 10000, "sleep_noti_count", sleepNotiCount);
							ShopUtil.putPrefString(getApplicationContext(), 10000, "sleep_noti_"+sleepNotiCount, tmpStr);
						} else {
							ShopUtil.putPrefString(getApplicationContext(), 10000, "sleep_noti_"+position, tmpStr);
						}
						ShopUtil.writeLog( 6 + ", " + "overnight : " + sleepNotiCount );
						
						finish();						
						break;

					case R.id.btnSleepNotiCancel:
						finish();
						break;
					}
				}

			};

			mondayToggle.setOnClickListener(clickListener);
			tuesdayToggle.setOnClickListener(clickListener);
			wednesdayToggle.setOnClickListener(clickListener);
			thursdayToggle.setOnClickListener(clickListener);
			fridayToggle.setOnClickListener(clickListener);
			saturdayToggle.setOnClickListener(clickListener);
			sundayToggle.setOnClickListener(clickListener);
			saveButton.setOnClickListener(clickListener);
			cancelButton.setOnClickListener(clickListener);
			
			// Turns the caller's index into the stored key number; a caller passing -1 gets the
			// new-schedule branch.
			position++;
			if ( position == 0 ) {
				mondayToggle.setChecked(true);
				tuesdayToggle.setChecked(true);
				wednesdayToggle.setChecked(true);
				thursdayToggle.setChecked(true);
				fridayToggle.setChecked(true);
				saturdayToggle.setChecked(true);
				sundayToggle.setChecked(true);
				// Backgrounds are set directly here because setChecked does not go through the
				// click listener that normally recolors them.
				mondayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				tuesdayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				wednesdayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				thursdayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				fridayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				saturdayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				sundayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				
				// Defaults run from 18:00 to 06:00 the next day.
				startHour = 18;
				startMinute = 0;
				// Only the start label is drawn inside each branch; the stop label waits until
				// both times are known.
				updateStartTimeText();
				stopHour = 6;
				stopMinute = 0;
			} else {
				String sleepNotiSetting = ShopUtil.getPrefString(getApplicationContext(), 10000, "sleep_noti_"+position);
				// Indexes follow the saved layout: 0 is Sunday, 1 to 6 are Monday to Saturday, and
				// 7 to 10 are the times. Entry 11 is not read.
				String[] calendars = ShopUtil.splitString(sleepNotiSetting, ",");
				
				mondayToggle.setChecked(Boolean
						.parseBoolean(calendars[1]));
				tuesdayToggle.setChecked(Boolean
						.parseBoolean(calendars[2]));
				wednesdayToggle.setChecked(Boolean
						.parseBoolean(calendars[3]));
				thursdayToggle.setChecked(Boolean
						.parseBoolean(calendars[4]));
				fridayToggle.setChecked(Boolean.parseBoolean(calendars[5]));
				saturdayToggle.setChecked(Boolean
						.parseBoolean(calendars[6]));
				sundayToggle.setChecked(Boolean.parseBoolean(calendars[0]));
				// Only checked days are recolored; unchecked ones keep the layout's background.
				if ( Boolean.parseBoolean(calendars[1]) ) mondayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				if ( Boolean.parseBoolean(calendars[2]) ) tuesdayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				if ( Boolean.parseBoolean(calendars[3]) ) wednesdayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				if ( Boolean.parseBoolean(calendars[4]) ) thursdayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				if ( Boolean.parseBoolean(calendars[5]) ) fridayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				if ( Boolean.parseBoolean(calendars[6]) ) saturdayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				if ( Boolean.parseBoolean(calendars[0]) ) sundayToggle.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sleep_noti_back_on));
				
				startHour = Integer.parseInt(calendars[7]);
				startMinute = Integer.parseInt(calendars[8]);
				updateStartTimeText();
				stopHour = Integer.parseInt(calendars[9]);
				stopMinute = Integer.parseInt(calendars[10]);
			}

			// Runs after both branches because the next-day mark compares the stop time with the
			// start time set above.
			updateStopTimeText();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building the screen or parsing the stored string is logged, and the
			// screen stays up as far as it got.
			ShopUtil.writeLog( "-1, " + ShopUtil.formatException(getClass().getSimpleName() + " onCreate", e));
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			getApplicationContext();
			int userPayState = ShopUtil.userPayState;
			
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShopUtil.writeLog( "-1, " + ShopUtil.formatException(getClass().getSimpleName() + " onOptionsItemSelected", e));
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		// Releases the banner before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	public final void loadBanner() {

    	ShopUtil.logDebug("NoticeViewActivity "+"loadBanner", "called!!!");
		
		// The ad is requested only when neither debugMode nor cookiesEnabled is set on the
		// application object; otherwise the container stays empty.
		if ( !((shopkeeper)getApplicationContext()).debugMode &&
				!((shopkeeper)getApplicationContext()).cookiesEnabled ) {
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	        adRequestBuilder.a.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
	    	adRequestBuilder.a.d.add("E74B2F6D0BB585CA619D211835551E96");
	    	adRequestBuilder.a.d.add("D76C6AF5443FF5E484B27090058F5010");

			// Build the ad request.
			AdRequest adRequest = new AdRequest(adRequestBuilder);
	    	
	        // The banner width is the screen width in density-independent units: 1080 pixels at
	        // density 3.0 gives 360.
	        DisplayMetrics outMetrics = new DisplayMetrics();
	        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	    	float widthPixels = outMetrics.widthPixels;
	    	float density = outMetrics.density;
	    	ShopUtil.logDebug(getClass().getSimpleName(), "getAdSize widthPixels = "+widthPixels );
	    	ShopUtil.logDebug(getClass().getSimpleName(), "getAdSize density = "+density );
	    	int adWidth = (int) (widthPixels / density);
	    	ShopUtil.logDebug(getClass().getSimpleName(), "getAdSize adWidth = "+adWidth );

			// The anchored adaptive size picks the banner height for that width in the current
			// orientation.
			AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
			adView.setAdSize(adSize);
	        // Start loading the ad in the background.
	        adView.loadAd(adRequest); 
	        adView.setAdListener(new AdListener() {
	        	
	    		@Override
	        	public void onAdFailedToLoad(int error) {
	        		ShopUtil.logDebug(getClass().getSimpleName()+" setAdListener", "---onAdFailedToLoad : "+error );
	        	}
	        	
	    		@Override
	        	public void onAdOpened() {
	        		
	    		}
	        	
	    	    @Override
	        	public void onAdLoaded() {
	        		ShopUtil.logDebug("NoticeViewActivity "+"loadBanner", "mAdView loaded!!!");
	        		// The banner is shown only once an ad has loaded.
	        		adView.setVisibility(View.VISIBLE);
	        	}

	    		@Override 
	    		public void onAdClosed() {
	    		}

	    		@Override 
	    		public void onAdLeftApplication() {
	    		}

	        });
		}

	}
	
	/**
	 * Stores the picked start time and redraws both labels.
	 */
	public TimePickerDialog.OnTimeSetListener startTimeListener = 
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    startHour = hourOfDay;
                    startMinute = minute;
                    updateStartTimeText();
                    // the stop label's next-day mark depends on the start time
                    updateStopTimeText();
                }
            };
            
    /**
     * Stores the picked stop time; only the stop label can change.
     */
    public TimePickerDialog.OnTimeSetListener stopTimeListener = 
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                	stopHour = hourOfDay;
                	stopMinute = minute;
                    updateStopTimeText();
                }
            };
	
	/**
	 * Id 0 opens the start picker and id 1 the stop picker, both in 12-hour mode; any other id
	 * returns null.
	 */
	public Dialog createTimePickerDialog(int id) {
        switch (id) {
        case 0:
            return new TimePickerDialog(this, startTimeListener,
                    startHour, startMinute, false);
        case 1:
            return new TimePickerDialog(this, stopTimeListener,
            		stopHour, stopMinute, false);
        }
        return null;
    }
	
	/**
	 * Shows the start time as hour and minute joined by a colon, each part formatted by padNumber.
	 */
	public final void updateStartTimeText() {
        StringBuilder sb = new StringBuilder()
        		.append(ShopUtil.padNumber(startHour))
        		.append(":")
        		.append(ShopUtil.padNumber(startMinute));
        
        startTimeView.setText(sb);
    }
	
	/**
	 * The stop label gets the next-day prefix when the start hour is later than the stop hour, or
	 * when the hours match and the start minute is not earlier. Both 18:00–06:00 and 06:30–06:30
	 * are marked, while 06:00–18:00 is not.
	 */
	public final void updateStopTimeText() {
		String nextDayLabel = "";
		if ( startHour-stopHour > 0 ) {
			nextDayLabel = getString(R.string.next_day)+" ";// 익일 추가
		} else if ( startHour == stopHour ) {
			if ( startMinute-stopMinute >= 0) {
				nextDayLabel = getString(R.string.next_day)+" "; //익일
			}
		}
		
        StringBuilder sb = new StringBuilder().append(nextDayLabel)
        		.append(ShopUtil.padNumber(stopHour))
        		.append(":")
        		.append(ShopUtil.padNumber(stopMinute));
      
        stopTimeView.setText(sb);
    }
	
}
