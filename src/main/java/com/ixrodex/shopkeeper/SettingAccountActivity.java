/*
 * Lets the user choose a marketplace country for the account slot passed in as position, then
 * starts a session request for it. onCreate sets a layout and fills the spinner from siteValue
 * only when siteNo is 21, preselecting the country saved for that slot. Picking a real country
 * stores its id and domain suffix and enables the Next menu item. Next runs GetSessionTask, which
 * reads the login row for siteNo, posts a GetSessionID call and opens ApiWebviewActivity with the
 * session and the selection. If that activity returns canceled, this one closes too.
 */
package com.ixrodex.shopkeeper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.ixrodex.shopkeeper.ShopUtil;
import d.c.a.database.ShopDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingAccountActivity extends AppCompatActivity {
	
	public ActionBar actionBar = null;
	public Activity _activity = null;
	public Spinner spinner;
	/**
	 * Account slot from the intent; it keys the saved-country lookup and is passed on to
	 * ApiWebviewActivity.
	 */
	public int position;
	public int siteNo;
	public Menu _menu = null;
	
	/**
	 * siteList, countryIdList and domainPostfixList run in parallel: index i in each describes the
	 * same spinner row, and row 0 is the prompt.
	 */
	public List<String> siteList = new ArrayList<String>();
	public List<String> countryIdList = new ArrayList<String>();
	public List<String> domainPostfixList = new ArrayList<String>();
	/**
	 * Spinner row to preselect; it stays 0, the prompt, when the saved country matches no entry.
	 */
	public int selectedItem = 0;
	
	/**
	 * Entries are separated by '|'. Each holds three ':' fields: the country id sent with the
	 * request, the label shown in the spinner, and the domain suffix passed on.
	 */
	public String siteValue = "0:United States:com|2:Canada:ca|3:UK:co.uk|15:Australia:com.au|16:Austria:at|23:Belgium(French):be|71:France:fr|77:Germany:de|186:Spain:es|193:Switzerland:ch|101:Italy:it|123:Belgium(Dutch):be|146:Netherlands:nl|201:Hong Kong:com.hk|203:India:in|205:Ireland:ie|207:Malaysia:com.my|210:Canada(French):ca|211:Philippines:ph|212:Poland:pl|216:Singapore:com.sg";
	/**
	 * Both stay null until the user picks a row above 0.
	 */
	public String countryId = null;
	public String domainPostfix = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		ColorDrawable color = new ColorDrawable(android.graphics.Color.WHITE);
		actionBar.setBackgroundDrawable(color);
		
		Intent intent = getIntent();
		// -9 marks an absent extra; with siteNo at -9 no layout is set.
		position = intent.getIntExtra("position", -9);
		siteNo = intent.getIntExtra("siteNo", -9);
		
		// eBay
		if ( siteNo == 21 ) {
			setContentView(R.layout.activity_setting_account_ebay);
			addItemsOnSpinner(position);

		} 
			
		
	}
	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
 
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
								   long id) {
			// Position 0 is the prompt row, so Next is enabled only for a real country. countryId
			// and domainPostfix change only here, and GetSessionTask sends whatever was picked
			// last.
			if ( pos > 0 ) {
				_menu.findItem(R.id.setting_account_next).setEnabled(true);
				countryId = countryIdList.get(pos);
				domainPostfix = domainPostfixList.get(pos);
			} else {
				_menu.findItem(R.id.setting_account_next).setEnabled(false);
			}
		}
	 
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
 
	// add items into spinner dynamically
	private void addItemsOnSpinner(int position) {
		// Country id saved earlier for this slot, compared as a string with each entry's first
		// field.
		String apiCountryID= ShopUtil.getPrefString(getApplicationContext(), position, "apiCountryID");
		ShopUtil.logDebug(getClass().getSimpleName()+" addItemsOnSpinner", "psApiCountryID ------------:"+apiCountryID);
		
		String tmpStr[] = ShopUtil.splitString(siteValue, "|");
		spinner = (Spinner) findViewById(R.id.siteID);
		
		// The prompt row goes first in all three lists, so spinner positions match list indexes.
		// Its id and suffix are not read, because row 0 leaves Next disabled.
		countryIdList.add("-1");
		siteList.add(getString(R.string.select_country));
		domainPostfixList.add("exp");
		
		//Spinner 구성 항목 추가
		for (int i=0; i < tmpStr.length; i++) { 
			 String[] tmp2 = ShopUtil.splitString(tmpStr[i], ":");
			 countryIdList.add(tmp2[0]);
			 siteList.add(tmp2[1]);
			 domainPostfixList.add(tmp2[2]);
			  ShopUtil.logDebug(getClass().getSimpleName()+" addItemsOnSpinner", i+":tmp2[0] ------------:"+tmp2[0]);
			  // i counts entries, so a match is stored as i+1 to skip the prompt row. A saved id
			  // of 3 matches the third entry at i=2 and selects row 3, UK.
			  if ( tmp2[0].equals(apiCountryID) ) {
					// Spinner default 항목 수정
					selectedItem = i+1;
			  }
		 }
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, siteList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setSelection(selectedItem);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
	}
		
	public class GetSessionTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		public void onProgressUpdate(Void... progress) {
	    	super.onProgressUpdate(progress);
	    }
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	    @Override
	    public String doInBackground(String... sUrl) {
			// The login row for this site supplies the header template, the target URL and a
			// second header that is only forwarded.
			HashMap<String, String> hashMap = (HashMap<String, String>) ShopDatabase.getRow(getApplicationContext(), "mainLogin", siteNo);

			String sXml1		= hashMap.get("setHeader");
			String targetUrl	= hashMap.get("url");
			String sXml2		= hashMap.get("addHeader");
			
			// Fills the placeholder token in the header template before it is posted.
			sXml1 = sXml1.replace("xxxRUNAMExxx", "YOUR_EBAY_RUNAME");
			
			// The reply is parsed for its Ack, SessionID and ShortMessage elements, and the
			// session id is read back under the result key.
			HashMap<String, String> retrieveMap = ShopUtil.parseXmlResult(ShopUtil.postApiCall(
					"https://api.ebay.com/ws/api.dll",
					sXml1, "GetSessionID", countryId), "Ack", "SessionID", "ShortMessage");
			
			String sessionID = retrieveMap.get("result");
			
			// onActivityResult checks for request code 1 to decide whether this screen should
			// close.
			Intent i = new Intent(_activity, ApiWebviewActivity.class);
			i.putExtra("position", position);
			i.putExtra("sessionID", sessionID);
			i.putExtra("countryID", countryId);
			i.putExtra("domainPostfix", domainPostfix);
			i.putExtra("targetUrl", targetUrl);
			i.putExtra("sXml2", sXml2);
			startActivityForResult(i, 1);
			
		    // The launch happens above, and onPostExecute adds nothing, so no value is needed.
		    return null;
	        
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			getApplicationContext();
			int userPayState = ShopUtil.userPayState;
			
			switch (item.getItemId()) {
			case R.id.setting_account_next:
				GetSessionTask getSessionTask = new GetSessionTask();
				// The task is given no arguments; it reads siteNo, countryId and domainPostfix
				// from the activity's fields.
				getSessionTask.execute();
				
				break;
				
			case android.R.id.home:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShopUtil.writeLog( "-1, " + ShopUtil.formatException(getClass().getSimpleName() + ".onOptionsItemSelected", e));
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent  data) {
		// Any result other than canceled leaves this screen open.
		if ( requestCode == 1 ) {
			if ( resultCode == RESULT_CANCELED ) {
				finish();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 메뉴를 infalte 합니다.
		getMenuInflater().inflate(R.menu.setting_account_menu, menu);

		// Kept so the spinner listener can enable or disable the Next item later.
		_menu = menu;
		return super.onCreateOptionsMenu(menu);
	}
		
}
