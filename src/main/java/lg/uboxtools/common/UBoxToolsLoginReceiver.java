/*
 * Handles the companion's login and logout broadcasts. A login response is stored into preferences
 * through CommonUtils. On success, a scrap-list request is sent to check the session on the
 * server, and the single static listener receives the resulting session state. A logout clears the
 * stored login info and notifies the listener. Any other broadcast reports a no-result state.
 */
package lg.uboxtools.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.ScrapListRequest;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class UBoxToolsLoginReceiver extends BroadcastReceiver {

    /**
     * These session states are passed as the first argument of retryServerRequest. SUCESS, EXPIRED
     * and SEVER_ERROR come from the probe request. NO_RESULT is sent when the login failed or the
     * action was not recognised.
     */
    public static final int UBOX_SESSION_SUCESS        = 0;
    public static final int UBOX_SESSION_EXPIRED       = 1;
    public static final int UBOX_SESSION_NO_RESULT     = 2;
    public static final int UBOX_SESSION_SEVER_ERROR   = 3;

    public static final String DUMMY_API_PARAM0 = "0";
    public static final String DUMMY_API_PARAM1 = "1";

    /**
     * Per-instance copies of the last response's extras. mIsDifferentUserID is read inside the
     * asynchronous callbacks, so it carries the value computed for the response that started the
     * request.
     */
    private boolean mResult = false;
    private String mHashedImoryID = null;
    private String mUserID = null;
    private String mSessionType = null;
    private String mSessionID = null;
    private boolean mIsDifferentUserID = false;

    /**
     * Static, so a listener set from any screen receives events from every receiver instance. It
     * must be set before a broadcast arrives, or the outcome is only logged.
     */
    private static UBoxToolsLoginEventListener mListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            LogUtil.i("[ActionName] : " + intent.getAction());
        }
        // The action is compared only when the intent is non-null, so a null intent falls through
        // to the final no-result branch.
        if( intent != null && intent.getAction().equals(UBoxToolsCommon.UBOXTOOLS_RESPONSE_UBOX_LOGIN) ){

            mResult = intent.getBooleanExtra(UBoxToolsCommon.EXTRA_UBOXTOOLS_LOGIN_EXTRA_RESULT, false);
            String hashedImoryID =  intent.getStringExtra(UBoxToolsCommon.EXTRA_UBOXTOOLS_LOGIN_HASH_IMORY_ID);

            // The hashed ID is URL-style encoded before storage. If encoding yields null, the raw
            // value is kept. A missing extra leaves mHashedImoryID holding this instance's
            // previous value.
            if(hashedImoryID != null ){
                // 파라미터 인코딩작업
                mHashedImoryID = Tools.encodingString(hashedImoryID, "UTF-8");
                if(mHashedImoryID == null){
                    mHashedImoryID = hashedImoryID;
                }
            }

            mUserID = intent.getStringExtra(UBoxToolsCommon.EXTRA_UBOXTOOLS_LOGIN_USER_ID);
            mSessionType = intent.getStringExtra(UBoxToolsCommon.EXTRA_UBOXTOOLS_LOGIN_SESSION_TYPE);
            mSessionID = intent.getStringExtra(UBoxToolsCommon.EXTRA_UBOXTOOLS_LOGIN_SESSION_ID);

            // The previous user ID is read before setUserID below overwrites it. Reversing the
            // order would always compare the new ID with itself.
            String oldUserID = CommonUtils.getUserID(context);

            LogUtil.i("##################### UBoxToolsLoginReceiver ##################### ");
            LogUtil.i("result : " + mResult);
            LogUtil.i("mHashedImoryID : " + mHashedImoryID);
            LogUtil.i("mUserID : " + mUserID);
            LogUtil.i("### oldUserID : " + oldUserID);
            LogUtil.i("mSessionType : " + mSessionType);
            LogUtil.i("mSessionID : " + (mSessionID != null ? "****" : null));
            LogUtil.i("############################################################ ");

            // A user counts as different only on a successful login when a previous ID exists.
            // Example: stored "a", incoming "b", result true gives true. If nothing was stored, or
            // the login failed, the flag is false.
            if( mResult && oldUserID != null && !oldUserID.equals(mUserID)){
                mIsDifferentUserID = true;
            }else{
                mIsDifferentUserID = false;
            }

            // All four values are written even when the result is false, so a failed response also
            // replaces the stored login with whatever the extras held.
            CommonUtils.setMyImoryId(context, mHashedImoryID);
            CommonUtils.setSessionType(context, mSessionType);
            CommonUtils.setSessionID(context, mSessionID);
            CommonUtils.setUserID(context, mUserID);

            // get scrap list
            if(mResult){
                // The session is checked with a scrap-list request built from the fixed "1"
                // parameters. Its outcome, not the broadcast alone, decides the state reported to
                // the listener.
                ScrapListRequest request = new ScrapListRequest(DUMMY_API_PARAM1, DUMMY_API_PARAM1, DUMMY_API_PARAM1, null);
                // 2: scrap list command type
                Server.request(context, 2, request, new ICallBack() {

                    @Override
                    public void onProgress(int cmdType, int progress,
                                           int maxProgress) {
                    }
                    @Override
                    public void onException(int cmdType, Exception e) {
                        LogUtil.i("############ UBOX_SESSION_SEVER_ERROR mListener : " + mListener);
                        if( mListener != null ){
                            mListener.retryServerRequest(UBOX_SESSION_SEVER_ERROR, mIsDifferentUserID);
                        }
                    }

                    @Override
                    public void onError(int cmdType, int errorCode, String msg) {
                        // Error code 20006 is mapped to the expired state. Any other non-zero code
                        // is reported as a server error.
                        int sessionExpiredCode = Integer.parseInt("20006");

                        // A zero error code reaches neither branch, so the listener gets no
                        // callback for it.
                        if(errorCode != 0){

                            if( sessionExpiredCode == errorCode){
                                LogUtil.i("############ UBOX_SESSION_EXPIRED mListener : " + mListener);
                                if( mListener != null ){
                                    mListener.retryServerRequest(UBOX_SESSION_EXPIRED, mIsDifferentUserID);
                                }
                            } else{
                                LogUtil.i("############ UBOX_SESSION_SEVER_ERROR mListener : " + mListener);
                                if( mListener != null ){
                                    mListener.retryServerRequest(UBOX_SESSION_SEVER_ERROR, mIsDifferentUserID);
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Response response) {
                        LogUtil.i("############ UBOX_SESSION_SUCESS mListener : " + mListener);
                        if( mListener != null ){
                            mListener.retryServerRequest(UBOX_SESSION_SUCESS, mIsDifferentUserID);
                        }
                    }
                });
            }else{
                LogUtil.i("############ UBOX_SESSION_NO_RESULT mListener : " + mListener);
                if( mListener != null ){
                    mListener.retryServerRequest(UBOX_SESSION_NO_RESULT, mIsDifferentUserID);
                }
            }
        } else if( intent != null && intent.getAction().equals(UBoxToolsCommon.UBOXTOOLS_RESPONSE_UBOX_LOGOUT) ){

            LogUtil.i("############ UBOXTOOLS_RESPONSE_UBOX_LOGOUT mListener : " + mListener);
            CommonUtils.clearUBoxLoginInfo(context);
            if( mListener != null ){
                mListener.logOutUboxReuest();
            }
        } else{
            // Reports no-result with whatever mIsDifferentUserID this instance last held, which is
            // false on a fresh instance.
            LogUtil.i("UBOX_SESSION_NO_RESULT mListener : " + mListener);
            if( mListener != null ){
                mListener.retryServerRequest(UBOX_SESSION_NO_RESULT, mIsDifferentUserID);
            }
        }
    }

    /**
     * Replaces the single shared listener. Passing null stops all callbacks, but state is still
     * written to preferences.
     */
    public static void setListener(UBoxToolsLoginEventListener listener) {
        mListener = listener;
    }

    public static UBoxToolsLoginEventListener getListener() {
        return mListener;
    }
}
