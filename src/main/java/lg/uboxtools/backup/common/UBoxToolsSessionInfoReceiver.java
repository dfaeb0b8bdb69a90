/*
 * Receives the login-session reply broadcast and hands its fields to a subclass through
 * OnReaultResponseSessionInfo. getIntentFiler gives the filter to register with. onReceive reads
 * the result flag, user id, session type, session id and a URL-encoded hashed id from the extras.
 * Any other broadcast gets the callback with false and nulls, and the reply flag is reset on every
 * receive.
 */
package lg.uboxtools.backup.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.net.URLEncoder;

import lg.uboxtools.docviewer.util.log.LogUtil;

public abstract class UBoxToolsSessionInfoReceiver extends BroadcastReceiver{
	private boolean mResult = false;
	
	private String mHashedImoryID = null;
	private String mUserID = null;
	private String mSessionType = null;
	private String mSessionID = null;
	
	private boolean isReplySessionInfo = false;

	public boolean isReplySessionInfo() {
		return isReplySessionInfo;
	}

	public void setReplySessionInfo(boolean isReplySessionInfo) {
		this.isReplySessionInfo = isReplySessionInfo;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			LogUtil.i("##################### ActionName : " + intent.getAction());
		}
		// Cleared before handling, so callers can set it again from inside the callback.
		setReplySessionInfo(false);
		if(intent != null && intent.getAction().equals("lg.uplusbox.intent.action.RESPONSE_UBOX_LOGIN")){
			mResult = intent.getBooleanExtra("extra_result", false);
			String hashedImoryID = intent.getStringExtra("hash_imory_id");
			try {
				// The hashed id is URL-encoded as UTF-8 for use in requests; if encoding throws,
				// the raw extra is kept.
				mHashedImoryID = URLEncoder.encode(hashedImoryID, "UTF-8");
			} catch (Exception e) {
				mHashedImoryID = hashedImoryID;
				e.printStackTrace();
			}
			mUserID =  intent.getStringExtra("user_id");
			mSessionType =  intent.getStringExtra("session_type");
			mSessionID =  intent.getStringExtra("session_id");
			
			LogUtil.d("##################### UBoxToolsLoginReceiver ##################### ");
			LogUtil.d("result : " + mResult);
			LogUtil.d("mHashedImoryID : " + mHashedImoryID);
			LogUtil.d("mUserID : " + mUserID);
			LogUtil.d("mSessionType : " + mSessionType);
			// The session id is masked so that it never appears in logs.
			LogUtil.d("mSessionID : " + (mSessionID != null ? "****" : null));
			LogUtil.d("############################################################ ");
			OnReaultResponseSessionInfo(mResult, mSessionType, mSessionID, mUserID, mHashedImoryID);
		} else {
			OnReaultResponseSessionInfo(false, null, null, null, null);
		}
	}

	public IntentFilter getIntentFiler() {
		IntentFilter intentFilter = null;
		// Matches only the login response action, the same string onReceive checks.
		intentFilter = new IntentFilter("lg.uplusbox.intent.action.RESPONSE_UBOX_LOGIN");
		return intentFilter;
	}
	
	public abstract void OnReaultResponseSessionInfo(boolean result, String sessionType, String sessionId, String userId, String HashedImoryID);
}
