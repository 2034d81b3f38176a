/*
 * Builds a session-based login for the selected account. It loads the account's mainLogin row, and
 * for siteNo 21 only it fills the ID and password into authUrl and posts a GetSessionID call using
 * the row's setHeader. It stores the parsed session id in activity.sessionId and appends it to the
 * row's url to form loginUrl. Results go into activity fields; other site numbers only get
 * loginParams.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.SettingLoginActivity;

import d.c.a.database.ShopDatabase;
import app.util.text.TextBuilders;

import java.util.HashMap;

public class SessionLoginThread extends Thread {
	public final SettingLoginActivity activity;

	public void run() {

		// Every account loads loginParams. Only siteNo 21 goes on to the session flow.
		activity.loginParams = ShopDatabase.getRow(activity.activity, "mainLogin",
				activity.accounts.get(activity.position).siteNo);
        
		String tag = TextBuilders.appendSimpleName(SessionLoginThread.class, new StringBuilder(), " apiLoginCheckBackAsyncTask");
		TextBuilders.appendAndLog(TextBuilders.builderOf("pmMainLogin.get(\"html\") ------------:"), activity.loginParams.get("html"), tag);
		if(activity.accounts.get(activity.position).siteNo == 21){
			activity.authUrl = activity.loginParams.get("html");														
			activity.authUrl = activity.authUrl.replace("xxxIDxxx", activity.userId);    			
			activity.authUrl = activity.authUrl.replace("xxxPWDxxx", activity.password);
					
			// For siteNo 21 the row must have setHeader and html; either one missing throws
			// NullPointerException and the thread ends.
			String setHeader = activity.loginParams.get("setHeader").replace("xxxRUNAMExxx", "YOUR_EBAY_RUNAME"); 
			activity.loginUrl = activity.loginParams.get("url");
			String addHeader = activity.loginParams.get("addHeader");
			
	        String resultXmlStr = AppUtils.postApiCall(
					"https://api.ebay.com/ws/api.dll", setHeader, "GetSessionID"
					, activity.siteId);	
	        
	        // The reply is parsed for the Ack, SessionID and ShortMessage elements, and the
	        // session id comes from the map's "result" entry.
	        HashMap<String, Object> resultMap = AppUtils.parseXmlResult(resultXmlStr, "Ack", "SessionID", "ShortMessage");
	        activity.sessionId = (String) resultMap.get("result");
    		
	        String sessionTag = TextBuilders.appendSimpleName(SessionLoginThread.class, new StringBuilder(), " apiLoginCheckBackAsyncTask");
        	TextBuilders.appendAndLog(TextBuilders.builderOf("sessionID ------------:"), activity.sessionId, sessionTag);
    		// Plain string concatenation: a null sessionId appends the text "null" to loginUrl.
    		activity.loginUrl += activity.sessionId;
			
		}			        		
    }

	public SessionLoginThread(SettingLoginActivity activity) {
		super();
		this.activity = activity;
	}
}
