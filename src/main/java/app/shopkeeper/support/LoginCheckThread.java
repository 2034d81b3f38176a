/*
 * Runs one site login off the UI thread and reports the outcome to the owning activity as a
 * message. The constructor stores the account values and builds the LoginHandler that will receive
 * the result. run reads the siteInfo, beforeLogin, mainLogin and afterLogin rows and the errorMsg
 * list for requestType from ShopDatabase and passes them to LoginRequester.doLogin. It then turns
 * the returned map into a numeric code, HTML and target URL on the activity, a stored HTTP client,
 * and a payload chosen by request type. The map passes through the static
 * LoginRequester.lastResult, which is written and then read straight back.
 */
package app.shopkeeper.support;

import android.content.Context;
import android.os.Message;

import com.ixrodex.shopkeeper.SettingLoginActivity;
import com.ixrodex.shopkeeper.shopkeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

import d.c.a.database.LoginRequester;
import d.c.a.database.ShopDatabase;
import app.util.text.TextBuilders;

public class LoginCheckThread extends Thread {
    public final SettingLoginActivity activity;
    public final int clientIndex;
    public final int requestType;
    public final String userName;
    public final String userPassword;
    public final String header;
    public final String siteCode;
    public final String extraOne;
    public final String extraTwo;

    /**
     * Obtained at the start of run; arg1 carries resultCode and obj carries the payload for the
     * request type.
     */
    public Message resultMessage = null;
    /**
     * Stays 0 until run parses the map; -15 when the "result" text is not an integer, e.g. "OK".
     */
    public int resultCode = 0;
    public String resultText = null;
    public HashMap<String, Object> resultMap = new HashMap<String, Object>();
    /**
     * Built in the constructor as an inner instance of the activity; run ends by sending
     * resultMessage to it.
     */
    public SettingLoginActivity.LoginHandler loginTask;
     
    public void run() {
		// Obtained before the login so a message exists to send even when the login throws.
		resultMessage = Message.obtain();
		Context context = activity.getApplicationContext();
        
		// do login
		try {
			// If anything in this block throws, LoginRequester.lastResult is emptied and read below
			// as this call's result: no result, so the code is -14.
			Map<String, Object> siteInfo = ShopDatabase.getRowWithTypes(context, "siteInfo", requestType);
			Map<String, String> beforeLogin = ShopDatabase.getRow(context, "beforeLogin", requestType);
			Map<String, String> mainLogin = ShopDatabase.getRow(context, "mainLogin", requestType);
			Map<String, String> afterLogin = ShopDatabase.getRow(context, "afterLogin", requestType);
			ArrayList<Map<String, String>> errorMsgs = ShopDatabase.getRowList(context, "errorMsg", requestType);
			AppUtils.logDebug("loginChk before login shopId : ", siteCode);
			// The result goes into the static field shared by all callers, not a local, and is
			// read back right after the try.
			LoginRequester.lastResult = LoginRequester.doLogin(context, null, null, clientIndex, requestType, userName, userPassword,
					header, siteCode, siteInfo, beforeLogin, mainLogin, afterLogin, errorMsgs, true, extraOne, extraTwo);
			AppUtils.logDebug("working", "loginChk Thread end--------------------");
		} catch (Exception e) {
			AppUtils.logError(TextBuilders.builderOf("-1, ").append(AppUtils.formatException("working.loginChk: " + requestType, e)).toString());
			LoginRequester.lastResult = new HashMap<String, Object>();
		}
        
        resultMap = LoginRequester.lastResult;
        resultText = (String)resultMap.get("result"); 
        try{
            // Null and empty text both take the -14 branch, so parseInt only ever sees non-empty
            // text.
            if( resultText != null && resultText.length() != 0){
                resultCode = Integer.parseInt(resultText);
            }else{
                resultCode = -14;
            }
        }catch( Exception ec ){
            ec.printStackTrace();
            resultCode = -15;
        }

		// A missing key sets these activity fields to null, replacing any earlier value.
		activity.targetUrl = (String)resultMap.get("targetUtlFromRtn");
		activity.resultHtml = (String)resultMap.get("resultHtml");
        
        try {    
			((shopkeeper)activity.getApplicationContext()).httpClients[activity.isNew ? MallListAdapter.shops.size() : clientIndex] = (DefaultHttpClient) resultMap.get("client");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        resultMessage.arg1 = resultCode;
        // 16 and 43 attach a JSONArray of stores, 79 the shopId string, and 0, 11, 67, 70, 71 and
        // 87 an ArrayList of shop info. Any other type sends arg1 alone and leaves obj null.
        switch( requestType ){
        case 16:
        case 43:
        	resultMessage.obj = (JSONArray) resultMap.get("storesInfo");
        	break;
        
        case 79:
        	String tag = TextBuilders.appendSimpleName(LoginCheckThread.class, new StringBuilder(), " loginChk");
        	TextBuilders.appendAndLog(TextBuilders.builderOf("shopId ------------:"), (String) resultMap.get("shopId"), tag);
        	resultMessage.obj = (String) resultMap.get("shopId");
        	break;
        case 0:
        case 11:
        case 87:
        case 67:
        case 70:
		case 71:
        	resultMessage.obj = (ArrayList) resultMap.get("shopInfo");
        	break;
        default:
        	break;
        }

        // Sent last, after the activity fields and the stored client are set.
        loginTask.sendMessage(resultMessage);
    }
	
	/**
	 * Only stores values and builds the handler; the login happens when start() runs run on the
	 * new thread.
	 */
	public LoginCheckThread(SettingLoginActivity activity, int clientIndex, int requestType, String userName, String userPassword, String header, String siteCode, String extraOne, String extraTwo) {  
        super();
    	this.activity = activity;
		this.clientIndex = clientIndex;
		this.requestType = requestType;
		this.userName = userName;
		this.userPassword = userPassword;
		this.header = header;
		this.siteCode = siteCode;
		this.extraOne = extraOne;
		this.extraTwo = extraTwo;
		
		this.loginTask = activity.new LoginHandler( clientIndex, requestType, userName, userPassword, header, siteCode );
    }
}
