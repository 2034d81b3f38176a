/*
 * Prepares the web login for the account selected in the activity. It loads the siteInfo and
 * mainLogin rows for that account's siteNo, fills the ID and password placeholders of the row's
 * html into authUrl, and sets loginUrl from siteInfo's url1. All results are written straight into
 * activity fields.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.SettingLoginActivity;

import d.c.a.database.ShopDatabase;
import app.util.text.TextBuilders;

public class LoginPageLoader  extends Thread {  
	public final SettingLoginActivity activity;
	public void run() {
    	
    	activity.siteInfo  = ShopDatabase.getRowWithTypes(activity.activity, "siteInfo", activity.accounts.get(activity.position).siteNo );
    	activity.loginParams = ShopDatabase.getRow(activity.activity, "mainLogin", activity.accounts.get(activity.position).siteNo );
    	
    	activity.authUrl = activity.loginParams.get("html");
        // A null or empty html leaves authUrl as read, so replace is never called on null.
        if(activity.authUrl != null && activity.authUrl.length() > 0){
        	activity.authUrl = activity.authUrl.replace("xxxIDxxx", activity.userId);
        	activity.authUrl = activity.authUrl.replace("xxxPWDxxx", activity.password);
    	}   			        		
        String tag = TextBuilders.appendSimpleName(LoginPageLoader.class, new StringBuilder(), " webLoginCheck");
        TextBuilders.appendAndLog(TextBuilders.builderOf("sHtml ------------:"), activity.loginParams.get("html"), tag);
        
		activity.loginUrl = (String) activity.siteInfo.get("url1");
    }

	public LoginPageLoader(SettingLoginActivity activity) {  
        super();
        this.activity = activity;
    }  
    
}
