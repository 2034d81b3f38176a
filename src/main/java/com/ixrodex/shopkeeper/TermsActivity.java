/*
 * Shows the terms screen: a checkbox whose text carries links to the terms and privacy pages, and
 * a confirm button that follows the box's state. Confirming saves the current time in preferences
 * as termsConfirm, reports the confirmation to the server through updateTermsConfirm, and starts
 * shopkeeperMain. The two view fields are set in onCreate and read by both click listeners.
 */
package com.ixrodex.shopkeeper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import app.shopkeeper.support.AppUtils;
import app.net.billing.BillingHttpUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TermsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android refuses window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_terms);

        termsCheckBox = (CheckBox) findViewById(R.id.cbTerms);
        confirmButton = (Button) findViewById(R.id.btnConfirm);

        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first tap the button's state comes from the layout. After that, its
                // enabled state and background follow the box.
                if (((CheckBox) v).isChecked()) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.terms_button_enable);
                }else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.terms_button_disable);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Milliseconds since the epoch as a decimal string. It is saved locally before the
                // server report, so the record stays even if the report fails.
                String confirmTime = String.valueOf(System.currentTimeMillis());
                AppUtils.putPrefString(getApplicationContext(), 20000, "termsConfirm", confirmTime);
                updateTermsConfirm(getApplicationContext());

                Intent intent = new Intent(TermsActivity.this, shopkeeperMain.class);
                AppUtils.log("TermsActivity", "------------------------- start shopkeeperMain Activity");
                startActivity(intent);
            }
        });

        // Both filters ignore the matched text and return a fixed page, so every match links to
        // the same target.
        Linkify.TransformFilter termsFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher matcher, String s) {
                return "https://pages.example/terms";
            }
        };

        Linkify.TransformFilter privacyFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher matcher, String s) {
                return "https://pages.example/privacy";
            }
        };

        // The string resources are compiled as regular expressions, so each occurrence of that
        // text in the checkbox label becomes a link, and any regex characters in a resource act as
        // pattern syntax.
        Pattern termsPattern = Pattern.compile(getString(R.string.str_terms));
        Pattern privacyPattern = Pattern.compile(getString(R.string.str_privacy));
        // The scheme is empty and there is no match filter, so every match is linked and its URL
        // is exactly the transform filter's result.
        Linkify.addLinks(termsCheckBox, termsPattern, "", null, termsFilter);
        Linkify.addLinks(termsCheckBox, privacyPattern, "", null, privacyFilter);

    }


    // reports the terms confirmation to the server; failures are only printed
    private void updateTermsConfirm(Context context) {
        // The parameters and address are the same in both branches below. Only is_debug_mode
        // differs, following MainService.debugLogging.
        try {
            HashMap<String, String> params = new HashMap<>();
            // is_debug_mode is "true" or "false" from MainService.debugLogging, and user_no is the
            // device id from AppUtils.
            params.put("is_debug_mode", String.valueOf(MainService.debugLogging));
            params.put("client", "YOUR_APP_SECRET");
            params.put("user_no", AppUtils.getDeviceId(context));
            params.put("device", "android");
            StringBuilder url;
            if (!MainService.debugLogging) {
                url = new StringBuilder();
                url.append(AppUtils.getUrlPrefix());
                url.append("shop-server.example");
                url.append("/shopkeeper/updateTerms.php");
            } else {
                url = new StringBuilder();
                url.append(AppUtils.getUrlPrefix());
                url.append("shop-server.example");
                url.append("/shopkeeper/updateTerms.php");
            }
            // Sent as a UTF-8 POST carrying the parameters above.
            BillingHttpUtil.sendRequest(url.toString(), "POST", params, null, null, true, "UTF-8", "normal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set in onCreate and read inside both click listeners.
     */
    public CheckBox termsCheckBox;
    public Button confirmButton;

}
