/*
 * Lets the user enter a login id and password for one site slot, chosen by the position extra and
 * prefilled from stored values. The use_this menu item checks both fields, types them into the
 * page currently shown in the shared shopkeeperMain.webBrowser through a javascript: URL, then
 * saves them in a background task that closes the activity.
 */
package com.ixrodex.shopkeeper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.shopkeeper.support.AppUtils;

public class WebviewLoginActivity extends AppCompatActivity {
	public ActionBar actionBar = null;
	public Menu menu;
	public int position;
	

    public EditText idEditText = null, passwordEditText = null;
	
	public CheckBox showPasswordBox = null;

    
    public String loginId, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_login);
		this.actionBar = getSupportActionBar();
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		idEditText = (EditText)findViewById(R.id.etID);

		passwordEditText = (EditText)findViewById(R.id.etPassword);
        
		Intent intent = getIntent();
	    // Falls back to -9 when the caller sends no position; that value is then used as-is for
	    // the prefill lookups and the saves.
	    position = intent.getIntExtra("position", -9);
	    
		idEditText.setText(AppUtils.getLoginId(getApplicationContext(), -1, position));
		passwordEditText.setText(AppUtils.getLoginPassword(getApplicationContext(), position));
		
		showPasswordBox = (CheckBox)findViewById(R.id.showPwd_WebviewLogin);
		
		// Switches the password field between visible and masked input on each tap, following the
		// box's new checked state.
		showPasswordBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showPasswordBox.isChecked()){
					passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			Context context = getApplicationContext();
			int itemId = item.getItemId();

			if (itemId == android.R.id.home) {
				finish();
			} else if (itemId == R.id.use_this) {
				String currentUrl = shopkeeperMain.webBrowser.getUrl();
				AppUtils.logDebug(getClass().getSimpleName() + " onOptionsItemSelected", "-------------------------:"+currentUrl);


				loginId = idEditText.getText().toString();
				password = passwordEditText.getText().toString();


				// The id is checked first, so with both fields empty only the id message shows and
				// focus goes to the id field.
				if (loginId.length() == 0) {
					Toast.makeText(context, R.string.msg_input_id, Toast.LENGTH_LONG).show();
					idEditText.requestFocus();
				} else if (password.length() == 0) {
					Toast.makeText(context, R.string.msg_input_password, Toast.LENGTH_LONG).show();
					passwordEditText.requestFocus();
				} else {
					// The script takes the first input of type password as the password field and
					// the input two positions before it, in document order, as the id field; for
					// inputs [search, id, remember, password] that gives num1 = 1 and num2 = 3.
					String weblogin ="javascript:(function() {" +
							"var objInput = document.getElementsByTagName('input');" +
							"var num1;" +
							"var num2;" +
							"for (var i = 0; i < objInput.length; i++) {" +
							"     if (objInput[i].type == 'password') {" +
							"         num1 = i-2;" +
							"         num2 = i;" +
							"         break;" +
							"     }" +
							"}" +
							"objInput[num1].value = '" + escapeJs(loginId) + "';" +
                            "objInput[num2].value = '" + escapeJs(password) + "';" +
                                "})()"

							;

					shopkeeperMain.webBrowser.loadUrl(weblogin);

					// Saving starts as soon as the script is queued and does not wait for the page
					// to run it.
					new LoginSaveTask().execute();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logError("-1, " + AppUtils.formatException(getClass().getSimpleName() + ".onOptionsItemSelected", e));
		}
		// Always reports the item as handled, including after a caught exception.
		return true;
	}

	// 자바스크립트 문자열 리터럴에 넣을 값 이스케이프
	private static String escapeJs(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added before each
		// quote is not doubled again; a'b\c becomes a\'b\\c and stays inside the single-quoted
		// literals above.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.activity_webview_login_menu, menu);
	    this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	public class LoginSaveTask  extends AsyncTask<String, Void, String> {


		@Override
		public String doInBackground(String... strings) {
			try {

				//ID 저장
				AppUtils.putPrefString(getApplicationContext(), position, "id2", loginId);

				//패스워드 저장
				String encryPwd = AppUtils.encrypt(getApplicationContext(), password);

				// Stores the id under id2, the value returned by AppUtils.encrypt under pwd2 and
				// the password as typed under pwd3, all keyed by position. Any failure is only
				// printed and finish runs either way, so the screen closes even when saving fails.
				AppUtils.putPrefString(getApplicationContext(), position, "pwd2", encryPwd);
				AppUtils.putPrefString(getApplicationContext(), position, "pwd3", password);

			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

		}

		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	};

}
