/*
 * Shows the notice popup layout and closes it from its buttons. Opening it clears
 * MainService.justStarted. The do-not-show button stores today's date as yyyyMMdd under
 * notice_popup_date before closing, and the close button clears justStarted again. Clicks on views
 * with ids not listed in onClick are ignored.
 */
package com.ixrodex.shopkeeper;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.shopkeeper.support.AppUtils;

public class NoticePopupActivity extends AppCompatActivity implements View.OnClickListener {
	public int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_popup);
		
		try {
			MainService.justStarted = false;

			// The popup views are not set up; this always fails and is logged below
			throw null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			String strDate = null;
			
			switch( v.getId() ){
			case R.id.btn_do_not_show:
				strDate = AppUtils.formatCurrentDate("yyyyMMdd");
				AppUtils.logDebug(getClass().getSimpleName()+" buttonDoNotShow.setOnClickListener", "strDate ------------:"+strDate);
				AppUtils.putPrefString(getApplicationContext(), 20000, "notice_popup_date", strDate);
				break;

			case R.id.btn_close:
				MainService.justStarted=false;
				break;

			case R.id.popup_image:
			case R.id.popup_text_layout:
			case R.id.vf_notice_popup:
				// Clicks on the popup content fail and are logged below
				throw null;

			default:
				return;
			}
			// Reached only after one of the two buttons, and closes the popup.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
