/*
 * Shows one of two web pages in a WebView. When the launching intent carries both the IMORYID and
 * CTN extras, it opens a cloud sign-up page with those values in the query string. Otherwise it
 * opens a static backup guide page. In sign-up mode, a chrome client turns the page's JavaScript
 * alerts into dialog or close commands, and a view client keeps link navigation inside the view
 * while remembering the last followed URL for the back key. onCreate installs a Google Analytics
 * crash reporter as the default handler, and onDestroy puts the previous handler back.
 */
package lg.uboxtools.backup.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;

import java.net.URLEncoder;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupInfoActivity extends BackupActivity {
	private final String BACKUP_INFO_URL = "http://www.cloudbox.example/front/upload/nScreen/mobile/app_guide/autobackup.htm";
	private final String BUY_CLOUD_URL = "\thttp://mc.cloudbox.example/MusicSvr/musicCommDSWeb.xdo?cmd=joinMusicFree&";
	
	protected ProxyWebChromeClient proxyWebChromeClient;
	
	private Context mContext;
	private WebView mWebView;
	private long mStartTime = 0;
	private long mEndTime = 0;
	private int mWindowFocusChangedCount = 0;
	
	private final static int OPTIONMENU_SERVER = 0;
	
	/**
	 * These are the page modes held in mType. Only BACKUP_INFO_PAGE reports its screen view and
	 * load time to analytics.
	 */
	private final int BACKUP_CLOUD_INFO_PAGE = 0;
	private final int BACKUP_INFO_PAGE = 1;
	
	private int mType = BACKUP_INFO_PAGE;
	
	/**
	 * Holds the last URL followed through shouldOverrideUrlLoading; onBackPressed closes the
	 * screen when the WebView is still showing that URL.
	 */
	private String mTempURL;
	
	/**
	 * Holds the default handler found at creation, so onDestroy can reinstate it.
	 */
	private Thread.UncaughtExceptionHandler mPreviousExceptionHandler;
	
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mStartTime = System.currentTimeMillis();
		
		mContext = this;
		mWebView = (WebView) findViewById(R.id.backup_webview);
		
		String imoryid = getIntent().getStringExtra("IMORYID");
		String ctn = getIntent().getStringExtra("CTN");
		
		// Wraps whatever default handler exists, so uncaught exceptions are reported to Google
		// Analytics and then passed on to that handler.
		mPreviousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		mUncaughtExceptionHandler = new ExceptionReporter(
				mEasyTrackerManager.getEasyTracker(), // Currently used Tracker.
				GAServiceManager.getInstance(), // GoogleAnalytics instance.
				mPreviousExceptionHandler, // Current default uncaught exception handler.
				getApplicationContext()); // Context of the application.
		
		// Make mUncaughtExceptionHandler the new default uncaught exception handler.
		Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
		
		// Sign-up mode needs both extras; if either is missing, the guide page is shown instead.
		if(imoryid != null && ctn != null){
			mType = BACKUP_CLOUD_INFO_PAGE;
			
			// A non-empty number is kept as it is, and an empty one becomes "0", so the ctn
			// parameter is never blank.
			if(ctn != null && ctn.length() > 0){
				
			}else{
				ctn = "0";
			}
			
			// Convert the international +82 prefix to the domestic 0 prefix.
			if(ctn.contains("+82")){
				// Drops the first three characters and prepends 0, so "+821012345678" becomes
				// "01012345678".
				ctn = "0"+ctn.substring(3, ctn.length());
			}
			
			// Percent-encodes the id so characters such as & or = in it cannot split the query
			// string built below.
			imoryid = URLEncoder.encode(imoryid);
			
			
			Log.e("", "ctn : "+ctn);
			Log.e("", "imoryid : "+imoryid);
			Log.e("", "URL : "+"\thttp://mc.cloudbox.example/MusicSvr/musicCommDSWeb.xdo?cmd=joinMusicFree&"+String.format("imoryId=%s&ctn=%s", imoryid, ctn));
			
			proxyWebChromeClient = new ProxyWebChromeClient();
			
			WebSettings webSettings = mWebView.getSettings();
			// JavaScript is needed because the page talks back through alert() calls handled by
			// ProxyWebChromeClient.
			webSettings.setJavaScriptEnabled(true);
			
			mWebView.setVerticalScrollbarOverlay(true);
			mWebView.requestFocus();
			
			mWebView.setWebViewClient(
					new WebViewClient() {
						// Loads every link inside this WebView rather than handing it out, and
						// returns true to mark the URL as handled. The stored URL lets
						// onBackPressed recognise the page reached by the last link.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							Log.e("", "[shouldOverrideUrlLoading] url : "+url);
							view.loadUrl(url);
							mTempURL = url;
							return true;
						}
					}
					);
			
			// Without this chrome client, alert() calls from the page would not reach onJsAlert.
			mWebView.setWebChromeClient(proxyWebChromeClient);
			mWebView.loadUrl("\thttp://mc.cloudbox.example/MusicSvr/musicCommDSWeb.xdo?cmd=joinMusicFree&"+String.format("imoryId=%s&ctn=%s", imoryid, ctn));
		}else{
			mType = BACKUP_INFO_PAGE;
			mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_BackupInfoActivity));
			mWebView.loadUrl(BACKUP_INFO_URL);
			
		}
	}
	
	/**
	 * Treats the page's alert() text as commands. "success" (any case) shows the join-complete
	 * dialog and closes on OK. "close" (any case), or any text starting with lowercase "cancel",
	 * closes at once. Anything else is shown as a notice. Each path calls res.confirm() so the
	 * page's alert call returns, and returning true keeps the WebView from showing its own dialog.
	 */
	protected class ProxyWebChromeClient extends WebChromeClient{
	    // 웹뷰에 alert을 띄우를 위해 필요함. alert을 띄우지 않는다면 필요없음.
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message,
	      final JsResult res) {
	     if (message.equalsIgnoreCase("success")) {
	      new AlertDialog.Builder(mContext).setTitle("가입완료")
	        .setMessage(R.string.purchase_join_success)
	        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
	        .setPositiveButton(android.R.string.ok,
	          new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog,
	             int which) {
	            res.confirm();
	            finish();
	           }
	          }).setCancelable(false).create().show();
	     } else if (message.equalsIgnoreCase("close")) {
	      res.confirm();
	      finish();
	     } else if (message.startsWith("cancel")) {
	      res.confirm();
	      finish();
	     } else {
	      new AlertDialog.Builder(mContext).setTitle("안내")
	        .setMessage(message)
	        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
	        .setPositiveButton(android.R.string.ok,
	          new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog,
	             int which) {
	            res.confirm();
	           }
	          }).setCancelable(false).create().show();
	     }

	     return true;
	    };
	   }

	@Override
	protected void onDestroy() {
		// Restores the saved handler only if this activity's reporter is still the default, so a
		// handler installed later elsewhere is not replaced.
		if (Thread.getDefaultUncaughtExceptionHandler() == mUncaughtExceptionHandler) {
			Thread.setDefaultUncaughtExceptionHandler(mPreviousExceptionHandler);
		}
		super.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		mEndTime = System.currentTimeMillis();
		Log.d("", "mWindowFocusChangedCount : " + mWindowFocusChangedCount);
		// The counter makes only the first focus change, whether focus is gained or lost, count as
		// the load end. For example, a start of 1000 ms and an end of 3500 ms logs 2.5 seconds.
		if(mWindowFocusChangedCount <= 0){
			Log.d("", "LoadTime = " + ((mEndTime - mStartTime)/1000.0) + "초");
			mWindowFocusChangedCount++;
			if(mType == BACKUP_INFO_PAGE){			
				mEasyTrackerManager.setPageLoadTime(mStartTime, mEndTime, "Page Load Time", mContext.getResources().getString(R.string.google_analytics_BackupInfoActivity));
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		Intent intent = null;
		switch (item.getItemId()) {
		// Menu item id 0 opens the hidden server menu screen; other ids go to the superclass.
		case OPTIONMENU_SERVER:
			intent = new Intent(this, BackupHiddenMenuActivity.class);
			startActivity(intent);
			result = true;
			break;
		default :
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	@Override
	 public void onBackPressed() {
		LogUtil.e("[Dev] mWebView.canGoBack() : "+mWebView.canGoBack());
		// When history exists but the current page is the one reached by the last followed link,
		// back closes the activity instead of returning to an earlier page. With no history, back
		// closes the activity.
		if(mWebView.canGoBack()){
			LogUtil.e("[Dev] mWebView.getUrl() : "+mWebView.getUrl());
			LogUtil.e("[Dev] mTempURL : "+mTempURL);
			if(mWebView.getUrl().equals(mTempURL)){
				finish();
			}else{
				mWebView.goBack();
			}			
		}else{
			finish();
		}
	 }
}
