/*
 * Checks whether a user's id and password work on one of several web sign-in pages by driving a
 * WebView. onCreate fills parallel per-site tables, copies the row chosen by the siteNo extra into
 * scalar fields, and loads that site's URL. On every finished page, PageLoadClient sends the page
 * markup back through JsBridge, registered as "Android". When the running count reaches the site's
 * login threshold, it injects the login script with the escaped credentials. JsBridge.getHtml
 * counts each report and, inside the site's error or success count windows, searches the markup
 * for keywords, then closes the activity, after a dialog where configured. getHtml depends on
 * errorKeywords, which onResume builds.
 */
package com.ixrodex.shopkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.shopkeeper.support.AppUtils;

/**
 * Every table and the scalar copies of the selected row are public fields that the inner classes
 * JsBridge and PageLoadClient read and update directly.
 */
public class loginCheckActivity extends Activity
{
	/**
	 * Parallel tables indexed by site number, where one index across all tables describes one
	 * sign-in page; slots onCreate never fills keep Java defaults of null strings, zero counts and
	 * false flags.
	 */
	public String siteUrls[];
	public String loginScripts[];
	/**
	 * Value of loadFinishedCount at which onPageFinished injects the login script; 0 means the
	 * first finished page, seen before any HTML report has been counted.
	 */
	public int loginAfterLoadCounts[];
	/**
	 * errorMin/Max and okMin/Max are inclusive windows over loadFinishedCount, and getHtml tests
	 * error keywords or the success keyword only while the count lies inside the matching window.
	 */
	public int errorMinLoadCounts[];
	public int errorMaxLoadCounts[];
	public int okMinLoadCounts[];
	public int okMaxLoadCounts[];
	/**
	 * An entry may hold several error keywords separated by '|', which onResume splits into
	 * errorKeywords.
	 */
	public String errorMessageTable[];
	public String okKeywordTable[];
	public boolean showErrorDialogTable[];
	/**
	 * When true, getHtml starts one delayed recheck after the first report.
	 */
	public boolean retryTable[];
	public String encodingTable[];
	/**
	 * When true, onResume wipes WebView history, cache and session cookies.
	 */
	public boolean clearCookiesTable[];
	/**
	 * Scalar copies of the row selected by siteNo; after onCreate only these are read, not the
	 * tables.
	 */
	public String targetUrl;
	public String loginScript;
	public int loginAfterLoads;
	public int errorMinLoads;
	public int errorMaxLoads;
	public int okMinLoads;
	public int okMaxLoads;
	public String errorMessages,okKeyword;
	public String errorKeywords[];
	/**
	 * retryPending starts as the site's retry flag and the first getHtml call sets it false, so at
	 * most one delayed recheck runs per activity instance.
	 */
	public boolean showErrorDialog,retryPending,clearCookies;
	public String encoding;
	/**
	 * Static and shared by the WebChromeClient callback and DelayedCheckTask, which takes
	 * INVISIBLE to mean the last load reached 100 percent.
	 */
	public static ProgressBar progressBar;

	/**
	 * Number of getHtml calls so far, including the delayed recheck; it decides login timing and
	 * both keyword windows, and for site 11 it can rise by two per finished page because two
	 * documents are reported.
	 */
	public int loadFinishedCount = 0;
	public int siteNo ;
	public String userId = "", password = "", shopId = "";
	public WebView webView;
	
	/**
	 * Length of every table, so a usable siteNo must be below it.
	 */
	public int siteCapacity = 40;			// 사이트 수

	/**
	 * Credentials come from the userId, passwd and shopId extras; the method builds all site rows,
	 * selects one, configures the WebView and starts loading.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.log("loginCheckActivity onCreate", "------------------------- +++");

		setContentView(R.layout.login_check);
		
		// All thirteen tables get the same length so one index addresses a complete site row.
		siteUrls			= new String[siteCapacity];
		loginScripts		= new String[siteCapacity];
		loginAfterLoadCounts= new int[siteCapacity];
		errorMinLoadCounts	= new int[siteCapacity];
		errorMaxLoadCounts	= new int[siteCapacity];
		okMinLoadCounts		= new int[siteCapacity];
		okMaxLoadCounts		= new int[siteCapacity];
		errorMessageTable	= new String[siteCapacity];
		okKeywordTable		= new String[siteCapacity];
		showErrorDialogTable= new boolean[siteCapacity];
		retryTable			= new boolean[siteCapacity];
		encodingTable		= new String[siteCapacity];
		clearCookiesTable	= new boolean[siteCapacity];
		
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent; siteNo must name a filled row, because -1 or 40
		// and above throws when the row is copied below and an unfilled row yields a null URL and
		// script.
		siteNo = intent.getExtras().getInt("siteNo", -1);
		userId = intent.getExtras().getString("userId");
		password = intent.getExtras().getString("passwd");
		// shopId defaults to empty and is used only to build site 30's host name.
		shopId = intent.getExtras().getString("shopId", "");


		
			siteUrls[0]			= "http://eclogin.cafe24.com/Shop/?url=Init&login_mode=1&is_multi=F&mobile=T";
			// Each login script is a javascript: URL holding two placeholders that onPageFinished
			// replaces with the escaped id and password; it fills form fields and then submits the
			// form, clicks a control or calls a page function.
			loginScripts[0]		= "javascript:(function() {"
										+"document.frm_user.mall_id.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.frm_user.userpasswd.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"form_check();})()";
			loginAfterLoadCounts[0]	= 0;
			// Site 0 example: error keywords are tested on report counts 2 through 5, and the
			// success keyword on counts 6 and 7.
			errorMinLoadCounts[0]	= 2;
			errorMaxLoadCounts[0]	= 5;
			okMinLoadCounts[0]		= 6;
			okMaxLoadCounts[0]		= 7;
			errorMessageTable[0]	= "<legend>로그인";
			okKeywordTable[0]		= "Mobile Admin";
			showErrorDialogTable[0]	= false;
			retryTable[0]			= false;
			encodingTable[0]		= "euc-kr";
			clearCookiesTable[0]	= false;
			
			
			siteUrls[1]			= "http://scm.10x10.co.kr";
			loginScripts[1]		= "javascript:(function() {"
										+"document.frmLogin.uid.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.frmLogin.upwd.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.frmLogin.submit();})()";
			loginAfterLoadCounts[1]	= 0;
			errorMinLoadCounts[1]	= 3;
			errorMaxLoadCounts[1]	= 3;
			okMinLoadCounts[1]		= 3;
			okMaxLoadCounts[1]		= 3;
			errorMessageTable[1]	= "document.frmLogin.uid.focus()";
			okKeywordTable[1]		= "[10x10] Business Comunication";
			showErrorDialogTable[1]	= false;
			retryTable[1]			= false;
			encodingTable[1]		= "euc-kr";
			clearCookiesTable[1]	= false;

			
			siteUrls[2]			= "http://kscm.1300k.com:88/login/companyLogin.php";
			loginScripts[2]		= "javascript:(function() {"
										+"document.frmLogin.f_id.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.frmLogin.f_password.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.frmLogin.submit();})()";
			loginAfterLoadCounts[2]	= 0;
			errorMinLoadCounts[2]	= 2;
			errorMaxLoadCounts[2]	= 2;
			okMinLoadCounts[2]		= 3;
			okMaxLoadCounts[2]		= 3;
			errorMessageTable[2]	= "https://kscm.1300k.com/login/companyLoginSub.php";
			okKeywordTable[2]		= "/main/mainMenu.php";
			showErrorDialogTable[2]	= false;
			retryTable[2]			= false;
			encodingTable[2]		= "euc-kr";
			clearCookiesTable[2]	= false;

			
			siteUrls[3]			= "http://scm.babosarang.co.kr/";
			loginScripts[3]		= "javascript:(function() {"
										+"document.logForm.s_member_id.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.logForm.s_password.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.logForm.submit();})()";
			loginAfterLoadCounts[3]	= 0;
			errorMinLoadCounts[3]	= 2;
			errorMaxLoadCounts[3]	= 2;
			okMinLoadCounts[3]		= 2;
			okMaxLoadCounts[3]		= 2;
			errorMessageTable[3]	= "아이디를 입력해주세요";
			okKeywordTable[3]		= "Business Communication";
			showErrorDialogTable[3]	= false;
			retryTable[3]			= false;
			encodingTable[3]		= "euc-kr";
			clearCookiesTable[3]	= false;

			
			siteUrls[4]			= "http://www.casa.co.kr/admin_shop/admin_login.jsp";
			loginScripts[4]		= "javascript:(function() {"
										+"document.admin_form.userId.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.admin_form.passWd.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.admin_form.submit();})()";
			loginAfterLoadCounts[4]	= 0;
			errorMinLoadCounts[4]	= 3;
			errorMaxLoadCounts[4]	= 3;
			okMinLoadCounts[4]		= 4;
			okMaxLoadCounts[4]		= 4;
			errorMessageTable[4]	= "아이디를 입력하십시오";
			okKeywordTable[4]		= "업체관리";
			showErrorDialogTable[4]	= false;
			retryTable[4]			= false;
			encodingTable[4]		= "euc-kr";
			clearCookiesTable[4]	= false;

			
			siteUrls[5]			= "http://pin.wizwid.com/PINW/handler/skdtod/kr/PinLogin";
			loginScripts[5]		= "javascript:(function() {"
										+"document.register.LoginID.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.register.Passwd.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.register.submit();})()";
			// Site 5 injects its script only on a page finish that sees a count of 1, that is,
			// after its first HTML report has been counted.
			loginAfterLoadCounts[5]	= 1;										// 기다려야 보임
			errorMinLoadCounts[5]	= 3;
			errorMaxLoadCounts[5]	= 3;
			okMinLoadCounts[5]		= 3;
			okMaxLoadCounts[5]		= 3;
			errorMessageTable[5]	= "아이디를 입력하세요";
			okKeywordTable[5]		= "iframe";
			showErrorDialogTable[5]	= false;
			retryTable[5]			= false;
			encodingTable[5]		= "euc-kr";
			clearCookiesTable[5]	= false;

			
			siteUrls[6]			= "http://mate.vvant.co.kr/Login.php";
			loginScripts[6]		= "javascript:(function() {"
										+"document.signform.USERID.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.signform.PWD.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.signform.submit();})()";
			loginAfterLoadCounts[6]	= 0;
			errorMinLoadCounts[6]	= 2;
			errorMaxLoadCounts[6]	= 2;
			okMinLoadCounts[6]		= 3;
			okMaxLoadCounts[6]		= 3;
			errorMessageTable[6]	= "ID을 입력해 주세요";
			okKeywordTable[6]		= "안녕하세요";
			showErrorDialogTable[6]	= false;
			retryTable[6]			= false;
			encodingTable[6]		= "euc-kr";
			clearCookiesTable[6]	= false;

			
			siteUrls[7]			= "http://www.poom.co.kr/Admin/Partner/Login/PartnerLogin.asp";
			loginScripts[7]		= "javascript:(function() {"
										+"document.frmLogin.txUserId.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.frmLogin.txUserPwd.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"fncLogin();})()";
			loginAfterLoadCounts[7]	= 0;
			errorMinLoadCounts[7]	= 2;
			errorMaxLoadCounts[7]	= 2;
			okMinLoadCounts[7]		= 3;
			okMaxLoadCounts[7]		= 3;
			errorMessageTable[7]	= "/Admin/Partner/Login/PartnerLogin.asp";
			okKeywordTable[7]		= "상점 관리자 페이지";
			showErrorDialogTable[7]	= false;
			retryTable[7]			= false;
			encodingTable[7]		= "euc-kr";
			clearCookiesTable[7]	= false;

			
			// Indexes 8, 12, 14, 21, 22 and 31 to 39 are never filled.
			siteUrls[9]			= "http://admin.dodot.co.kr/login/";
			loginScripts[9]		= "javascript:(function() {"
										+"document.admin_login.login_type.value = 'C';"
										+"document.admin_login.input_id.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.admin_login.input_pw.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.admin_login.submit();})()";
			loginAfterLoadCounts[9]	= 0;
			errorMinLoadCounts[9]	= 3;
			errorMaxLoadCounts[9]	= 3;
			okMinLoadCounts[9]		= 5;
			okMaxLoadCounts[9]		= 5;
			errorMessageTable[9]	= "아이디를 입력해주세요";
			okKeywordTable[9]		= "Dodot Main";
			showErrorDialogTable[9]	= false;
			retryTable[9]			= false;
			encodingTable[9]		= "euc-kr";
			clearCookiesTable[9]	= false;

			
			siteUrls[10]			= "http://gdadmin.sampleshop.example/base/login.php";
			loginScripts[10]		= "javascript:(function() {"
										+"document.frmLogin.managerId.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.frmLogin.managerPw.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.frmLogin.submit();})()";
			loginAfterLoadCounts[10]= 0;
			errorMinLoadCounts[10]	= 2;
			errorMaxLoadCounts[10]	= 2;
			okMinLoadCounts[10]		= 2;
			okMaxLoadCounts[10]		= 2;
			errorMessageTable[10]	= "로그인 정보 오류로 접속 실패하였습니다.";
			okKeywordTable[10]		= "관리자 접속이 승인되었습니다.";
			showErrorDialogTable[10]= true;
			retryTable[10]			= false;
			encodingTable[10]		= "euc-kr";
			clearCookiesTable[10]	= false;

			
			// Site 11 is the only site for which onPageFinished also reports the document of the
			// frame named subIframe.
			siteUrls[11]		= "http://ipss.interpark.com/ipss/ipssmainscr.do?_method=initial&_style=ipssPro";
			loginScripts[11]	= "javascript:(function() {"
										+"document.MemberLogInFormPro.elements['sc.memId'].value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.MemberLogInFormPro.elements['sc.pwd'].value = 'xxxShopKeeper2010softPasswdxxx';"
										+"isBlur(this);})()";
			loginAfterLoadCounts[11]= 0;
			errorMinLoadCounts[11]	= 2;
			errorMaxLoadCounts[11]	= 3;
			okMinLoadCounts[11]		= 3;
			okMaxLoadCounts[11]		= 3;
			// Holds two '|'-separated keywords, and either one found in a report ends the check.
			errorMessageTable[11]	= "비밀번호|비활성화";
			okKeywordTable[11]		= "Interpark Partner Support System(Pro)";
			showErrorDialogTable[11]= true;
			retryTable[11]			= false;
			encodingTable[11]		= "euc-kr";
			clearCookiesTable[11]	= true;
			
			
			siteUrls[13]		= "https://login.soffice.11st.co.kr/login/Login.page";
			loginScripts[13]	= "javascript:(function() {"
										+"document.login_form.loginName.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.login_form.passWord.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"checkForm();})()";
			loginAfterLoadCounts[13]= 0;
			errorMinLoadCounts[13]	= 3;
			errorMaxLoadCounts[13]	= 3;
			okMinLoadCounts[13]		= 3;
			okMaxLoadCounts[13]		= 3;
			errorMessageTable[13]	= "패스워드를 입력하세요.";
			okKeywordTable[13]		= "로그아웃";
			showErrorDialogTable[13]= true;
			retryTable[13]			= false;
			encodingTable[13]		= "euc-kr";
			clearCookiesTable[13]	= true;

			
			siteUrls[15]		= "https://m.esmplus.com/Member/SignIn/LogOn";
			loginScripts[15]	= "javascript:(function() {"
											+"document.form.Id.value = 'xxxShopKeeper2010softUserIdxxx';"
											+"document.form.Password.value = 'xxxShopKeeper2010softPasswdxxx';"
											+"var loginButton = document.getElementById('btnLogOn');"
											+"loginButton.click();})()";
				loginAfterLoadCounts[15]= 0;
				errorMinLoadCounts[15]	= 2;
				errorMaxLoadCounts[15]	= 2;
				okMinLoadCounts[15]		= 3;
				okMaxLoadCounts[15]		= 3;
				
				errorMessageTable[15]	= "비밀번호";
				okKeywordTable[15]		= "로그아웃";
				
				showErrorDialogTable[15]= true;
				retryTable[15]			= false;
				encodingTable[15]		= "euc-kr";
				clearCookiesTable[15]	= false;
				
			
			siteUrls[16]		= "https://sell.smartstore.naver.com/l/login/";
			loginScripts[16]	= "javascript:(function() {"
										+"document.getElementsByClassName('_loginForm')[0].username.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.getElementsByClassName('_loginForm')[0].password.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"nmp.seller_admin.seller.login.submit();})()";
			loginAfterLoadCounts[16]= 0;
			errorMinLoadCounts[16]	= 2;
			errorMaxLoadCounts[16]	= 2;
			okMinLoadCounts[16]		= 2;
			okMaxLoadCounts[16]		= 2;
			errorMessageTable[16]	= "아이디";
			okKeywordTable[16]		= "로그아웃";
			showErrorDialogTable[16]= true;
			retryTable[16]			= false;
			encodingTable[16]		= "euc-kr";
			clearCookiesTable[16]	= false;

			
			siteUrls[17]		= "http://hoochootong.com/cp/main/";
			loginScripts[17]	= "javascript:(function() {"
										+"document.app.mid.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.app.pwd.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"chkLogin();})()";
			loginAfterLoadCounts[17]= 0;
			errorMinLoadCounts[17]	= 3;
			errorMaxLoadCounts[17]	= 3;
			okMinLoadCounts[17]		= 3;
			okMaxLoadCounts[17]		= 3;
			errorMessageTable[17]	= "아이디";
			okKeywordTable[17]		= "CP어드민";
			showErrorDialogTable[17]= false;
			retryTable[17]			= false;
			encodingTable[17]		= "euc-kr";
			clearCookiesTable[17]	= false;

			
			siteUrls[18]			= "http://www.nhmarket.kr/login.asp";
			loginScripts[18]		= "javascript:(function() {"
										+"document.Frm.id.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.Frm.pass.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"submitChk();})()";
			loginAfterLoadCounts[18]= 0;
			errorMinLoadCounts[18]	= 2;
			errorMaxLoadCounts[18]	= 2;
			okMinLoadCounts[18]		= 2;
			okMaxLoadCounts[18]		= 2;
			errorMessageTable[18]	= "비밀번호";
			okKeywordTable[18]		= "업체관리자사이트";
			showErrorDialogTable[18]= false;
			retryTable[18]			= false;
			encodingTable[18]		= "euc-kr";
			clearCookiesTable[18]	= false;
			

			siteUrls[19]			= "http://m.goodbuyselly.com/member/login";
			loginScripts[19]		= "javascript:(function() {"
										+"document.frm_login.login_email.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.frm_login.login_passwd.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"var loginButton = document.getElementsByTagName('input');"
										+"loginButton[4].click();})()";
			loginAfterLoadCounts[19]= 0;
			errorMinLoadCounts[19]	= 2;
			errorMaxLoadCounts[19]	= 2;
			okMinLoadCounts[19]		= 2;
			okMaxLoadCounts[19]		= 2;
			errorMessageTable[19]	= "로그인 전";
			okKeywordTable[19]		= "로그아웃";
			showErrorDialogTable[19]= false;
			// Site 19 turns on both the delayed recheck and cookie clearing.
			retryTable[19]			= true;
			encodingTable[19]		= "euc-kr";
			clearCookiesTable[19]	= true;
			

			siteUrls[20]			= "http://biz.wemakeprice.com/partner/login";
			loginScripts[20]		= "javascript:(function() {"
										+"var loginInput = document.getElementsByTagName('input');"
										+"var loginButton = document.getElementsByTagName('button');"
										+"loginInput[0].value = 'xxxShopKeeper2010softUserIdxxx';"
										+"loginInput[1].value = 'xxxShopKeeper2010softPasswdxxx';"
										+"loginButton[0].click();})()";
			loginAfterLoadCounts[20]= 0;
			errorMinLoadCounts[20]	= 2;
			errorMaxLoadCounts[20]	= 2;
			okMinLoadCounts[20]		= 2;
			okMaxLoadCounts[20]		= 2;
			errorMessageTable[20]	= "위메프 파트너 로그인";
			okKeywordTable[20]		= "로그아웃";
			showErrorDialogTable[20]= true;
			retryTable[20]			= true;
			encodingTable[20]		= "euc-kr";
			clearCookiesTable[20]	= true;
			
			
			siteUrls[23]			= "http://m.domeggook.com/mobile/member/mem_loginForm.php";
			loginScripts[23]		= "javascript:(function() {"
										+"var loginInput = document.getElementsByTagName('input');"
										+"var loginButton = document.getElementsByTagName('button');"
										+"loginInput[1].value = 'xxxShopKeeper2010softUserIdxxx';"
										+"loginInput[2].value = 'xxxShopKeeper2010softPasswdxxx';"
										+"loginButton[0].click();})()";
			loginAfterLoadCounts[23]= 0;
			errorMinLoadCounts[23]	= 3;
			errorMaxLoadCounts[23]	= 3;
			okMinLoadCounts[23]		= 3;
			okMaxLoadCounts[23]		= 3;
			errorMessageTable[23]	= ">로그인<";
			okKeywordTable[23]		= "dvMainTopBanners";
			showErrorDialogTable[23]= false;
			retryTable[23]			= false;
			encodingTable[23]		= "euc-kr";
			clearCookiesTable[23]	= true;
			

			siteUrls[24]			= "https://spc.ticketmonster.co.kr/member/login";
			loginScripts[24]		= "javascript:(function() {"
										+"var loginInput = document.getElementsByTagName('input');"
										+"var loginButton = document.getElementsByTagName('button');"
										+"loginInput[1].value = 'xxxShopKeeper2010softUserIdxxx';"
										+"loginInput[2].value = 'xxxShopKeeper2010softPasswdxxx';"
										+"loginButton[0].click();})()";
			loginAfterLoadCounts[24]= 0;
			errorMinLoadCounts[24]	= 3;
			errorMaxLoadCounts[24]	= 3;
			okMinLoadCounts[24]		= 3;
			okMaxLoadCounts[24]		= 3;
			errorMessageTable[24]	= ">로그인<";
			okKeywordTable[24]		= "dvMainTopBanners";
			showErrorDialogTable[24]= false;
			retryTable[24]			= false;
			encodingTable[24]		= "euc-kr";
			clearCookiesTable[24]	= false;
			
			
			siteUrls[25]			= "https://wing.coupang.com/login";
			loginScripts[25]		= "javascript:(function() {"
										+"var loginInput = document.getElementsByTagName('input');"
										+"var loginButton = document.getElementsByTagName('button');"
										+"loginInput[2].value = 'xxxShopKeeper2010softUserIdxxx';"
										+"loginInput[3].value = 'xxxShopKeeper2010softPasswdxxx';"
										+"loginButton[0].click();})()";
			loginAfterLoadCounts[25]= 0;
			errorMinLoadCounts[25]	= 2;
			errorMaxLoadCounts[25]	= 2;
			okMinLoadCounts[25]		= 2;
			okMaxLoadCounts[25]		= 2;
			errorMessageTable[25]	= "판매자 로그인";
			okKeywordTable[25]		= "물류관리";
			showErrorDialogTable[25]= false;
			retryTable[25]			= false;
			encodingTable[25]		= "euc-kr";
			clearCookiesTable[25]	= false;

			
			siteUrls[26]			= "http://scm.smelchi.com/login";
			loginScripts[26]		= "javascript:(function() {"
										+"var loginInput = document.getElementsByTagName('input');"
										+"var loginButton = document.getElementsByTagName('button');"
										+"loginInput[0].value = 'xxxShopKeeper2010softUserIdxxx';"
										+"loginInput[1].value = 'xxxShopKeeper2010softPasswdxxx';"
										+"loginButton[0].click();})()";
			loginAfterLoadCounts[26]= 0;
			errorMinLoadCounts[26]	= 2;
			errorMaxLoadCounts[26]	= 2;
			okMinLoadCounts[26]		= 2;
			okMaxLoadCounts[26]		= 2;
			errorMessageTable[26]	= "판매자 로그인";
			okKeywordTable[26]		= "물류관리";
			showErrorDialogTable[26]= false;
			retryTable[26]			= false;
			encodingTable[26]		= "euc-kr";
			clearCookiesTable[26]	= false;

			
			siteUrls[27]			= "https://admin.pay.naver.com/login";
			loginScripts[27]		= "javascript:(function() {"
										+"document.nc_loginform.login_username.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.nc_loginform.login_password.value = 'xxxShopKeeper2010softPasswdxxx';"
									+"document.nc_loginform.submit();})()";
			loginAfterLoadCounts[27]= 0;
			errorMinLoadCounts[27]	= 2;
			errorMaxLoadCounts[27]	= 2;
			okMinLoadCounts[27]		= 2;
			okMaxLoadCounts[27]		= 2;
			errorMessageTable[27]	= "로그인<";
			okKeywordTable[27]		= "로그아웃";
			showErrorDialogTable[27]= false;
			retryTable[27]			= false;
			encodingTable[27]		= "euc-kr";
			clearCookiesTable[27]	= false;

			
			siteUrls[28]			= "https://partner.memebox.com/login";
			loginScripts[28]		= "javascript:(function() {"
										+"var loginInput = document.getElementsByTagName('input');"
										+"var loginButton = document.getElementsByTagName('button');"
										+"loginInput[4].value = 'xxxShopKeeper2010softUserIdxxx';"
										+"loginInput[5].value = 'xxxShopKeeper2010softPasswdxxx';"
										+"loginButton[1].click();})()";
			loginAfterLoadCounts[28]= 0;
			errorMinLoadCounts[28]	= 2;
			errorMaxLoadCounts[28]	= 2;
			okMinLoadCounts[28]		= 2;
			okMaxLoadCounts[28]		= 2;
			errorMessageTable[28]	= ">로그인<";
			okKeywordTable[28]		= "PARTNER ADMIN";
			showErrorDialogTable[28]= false;
			retryTable[28]			= false;
			encodingTable[28]		= "euc-kr";
			clearCookiesTable[28]	= false;

			
			siteUrls[29]			= "http://www.weping.co.kr/login_new/loginSeller.asp";
			loginScripts[29]		= "javascript:(function() {"
										+"document.Frm.sId.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.Frm.sPass.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"var loginButton = document.getElementsByTagName('a');"
										+"loginButton[0].click();})()";
			loginAfterLoadCounts[29]= 0;
			errorMinLoadCounts[29]	= 3;
			errorMaxLoadCounts[29]	= 3;
			okMinLoadCounts[29]		= 5;
			okMaxLoadCounts[29]		= 5;
			errorMessageTable[29]	= ">로그인<";
			okKeywordTable[29]		= "로그아웃";
			showErrorDialogTable[29]= false;
			retryTable[29]			= false;
			encodingTable[29]		= "euc-kr";
			clearCookiesTable[29]	= false;
			
			// The placeholder in the host is replaced by the shopId extra before the row is
			// stored.
			siteUrls[30]			= "http://gdadmin.xxxShopKeeper2010softShopIdxxx.godomall.com/base/login.php".replace("xxxShopKeeper2010softShopIdxxx", shopId);
			loginScripts[30]		= "javascript:(function() {"
										+"document.frmLogin.managerId.value = 'xxxShopKeeper2010softUserIdxxx';"
										+"document.frmLogin.managerPw.value = 'xxxShopKeeper2010softPasswdxxx';"
										+"document.frmLogin.submit();})()";
			loginAfterLoadCounts[30]= 0;
			errorMinLoadCounts[30]	= 2;
			errorMaxLoadCounts[30]	= 2;
			okMinLoadCounts[30]		= 2;
			okMaxLoadCounts[30]		= 2;

			errorMessageTable[30]	= "로그인 정보 오류로 접속 실패하였습니다.";
			okKeywordTable[30]		= "관리자 접속이 승인되었습니다.";
			showErrorDialogTable[30]= true;
			retryTable[30]			= false;
			encodingTable[30]		= "euc-kr";
			clearCookiesTable[30]	= false;
			
			
			// Copies the selected row into the scalar fields that PageLoadClient and JsBridge use.
			targetUrl		= siteUrls[siteNo];
			loginScript		= loginScripts[siteNo];
			loginAfterLoads	= loginAfterLoadCounts[siteNo];
			errorMinLoads	= errorMinLoadCounts[siteNo];
			errorMaxLoads	= errorMaxLoadCounts[siteNo];
			okMinLoads		= okMinLoadCounts[siteNo];
			okMaxLoads		= okMaxLoadCounts[siteNo];
			errorMessages	= errorMessageTable[siteNo];
			okKeyword		= okKeywordTable[siteNo];
			showErrorDialog = showErrorDialogTable[siteNo];
			retryPending	= retryTable[siteNo];
			encoding		= encodingTable[siteNo];
			clearCookies	= clearCookiesTable[siteNo];
			
			
		AppUtils.log("loginCheckActivity", "targetUrl : " + targetUrl);
		
		progressBar = (ProgressBar)findViewById(R.id.loginProgressBar);
		
		webView = (WebView)findViewById(R.id.loginWebView);				
		webView.setWebViewClient(new PageLoadClient());
		
		// Each progress update keeps the bar on top and visible until 100, when it is hidden;
		// DelayedCheckTask relies on that hidden state.
		webView.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				
				progressBar.setProgress(newProgress);
				progressBar.bringToFront();
				progressBar.setVisibility(View.VISIBLE);
				if (newProgress >= 100) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);				// wide viewport을 사용하도록 설정
		webSettings.setLoadWithOverviewMode(true);			// 읽어오는 컨텐츠의 사이즈 맞추기
		// The second setPluginState call replaces the first, leaving ON_DEMAND.
		webSettings.setSavePassword(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Pages that do not declare a charset are decoded with the site's encoding.
		webSettings.setDefaultTextEncodingName(encoding);	 		 	
		
		// Exposes JsBridge as window.Android, the object the scripts injected by onPageFinished
		// call to return page markup.
		webView.addJavascriptInterface(new JsBridge(), "Android");
		
		
		// Loading starts before onResume runs; results come back later through PageLoadClient and
		// JsBridge.
		webView.loadUrl(targetUrl);
	}
	
	/**
	 * Runs after onCreate and on each return to the foreground, clearing stored state for sites
	 * that ask for it and rebuilding errorKeywords.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		AppUtils.log("loginCheckActivity onResume", "------------------------- +++");
		
		if(clearCookies)
		{
			webView.clearHistory();
			webView.clearCache(true);
			
			CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(webView.getContext());
			CookieManager cookieManager=CookieManager.getInstance();
			
			cookieManager.setAcceptCookie(true);
			// Only cookies without an expiry are removed; sync writes the change out through the
			// CookieSyncManager created above.
			cookieManager.removeSessionCookie();
			cookieSyncMngr.sync();
		}
		
		
		
		
		// getHtml loops over errorKeywords, so this must have run before the first HTML report
		// arrives.
		errorKeywords = AppUtils.splitString(errorMessages, "|");
	}
	
	/**
	 * Receives markup from page JavaScript; its method runs on a WebView background thread, so
	 * dialogs and finish are posted with runOnUiThread.
	 */
	public class JsBridge{


		/**
		 * Counts the report, then tests it against the windows; trace for site 2: the first report
		 * makes the count 1 and nothing is tested, count 2 is in the error window so markup
		 * containing its error text closes the activity, and count 3 is in the success window so
		 * markup containing its success text shows the success dialog.
		 */
		@JavascriptInterface
		public void getHtml(final String html){
			loadFinishedCount++;
			AppUtils.log("loginCheckActivity MyJavascriptInterface", "loadFinishedCnt : " + loadFinishedCount);
			AppUtils.log("loginCheckActivity MyJavascriptInterface", "html : " + html);

			
			// The first matching keyword ends the activity, with a dialog only when the site asks
			// for one; break stops the loop so only one finish is posted per report.
			if (loadFinishedCount >= errorMinLoads && loadFinishedCount <= errorMaxLoads)
			{
				for (int i = 0; i < errorKeywords.length; i++)
				{
					AppUtils.log("loginCheckActivity MyJavascriptInterface", "errorCheckStringArr[" + i + "] : " + errorKeywords[i]);
					
					if (html.contains(errorKeywords[i]))
					{
						AppUtils.log("loginCheckActivity MyJavascriptInterface", "err YES " + loadFinishedCount);

						runOnUiThread(new Runnable()
						{
							public void run()
							{
								if (showErrorDialog)
								{
									AlertDialog alertDialog = new AlertDialog.Builder(loginCheckActivity.this).create();
									alertDialog.setTitle(getString(R.string.notice));
									alertDialog.setMessage(getString(R.string.check_id_pwd));
									alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											loginCheckActivity.this.finish();
										}
									});
									alertDialog.show();

								} else
								{
									loginCheckActivity.this.finish();
								}
							}
						});
						break;
					} else
					{
						AppUtils.log("loginCheckActivity MyJavascriptInterface", "err NO " + loadFinishedCount);
					}
				}
			}
			
			// This is a separate if, not an else, so when the windows overlap, as for site 1 where
			// both are exactly 3, one report can take the error path and show the success dialog.
			if (loadFinishedCount >= okMinLoads && loadFinishedCount <= okMaxLoads)
			{
				if(html.contains(okKeyword))
				{
					AppUtils.log("loginCheckActivity MyJavascriptInterface", "ok YES1 " + loadFinishedCount);

					AppUtils.log("loginCheckActivity MyJavascriptInterface", "ok YES2 " + loadFinishedCount);

					// Success shows a dialog, and the activity closes only when the user taps OK.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							AlertDialog alertDialog = new AlertDialog.Builder(loginCheckActivity.this).create();
							alertDialog.setTitle(getString(R.string.notice));
							alertDialog.setMessage(getString(R.string.login_check_ok_message));
							alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									loginCheckActivity.this.finish();
								}
							});
							alertDialog.show();
						}
					});
					
					AppUtils.log("loginCheckActivity MyJavascriptInterface", "ok YES3 " + loadFinishedCount);
				}else
				{
					AppUtils.log("loginCheckActivity MyJavascriptInterface", "ok NO " + loadFinishedCount);
				}
			}
			
			
			// Checks the page once more after a delay, once loading has finished
			class DelayedCheckTask implements Runnable
			{
				/**
				 * Runs on its own thread, waits four seconds and rechecks only if the progress bar
				 * is hidden.
				 */
				public void run()
				{
					try
					{
						// An interrupt is printed, and the check continues at once.
						Thread.sleep(4000);
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					if(progressBar.getVisibility() == View.INVISIBLE)
						runOnUiThread(new HtmlFetchTask());
				}
				
				/**
				 * Posted to the UI thread, it re-enters getHtml with the markup captured in the
				 * first report, not a fresh copy of the page, so the count rises by one and both
				 * windows are tested again on the same text.
				 */
				public class HtmlFetchTask implements Runnable
				{
					public void run()
					{
						getHtml(html);
					}
				}					
			}

			if (retryPending)
			{
				// Cleared before the thread starts, so the recheck's own getHtml call does not
				// start another.
				retryPending = false;
				Thread delayedCheckThread = new Thread(new DelayedCheckTask());
				delayedCheckThread.start();
			}
		}
	}
	
	/**
	 * Every finished page triggers an HTML report, and the login script is injected on a page
	 * finish whose count matches the site's threshold.
	 */
	public class PageLoadClient extends WebViewClient{
		public String loadedScript;

		@Override
		public void onPageFinished(WebView view, String url){
			
			AppUtils.log("loginCheckActivity", "loadFinishedCnt : " + loadFinishedCount);
			
			// The script runs in the page and calls JsBridge.getHtml with the whole markup; the
			// count rises only when that call arrives, so the check below may still see the value
			// from before this page's report.
			view.loadUrl("javascript:window.Android.getHtml(document.documentElement.outerHTML);");
			
			// Also reports the frame document for site 11, which adds a second count per page.
			if(siteNo == 11)
				view.loadUrl("javascript:window.Android.getHtml(subIframe.document.documentElement.outerHTML);");
			
			// Uses equality, so the script runs on each page finish that sees exactly this count;
			// with a threshold of 0, the first finished page gets it, and later pages are skipped
			// once reports have raised the count.
			if(loadFinishedCount == loginAfterLoads)
			{
				loadedScript = loginScript;
				
				// The id and password are escaped before substitution so a quote or backslash in
				// them cannot end the script's string literal early; both must be non-null here.
				loadedScript = loadedScript.replace("xxxShopKeeper2010softUserIdxxx", escapeForScript(userId));
				loadedScript = loadedScript.replace("xxxShopKeeper2010softPasswdxxx", escapeForScript(password));
				AppUtils.log("loginCheckActivity", "0. loginHtml : " + loginScript);
				view.loadUrl(loadedScript);
			}
		}

		// Escapes a value placed inside a single-quoted JavaScript string
		private String escapeForScript(String value){
			// Backslashes are doubled first so the ones added before quotes are not doubled again;
			// example: a'b\c becomes a\'b\\c.
			return value.replace("\\", "\\\\").replace("'", "\\'");
		}
	}
	
}
