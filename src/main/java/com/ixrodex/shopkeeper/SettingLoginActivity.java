/*
 * Lets the user enter or edit the login details of one shop account, check them, and store the
 * result in the shared account list. onCreate reads the list position and the new-or-edit flag
 * from the intent, picks the matching static account list, and inflates a layout chosen by the
 * account's type and siteNo. onRegistClick validates the fields and then takes one of three
 * routes: type 5 and type 11 load a login page in an embedded WebView, and every other type starts
 * a LoginCheckThread. On the WebView routes, the page callbacks and LoginJsInterface read the
 * finished page to spot a logged-in state, and type 11 then posts a success Message to
 * LoginHandler. LoginHandler may ask the user to choose one of several stores before saveAndFinish
 * writes a clone of the account into MallListAdapter.shops and closes the screen. Both WebView
 * clients share the pageLoaded and redirecting flags, so a page is inspected only after its
 * redirect chain has settled.
 */
package com.ixrodex.shopkeeper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.net.billing.BillingHttpUtil;
import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.LoginCheckThread;
import app.shopkeeper.support.LoginPageLoader;
import app.shopkeeper.support.MallListAdapter;
import app.shopkeeper.support.MallLoginAdapter;
import app.shopkeeper.support.SessionLoginThread;
import app.shopkeeper.support.ShopEntry;
import d.c.a.database.ShopDatabase;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingLoginActivity extends androidx.appcompat.app.AppCompatActivity {
    // General
    public Activity activity;
    /**
     * Created once in onCreate and reused for every check. It is cancelable, so the user can hide
     * it while a login is still running, and LoginHandler, the page callbacks and the JS bridge
     * each dismiss it at their own end points.
     */
    public ProgressDialog progressDialog;
    public ActionBar actionBar = null;
    /**
     * The shop ID, access key and secret key inputs stay null unless the layout for this account
     * type has that field. onRegistClick and saveAndFinish use null to mean the field is not asked
     * for.
     */
    public EditText shopIdInput = null;
    public EditText accessKeyInput = null;
    public Spinner siteSpinner = null;
    public EditText idInput = null;
    public EditText passwordInput = null;
    public EditText secretKeyInput = null;
    public CheckBox showPasswordCheck = null;
    public TextView webCheckText = null;
    public Button registButton = null;
    public Menu optionsMenu;
    /**
     * Static, so it refers to the bar of the most recently created screen. It is only looked up
     * and tinted in the type 5 branch of onCreate.
     */
    public static ProgressBar loginProgressBar;
    /**
     * Index of the account in the chosen list. It defaults to -9 when the intent has no "position"
     * extra; accounts.get then throws, and the catch in onCreate swallows the exception.
     */
    public int position;
    /**
     * Last code received by LoginHandler: 1 is success, -34 shows the network-error toast, and any
     * other value is treated as a wrong ID or password. onRegistClick resets it to 0 when it
     * starts a LoginCheckThread.
     */
    public int resultCode = 0;
    /**
     * Filled by a background thread started in onCreate. Until that thread finishes it holds 0.
     * When it is 1, LoginHandler and the token path record the login attempt with
     * AppUtils.saveLoginInfo.
     */
    public int saveMode;
    /**
     * Trimmed working copy of the shop ID. Some sites overwrite it with the user ID so that
     * saveAndFinish and onWebCheckClick see the same value.
     */
    public String shopId;
    public String accessKey;
    public String secondPassword;
    public String userId;
    public String extraInfo;
    /**
     * Value as entered, cut to 15 characters for siteNo 12, 14 and 15. Unlike userId, it is not
     * trimmed in onRegistClick.
     */
    public String password;

    /**
     * Refers to a static list owned elsewhere; it is not a copy. Setting name, shopGroupId, roleNo
     * or channelNo on an entry changes that shared list directly.
     */
    public ArrayList<ShopEntry> accounts = null;
    /**
     * Clone of the account built by saveAndFinish or by the token path in onPageFinished. This is
     * the object finally put into MallListAdapter.shops.
     */
    public ShopEntry currentAccount = null;
    /**
     * Passed as they are to loginCheckActivity2 by onWebCheckClick.
     */
    public String resultHtml;
    public String targetUrl;
    /**
     * True when a new account is being added. It decides both the source list in onCreate and
     * whether saveAndFinish appends a new entry or replaces an existing one.
     */
    public boolean isNew = true;
    /**
     * Domain suffix taken from the country spinner. It is copied into the saved account on the
     * token path and forwarded by onWebCheckClick.
     */
    public String domainPostfix;

    // Ebay
    public String siteId = "";
    /**
     * Database row for this siteNo, loaded in onCreate for siteNo 21. The type 11 branch of
     * LoginJsInterface also reads its urlb, param2_name, skey, domain_name and param2_value keys.
     */
    public Map<String, Object> siteInfo;
    /**
     * The country names, site IDs and domain suffixes are three parallel lists indexed by spinner
     * position. Index 0 is always the "select country" placeholder added by addItemsOnSpinner.
     */
    public List<String> countryNames = new ArrayList<>();
    public List<String> siteIds = new ArrayList<>();
    public List<String> domainPostfixes = new ArrayList<>();
    /**
     * Spinner index whose site ID equals the country ID saved in preferences. It stays 0, the
     * placeholder, when nothing matches.
     */
    public int selectedSiteIndex = 0;
    /**
     * Read for the keys keysign, skey, param_value and addHeader. The addHeader value carries a
     * placeholder that onPageFinished replaces with sessionId.
     */
    public Map<String, String> loginParams;
    public String sessionId;

    public WebView webView;
    public boolean authSuccessful = false;
    /**
     * True once the last page finished with no redirect pending. Both WebViewClients set these two
     * flags, so a popup and the main view affect each other's state.
     */
    public boolean pageLoaded = true;
    /**
     * Set when a new navigation starts before the previous page finished. onPageFinished then
     * skips inspecting the intermediate page.
     */
    public boolean redirecting = false;
    /**
     * URL the JS bridge loads when the page shows the access-grant text or the login-form marker.
     */
    public String authUrl = null;
    /**
     * Login page URL, read right after SessionLoginThread or LoginPageLoader has been joined; both
     * threads receive this activity.
     */
    public String loginUrl = null;

    /**
     * Created on the main thread in onRegistClick, so its messages are handled on the main thread
     * even when they are sent from the WebView's JavaScript bridge thread.
     */
    public LoginHandler loginHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup runs inside one try. An exception is printed and leaves the screen with
        // whatever layout and listeners were set up to that point.
        try {
            activity = this;
            actionBar = getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            actionBar.setBackgroundDrawable(colorDrawable);

            // A spinner-style dialog with a fixed message. Later code only shows or dismisses it
            // and never changes its text.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("checking...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            final Intent oIntent = getIntent();
            // The -9 fallback is not a valid index, so a caller must always pass "position".
            position = oIntent.getIntExtra("position", -9);
            isNew = oIntent.getBooleanExtra("is_new", true);

            (new Thread() {
                public void run() {
                    saveMode = ShopDatabase.getTestSetting(getApplicationContext(), 0);
                }
            }).start();

            // New accounts take their template from MallLoginAdapter.shops. Edits work on the live
            // entry in MallListAdapter.shops, and saveAndFinish later replaces that entry.
            accounts = (isNew) ? MallLoginAdapter.shops : MallListAdapter.shops;
            actionBar.setTitle(accounts.get(position).name);

            // Types 3 and 7 add a shop ID field, and type 3 shows a hint asking for a shop ID or
            // domain. When editing, the saved value is filled in.
            if (accounts.get(position).type == 3 || accounts.get(position).type == 7) {
                setContentView(R.layout.activity_setting_login_shopid);

                shopIdInput = (EditText) findViewById(R.id.etShopID);
                if (accounts.get(position).type == 3) {
                    shopIdInput.setHint(R.string.msg_input_shopid_domain);
                }

                if (!isNew) {
                    shopIdInput.setText(accounts.get(position).shopId);
                }

            } else if (accounts.get(position).type == 4) {
                // Type 4 shows a single extra field whose value is stored as the account's
                // accessKey.
                setContentView(R.layout.activity_setting_login_dealno);

                accessKeyInput = (EditText) findViewById(R.id.etDealID);

                if (!isNew) {
                    accessKeyInput.setText(accounts.get(position).accessKey);
                }

            } else if (accounts.get(position).type == 6) {
                // Type 6 shows a second-password field, stored as password2.
                setContentView(R.layout.activity_setting_login_pwd2);

                secretKeyInput = (EditText) findViewById(R.id.etPassword2);

                if (!isNew) {
                    secretKeyInput.setText(accounts.get(position).password2);
                }

            } else if (accounts.get(position).type == 5) {
                // Type 5 shows a notice dialog, then builds an embedded web login. Only siteNo 21
                // inflates a layout in this branch.
                d.a.a.a.a_2 dialogBuilder = new d.a.a.a.a_2(activity);
                dialogBuilder.b = activity.getResources().getString(R.string.notice);
                dialogBuilder.c = activity.getResources().getString(R.string.msg_ebay_regist);
                dialogBuilder.g(R.string.button_confirm);
                dialogBuilder.f(R.color.red);
                dialogBuilder.h = new d.a.a.a.d_2() {
                    @Override
                    public void b(d.a.a.a dialog) {
                        dialog.dismiss();
                    }
                };

                d.a.a.a dialog = new d.a.a.a(dialogBuilder);
                dialog.show();

                // For siteNo 21, the site row is loaded and the country spinner filled. The
                // spinner is preselected with the country saved in preferences, or the
                // placeholder.
                if (accounts.get(position).siteNo == 21) {
                    setContentView(R.layout.activity_setting_login_ebay);
                    siteSpinner = (Spinner) findViewById(R.id.siteID);
                    siteInfo = ShopDatabase.getRowWithTypes(activity, "siteInfo", accounts.get(position).siteNo);
                    addItemsOnSpinner();
                    siteSpinner.setSelection(selectedSiteIndex);
                    siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Index 0 is the placeholder entry, so picking it leaves siteId and
                            // domainPostfix at their previous values. This position parameter
                            // hides the activity field of the same name.
                            if (position > 0) {
                                siteId = siteIds.get(position);
                                domainPostfix = domainPostfixes.get(position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

                // The indeterminate bar is tinted red with a MULTIPLY colour filter on its
                // drawable.
                loginProgressBar = (ProgressBar) findViewById(R.id.apiLoginWebviewprogressBar);
                int red = getResources().getColor(R.color.red);

                loginProgressBar.setIndeterminate(true);
                loginProgressBar.getIndeterminateDrawable().setColorFilter(red, PorterDuff.Mode.MULTIPLY);

                // The WebView is built with the application context, added to the layout's
                // container at full size, and kept hidden until onRegistClick shows it.
                webView = new WebView(getApplicationContext());
                setupWebView();
                // Add WebView dynamically
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.SettingLoginRL05);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(lp);
                rl.addView(webView);
                webView.setVisibility(View.GONE);
            } else if (accounts.get(position).type == 11) {
                // Type 11 uses the same hidden, full-size WebView setup inside its own container.
                setContentView(R.layout.activity_setting_login_type11);

                webView = new WebView(getApplicationContext());
                setupWebView();
                // Add WebView dynamically
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.SettingLoginRL11);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(lp);
                rl.addView(webView);
                webView.setVisibility(View.GONE);

            } else if (accounts.get(position).type == 12) {
                // Type 12 asks for a company code, an access key and a secret key. They are stored
                // as shopId, accessKey and password2.
                setContentView(R.layout.activity_setting_login_api);

                shopIdInput = (EditText) findViewById(R.id.etCompanyCode);
                accessKeyInput = (EditText) findViewById(R.id.etAccessKey);
                secretKeyInput = (EditText) findViewById(R.id.etSecretKey);

                if (!isNew) {
                    shopIdInput.setText(accounts.get(position).shopId);
                    accessKeyInput.setText(accounts.get(position).accessKey);
                    secretKeyInput.setText(accounts.get(position).password2);
                }
            } else {
                // Every other type only needs the common ID and password fields.
                setContentView(R.layout.activity_setting_login);
            }

            AppUtils.logDebug("SettingLogin onCreate : ", "here0");

            ImageView iv = (ImageView) findViewById(R.id.iv_logo);
            try {
                // The logo resource is looked up by siteNo. When no drawable exists, getIdentifier
                // returns 0, getDrawable throws, and the catch shows the default logo.
                String sLogoImg = "@drawable/logo_circle_" + accounts.get(position).siteNo;
                int i = getResources().getIdentifier(sLogoImg, null, getPackageName());
                iv.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, i));
            } catch (Exception e) {
                iv.setImageResource(R.drawable.logo_circle_default);
            }

            // 회원 가입 ID
            idInput = (EditText) findViewById(R.id.etID);
            // 회원 가입 Password
            passwordInput = (EditText) findViewById(R.id.etPassword);

            if (!isNew) {
                // Edit mode fills in the stored credentials. New accounts start with empty fields.
                idInput.setText(accounts.get(position).userId);
                passwordInput.setText(accounts.get(position).password);
            }

            // 암호표시 CheckBox
            showPasswordCheck = (CheckBox) findViewById(R.id.showPwd_WebviewLogin);
            // Switches the password field, and the secret key field when one exists, between
            // visible and masked text. The null check returns early so that layouts without a
            // secret key field still toggle the password.
            showPasswordCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showPasswordCheck.isChecked()) {
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                        if (secretKeyInput == null) {
                            return;
                        }

                        secretKeyInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        if (secretKeyInput == null) {
                            return;
                        }

                        secretKeyInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                }
            });

            // Not every layout is assumed to hide this label. Only the siteNo 21 branch below
            // changes its visibility.
            webCheckText = (TextView) findViewById(R.id.tv_web_check);

            // 가입 버튼
            registButton = (Button) findViewById(R.id.bt_regist);

            // siteNo 93 has no credentials of its own. Placeholder text lets the empty-field
            // checks pass, and onRegistClick runs at once, which needs the WebView made by the
            // type 5 or type 11 branch.
            if (accounts.get(position).siteNo == 93) {
                webView.setVisibility(View.VISIBLE);
                idInput.setText("default");
                passwordInput.setText("default");

                onRegistClick(null);

            } else if (accounts.get(position).siteNo == 21) {
                idInput.setText("default");
                passwordInput.setText("default");
                siteSpinner.setVisibility(View.VISIBLE);
                idInput.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                showPasswordCheck.setVisibility(View.GONE);
                webCheckText.setVisibility(View.GONE);

                TextView tmpTv1 = (TextView) findViewById(R.id.tvPasswordExp);
                TextView tmpTv2 = (TextView) findViewById(R.id.textView11);

                tmpTv1.setVisibility(View.GONE);
                tmpTv2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.logDebug("SettingLogin onCreate : ", "here1");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle presses on the action bar items
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("-1, "
                    + AppUtils.formatException(getClass().getSimpleName() + ".onOptionsItemSelected", e));
        }

        return true;
    }

    /**
     * Reads and checks the form, then starts the login route that matches the account type. It
     * runs from the register button, and from onCreate for siteNo 93. It returns early with a
     * toast and focus on the first missing field, and the button stays disabled until a result
     * comes back or an exception is caught.
     */
    public void onRegistClick(View v) {
        try {
            AppUtils.logDebug(getClass().getSimpleName(), "onOptionsItemSelected check point 0");

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard rather than hiding it, so the result depends on whether
            // the keyboard is open.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            // An absent field becomes an empty string. This keeps the later length checks and
            // string concatenations free of nulls.
            if (shopIdInput != null) {
                shopId = shopIdInput.getText().toString();
                shopId = shopId.trim();
            } else {
                shopId = "";
            }

            if (accessKeyInput != null) {
                accessKey = accessKeyInput.getText().toString();
                accessKey = accessKey.trim();
            } else {
                accessKey = "";
            }

            if (secretKeyInput != null) {
                secondPassword = secretKeyInput.getText().toString();
                secondPassword = secondPassword.trim();
            } else {
                secondPassword = "";
            }

            userId = idInput.getText().toString();
            userId = userId.trim(); // 로그인 아이디 앞뒤 공백 제거

            extraInfo = "";

            // Password 15자 제한
            String tmpPassword = passwordInput.getText().toString();
            AppUtils.logDebug(getClass().getSimpleName(), "onRegistClick tmpPassword length: " + tmpPassword.length());

            // These three sites accept at most 15 characters. For example, an 18-character entry
            // keeps its first 15, and the field is rewritten so that saveAndFinish later reads the
            // same 15 characters.
            if (tmpPassword.length() > 15 &&
                    (accounts.get(position).siteNo == 12 || accounts.get(position).siteNo == 14 || accounts.get(position).siteNo == 15)) {

                password = tmpPassword.substring(0, 15);
                passwordInput.setText(password);
            } else {
                password = passwordInput.getText().toString();
            }

            AppUtils.logDebug(getClass().getSimpleName(), "onRegistClick sPassword length: " + password.length());

            // The checks run in this order: shop ID, user ID, password, access key (type 12 only),
            // then secret key or second password. The first empty one stops the method. The final
            // branch is reached only when all fields are present, and it copies the user ID into
            // shopId for siteNo 0, 41 and 69.
            if (shopIdInput != null && shopId.length() == 0) {
                if (accounts.get(position).type == 12) {
                    Toast.makeText(getApplicationContext(), R.string.msg_input_company_code, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.msg_input_shopid, Toast.LENGTH_LONG).show();
                }
                shopIdInput.requestFocus();
                return;
            } else if (userId.length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.msg_input_id, Toast.LENGTH_LONG).show();
                idInput.requestFocus();
                return;
            } else if (password.length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.msg_input_password, Toast.LENGTH_LONG).show();
                passwordInput.requestFocus();
                return;
            } else if (accounts.get(position).type == 12 &&
                    accessKeyInput != null && accessKeyInput.length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.msg_input_access_key, Toast.LENGTH_LONG).show();
                accessKeyInput.requestFocus();
                return;
            } else if (secretKeyInput != null && secondPassword.length() == 0) {
                if (accounts.get(position).type == 12) {
                    Toast.makeText(getApplicationContext(), R.string.msg_input_secret_key, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.msg_input_password2, Toast.LENGTH_LONG).show();
                }
                secretKeyInput.requestFocus();
                return;
            } else if (accounts.get(position).siteNo == 0 ||
                    accounts.get(position).siteNo == 41 || accounts.get(position).siteNo == 69) {
                shopId = userId;
            }

            // An account with a country spinner needs a real country, meaning spinner index above
            // 0, before any login starts.
            if (siteSpinner != null && siteId.length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.msg_input_site_id, Toast.LENGTH_LONG).show();
                return;
            }

            // Re-enabled by LoginHandler after a result, or by the catch below. The type 5 and
            // type 11 routes in this method do not re-enable it themselves.
            registButton.setEnabled(false);

            try {
                // Showing can fail if the window is gone. That failure is printed so that the
                // login still continues.
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Type 5 runs SessionLoginThread and joins it on the calling thread, so loginUrl is
            // ready when the WebView loads it. A failure of the thread is printed, and the page
            // load is still tried.
            if (accounts.get(position).type == 5) {
                try {
                    SessionLoginThread thread = new SessionLoginThread(this);
                    thread.start();
                    thread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                webView.setVisibility(View.VISIBLE);
                webView.bringToFront();
                webView.loadUrl(loginUrl);

                AppUtils.logDebug(getClass().getSimpleName(), "onOptionsItemSelected check point 1 " + loginUrl);
            } else if (accounts.get(position).type == 11) {
                // Type 11 resets the shared session before either of its two login routes.
                AppUtils.initSession(getApplicationContext());

                // siteNo 16 logs in with a JSON POST. The response header X-NCP-LOGIN-INFO holds
                // URL-encoded JSON with a redirectUrl. If the header is missing, decode throws and
                // the outer catch shows the network-error toast.
                if (accounts.get(position).siteNo == 16) {

                    // The handler captures the values validated above. The JS bridge later sends
                    // it the success message for this route.
                    loginHandler = new LoginHandler(position, accounts.get(position).siteNo, userId, password, secondPassword, shopId);

                    DefaultHttpClient httpClient = AppUtils.createHttpClient();
                    String sUrl = "https://sell.smartstore.naver.com/api/login";
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("id", userId);
                    jsonObj.put("pw", password);
                    jsonObj.put("url", "https://sell.smartstore.naver.com/#");

                    AppUtils.logDebug(getClass().getSimpleName(), "onRegistClick ------------jsonObj id : "
                            + userId + "(" + position + ")");

                    // The JSON body is sent as a UTF-8 string entity. The headers mark it as JSON
                    // and give the site's own address as the referer.
                    StringEntity params = new StringEntity(jsonObj.toString(), "UTF-8");

                    HashMap<String, String> headersMap = new HashMap<String, String>();
                    headersMap.put("content-Type", "application/json;charset=UTF-8");
                    headersMap.put("referer", "https://sell.smartstore.naver.com/");

                    HashMap resultMap = BillingHttpUtil.executeRequest(httpClient, sUrl, "post", null, headersMap, null, params, "UTF-8");
                    StringBuffer htmlBuffer = (StringBuffer) resultMap.get("result");
                    // The client returned with the result is kept, because the cookies set by the
                    // login response are copied from it into the WebView next.
                    httpClient = (DefaultHttpClient) resultMap.get("client");

                    String sSS_Header = (String) resultMap.get("response_X-NCP-LOGIN-INFO");
                    sSS_Header = URLDecoder.decode(sSS_Header, "UTF-8");
                    AppUtils.logDebug(getClass().getSimpleName(), "onRegistClick resp: " + sSS_Header);

                    JSONObject jsonObj2 = new JSONObject(sSS_Header);
                    String sUrlToOpen = jsonObj2.getString("redirectUrl");
                    AppUtils.logDebug(getClass().getSimpleName(), "onRegistClick redirectUrl: " + sUrlToOpen);

                    String strSmartStoreLogin = htmlBuffer.toString();
                    AppUtils.logDebug(getClass().getSimpleName(), "onRegistClick htmlText: " + strSmartStoreLogin);

                    webView.setVisibility(View.VISIBLE);
                    webView.bringToFront();

                    // Cookies must be copied before loadUrl. Without them the redirect page would
                    // open without the session just created.
                    AppUtils.syncCookies("https://smartstore.naver.com", httpClient, accounts.get(position).siteNo);

                    webView.loadUrl(sUrlToOpen);

                    // The dialog is closed here, but onPageStarted shows it again once the
                    // redirect page starts loading.
                    progressDialog.dismiss();

                    AppUtils.logDebug(getClass().getSimpleName(), "onRegistClick check type 11_16 " + sUrlToOpen);


                } else {

                    // For other type 11 sites, LoginPageLoader is joined so that loginUrl is set
                    // before the WebView loads it. LoginJsInterface then watches the pages for the
                    // login and logout markers.
                    loginHandler = new LoginHandler(position, accounts.get(position).siteNo, userId, password, secondPassword, shopId);
                    try {
                        LoginPageLoader thread = new LoginPageLoader(this);
                        thread.start();
                        thread.join();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppUtils.logDebug(getClass().getSimpleName(), "onOptionsItemSelected webLoginCheck end " + loginUrl);

                    webView.setVisibility(View.VISIBLE);
                    webView.bringToFront();
                    webView.loadUrl(loginUrl);

                    progressDialog.dismiss();

                    AppUtils.logDebug(getClass().getSimpleName(), "onOptionsItemSelected check type 11 " + loginUrl);
                }
            } else {
                // Final copies give the thread a stable snapshot even if the fields change while
                // it runs. The thread is not joined, so this method returns at once and the result
                // arrives later.
                final int pos = position;
                final int siteNo = accounts.get(pos).siteNo;
                final String userId = this.userId;
                final String userPwd = password;
                final String password2 = secondPassword;
                final String shopId = this.shopId;
                final String extraInfo = this.extraInfo;

                new LoginCheckThread(this, pos, siteNo, userId, userPwd, password2, shopId, null, extraInfo).start();
                resultCode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            registButton.setEnabled(true);
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_setting_login_menu, menu);
        // Kept so that other code in this class can reach the inflated menu.
        optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    // 로그인 설정 결과
    public class LoginHandler extends Handler {
        /**
         * Fields hold the values captured when onRegistClick built this handler. The inner dialog
         * listeners read this handler's position field, and SettingLoginActivity.this.position is
         * used where the code names the activity explicitly.
         */
        public int siteNo;
        public String userId;
        public String password;
        public String password2;
        public String shopId;
        public int position;
        /**
         * Name of the account taken when a success message arrives. saveAndFinish writes it back
         * to the source list entry after the clone is taken.
         */
        public String title;

        public LoginHandler(int pos, int siteNo, String id, String password, String password2, String shopId) {
            this.position = pos;
            this.siteNo = siteNo;
            this.userId = id;
            this.password = password;
            this.password2 = password2;
            this.shopId = shopId;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                AppUtils.logDebug("SettingActivity", "LoginHandler msg " + msg.arg1 + "," + msg.obj);

                // The code in arg1 is stored on the activity, so later code can read the outcome
                // of the last check.
                resultCode = msg.arg1;
                if (saveMode == 1) {
                    // The saved record joins shopId, userId, password and password2 with "|". For
                    // example, "S|U|P|" when there is no second password.
                    AppUtils.saveLoginInfo(getApplicationContext(), siteNo, shopId + "|" + userId + "|" + password + "|" + password2, resultCode);
                }

                // For success, the siteNo decides what msg.obj holds. It is a list of maps for 0,
                // 11, 87, 67, 70 and 71, a JSONArray for 16 and 43, a shop ID string for 79, and
                // is ignored for every other site.
                if (resultCode == 1) {
                    title = accounts.get(SettingLoginActivity.this.position).name;

                    if (siteNo == 0 || siteNo == 11 || siteNo == 87) {

                        final ArrayList<Map<String, Object>> shopInfo = (ArrayList<Map<String, Object>>) msg.obj;
                        AppUtils.logDebug(this.getClass().getSimpleName(), " \ud2f0 " + shopInfo);

                        // Zero or one store needs no choice, so the account is saved at once. With
                        // three stores, for example, a three-item dialog asks which one to keep.
                        if (shopInfo == null || shopInfo.size() <= 1) {
                            saveAndFinish();
                        } else {
                            String[] shopNames = new String[shopInfo.size()];

                            for (int i = 0; i < shopInfo.size(); i++) {
                                shopNames[i] = (String) shopInfo.get(i).get("shopName");

                                AppUtils.logDebug(this.getClass().getSimpleName(), " LoginHandler shopNo1 : " + shopNames[i]);
                            }

                            AlertDialog.Builder shopListDialogBuilder = new AlertDialog.Builder(SettingLoginActivity.this);
                            shopListDialogBuilder.setTitle(
                                    SettingLoginActivity.this.getString(R.string.msg_select_store));

                            // Nothing is preselected (-1). Tapping a name saves immediately, with
                            // no separate confirm step.
                            shopListDialogBuilder.setSingleChoiceItems(shopNames, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    try {

                                        String shopNo = (String) shopInfo.get(item).get("shopNo");
                                        AppUtils.logDebug(this.getClass().getSimpleName(), " LoginHandler shopNo2 : " + shopNo);
                                        // The chosen store number is saved in per-position
                                        // preferences and on the account entry, so saveAndFinish
                                        // clones it into the saved account.
                                        AppUtils.putPrefString(getApplicationContext(), position, "shopNo", shopNo);

                                        accounts.get(position).shopGroupId = shopNo;
                                        // Renames the source entry to the chosen store. The clone
                                        // in saveAndFinish keeps this name, and the source entry
                                        // gets title back afterwards.
                                        accounts.get(SettingLoginActivity.this.position).name = shopNames[item];

                                        saveAndFinish();

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            AlertDialog alertDialog = shopListDialogBuilder.create();

                            // Touching outside does not dismiss the chooser, because dismissing it
                            // would leave the login unsaved. The button and dialog reset below
                            // still run right after show.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    } else if (siteNo == 67 || siteNo == 70 || siteNo == 71) {

                        // Same chooser as above, but each map's group-id entry is stored under the
                        // "kakao_shopId" preference and as shopGroupId.
                        final ArrayList<Map<String, Object>> shopInfo = (ArrayList<Map<String, Object>>) msg.obj;
                        AppUtils.logDebug(this.getClass().getSimpleName(), " LoginHandler shopInfo : " + shopInfo);

                        if (shopInfo == null || shopInfo.size() <= 1) {
                            saveAndFinish();
                        } else {
                            String[] shopNames = new String[shopInfo.size()];

                            for (int i = 0; i < shopInfo.size(); i++) {
                                shopNames[i] = (String) shopInfo.get(i).get("shopName");

                                AppUtils.logDebug(this.getClass().getSimpleName(), " LoginHandler shopNo1 : " + shopNames[i]);
                            }

                            AlertDialog.Builder shopListDialogBuilder = new AlertDialog.Builder(SettingLoginActivity.this);
                            shopListDialogBuilder.setTitle(
                                    SettingLoginActivity.this.getString(R.string.msg_select_store));

                            shopListDialogBuilder.setSingleChoiceItems(shopNames, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    try {

                                        String kakaoGroupId = (String) shopInfo.get(item).get("kakaoGroupId");
                                        AppUtils.logDebug(this.getClass().getSimpleName(), " LoginHandler shopNo2 : " + kakaoGroupId);
                                        AppUtils.putPrefString(getApplicationContext(), position, "kakao_shopId", kakaoGroupId);

                                        accounts.get(position).shopGroupId = kakaoGroupId;
                                        accounts.get(SettingLoginActivity.this.position).name = shopNames[item];

                                        saveAndFinish();

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            AlertDialog alertDialog = shopListDialogBuilder.create();

                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }

                    } else if (siteNo == 16 || siteNo == 43) {
                        // These two sites return a JSONArray of channels. channelName labels each
                        // row, and the picked row's roleNo and channelNo are stored in preferences
                        // and on the entry.
                        final JSONArray jsonArray = (JSONArray) msg.obj;
                        if (jsonArray == null || jsonArray.length() <= 1) {
                            saveAndFinish();
                        } else {
                            String[] shopNames = new String[jsonArray.length()];
                            JSONObject jsonObject;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                shopNames[i] = jsonObject.getString("channelName");
                            }

                            AlertDialog.Builder shopListDialogBuilder = new AlertDialog.Builder(SettingLoginActivity.this);
                            shopListDialogBuilder.setTitle(
                                    SettingLoginActivity.this.getString(R.string.msg_select_store));

                            shopListDialogBuilder.setSingleChoiceItems(shopNames, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(item);

                                        String roleNo = jsonObject.getString("roleNo");
                                        String channelNo = jsonObject.getString("channelNo");

                                        // The roleNo and channelNo values are stored in
                                        // preferences and on the account entry, so the clone made
                                        // in saveAndFinish carries them.
                                        AppUtils.putPrefString(getApplicationContext(), position, "storefarm_roleno", roleNo);
                                        AppUtils.putPrefString(getApplicationContext(), position, "storefarm_channelno", channelNo);

                                        accounts.get(position).roleNo = roleNo;
                                        accounts.get(position).channelNo = channelNo;

                                        accounts.get(SettingLoginActivity.this.position).name = shopNames[item];

                                        saveAndFinish();

                                        dialog.dismiss();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            AlertDialog alertDialog = shopListDialogBuilder.create();

                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    } else {
                        if (siteNo == 79) {
                            // siteNo 79 receives its shop ID in the message instead of from a form
                            // field.
                            accounts.get(position).shopId = (String) msg.obj;
                        }

                        saveAndFinish();
                    }

                } else if (resultCode == -34) {
                    // A -34 code means a network failure: the credentials are kept and only a
                    // toast is shown. The dialog and button are reset below.
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_LONG).show();
                } else {
                    // Any code other than 1 or -34 counts as a credential failure. Sites 11, 16
                    // and 43 also get a dialog with a site-specific hint.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.check_id_pwd, Toast.LENGTH_LONG).show();

                    if (siteNo == 11 || siteNo == 16 || siteNo == 43) {

                        AlertDialog alertDialog;
                        String sTitle = getString(R.string.login_fail_notice_title);
                        String sMessage = "";

                        switch (siteNo) {
                            case 11:
                                sMessage = getString(R.string.login_fail_notice_interpark_msg);
                                break;

                            case 16:
                                sMessage = getString(R.string.login_fail_notice_storefarm_msg);
                                break;

                            case 43:
                                sMessage = getString(R.string.login_fail_notice_storefarm_naverid_msg);
                                break;
                        }

                        alertDialog = new AlertDialog.Builder(SettingLoginActivity.this).create();
                        alertDialog.setTitle(sTitle);
                        alertDialog.setMessage(sMessage);

                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, SettingLoginActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    }
                }

                // Runs after every branch that did not throw. A chooser dialog may still be open
                // at this point, so the button is usable again while it shows.
                registButton.setEnabled(true);
                progressDialog.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                AppUtils.logError("-1, " +
                        AppUtils.formatException(LoginHandler.class.getSimpleName() + ".loginHandler", e));

                AppUtils.logDebug(LoginHandler.class.getSimpleName(),
                        new StringBuilder("LoginHandler ")
                                .append(AppUtils.formatException(LoginHandler.class.getSimpleName() + ".loginHandler", e))
                                .toString());

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logError("-1, " +
                        AppUtils.formatException(LoginHandler.class.getSimpleName() + ".loginHandler", e));
            }
        }

        /**
         * Builds the account to keep, stores it in MallListAdapter.shops and closes the screen.
         * The clone is taken before the name reset, so a store name picked in a chooser stays on
         * the clone while the source entry gets title back. When adding, this restores the
         * template's name in MallLoginAdapter.shops.
         */
        public final void saveAndFinish() {
            try {
                AppUtils.initSession(getApplicationContext());

                currentAccount = accounts.get(SettingLoginActivity.this.position).clone();
                accounts.get(SettingLoginActivity.this.position).name = title;
                // The ID and password are read again from the form and trimmed. Unlike
                // onRegistClick, the password is trimmed here too, so surrounding spaces are not
                // saved.
                currentAccount.userId = idInput.getText().toString().trim(); // 로그인 아이디 앞뒤 공백 제거
                currentAccount.password = passwordInput.getText().toString().trim(); // 패스워드 앞뒤 공백 제거

                // Only the first matching branch runs. Type checks 3/7, 4 and 6 come before the
                // siteNo 0/41/69 copy, and type 12 comes after it, so a siteNo 0 account of type
                // 12 would copy the user ID and skip the API key fields.
                if (accounts.get(position).type == 3 || accounts.get(position).type == 7) {
                    currentAccount.shopId = shopIdInput.getText().toString().trim();
                } else if (accounts.get(position).type == 4) {

                    currentAccount.accessKey = accessKeyInput.getText().toString().trim();
                } else if (accounts.get(position).type == 6) {

                    currentAccount.password2 = secretKeyInput.getText().toString().trim();
                } else if (siteNo == 0 || siteNo == 41 || siteNo == 69) {
                    currentAccount.shopId = currentAccount.userId;

                    AppUtils.logDebug("OK Click newItem.sShopId1",
                            "------------------------- " + currentAccount.shopId);
                } else if (accounts.get(position).type == 12) {

                    currentAccount.shopId = shopIdInput.getText().toString().trim();
                    currentAccount.password2 = secretKeyInput.getText().toString().trim();
                    currentAccount.accessKey = accessKeyInput.getText().toString().trim();

                } else if (siteNo == 79) {
                    AppUtils.logDebug("OK Click newItem.sShopId_79", "------------------------- " + currentAccount.shopId);

                } else if (siteNo == 86) {
                    AppUtils.logDebug("OK Click newItem.sShopId_86", "------------------------- " + currentAccount.shopId);
                    AppUtils.logDebug("OK Click newItem.sPwd2_86", "------------------------- " + currentAccount.password2);
                }

                AppUtils.logDebug("OK Click newItem.sShopId2", "------------------------- " + currentAccount.shopId);

                if (isNew) {
                    // The HTTP client index logged here is the current list size, which is also
                    // the slot the JS bridge used for a new account. The new entry is appended and
                    // the account list screen is refreshed through static references.
                    shopkeeper app = (shopkeeper) getApplicationContext();
                    AppUtils.logDebug("SettungLoginActivity handler posthandler strCookiesTmp1 : ",
                            "length " + String.valueOf(AppUtils.cookiesToString(app.httpClients[MallListAdapter.shops.size()])).length()
                                    + "[" + MallListAdapter.shops.size() + "]");

                    MallListAdapter.shops.add(currentAccount);

                    ManageMallActivity.mySiteAdapter.notifyDataSetChanged();
                    AppUtils.manageMallActivity.refreshMallList();
                    AppUtils.manageMallActivity.scrollView.fullScroll(View.FOCUS_UP);
                } else {
                    shopkeeper app = (shopkeeper) getApplicationContext();
                    AppUtils.logDebug("SettungLoginActivity handler posthandler strCookiesTmp1 : ",
                            "length " + String.valueOf(AppUtils.cookiesToString(app.httpClients[SettingLoginActivity.this.position])).length()
                                    + "[" + SettingLoginActivity.this.position + "]");

                    // Editing replaces the entry in place, so the account keeps its index and its
                    // slots in the app's client arrays.
                    MallListAdapter.shops.set(SettingLoginActivity.this.position, currentAccount);
                }

                if (!isNew) {
                    // Clears the stored login-error flag for this index, but only when the array
                    // is long enough to hold it.
                    if (MainService.siteErrorFlags.length > SettingLoginActivity.this.position) {
                        MainService.siteErrorFlags[SettingLoginActivity.this.position] = false;

                        AppUtils.logDebug("OK Click ", "MainService.isLoginError[pos] = " + MainService.siteErrorFlags[SettingLoginActivity.this.position]);
                    }
                }

                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens an external help page about issuing API keys with ACTION_VIEW. If no app can handle
     * the intent, the exception is printed and nothing else happens.
     */
    public void onGetApiKeyClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developers.coupang.com/hc/ko/articles/360033980613-OPENAPI-Key-%EB%B0%9C%EA%B8%89%EB%B0%9B%EA%B8%B0"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the current form values to loginCheckActivity2 for a visible web check. password and
     * secondPassword come from the last onRegistClick call and are not re-read here.
     */
    public void onWebCheckClick(View view) {
        try {
            // Type 3 needs a shop ID, siteNo 69 needs a user ID, and accounts with a spinner need
            // a country before the check can start.
            if (accounts.get(position).type == 3 &&
                    shopIdInput != null && shopIdInput.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.msg_input_shopid, Toast.LENGTH_LONG).show();
                shopIdInput.requestFocus();
                return;
            }

            if (accounts.get(position).siteNo == 69 && idInput.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.msg_input_id, Toast.LENGTH_LONG).show();
                idInput.requestFocus();
                return;
            }

            if (siteSpinner != null && siteId.length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.msg_input_site_id, Toast.LENGTH_LONG).show();
                return;
            }

            // siteNo 69 uses the trimmed user ID as its shop ID. The block below keeps that value,
            // because it only resets shopId when there is no shop ID field.
            if (accounts.get(position).siteNo == 69) {
                userId = idInput.getText().toString();
                userId = userId.trim(); // 로그인 아이디 앞뒤 공백 제거
                shopId = userId;
            }

            if (shopIdInput != null) {
                shopId = shopIdInput.getText().toString();
                shopId = shopId.trim();
            } else if (accounts.get(position).siteNo != 69) {
                shopId = "";
            }

            Intent oIntent = new Intent(getApplicationContext(), loginCheckActivity2.class);
            // 몰아이디, 몰비밀번호, 셀번호
            oIntent.putExtra("siteNo", accounts.get(position).siteNo);
            oIntent.putExtra("userId", userId);
            oIntent.putExtra("passwd", password);
            oIntent.putExtra("cellNo", position);
            oIntent.putExtra("shopId", shopId);
            oIntent.putExtra("resultHtml", resultHtml);
            oIntent.putExtra("targetUrlFromRtn", targetUrl);

            // Optional extras are added only when set. The receiving screen sees them as absent,
            // not as null.
            if (domainPostfix != null) {
                oIntent.putExtra("domainPostfix", domainPostfix);
            }

            if (secondPassword != null) {
                oIntent.putExtra("passwd2", secondPassword);
            }

            startActivity(oIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Methods here are called from page JavaScript as window.Android, on a thread other than the
     * main thread. UI work is therefore posted with runOnUiThread or webView.post, and the result
     * goes through LoginHandler.
     */
    public class LoginJsInterface {
        /**
         * skipAuth stops the auth URL from being loaded twice once the login-form marker has been
         * seen, and it is forced on when the form marker is empty. handled makes sure only one
         * success message is sent per login.
         */
        public boolean skipAuth = false;
        public boolean handled = false;

        @JavascriptInterface
        public void getHtml(String html) {
            try {

                // For siteNo 21, the access-grant page makes the view load the param_value URL,
                // and the completion text only closes the dialog. The account itself is saved in
                // onPageFinished.
                if (accounts.get(position).siteNo == 21) {
                    AppUtils.logDebug(getClass().getSimpleName() + " getHtml keysign:", loginParams.get("keysign"));
                    AppUtils.logDebug(getClass().getSimpleName() + " getHtml skey:", loginParams.get("skey"));
                    AppUtils.logDebug(getClass().getSimpleName() + " getHtml html.contains(pmMainLogin.get(\"skey\"):", "" + html.contains(loginParams.get("skey")));
                    AppUtils.logDebug(getClass().getSimpleName() + " getHtml html.contains(pmMainLogin.get(\"keysign\"):", "" + html.contains(loginParams.get("keysign")));

                    SettingLoginActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    if (html.contains("Grant Application Access")) {

                        authUrl = loginParams.get("param_value");
                        AppUtils.logDebug(getClass().getSimpleName() + " getHtml sHtml:", authUrl);

                        // Loading must happen on the view's own thread, so it is posted instead of
                        // called directly from the bridge thread.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(authUrl);
                            }
                        });
                    } else if (html.contains("Authorization successfully completed.")) {
                        AppUtils.logDebug(getClass().getSimpleName() + " getHtml", "AuthSuccessful");

                        SettingLoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } else if (accounts.get(position).type == 11) {

                    // For type 11, the dialog stays up while the page HTML is checked for the
                    // login-form and logout markers taken from siteInfo.
                    AppUtils.logDebug(getClass().getSimpleName() + " getHtml html:", html);

                    SettingLoginActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // siteNo 16 waits 2000 ms before loading the auth URL; every other site waits
                    // 1 ms.
                    int delayMillis = 1;
                    if (accounts.get(position).siteNo == 16) {
                        delayMillis = 2000;
                    }

                    AppUtils.logDebug(getClass().getSimpleName() + " delayMills:", "" + delayMillis);


                    // These built-in markers are used only when param2_name does not split into
                    // exactly two parts. For example, "X|Y" makes X the form marker and Y the
                    // logout marker.
                    String sLogoutButton = "로그아웃";
                    String sFindID = "아이디 찾기";
                    String sTmpString = "";
                    String sSkey = "";
                    String urlb = (String) siteInfo.get("urlb");
                    String param2Value;
                    String[] tmpAry = null;

                    try {
                        sTmpString = (String) siteInfo.get("param2_name");
                        tmpAry = AppUtils.splitString(sTmpString, "|");
                        sSkey = (String) siteInfo.get("skey");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppUtils.logDebug(getClass().getSimpleName() + " tmpString:", sTmpString);

                    if (tmpAry != null && tmpAry.length == 2) {
                        sFindID = tmpAry[0];
                        sLogoutButton = tmpAry[1];
                    }

                    AppUtils.logDebug(getClass().getSimpleName() + " tmpString1:", sFindID);
                    AppUtils.logDebug(getClass().getSimpleName() + " tmpString2:", sLogoutButton);

                    String cookieUrl = (String) siteInfo.get("domain_name");
                    if (!cookieUrl.contains("https")) {
                        cookieUrl = "https://" + cookieUrl;
                    }

                    AppUtils.logDebug(getClass().getSimpleName() + " cookieUrl:", cookieUrl);

                    if (sFindID == null || sFindID.length() == 0) {
                        skipAuth = true;
                    }

                    // The login form is still showing: the auth URL is loaded after the delay and
                    // skipAuth is set so that later form pages do not repeat it. Unless the page
                    // also contains the skey text, the method returns and the dialog stays up for
                    // the next page.
                    if (html.contains(sFindID) && !skipAuth) {
                        handled = false;

                        webView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.logDebug(getClass().getSimpleName() + " postDelayed run:", authUrl);
                                webView.loadUrl(authUrl);
                            }
                        }, delayMillis);

                        skipAuth = true;

                        if (sSkey == null || !html.contains(sSkey)) {
                            return;
                        }

                    } else if (html.contains(sLogoutButton)) {

                        AppUtils.logDebug(getClass().getSimpleName() + " getHtml", " login success");

                        int pos = 0;

                        try {
                            pos = (isNew) ? MallListAdapter.shops.size() : position;

                            // A fresh HTTP client receives the WebView cookies for the main domain
                            // and, when param2_value is set, for a second domain. It is then
                            // stored with the WebView in the app's arrays at pos.
                            DefaultHttpClient client = AppUtils.createHttpClient();
                            client = AppUtils.copyCookies(cookieUrl, CookieManager.getInstance(), client);

                            param2Value = (String) siteInfo.get("param2_value");

                            if (param2Value != null && param2Value.length() > 0) {
                                if (!param2Value.contains("https")) {
                                    param2Value = "https://" + param2Value;
                                }

                                client = AppUtils.copyCookies(param2Value, CookieManager.getInstance(), client);
                            }

                            AppUtils.logDebug(getClass().getSimpleName() + " getHtml", "syncCookieFromCookieManagerToHttpClient");

                            ((shopkeeper) getApplicationContext()).httpClients[pos] = client;
                            ((shopkeeper) getApplicationContext()).webViews[pos] = webView;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The first success in a row dismisses the dialog, saves the cookies as
                        // text under "cookies_" plus pos (for example "cookies_3") with preference
                        // index 20000, and sends arg1 = 1. LoginHandler then handles it as a
                        // success and saves the account.
                        if (!handled) {
                            SettingLoginActivity.this.runOnUiThread(new Runnable() {

                                public void run() {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            handled = true;

                            ((shopkeeper) getApplicationContext()).webViews[pos] = webView;

                            try {
                                String strCookies = AppUtils.cookiesToString(((shopkeeper) getApplicationContext()).httpClients[pos]);
                                AppUtils.logDebug(getApplicationContext().getClass().getSimpleName(), "LoginJavascriptInterface strCookies length: "
                                        + (strCookies == null ? 0 : strCookies.length()) + "[" + pos + "]");

                                AppUtils.putPrefString(getApplicationContext(), 20000, "cookies_" + pos, strCookies);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Message msg = Message.obtain();
                            msg.arg1 = 1;
                            loginHandler.sendMessage(msg);
                        }

                        return;
                    }

                    // Reached when neither marker matched, or when the form page also held the
                    // skey text. The dialog is closed so the user can work with the page.
                    SettingLoginActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the site row's etc value, formatted as "id:name:suffix" entries joined by "|", into
     * the three parallel lists behind the placeholder. For example, "10:A:p|20:B:q" with a saved
     * ID of "20" gives selectedSiteIndex 2. An entry with fewer than three parts throws, and the
     * caller's catch handles it.
     */
    public void addItemsOnSpinner() {

        // The country ID saved for this position is compared with each entry to find the index to
        // preselect.
        final String psApiCountryID = AppUtils.getPrefString(getApplicationContext(), position, "apiCountryID");
        AppUtils.logDebug(getClass().getSimpleName() + " addItemsOnSpinner", "psApiCountryID ------------:" + psApiCountryID);
        AppUtils.logDebug(getClass().getSimpleName() + " addItemsOnSpinner", "pmSite.get(\"etc\").toString() ------------:" + (String) siteInfo.get("etc"));

        String etc = siteInfo.get("etc").toString();
        String[] siteInfoTmp = AppUtils.splitString(etc, "|");
        String[] tmp2;

        siteSpinner = (Spinner) findViewById(R.id.siteID);
        // The placeholder's ID "-1" and suffix "exp" are never used, because the spinner listener
        // ignores index 0.
        siteIds.add("-1");
        countryNames.add(getString(R.string.select_country));

        domainPostfixes.add("exp");

        for (int i = 0; i < siteInfoTmp.length; i++) {
            tmp2 = AppUtils.splitString(siteInfoTmp[i], ":");
            siteIds.add(tmp2[0]);
            countryNames.add(tmp2[1]);
            domainPostfixes.add(tmp2[2]);

            AppUtils.logDebug(getClass().getSimpleName() + " addItemsOnSpinner", i + ":tmp2[0] ------------:" + tmp2[0]);

            if (tmp2[0].equals(psApiCountryID)) {
                selectedSiteIndex = i + 1;
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countryNames);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        siteSpinner.setAdapter(dataAdapter);
    }

    /**
     * Configures the login WebView. JavaScript and popup windows are on so that onCreateWindow can
     * host login popups, file-URL cross access is off, and LoginJsInterface is exposed as
     * "Android" so the page callbacks can send HTML back with that name.
     */
    public final void setupWebView() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setSavePassword(true);

            LoginJsInterface localJsInterface = new LoginJsInterface();
            webView.addJavascriptInterface(localJsInterface, "Android");

            // Every navigation stays inside this view. A navigation that comes before the current
            // page finished marks a redirect. The String overload serves older platforms and the
            // request overload serves API 24 and up, with the same logic.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (pageLoaded == false)
                        redirecting = true;

                    pageLoaded = false;
                    view.loadUrl(url);
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();

                    if (pageLoaded == false)
                        redirecting = true;

                    pageLoaded = false;
                    view.loadUrl(url);
                    return true;
                }

                // Decides when a page has settled. For example, if page A is followed by redirect
                // B before A finishes, A's finish only clears redirecting, and B's finish sets
                // pageLoaded and triggers the inspection. siteNo 59 clears redirecting first, so
                // every finished page counts.
                @Override
                public void onPageFinished(WebView view, String url) {

                    if (accounts.get(position).siteNo == 59) {
                        AppUtils.logDebug(getClass().getSimpleName() + " onPageFinished59", "redirect ------------:" + redirecting);
                        redirecting = false;
                    }

                    if (redirecting == false)
                        pageLoaded = true;

                    try {

                        if (pageLoaded && !redirecting) {
                            AppUtils.logDebug(getClass().getSimpleName() + " onPageFinished", "url ------------:" + url);

                            if (accounts.get(position).siteNo == 21) {

                                // A URL containing isAuthSuccessful=true ends the siteNo 21 web
                                // flow. The session ID is put into the request header, and a
                                // background thread fetches the token so the network call stays
                                // off the main thread.
                                if (url.indexOf("isAuthSuccessful=true") != -1) {
                                    authSuccessful = true;
                                    progressDialog.dismiss();

                                    AppUtils.logDebug(getClass().getSimpleName() + " onPageFinished", "isAuthSuccessful ------------:" + authSuccessful);

                                    String addHeader = loginParams.get("addHeader");
                                    addHeader = addHeader.replace("xxxSessionIDxxx", sessionId);

                                    final String header = addHeader;

                                    (new Thread() {
                                        public void run() {
                                            try {
                                                // The XML reply is parsed for the Ack, token and
                                                // ShortMessage elements, and the "result" entry is
                                                // kept as the token. Only whether a token arrived is
                                                // logged, not its value.
                                                String ebayToken = (String) AppUtils.parseXmlResult(
                                                        AppUtils.postApiCall("https://api.ebay.com/ws/api.dll", header, "FetchToken", siteId),
                                                        "Ack", "eBayAuthToken", "ShortMessage").get("result");
                                                AppUtils.logDebug(getClass().getSimpleName() + " onPageFinished", "eBayAuthToken received ------------:"
                                                        + (ebayToken != null && ebayToken.length() > 0));

                                                if (saveMode == 1) {
                                                    AppUtils.saveLoginInfo(getApplicationContext(), accounts.get(position).siteNo, shopId + "|" + userId + "|" + password + "|" + secondPassword, 1);
                                                }

                                                // The account saved here is a clone carrying the
                                                // token in extraOne, the site ID in extraTwo and the
                                                // chosen domain suffix. The password is not trimmed
                                                // on this path.
                                                currentAccount = accounts.get(position).clone();
                                                currentAccount.userId = idInput.getText().toString().trim(); // 로그인 아이디 앞뒤 공백 제거
                                                currentAccount.password = passwordInput.getText().toString();

                                                currentAccount.extraOne = ebayToken;
                                                // EBAY SiteID
                                                currentAccount.extraTwo = siteId;
                                                // domain_postfix
                                                currentAccount.domainPostfix = domainPostfix;

                                                AppUtils.logDebug(getClass().getSimpleName() + " onPageFinished", "pos, domainPostfix  ------------ : " + position + ", " + domainPostfix);

                                                // A new account is appended from this background
                                                // thread, and the list screen refresh is posted to
                                                // the main thread.
                                                if (isNew) {
                                                    MallListAdapter.shops.add(currentAccount);

                                                    SettingLoginActivity.this.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                ManageMallActivity.mySiteAdapter.notifyDataSetChanged();
                                                                AppUtils.manageMallActivity.refreshMallList();
                                                                AppUtils.manageMallActivity.scrollView.fullScroll(View.FOCUS_UP);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Runs even when the token call or parsing failed, so
                                            // the screen always closes after the auth URL has been
                                            // seen.
                                            finish();
                                        }
                                    }).start();
                                } else
                                    view.loadUrl("javascript:window.Android.getHtml(document.documentElement.outerHTML);");
                            } else if (accounts.get(position).type == 11) {
                                // Type 11 sends the inner HTML of the html element, wrapped in
                                // html tags, to LoginJsInterface.getHtml.
                                view.loadUrl("javascript:window.Android.getHtml(\'<html>\'+document.getElementsByTagName(\'html\')[0].innerHTML+\'</html>\');");
                            }
                        } else {
                            redirecting = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Every page start marks the page as loading and shows the dialog again. The
                    // dialog is shown through runOnUiThread.
                    pageLoaded = false;

                    AppUtils.logDebug(getClass().getSimpleName() + " onPageStarted", "url ------------:" + url);

                    SettingLoginActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                progressDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // Handles popup windows and JavaScript dialogs for the login page.
            webView.setWebChromeClient(new WebChromeClient() {
                // The view that opened the current popup, kept so that onCloseWindow can remove
                // the popup from it.
                public WebView parentView = null;

                @Override
                public void onCloseWindow(WebView window) {
                    AppUtils.logDebug("WebChromeClient", "onCloseWindow 3");
                    window.setVisibility(View.GONE);
                    parentView.removeView(window);
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean dialog,
                                              boolean userGesture, android.os.Message resultMsg) {

                    AppUtils.logDebug("WebChromeClient", "onCreateWindow 6");

                    // Any earlier popup is removed first, so at most one popup is attached at a
                    // time.
                    parentView = view;
                    view.removeAllViews();

                    // The popup uses the activity context, the same main settings and its own
                    // LoginJsInterface, so its skipAuth and handled flags are separate. The second
                    // setWebViewClient call replaces the plain client set just before it.
                    WebView newWebView = new WebView(SettingLoginActivity.this);
                    newWebView.getSettings().setJavaScriptEnabled(true);
                    newWebView.getSettings().setBuiltInZoomControls(true);
                    newWebView.getSettings().setSupportZoom(true);
                    newWebView.getSettings().setLoadWithOverviewMode(true);
                    newWebView.getSettings().setUseWideViewPort(true);
                    newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    newWebView.getSettings().setSupportMultipleWindows(true);
                    newWebView.setWebChromeClient(this);
                    newWebView.setWebViewClient(new WebViewClient());

                    newWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                    newWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

                    newWebView.getSettings().setSavePassword(true);

                    LoginJsInterface newJsInterface = new LoginJsInterface();
                    newWebView.addJavascriptInterface(newJsInterface, "Android");

                    // The popup's client shares the activity's pageLoaded and redirecting flags.
                    // It only sends HTML to the bridge for type 11 and has no siteNo 21 or 59
                    // handling.
                    newWebView.setWebViewClient(new WebViewClient() {
                        @TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            String url = request.getUrl().toString();
                            if (pageLoaded == false)
                                redirecting = true;

                            pageLoaded = false;
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (pageLoaded == false)
                                redirecting = true;

                            pageLoaded = false;
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            if (redirecting == false)
                                pageLoaded = true;

                            try {
                                if (pageLoaded && !redirecting) {
                                    AppUtils.logDebug(getClass().getSimpleName() + " newWebView onPageFinished", "url ------------:" + url);
                                    if (accounts.get(position).type == 11) {
                                        view.loadUrl("javascript:window.Android.getHtml(\'<html>\'+document.getElementsByTagName(\'html\')[0].innerHTML+\'</html>\');");
                                    }
                                } else {
                                    redirecting = false;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            super.onPageFinished(view, url);
                        }

                        @Override
                        public void onPageStarted(WebView view, String url,
                                                  Bitmap favicon) {
                            pageLoaded = false;
                            AppUtils.logDebug(getClass().getSimpleName() + " newWebView onPageStarted", "url ------------:" + url);

                            SettingLoginActivity.this.runOnUiThread(new Runnable() {

                                public void run() {
                                    try {
                                        progressDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                    // The popup is attached as a child of the opener, then handed back through the
                    // transport in resultMsg. Sending the message completes the window creation.
                    view.addView(newWebView);

                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();

                    return true;
                }

                // Shows the page's alert as a dialog only while the activity is alive. Returning
                // true makes the WebView wait for result.confirm, which the non-cancelable OK
                // button always calls. Returning false leaves the alert to the WebView's default
                // handling.
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                    boolean handled = false;

                    try {
                        AppUtils.logDebug(getClass().getSimpleName(), " onJsAlert called!");

                        if (activity != null && !activity.isFinishing()) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingLoginActivity.this);

                            dialogBuilder.setTitle(SettingLoginActivity.this.getString(R.string.notice))
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    result.confirm();
                                                }
                                            })
                                    .setCancelable(false).create().show();

                            handled = true;
                        } else {
                            AppUtils.logDebug(getClass().getSimpleName(), " onJsAlert SettingLoginActivity.this = " + SettingLoginActivity.this);

                            AppUtils.logMessage(getApplicationContext(), -1,
                                    "onJsAlert SettingLoginActivity.this is null or finish : " +
                                            MainService.browsedSiteIndex + " " + view.getUrl());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        AppUtils.logMessage(getApplicationContext(), -1,
                                e.getStackTrace() + " \n onJsAlert : " +
                                        MainService.browsedSiteIndex + " \n " + view.getUrl());
                    }

                    return handled;
                }

                // Same rule as the alert handler: Yes calls confirm and No calls cancel, so the
                // page gets an answer either way. Returning false hands the prompt to the default
                // handling.
                @Override
                public boolean onJsConfirm(WebView view, String url, String message,
                                           final JsResult result) {

                    boolean handled = false;

                    try {
                        AppUtils.logDebug(getClass().getSimpleName(), " onJsConfirm called!");

                        if (activity != null && !activity.isFinishing()) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingLoginActivity.this);

                            dialogBuilder.setTitle(SettingLoginActivity.this.getString(R.string.notice))
                                    .setMessage(message)
                                    .setPositiveButton(SettingLoginActivity.this.getString(R.string.button_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    result.confirm();
                                                }
                                            })
                                    .setNegativeButton(SettingLoginActivity.this.getString(R.string.button_no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    result.cancel();
                                                }
                                            })
                                    .setCancelable(false).create().show();

                            handled = true;
                        } else {
                            AppUtils.logDebug(getClass().getSimpleName(), " onJsConfirm SettingLoginActivity.this = " + SettingLoginActivity.this);

                            AppUtils.logMessage(getApplicationContext(), -1,
                                    "onJsConfirm SettingLoginActivity.this is null or finish : " +
                                            MainService.browsedSiteIndex + " " + view.getUrl());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.logMessage(getApplicationContext(), -1,
                                e.getStackTrace() + " \n onJsConfirm : " +
                                        MainService.browsedSiteIndex + " \n " + view.getUrl());
                    }

                    return handled;
                }
            });

            // Turns on DOM storage and the web database, with the database kept in the app's
            // private "database" directory, so the login pages can keep their data there.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabasePath(databasePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
