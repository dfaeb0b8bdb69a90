/*
 * Base activity that requests runtime permissions when it is created and shows one shared dialog
 * when login info times out, the session is rejected or a logout is requested. The constructor
 * builds the timeout handler, the login listener and the dialog-reply handler. The first two build
 * their messages and call showCommonDialog, which gives mDialogHandler to the dialog as its reply
 * target. Any reply then opens the home screen or not and finishes all activities. Subclasses must
 * call setContext with an Activity before these run, since mContext is cast to Activity and
 * dereferenced without a check in most paths.
 */
package lg.uboxtools.docviewer.ui.activity.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.EasyTrackerManager;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginEventListener;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_BTN_COUNT;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_TYPE;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class CommonActivity extends Activity {
	
	/**
	 * Set only by setContext; it is cast to Activity when a dialog is shown, so it must be an
	 * Activity.
	 */
	private Context mContext;
	/**
	 * At most one dialog is kept; an open one is dismissed before another replaces it.
	 */
	private CommonDialog mDialog;
	/**
	 * Button count of the last dialog requested; mDialogHandler reads it to decide whether a
	 * cancel reply (2004) still opens the home screen.
	 */
	private CommonDialog.DIALOG_BTN_COUNT mCount;
	
	protected Handler mUBoxLoginInfoHander; 
	protected UBoxToolsLoginEventListener mLoginEventListener;
	protected Handler mDialogHandler;
	
	public UserTagListData	mUserTagListData; 
	protected EasyTrackerManager mEasyTrackerManager;
	
	/**
	 * onRequestPermissionsResult ignores any result whose request code differs from this.
	 */
	private final int UBOXTOOLS_PERMISSION_REQUEST = 1020;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the constructing thread, so
	 * messages are handled on that thread.
	 */
	public CommonActivity(){
		// Message 1000 shows a one-button invalid-session dialog; since mContext is used without a
		// null check, setContext must have run before 1000 is sent.
		mUBoxLoginInfoHander = new Handler () {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					// login info timeout
					case  1000 :
						LogUtil.e("############################## UBOX_LOGIN_INFO_TIMEOUT");
						String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
						String errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
						
						showCommonDialog(title, errorMsg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
						
						break;
						
					default:
						break;
						
	             }
			}
		};
		
		mLoginEventListener = new UBoxToolsLoginEventListener() {
			
			// A different user ID gives a one-button check-login dialog; otherwise status 0 only
			// shows a toast, and only when this activity is on top, and any other status gives a
			// one-button invalid-session dialog.
			@Override
			public void retryServerRequest(int nSessionStatus, boolean isDifferentUserID) {
				LogUtil.e("############################## retryServerRequest");
				if(mContext != null) {
					boolean isTopActivity = Tools.isTopActivity((Activity) mContext);
					String activityName = Tools.getActivityName((Activity) mContext);
					
					CustomToast customToast = new CustomToast(mContext);
					
					LogUtil.i("############### nSessionStatus : " + nSessionStatus + "/isDifferentUserID : " + isDifferentUserID + "/isTopActivity : " + isTopActivity + "/activityName : " + activityName);
					
					if(mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
					
					// Cancels any pending timeout message and drops the handler, so the field is
					// null afterwards and later users must check it.
					if(mUBoxLoginInfoHander != null) {
						mUBoxLoginInfoHander.removeMessages(1000);
						mUBoxLoginInfoHander = null;
					}
					
					String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
					String errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
					if(isDifferentUserID) {
						errorMsg = mContext.getResources().getString(R.string.docviewer_messge_check_ubox_login_info);
						showCommonDialog(title, errorMsg, DIALOG_TYPE.NONE,DIALOG_BTN_COUNT.ONE, mDialogHandler);
					} else if(nSessionStatus == 0) {
						if(isTopActivity && customToast != null) {
							customToast.show(errorMsg);
						} 
					} else {
						errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
						showCommonDialog(title, errorMsg, DIALOG_TYPE.NONE,DIALOG_BTN_COUNT.ONE, mDialogHandler);
					}
				} else {
					LogUtil.e("############################## Context is null!!");
				}
			}
			
			// Asks with two buttons; because mCount becomes TWO, OK (2001) opens the home screen
			// while cancel (2004) does not, and both still finish all activities.
			@Override
			public void logOutUboxReuest() {
				LogUtil.e("############################## [logOutUboxReuest] mContext : " + mContext);
				if(mContext != null) {
				  	String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
					String msg =   mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
					
					showCommonDialog(title, msg, DIALOG_TYPE.NONE , DIALOG_BTN_COUNT.TWO, mDialogHandler);
				} else {
					LogUtil.e("############################## Context is null!!");
				}
			}
		};
		
		// Every reply, including unknown codes, ends by finishing all activities.
		mDialogHandler = new Handler () {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					// dialog OK
					case  2001 :
						CommonUtils.startUBoxHome(mContext);
						break;
								
					// dialog cancel
					case 2004 :
						// With a one-button dialog a cancel reply acts like OK and opens the home
						// screen; with two buttons it only closes.
						if(mCount == DIALOG_BTN_COUNT.ONE) {
							CommonUtils.startUBoxHome(mContext);
						}
						break;
								
					default:
						break;		
				 }
			
				Tools.finishedAllActivity();
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEasyTrackerManager = EasyTrackerManager.getInstance(this);
		
		checkPermission();
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
    
	 /**
	  * mCount is updated even when no dialog is shown; in that case the handler gets no reply, so
	  * nothing opens the home screen or finishes the activities.
	  */
	 protected void showCommonDialog (String title, String msg, DIALOG_TYPE type, DIALOG_BTN_COUNT count, Handler handler) {
		 mCount = count;
		 if(mDialog != null && mDialog.isShowing()) {
			 mDialog.dismiss();
			 mDialog = null;
		 }
		 
		 boolean isRunningActivity = Tools.isRunningActivity((Activity) mContext);
		 LogUtil.e("############################## isRunningActivity : " + isRunningActivity);
		 if(isRunningActivity) {
			 mDialog = new CommonDialog(mContext, title, msg, type, count, handler);
			 
			 // Two buttons => OK/Cancel, one button => OK
			 if(count == DIALOG_BTN_COUNT.TWO) {
				 mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
				 mDialog.setCanbleBtnText(mContext.getResources().getString(R.string.docviewer_cancel));
			 } else {
				 mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
			 }
			 
			 mDialog.show();
		 }
	 }

	 private void checkPermission() {
		 // Runtime permissions exist only from API 23 (M); below that nothing is requested.
		 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
		 ArrayList<String> mPermissionList = new ArrayList<>();
		 String[] requestPermissions = new String[] {Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		 for(int i=0; i<requestPermissions.length; i++) {
			 // Only permissions not yet granted are collected; if all three are granted, no
			 // request is made.
			 if(checkSelfPermission(requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) mPermissionList.add(requestPermissions[i]);
		 }
		 
		 if(mPermissionList != null && mPermissionList.size() > 0) {
			 String[] needPermissions = mPermissionList.toArray(new String[mPermissionList.size()]);
			 requestPermissions(needPermissions, UBOXTOOLS_PERMISSION_REQUEST);
		 }
	 }
	
	 @TargetApi(Build.VERSION_CODES.M)
	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		 
		 if(requestCode == UBOXTOOLS_PERMISSION_REQUEST) {
			 boolean isGrantedPermission = true;
			 boolean isshouldShowRequestPermissionRationale = true;
			 // Stops at the first denied permission whose rationale check returns false, meaning
			 // the user chose not to be asked again. Example: granted, denied with rationale true,
			 // then denied with rationale false leaves both flags false and selects the
			 // should-show toast.
			 for (int i=0; i<grantResults.length; i++) {
				 LogUtil.e("Permission"+permissions[i] + ", granted : " + grantResults[i] + ", shouldShowRequestPermission : " + shouldShowRequestPermissionRationale(permissions[i]));
				 if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					 isGrantedPermission = false;
					 if(!shouldShowRequestPermissionRationale(permissions[i])) { isshouldShowRequestPermissionRationale = false; break; }
				 }
			 }
			 
			 // Any denial finishes this activity. An empty result array, as when the request is
			 // cancelled, leaves isGrantedPermission true, so the activity stays open.
			 if(isGrantedPermission == false ) {
				 if(!isshouldShowRequestPermissionRationale) {
					 Toast.makeText(getApplicationContext(), R.string.backup_message_should_show_request_permission, Toast.LENGTH_SHORT).show();
				 } else {
					 Toast.makeText(getApplicationContext(), R.string.backup_message_need_permission_granted, Toast.LENGTH_SHORT).show();
				 }
				 
				 finish();
			 }
		 }
	 }
	 
}
