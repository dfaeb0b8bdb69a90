/*
 * A screen with no layout that sends the user on and then finishes. If the intent carries a scrap
 * title, it opens the title-edit dialog activity. Otherwise it registers a login listener and
 * broadcasts a login request with code 0. The listener opens the scrap list on session status 0,
 * retries once with code 1 on status 1, and otherwise sends the user to the home screen.
 * onNewIntent applies the same routing to intents delivered to an existing instance.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsCommon;
import lg.uboxtools.common.UBoxToolsLoginEventListener;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class DummyActivity extends Activity {
	
	private boolean mRereshScrapList = false;
	Context mContext;
	private String mTitle = null; 
	/**
	 * Never reset, so only one status-1 retry happens per instance, even across onNewIntent.
	 */
	private boolean mIsLoginTry_1 = false;
	
	private UBoxToolsLoginReceiver  mUboxLoginBroadcastReceiver;
	
	private UBoxToolsLoginEventListener mLoginEventListener = new UBoxToolsLoginEventListener() {
		
		@Override
		public void retryServerRequest(int nSessionStatus, boolean isDifferentUserID) {
			
			// For example, status 1 first sends a code-1 login broadcast; a second status 1 then
			// goes home, as does any status other than 0 or 1.
			if(nSessionStatus == 0) {
				
				startScrapMainActivity();
				
			} else if (nSessionStatus == 1) {
				
				if(!mIsLoginTry_1) {
					mIsLoginTry_1 = true;
					UBoxToolsCommon.startLoginSendBroadCast(mContext, 1);
				} else {
					CommonUtils.startUBoxHome(mContext);
				}
				
			} else {
				CommonUtils.startUBoxHome(mContext);
			}
		}
		
		@Override
		public void logOutUboxReuest() {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		LogUtil.i("##################### [onCreate]");
		mContext = DummyActivity.this ;

		mTitle = getIntent().getStringExtra("EXTRA_SCRAP_TITLE");
		mRereshScrapList = this.getIntent().getBooleanExtra("EXTRA_REFRESH_SCRAP_LIST", false);

		if(null != mTitle ) {
			startScrapTitleEditDialog();
		}else {
			
			// The listener is set on the receiver before the broadcast goes out, so a reply has a
			// listener to reach.
			UBoxToolsLoginReceiver.setListener(mLoginEventListener);
			UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
				
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {

		LogUtil.i("##################### [onCreate]");
		
		super.onNewIntent(intent);
		
		// Values are read from the new intent, not getIntent(); mTitle may become null here, which
		// switches to the login path.
		mTitle = intent.getStringExtra("EXTRA_SCRAP_TITLE");
		mRereshScrapList = intent.getBooleanExtra("EXTRA_REFRESH_SCRAP_LIST", false);
		
		if(null != mTitle ) {
			startScrapTitleEditDialog();
		}else {
			
			UBoxToolsLoginReceiver.setListener(mLoginEventListener);
			UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
				
		}
	
	}
	
	private void startScrapMainActivity() {
		
		Intent intent = new Intent(mContext, ScrapMainActivity.class);
		intent.putExtra("EXTRA_REFRESH_SCRAP_LIST", mRereshScrapList);
		// CLEAR_TOP removes activities stacked above an existing ScrapMainActivity in its task
		// instead of adding another copy above them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing keeps this screen off the back stack, so back does not return to it.
		DummyActivity.this.finish();
		
	}
	
	private void startScrapTitleEditDialog(){
		
		Intent intent = new Intent(DummyActivity.this, ScrapTitleEditDialogActivity.class);
		intent.putExtra("EXTRA_SCRAP_TITLE", mTitle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		DummyActivity.this.finish();
		
	}
}
