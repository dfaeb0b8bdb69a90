/*
 * The home screen of the backup feature: it takes an imory ID and session values from the
 * launching intent, stores them, and wires the backup, restore, manager, info and setting buttons.
 * On each resume it either forwards to BackupMainActivity while a backup process is running, or
 * runs checkValidServer. That check asks for a server notice first, then has a fresh
 * NetworkController issue the support-list, backup-list and storage-usage requests, whose results
 * are merged into one completion callback. On success the last backup date is shown and any button
 * action that was waiting on the check is replayed. Static flags and the static mContext are
 * shared with the static callSupportList, which acts on the most recently created instance.
 */
package lg.uboxtools.backup.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.valdafen.BRService.Util.BRSUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupPreferences;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.RegularBackupService;
import lg.uboxtools.backup.data.transfer.DataTransferServerInterface;
import lg.uboxtools.backup.data.transfer.DataTransferServerManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsCommon;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupHomeActivity extends BackupActivity {

	/**
	 * Set to this in onCreate; the static callSupportList and isMediaScannerScanning reach the
	 * activity only through it, so they always act on the most recently created instance.
	 */
	static Context mContext;
	public static final String TAG = BackupHomeActivity.class.getSimpleName();
	/**
	 * Request code for the coach guide activity; when any result comes back with it,
	 * onActivityResult clears misStartHomeGUid, which lets onResume run the server check again.
	 */
	public static final int CHECKSERVER = 10;
	private BackupServerManager mBackupServerManager = null;
	private UBoxServerManager mUBoxServerManager = null;
	private Handler mHandler = null;
	LoadingDialog mNetworkLoadingBar = null;
	/**
	 * True after checkValidServer shows a server notice; while true, onResume skips the
	 * loading-bar and handler setup.
	 */
	private boolean isServerProblem = false;
	/**
	 * Reset to true on every onResume and by a successful load, set false by a failed one; the
	 * button handlers use it to choose between acting at once and running a server check first.
	 */
	public boolean mIsNetwork;
	private boolean isInitData = false;
	/**
	 * Written by setLastBackupDate; it starts false, so the restore path is not blocked before any
	 * load has computed a date.
	 */
	private boolean isNobackUpData = false;
	LinearLayout mBckupButton;
	LinearLayout mRestoreButton;
	private boolean mAgainHomeGuide = false;

	private long mStartTime = 0;
	private long mEndTime = 0;
	private int mWindowFocusChangedCount = 0;
	private int mBackupType;
	/**
	 * True when the incoming imory ID differs from the stored one; setLastBackupDateMedia then
	 * leaves the cloud media lists out of the date calculation.
	 */
	private boolean mIsDiffrentImoryID = false;
	/**
	 * Set when the storage-usage request got "20006" and sent the login broadcast; a failed load
	 * then shows the session message instead of the delay message.
	 */
	private boolean mIsCalledLoginWindow = false;
	private boolean isShowlogOutDlg = false;
	TextView mDeviceInfoText;

	/**
	 * Static, so it holds across instances: true while the coach guide is open, which keeps
	 * onResume from starting a server check until onActivityResult clears it.
	 */
	private static boolean misStartHomeGUid = false; 
	/**
	 * These three mark a backup, restore or manager action as already started, so a repeated press
	 * does nothing; onPause, a failed load and callSupportList reset them.
	 */
	private static boolean isBackupBtn = false;
	private static boolean isRestoreBtn = false;
	private static boolean isManagerBtn = false;
	private static String mPreConnectNetwork;

	/**
	 * Record which button asked for the server check, so a successful load in checkValidServer
	 * continues with that button's action.
	 */
	private static boolean isCallSupportListBackupBtn = false;
	private static boolean isCallSupportListRestoreBtn = false;
	private static boolean isCallSupportListManagerBtn = false;
	/**
	 * Set by callSupportList; while true, the backup and restore buttons act directly even if
	 * mIsNetwork is false. onPause clears it.
	 */
	private static boolean mCalledFromcallSupportList = false;
	
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	
	/**
	 * Tracks whether the finger is still on the view during a touch, so ACTION_UP only acts when
	 * the press ends inside it.
	 */
	private boolean isPressView = false; //Touch Move Event

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.showHomeButton();
        LogUtil.d("BackupHomeActivity onCreate");
        
        mContext = this;
        
        // Start of the page-load measurement; onWindowFocusChanged subtracts it from the first
        // focus time.
        mStartTime = System.currentTimeMillis();
        isShowlogOutDlg = false;
        // A "9999" result from checkNetwork is answered with the network-error toast; it is also
        // saved as the pre-connect network value.
        if(mSettingManager.checkNetwork().equals("9999")){
        	mSettingManager.setPreConnectNetwork("9999");
        	Toast.makeText(BackupHomeActivity.this, mContext.getResources().getString(R.string.backup_message_network_error), Toast.LENGTH_SHORT).show();
        }
        
        Intent intent = getIntent();

        // A null intent, or one with EXIT set, finishes at once; EXIT_HOME hands over to
        // startHomeActivity and skips all setup below.
        if (intent != null && !intent.getBooleanExtra("EXIT", false)) {
            if(intent.getBooleanExtra("EXIT_HOME", false)){
                startHomeActivity(); 
            } else {           
            	String imoryID = intent.getStringExtra("EXTRA_UTILITY_IMORYID");
            	String sessionID = CommonUtils.getSessionID(mContext);
    			String sessionType = CommonUtils.getSessionType(mContext);
    			String userID = CommonUtils.getUserID(mContext);
    			// Without an imory ID the activity finishes, and none of the session values read
    			// above are stored.
    			if(imoryID == null) {
    				finish();
    			}else {
    				LogUtil.setDebug(BackupSettingManager.getDebugState(mContext));
    				BRSUtil.setDebug(BackupSettingManager.getDebugState(mContext));
    				// The ID is URL-decoded unless the caller says it already is, e.g. "ab%3D%3D"
    				// becomes "ab=="; decoding twice could alter an ID that contains '%' or '+'.
    				boolean isDecodeImoryID  = intent.getBooleanExtra("IS_DECODE_IMORY_ID", false);
    				mIsCalledLoginWindow = false;
                    Utils.setDeviceSupported(true);
                    mNetworkLoadingBar = new LoadingDialog(BackupHomeActivity.this, false);
                    
                    if(!isDecodeImoryID){
    					imoryID = URLDecoder.decode(imoryID);
    				}
    				
                    LogUtil.d("#################### OLD Imory : " + mSettingManager.getImoryID());
                    LogUtil.d("#################### NEW Imory : " + imoryID);
                    
                    // The comparison must run before setImoryID below, or the stored ID would
                    // always match; on a change the saved media counters and dates are reset to
                    // -1.
                    if(!mSettingManager.getImoryID().equals(imoryID)) {
                    	LogUtil.d("#################### Imory다름");
                    	mIsDiffrentImoryID = true;
                    	initMediaData();
                    }
                    mSettingManager.setImoryID(imoryID);
                    mSettingManager.setSessionID(sessionID);
                    mSettingManager.setSessionType(sessionType);
                    mSettingManager.setUserID(userID);
                    
                    setButton();
                    
                    mBackupServerManager = new BackupServerManager(BackupHomeActivity.this);
                    mUBoxServerManager = new UBoxServerManager(BackupHomeActivity.this);
                    mBackupProcessManager.needHomeBackupList = true;
                    mBackupProcessManager.needHomeCloudlist = true;
    				
                    // On API 23 and above the contacts permission is only checked and logged here;
                    // nothing is requested.
                    if( Build.VERSION.SDK_INT >= 23 ) {
                    	 int permissionResult = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                         if( permissionResult == PackageManager.PERMISSION_GRANTED ) {
                            Log.d("permcheck", "PERMISSION_GRANTED");
                         } else {
                         	 Log.d("permcheck", "NO_PERMISSION_GRANTED");
                         }
                    }
                    
                    // Wraps the current default handler, so reported exceptions still reach it
                    // afterwards. A reporter that is already installed is kept, so the chain does not grow.
                    Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
                    if(!(currentHandler instanceof ExceptionReporter)) {
                        mUncaughtExceptionHandler = new ExceptionReporter(
								mEasyTrackerManager.getEasyTracker(),
								GAServiceManager.getInstance(),
								currentHandler, getApplicationContext());

						// Report uncaught exceptions to analytics before passing them on.
						Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
                    }

					// When the again-home-guide preference is set, the guide is opened for a
					// result and the static flag holds off the server check until it returns.
					mAgainHomeGuide = mSettingManager.getCoachGuide("AGAIN_HOME_GUIDE");
					if(mAgainHomeGuide){
						misStartHomeGUid = true;
						initCoachGuide();
					}
                }
	        }
        } else {
            finish();
        }
    }

    

	@Override
    protected void onResume() {
        super.onResume();
      
        LogUtil.d("BackupHomeActivity onResume");

        // Created on the main thread at the first resume; checkValidServer posts its network
        // results through it so the UI work there runs on this thread.
        if(mHandler == null) {
            mHandler = new Handler();
        }
        // Each resume lets the buttons act directly again until a load fails and sets this back to
        // false.
        mIsNetwork = true;

        mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_BackupHomeActivity));
        LogUtil.d("Utils.getDisplayHeight : " + Utils.getDisplayHeight(this));
        LogUtil.d("Utils.getDisplayWidth : " + Utils.getDisplayWidth(this));
        LogUtil.d("Utils.getdpi : " + Utils.getdpi(this));
        
        // Only on these exact screen sizes is the description strip's height forced to 62.5 dp,
        // converted to pixels for this display.
        if(Utils.getDisplayHeight(this) == 1184 &&  Utils.getDisplayWidth(this) == 720
        		|| Utils.getDisplayHeight(this) == 1202 &&  Utils.getDisplayWidth(this) == 720
        		|| Utils.getDisplayHeight(this) == 1188 &&  Utils.getDisplayWidth(this) == 720){
			LinearLayout guideImage= (LinearLayout)findViewById(R.id.backup_home_description);
			ViewGroup.LayoutParams params = guideImage.getLayoutParams();
			params.height = Utils.getdpToPx(this, 62.5f);
			guideImage.setLayoutParams(params);
		}

		// While a backup process runs, the home screen marks server data as fetched and reopens
		// BackupMainActivity with the current type instead of checking the server.
		if(mBackupProcessManager.isProcessWorking()){
			mSettingManager.setIsGetServerData(true);
			Intent i = new Intent(this, BackupMainActivity.class);
	        i.putExtra("backup_type", BackupMainActivity.getType());
	        startActivity(i);
		}else{
			try{
				// The check runs only when no coach guide is open and no logout dialog is showing.
				// A null session ID goes to logout instead of the server. An EXIT_HOME start only
				// hands over to the host app, so it shows no second logout dialog over its prompt.
				if(misStartHomeGUid == false && !getIntent().getBooleanExtra("EXIT_HOME", false) && (mLogOutDialog == null || !mLogOutDialog.isShowing()) && !isShowingLogOutDialog()){
					if(mSettingManager.getSessionID() == null){
					 	showLogoutDlg();
					}else{
					//get server control message and check valid server
					 	checkValidServer();
					}
				}
			}catch (Exception e) {
	 			// An exception from the check is reported to the tracker, and onResume returns
	 			// before the process handler is registered.
	 			mEasyTrackerManager.caughtException(mContext, e);
				e.printStackTrace();
				return;
			} 

			if(!isServerProblem){
				Utils.setDeviceSupported(true);
				LogUtil.d("isInitData : " + isInitData);
				LogUtil.d("isStartWiFiSetting : " + isStartWiFiSetting);
				
				if(mNetworkLoadingBar == null) {
					mNetworkLoadingBar = new LoadingDialog(BackupHomeActivity.this, false);
				}

				// Registers a handler that ignores every message, so the process manager has a
				// handler for this screen.
				mBackupProcessManager.setHandler(new BackupHomeHandler(), false);

				isStartWiFiSetting = false;
			}
		}
    }
    
    @Override
	protected void onPause() {
    	LogUtil.d("BackupHomeActivity onPause");
		// Loading bar and all button flags are dropped on pause, so a press that started a check
		// does not stay blocked after the user comes back.
		isInitData = false;
		if(mNetworkLoadingBar != null){
			mNetworkLoadingBar.dismiss();
			mNetworkLoadingBar = null;
		}
		
		isBackupBtn = false;
		isRestoreBtn = false;
		isManagerBtn = false;
		isCallSupportListBackupBtn = false;
		isCallSupportListRestoreBtn = false;
		isCallSupportListManagerBtn = false;
		mCalledFromcallSupportList = false;
		mSettingManager.setIsGetServerData(mSettingManager.isGetServerData());
		
		super.onPause();
	}
    
    @Override
    protected void onDestroy() {
    	LogUtil.d("BackupHomeActivity onDestroy");
         // The process manager is destroyed and its handler detached before the base class tears
         // down; the server-data flag is cleared for the next start.
         mBackupProcessManager.destroy();
         mBackupProcessManager.setHandler(null, false);
         
 		if(mNetworkLoadingBar != null){
 			mNetworkLoadingBar.dismiss();
 			mNetworkLoadingBar = null;
 		}
 		mSettingManager.setIsGetServerData(false);
        super.onDestroy();

    }
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) { 
    	super.onWindowFocusChanged(hasFocus); 
        mEndTime = System.currentTimeMillis(); 
        // The count makes the load time be logged and reported only on the first focus change;
        // e.g. start 1000 ms and end 2500 ms logs 1.5 seconds.
        if (mWindowFocusChangedCount <= 0) { 
            Log.d("", "LoadTime = " + (mEndTime - mStartTime)/1000.0 + "초"); 
            mWindowFocusChangedCount++; 
            mEasyTrackerManager.setPageLoadTime(mStartTime, mEndTime, "Page Load Time", mContext.getResources().getString(R.string.google_analytics_BackupHomeActivity));
        } 
    } 
    
    /**
     * Started for a result so onActivityResult can clear the guide flag with CHECKSERVER.
     */
    private void initCoachGuide() {
		Intent i = new Intent(getApplicationContext(), BackupHomeCoachGuideActivity.class);
        startActivityForResult(i, CHECKSERVER);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("onActivityResult");
		// Any result code, including cancel, clears the guide flag; the next onResume then runs
		// the server check.
		switch(requestCode) {
			case CHECKSERVER :
				try{
					misStartHomeGUid = false;
				}catch (Exception e) {
		 			mEasyTrackerManager.caughtException(mContext, e);
					e.printStackTrace();
				}
				
				break;
		}
	}

    /**
     * Backup and restore share mButtonClickListener; info, setting and manager get their own
     * listeners, each of which drops a press that mPreventDoubleClick reports as a double click.
     */
    private void setButton() {

        mBckupButton = (LinearLayout)findViewById(R.id.home_backup_btn);
        mBckupButton.setClickable(true);
        mBckupButton.setBackgroundResource(R.drawable.backup_home_color_selector);
        mBckupButton.setOnClickListener(mButtonClickListener);
        
        mRestoreButton = (LinearLayout)findViewById(R.id.home_restore_btn);
        mRestoreButton.setClickable(true);
        mRestoreButton.setBackgroundResource(R.drawable.backup_home_color_selector);
        mRestoreButton.setOnClickListener(mButtonClickListener);

        LinearLayout info = (LinearLayout)findViewById(R.id.backup_home_btn_info);
        info.setClickable(true);
        info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPreventDoubleClick!=null && mPreventDoubleClick.isDoubleClick()){
					LogUtil.d("button double clicked....");
					return;
				} 
				startBackupInfo();
			}
		});
        
        LinearLayout setting = (LinearLayout)findViewById(R.id.backup_home_btn_setting);
        setting.setClickable(true);
        setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPreventDoubleClick!=null && mPreventDoubleClick.isDoubleClick()){
					LogUtil.d("button double clicked....");
					return;
				} 
				startBackupSetting();
			}
		});
        
        Button manager = (Button)findViewById(R.id.home_btn_manager);
        manager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPreventDoubleClick!=null && mPreventDoubleClick.isDoubleClick()){
					LogUtil.d("button double clicked....");
					return;
				} 
				// With a working network the manager opens at once; otherwise one check starts
				// with the manager flag set, so a successful load opens the manager, and
				// isManagerBtn blocks further presses until it is reset.
				if(mIsNetwork){
					startBackupManager();
				}else{
					if(isManagerBtn == false && mCalledFromcallSupportList == false) {
						checkValidServer();
						isCallSupportListBackupBtn = false;
						isCallSupportListRestoreBtn = false;
						isCallSupportListManagerBtn = true;
						isManagerBtn = true;
					}
				}
			}
		});
    }
	
	/**
	 * Follows the click logic and adds pressed visuals; returning false leaves the event to the
	 * view's own handling.
	 */
	private View.OnTouchListener mButtonTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isPressView = true;
				if(v.getId() == R.id.home_backup_btn || v.getId() == R.id.home_restore_btn){
					setBackupRestoreButton(v, true);
				}
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				if(v.getId() == R.id.home_backup_btn || v.getId() == R.id.home_restore_btn){
					setBackupRestoreButton(v, false);
				}
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(v.isPressed()){
					isPressView = true;
					setBackupRestoreButton(v, true);
				}else{
					isPressView = false;
					setBackupRestoreButton(v, false);
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				if(v.getId() == R.id.home_backup_btn || v.getId() == R.id.home_restore_btn){
					setBackupRestoreButton(v, false);
				}
				
				// Acts only when the press ended on the view, with the same network and
				// pending-action rules as mButtonClickListener.
				if(isPressView){
					if(v.getId() == R.id.home_backup_btn) {
						if(isBackupBtn == false){
							if(mIsNetwork||mCalledFromcallSupportList){
								LogUtil.d("checkNetworkWiFi");
								checkNetworkWiFi(0);
							}else {
								LogUtil.d("Call getSupportList");
								isCallSupportListBackupBtn = true;
								isCallSupportListRestoreBtn = false;
								isCallSupportListManagerBtn = false;
								isBackupBtn = true;
								checkValidServer();
							}
						}
					}else if(v.getId() == R.id.home_restore_btn) {
						if(isRestoreBtn == false){
							if(mIsNetwork||mCalledFromcallSupportList){
								isAvailableRestore(1);
							}else {
								LogUtil.d("Call getSupportList");
								isCallSupportListBackupBtn = false;
								isCallSupportListRestoreBtn = true;
								isCallSupportListManagerBtn = false;
								isRestoreBtn = true;
								checkValidServer();
							}
						}
					}
				}
			}
			return false;
		}
	};
		 
    /**
     * Chooses pressed or normal icon and text drawables and a background colour by view ID; for
     * any other ID icon and text stay 0, and the block below does not apply them.
     */
    private void setBackupRestoreButton(View v, boolean isPress) {

    	int icon = 0;
    	int text = 0;
    	if(isPress){
    		if (v.getId() == R.id.home_backup_btn) {
        		icon = R.drawable.backup_image_bakcup_pre;
        		text = R.drawable.backup_text_backup_pre;
	        }else if (v.getId() == R.id.home_restore_btn) {
	        	icon = R.drawable.backup_image_restore_pre;
	        	text = R.drawable.backup_text_restore_pre;
	        }
    		
    		v.setBackgroundColor(Color.parseColor("#d9f5ff"));
    		
    	}else{
    		 if (v.getId() == R.id.home_backup_btn) {
    			 icon = R.drawable.backup_image_bakcup_nor;
    			 text = R.drawable.backup_text_backup_nor;
	        }else if (v.getId() == R.id.home_restore_btn) {
	        	icon = R.drawable.backup_image_restore_nor;
	        	text = R.drawable.backup_text_restore_nor;
	        }
    		 
      		v.setBackgroundColor(Color.WHITE);
    	}
    	 
    	// The icon and text images are looked up inside the pressed container, so each layout must
    	// keep these child IDs.
    	if (v.getId() == R.id.home_backup_btn) {
    		ImageView imageView = (ImageView)v.findViewById(R.id.home_backup_icon);
    		if(imageView != null){
    			imageView.setBackgroundResource(icon);
    		}
    		imageView = (ImageView)v.findViewById(R.id.home_backup_text);
    		if(imageView != null) {
    			imageView.setBackgroundResource(text);
    		}
        }else if (v.getId() == R.id.home_restore_btn) {
        	ImageView imageView = (ImageView)v.findViewById(R.id.home_restore_icon);
        	if(imageView != null){
        		imageView.setBackgroundResource(icon);
    		}
        	imageView = (ImageView)v.findViewById(R.id.home_restore_text);
        	if(imageView != null) {
    			imageView.setBackgroundResource(text);
    		}
        }
    }
    
    /**
     * Starts from the normal info icon; a press swaps in the pressed info or setting icon, a
     * release restores the setting icon only for the setting button, and every other view keeps
     * the info icon.
     */
    private void setBottomButton(View v, boolean isPress) {
    	int resId = R.drawable.backup_icon_info_nor;
    	if(isPress){
    		if (v.getId() == R.id.backup_home_btn_info) {
        		resId  = R.drawable.backup_icon_info_pre;
	        }else if (v.getId() == R.id.backup_home_btn_setting) {
	        	resId = R.drawable.backup_icon_daysetting_pre;
	        }
    		v.setBackgroundResource(R.drawable.common_bottom_btn_pre);
    		
    	}else{
    		if (v.getId() == R.id.backup_home_btn_setting) {
   			 resId = R.drawable.backup_icon_daysetting_nor;
	        }
    		v.setBackgroundResource(R.drawable.common_bottom_btn_nor);
    	}
    	
    	ImageView imageView = (ImageView)v.findViewById(R.id.backup_btn_image);

    	if(imageView != null)
    		imageView.setBackgroundResource(resId);
    	
    }
    
	/**
	 * Backup goes to checkNetworkWiFi(0) and restore to isAvailableRestore(1) when the network is
	 * known to work or callSupportList has run; otherwise a server check starts with the matching
	 * pending flag.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (mPreventDoubleClick!=null && mPreventDoubleClick.isDoubleClick()){
				LogUtil.d("button double clicked....");
				return;
			} 
			// isBackupBtn is set either here when a check starts or in checkNetworkWiFi once the
			// backup really starts, so later presses are ignored until a reset.
			if(v.getId() == R.id.home_backup_btn) {
				if(isBackupBtn == false){
					if(mIsNetwork||mCalledFromcallSupportList){
						LogUtil.d("checkNetworkWiFi");
						checkNetworkWiFi(0);
					}else {
						LogUtil.d("Call getSupportList");
						isCallSupportListBackupBtn = true;
						isCallSupportListRestoreBtn = false;
						isCallSupportListManagerBtn = false;
						isBackupBtn = true;
						checkValidServer();
					}
				}
			}else if(v.getId() == R.id.home_restore_btn) {
				if(isRestoreBtn == false) {
					if(mIsNetwork||mCalledFromcallSupportList){
						isAvailableRestore(1);
					}else{
						LogUtil.d("Call getSupportList");
						isCallSupportListBackupBtn = false;
						isCallSupportListRestoreBtn = true;
						isCallSupportListManagerBtn = false;
						isRestoreBtn = true;
						checkValidServer();
					}
				}
			}
		}
	};

	/**
	 * It has no message cases, so every message is dropped after the base handling.
	 */
	public class BackupHomeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            	default :
            		break;
            }
        }
    }
	
    /**
     * Uses hide rather than dismiss so the same dialog can be shown again; it does nothing after
     * onPause has cleared the bar.
     */
    private void showLoading(boolean show) {
    	if(mNetworkLoadingBar != null) {
    		if(show) {
    			if(!mNetworkLoadingBar.isShowing())
    				mNetworkLoadingBar.show();
    		}else {
    			mNetworkLoadingBar.hide();
    		}
    	}
    }
    
    /**
     * Returns the latest of the three cloud list dates (skipped when the imory ID changed) and the
     * three stored preference dates. E.g. photo 100, video 300, music 0, preferences -1 gives 300;
     * if nothing is found the result stays 0, because -1 never exceeds it.
     */
    private long setLastBackupDateMedia(){

		long backupLastDate = 0;
		long tempDate = 0;

		// Each list's date only replaces the running value when it is larger, so the order of
		// photo, video and music does not change the result.
		if(mMediaDataManager != null && !mIsDiffrentImoryID) {
			tempDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudPhotoList());
	    	LogUtil.d("CloudPhoto Date : " + Utils.getDateFormat(tempDate));
			backupLastDate = tempDate;
			tempDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudVideoList());
	    	LogUtil.d("CloudVideo Date : " + Utils.getDateFormat(tempDate));
			if(backupLastDate < tempDate) {
				backupLastDate = tempDate;
			}
			tempDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudMusicList());
	    	LogUtil.d("CloudMusic Date : " + Utils.getDateFormat(tempDate));
			if(backupLastDate < tempDate) {
				backupLastDate = tempDate;
			}
		}

		BackupPreferences preferences = new BackupPreferences(mContext);
		if(preferences != null){
			// The -1 default and the -1 written by initMediaData both stay below the starting 0,
			// so a reset or missing entry never counts as a backup.
			tempDate = preferences.getValueLong("PhotoDate", -1);
			LogUtil.d("preferences photoDate : " + Utils.getDateFormat(tempDate));
			if(backupLastDate < tempDate){
				backupLastDate = tempDate;
			}

			tempDate = preferences.getValueLong("VideoDate", -1);
			LogUtil.d("preferences videoDate : " + Utils.getDateFormat(tempDate));
			if(backupLastDate < tempDate){
				backupLastDate = tempDate;
			}

			tempDate = preferences.getValueLong("MusicDate", -1);
			LogUtil.d("preferences musicDate : " + Utils.getDateFormat(tempDate));
			if(backupLastDate < tempDate){
				backupLastDate = tempDate;
			}
		}
    	
		return backupLastDate;
    }

    /**
     * Takes the largest of the device, app and media dates; a value above 0 is shown as a
     * formatted date under a label, and 0 or less shows the default no-backup text and marks that
     * there is nothing to restore.
     */
    private void setLastBackupDate() {
    	long date = mDeviceDataManager.getLastDateDeviceData();
    	long temp = mAppDataManager.getLastDateBackupList();
    	long temp2 = setLastBackupDateMedia();

    	
    	LogUtil.d("Last DataBackup Date : " + Utils.getDateFormat(date));
    	LogUtil.d("Last APPBackup Date : " + Utils.getDateFormat(temp));
    	LogUtil.d("Last MediaBackup Date : " + Utils.getDateFormat(temp2));
    	
    	if(date < temp) {
    		date = temp;
    	}
    	
    	if(date < temp2) {
    		date = temp2;
    	}
    	
    	String msg = getResources().getString(R.string.backup_default_none_backup);
    	
    	// E.g. device 0, app 0 and media 0 leave date at 0, so isNobackUpData becomes true and
    	// isAvailableRestore shows its no-data dialog.
    	if(date > 0) {
    		msg = Utils.getDateFormat(date);
    		LogUtil.d("backupLastDate : " + Utils.getDateFormat(date));
    		isNobackUpData = false;
    	}else {
    		isNobackUpData = true;
    		
    	}
    	
    	TextView text = (TextView)findViewById(R.id.home_backup_date);
    	if(text != null) {
    		if(isNobackUpData)
    			text.setText(msg);
    		else
    			text.setText("마지막 백업일\n"+msg);
    	}
    }
    
    /**
     * Any button in this dialog finishes the activity.
     */
    private void showNotAgreeInfo(){
		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, 
				getString(R.string.backup_dialog_title_info), 
				getString(R.string.backup_dialog_message_info),
				1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int actionID, int tag) {
				
				finish();
			}
		});
		backupMessageDialog.show();
	}
    
    /**
     * The type is stored so the dialog callback can start the right service: 0 is backup, any
     * other value restore. "9999" only shows the network error, "9003" sets WiFi and continues,
     * "9001" or "9002" shows a choice dialog and returns, and any other type continues without
     * changing the WiFi setting.
     */
    private void checkNetworkWiFi(int backupType){
    	
    	mBackupType = backupType;

    	if(mSettingManager.checkNetwork().equals("9999")){
			Toast.makeText(BackupHomeActivity.this, mContext.getResources().getString(R.string.backup_message_network_error), Toast.LENGTH_SHORT).show();
		}else{
			String message;
			if(backupType == 0)
				message = getString(R.string.backup_dialog_message_network_info2);
			else
				message = getString(R.string.backup_dialog_message_network_info3);
	
			// The network type is read up to three times; each read goes through
			// getNetworkMetaInfo again.
			if(mSettingManager.getNetworkMetaInfo().getNetType().equals("9003")){
				mSettingManager.setWiFi(true);
			}else if(mSettingManager.getNetworkMetaInfo().getNetType().equals("9001") 
					|| mSettingManager.getNetworkMetaInfo().getNetType().equals("9002")){
	
				final BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, 
						getString(R.string.backup_dialog_title_info), 
						message,
						1, 
						getString(R.string.backup_dialog_message_network_info1), 
						1, false, BackupDialog.DialogButtonType.NetworkSelectType);
				backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
					
					@Override
					public void onClick(int actionID, int tag) {
						switch(actionID){
						case R.string.backup_button_name_dialog_wifi :
							mSettingManager.setWiFi(true);
							startWiFiSetting();
							break;
						case R.string.backup_button_name_dialog_3g :
							mSettingManager.setWiFi(false);
							startBackupService(mBackupType);
							break;
						default :
							break;
						}
						backupMessageDialog.dismiss();
					}
				});
				
				backupMessageDialog.show();
				
				// Returning here leaves the start to the dialog: its WiFi button opens WiFi
				// settings, its other button turns WiFi off and starts the service, and no busy
				// flag is set on this path.
				return;
			}
			
			// The busy flag is set before starting, so a second press is ignored until onPause
			// resets it.
			if(mBackupType == 0){
				isBackupBtn = true;
			}else{
				isRestoreBtn = true;
			}
			startBackupService(mBackupType);
    	}
    }
	

    /**
     * The loading bar is shown before the notice request; code "0" with notice info from the
     * process manager counts as a server problem and shows the notice, and any other answer builds
     * a new NetworkController for this check.
     */
    private void checkValidServer() {
    	
    	showLoading(true);
    	
    	mBackupServerManager.requestServerNotice(new ServerManager.UBoxServerInterface() {
			
			@Override
			public void onResponseData(String code, String msg) {
				// A null code falls to the load branch, so a missing answer never blocks the home
				// screen with a notice.
				if(code != null && code.equals("0") && mBackupProcessManager.isServerNotiInfo()) {
            		isServerProblem = true;
                    showLoading(false);
                    showServerNotice();
				}else {
					isServerProblem = false;
					// A fresh controller per check gives each load its own pending list, state map
					// and completed flag.
					NetworkController nc = new NetworkController(BackupHomeActivity.this);
					showLoading(true);
					nc.StartNetwork(new onNetworkComplete() {

						@Override
						public void onComplete(int ret) {
							// The listener may be called from a callback thread, so the UI work is
							// posted to mHandler, which onResume created on the main thread.
							mHandler.post(new Runnable() {
								
								public void run() {
									showLoading(false);
									// Success marks server data as fetched, re-enables direct
									// actions and refreshes the date before replaying the pending
									// action; backup wins over restore, and restore over manager,
									// if several flags are set.
									if(ret == NetworkController.SUCCESS) {
										LogUtil.d("################### 끝은니놈?");
										mSettingManager.setIsGetServerData(true);
										mIsNetwork = true;
										setLastBackupDate();

										// The pending flags are not cleared here; onPause clears
										// them, so a later successful check can replay the same
										// action.
										if(isCallSupportListBackupBtn) {
											checkNetworkWiFi(0);
										} else if(isCallSupportListRestoreBtn) {
											isAvailableRestore(1);
										} else if(isCallSupportListManagerBtn) {
											startBackupManager();
										}
										
									}else {
										// Failure disables direct actions and clears the busy
										// flags so the buttons can start a new check; the message
										// shown depends on whether the storage request sent the
										// login broadcast.
										mIsNetwork = false;
										if(!mIsCalledLoginWindow) {
											Toast.makeText(BackupHomeActivity.this, "서버의 응답이 지연되고 있습니다. 잠시후 다시 시도해 주십시오", Toast.LENGTH_LONG).show();
										} else {  
											String mErrorMsg = "유효한 세션이 아닙니다, U+Box 로그인을 해주세요.";
											Toast.makeText(BackupHomeActivity.this, mErrorMsg, Toast.LENGTH_LONG).show();
									   }
									   isBackupBtn = false;
									   isRestoreBtn = false;
									   isManagerBtn = false;
									}
								}
							});
						}
					});
				}
			}
		});
    }
    
    /**
     * The activity finishes only when the OK action is received.
     */
    private void serverValidFail() {
    	final String pop_up_title 		= getString(R.string.backup_dialog_title_info);
		final String pop_up_msg 		= getString(R.string.backup_dialog_message_server_valid_fail);
		
		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, pop_up_title, pop_up_msg, 
				1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int actionID, int tag) {
				if(actionID == R.string.backup_button_name_ok){
					finish();
				}
			}
		});
		backupMessageDialog.show();
    }
    
    /**
     * Lets the buttons act directly from now on, and starts a check only when no button is already
     * waiting on one, since that press has started its own; the busy flags are then cleared in
     * both cases.
     */
    public static void callSupportList() {
    	mCalledFromcallSupportList = true;
    	Log.d("","isBackupBtn : "+isBackupBtn+"/isRestoreBtn : "+isRestoreBtn+"/isManagerBtn : "+isManagerBtn);
		//백업,복구,서버관리버튼이 클릭이 아닐때만 checkValidServer()를 호출 
		if(isBackupBtn == false && isRestoreBtn == false && isManagerBtn == false) { 
			((BackupHomeActivity) mContext).checkValidServer();
		}
		// Cleared after the check has started, so while it is still running, a press can start
		// another check.
		isBackupBtn = false;
		isRestoreBtn = false;
		isManagerBtn = false;
	}
    
    /**
     * Runs one load: mNetworkCnt lists the requests still pending, mNetworkState keeps each
     * result, and mCompleted makes sure the listener is called at most once.
     */
    private class NetworkController {
		
    	private Context mContext;
		private ArrayList<String> mNetworkCnt = null;
		private onNetworkComplete mListener = null;
		private boolean mCompleted = false;
		
		private static final String SupportedList = "supportedList";
		private static final String BackupList = "BackupList";
		private static final String StorageUsage = "StorageUsage";
		private static final String CloudFileList = "CloudFileList";
		private static final String RegularBackupInfo = "RegularBackupInfo";
		public static final int SUCCESS = 0;
		public static final int ERROR = 1;
		public static final int INVALIED_SESSION_INFO = 2;
		
		/**
		 * The data types isDataSuppoted recognises; any other name makes it return false.
		 */
		public String[] uriArray = {"contact","call","message","calendar","bookmark"};

		private HashMap<String, Boolean> mNetworkState = new HashMap<String, Boolean>();
		
		public NetworkController(Context c) {
			mNetworkCnt = new ArrayList<String>();
			mContext = c;
		}
		
		/**
		 * The listener must be stored before any request is issued, since completeNetwork calls
		 * it. With "9999" nothing is pending, so completeNetwork records SupportedList as false
		 * and reports ERROR at once.
		 */
		public void StartNetwork(onNetworkComplete listener) {
			BRSUtil.LogI("[StartNetwork]");
			mListener = listener;
			if(mSettingManager.checkNetwork().equals("9999")){
				completeNetwork(SupportedList, ERROR);
			}else {
				getSupportList();
				getBackupList();
				getUBoxUsage();
			}
		}
		
		/**
		 * Settles one request of the current load. The type's name is removed from mNetworkCnt and
		 * its result is stored in mNetworkState. When mNetworkCnt becomes empty, the listener gets
		 * SUCCESS only if every recorded state is true. The listener is called once per load: a
		 * result that arrives after that (RegularBackupInfo is never added to mNetworkCnt) is only
		 * recorded.
		 */
		private void completeNetwork(String type, int error) {
			BRSUtil.LogI("[completeNetwork][type:"+type+"][error:"+error+"]");
			mNetworkCnt.remove(type);
			mNetworkState.put(type, error == SUCCESS);
			BRSUtil.LogI("[completeNetwork][mNetworkCnt:"+mNetworkCnt.size()+"]");
			if(mNetworkCnt.size() == 0 && !mCompleted) {
				mCompleted = true;
				Set<String> iter = mNetworkState.keySet();
				Iterator<String> iterator = iter.iterator();
				boolean isError = false;
				while(iterator.hasNext()) {
					String key = iterator.next();
					boolean item = mNetworkState.get(key);
					if(!item) {
						isError = true;
						break;
					}
				}
				
				mListener.onComplete(isError == false ? SUCCESS : ERROR);
			}
		}
		
		/**
		 * Marks the request as pending and failed before it is sent, so an unanswered request
		 * keeps the load from succeeding; the stored support list is cleared first.
		 */
		private void getSupportList() {
			mNetworkState.put(SupportedList, false);
			mNetworkCnt.add(SupportedList);
			
			mSettingManager.removeSupportList();
			
			DataTransferServerManager mServerManager = new DataTransferServerManager(mContext);
			mServerManager.requestSupportList(new DataTransferServerInterface() {
				
				@Override
				public void onProgress(String Key, String Uri,int progress) {
				}
				
				@Override
				public void onComplete(String Key, String Uri, String code,	String response) {
					// Only "0" applies the model's support info and succeeds; "10000", null and
					// every other code record ERROR.
					if(code != null && (code.equals("0")|| code.equals("10000")) ) {
						if(!code.equals("0")){ 
							completeNetwork(SupportedList, ERROR);
						}else{
							String modelName = Build.MODEL;
							LogUtil.d("modelName : " + modelName);
							BackupSettingManager.SupportInfo mySupportInfo = mSettingManager.getSupportedInfo(modelName);
							LogUtil.d("############ info : " + mySupportInfo);

							// Without support info for this model, media items except the last are
							// marked supported, the app entry is marked supported, and the data
							// items of the first group depend on getAllSupported and the OS
							// version.
							if(mySupportInfo == null){ 
								Utils.setDeviceSupported(false);
								for(int i = 0; i < mBackupProcessManager.getListData().size(); i++){
									BackupProcessManager.BackupListGroup group = mBackupProcessManager.getListData().get(i);
									if(group != null){
										if(group.getType().equals("media")){               								
											for(int j=0;j<group.getListData().size()-1;j++) {
												group.getListData().get(j).setSupported(true);
										
											}
										}else if(group.getType().equals("app")){
											 BackupProcessManager.BackupListInfo backupInfo = group.getBackupInfo("app");
											 
											if(backupInfo != null){
												backupInfo.setSupported(true);
											}
										}else if(group.getType().equals("data") && i == 0){
											for(int index = 0 ; index < group.getListData().size(); index++){ 
												if(mSettingManager.getAllSupported()){
													Utils.setDeviceSupported(true);
									 				if (!group.getListData().get(index).getType().equals("button"))
										 				group.getListData().get(index).setSupported(true);
									 			}else{
									 				if(Utils.getAndroidOsVersion() <= 13 ) {
												 			Utils.setDeviceSupported(false);
												 			group.getListData().get(index).setSupported(false);
									 				}else {
									 					if(Utils.getAndroidOsVersion() > 13) {
									 						Utils.setDeviceSupported(true);
									 					}
									 					LogUtil.d("############ " + group.getListData().get(index).getType());
									 					if(index == 0){
									 						BackupProcessManager.BackupListInfo backupInfo = group.getBackupInfo("contact");
											 				if(backupInfo != null){
											 					backupInfo.setSupported(true);
											 					Utils.setDeviceSupported(true);
								 							}
									 					}
									 				}
									 			}
											}
										}
									}
								}
							}else{
								// Each server entry is mapped to its group by group type and to
								// its item by type. With all-supported the item is supported; at
								// OS version 13 or below every entry except index 5 is
								// unsupported; otherwise the server's own flag is copied, e.g. OS
								// 13 and i 5 takes the server value.
								for(int i = 0; mySupportInfo != null && i < mySupportInfo.getSupportList().size(); i++){
									int groupPosition = mBackupProcessManager.getListGroupIndex(mySupportInfo.getSupportList().get(i).getGroupType());
									BackupProcessManager.BackupListGroup group = mBackupProcessManager.getListData().get(groupPosition);
									if(group != null){
										BackupProcessManager.BackupListInfo backupInfo = group.getBackupInfo(mySupportInfo.getSupportList().get(i).getType());
										
										if(backupInfo != null){
											if(mSettingManager.getAllSupported()){
												Utils.setDeviceSupported(true);
								 				backupInfo.setSupported(true);
								 			}else{
								 				if(Utils.getAndroidOsVersion() <= 13 && i != 5) {
							 						Utils.setDeviceSupported(false);
						 							backupInfo.setSupported(false);
						 						}else {
						 							if(Utils.getAndroidOsVersion() > 13) {
							 							Utils.setDeviceSupported(true);
						 							}
						 							backupInfo.setSupported(mySupportInfo.getSupportList().get(i).isSupported());
						 						}
								 			}
										}
									}
								}
							}
							
							completeNetwork(SupportedList, SUCCESS);
						}
					}else{
						completeNetwork(SupportedList, ERROR);
					}
					
					// Requested after every support-list answer, failed or not; RegularBackupInfo
					// is never pending, but if it settles before the other requests, its state
					// joins the final check, so a failed read turns the whole load into ERROR.
					getRegularBackupInfoFromServer();
				}
			});
		}
		
		/**
		 * Only "10000" succeeds. "20006" sends the login broadcast and sets mIsCalledLoginWindow;
		 * any other code clears it, and every failure records ERROR.
		 */
		private void getUBoxUsage() {
			mNetworkState.put(StorageUsage, false);
			mNetworkCnt.add(StorageUsage);
			DataTransferServerManager mServerManager = new DataTransferServerManager(mContext);
			mServerManager.requestUBoxStorageUsage(new DataTransferServerInterface() {
				
				@Override
				public void onProgress(String Key, String Uri,int progress) {
				}
				
				@Override
				public void onComplete(String Key, String Uri, String code,	String response) {
					BRSUtil.LogI("[requestUBoxUsage][onResponseData][code:"+code+"]");
					// The session type, session ID, user ID and imory ID passed below are the
					// values onCreate stored.
					if(code != null && code.equals("10000")) {
						mIsCalledLoginWindow = false;
						completeNetwork(StorageUsage, SUCCESS);
					}else {
						// 20006 errorCode 발생시 U+Box 로그인 팝업 호출
						if("20006".equals(code)) {
							UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
							mIsCalledLoginWindow = true;
						}else {
							mIsCalledLoginWindow = false;
						}
						
						completeNetwork(StorageUsage, ERROR);
					}
				}
			}, mSettingManager.getSessionType(), mSettingManager.getSessionID(), mSettingManager.getUserID(), mSettingManager.getImoryID());
		}
		
		/**
		 * "0" and "10000" both count as success; a null or other code records ERROR.
		 */
		private void getBackupList() {
			mNetworkState.put(BackupList, false);
			mNetworkCnt.add(BackupList);
			
			mBackupServerManager.requestBackupList(new ServerManager.UBoxServerInterface() {

				@Override
				public void onResponseData(String code, String msg) {
					if(code != null && (code.equals("0") || code.equals("10000"))) {
						completeNetwork(BackupList, SUCCESS);
					}else {
						completeNetwork(BackupList, ERROR);
					}
				}
			}, mSettingManager.getImoryID());
		}
		
		/**
		 * Any non-null code other than "99999" counts as success, clears the home cloud-list flag
		 * and loads the phone media list; CloudFileList is not added to the pending list before
		 * the request.
		 */
		public void getCloudFileList() {
			mUBoxServerManager.getCloudFileList(new ServerManager.UBoxServerInterface() {
				
				@Override
				public void onResponseData(String code, String msg) {
					LogUtil.d(" getCloudFileList() onResponseData code: "+code+" msg: "+msg);
					if(code!=null&&!code.equals("99999")){
						mBackupProcessManager.needHomeCloudlist = false;
						mBackupProcessManager.getMediaPhoneList();
						BRSUtil.LogD("[getRestoreMediaList][code:"+code+"]");
						completeNetwork(CloudFileList, SUCCESS);
					}else{
						completeNetwork(CloudFileList, ERROR);
					}
				}
			}, mSettingManager.getSessionType(),
			   mSettingManager.getSessionID(),
			   mSettingManager.getUserID(), 
			   mSettingManager.getImoryID());
		}
		
		/**
		 * On "0" each server backup cycle is compared with the local one, and a differing,
		 * supported type gets the server value stored and the regular service started; the network
		 * mode is copied when it differs. The string "null" resets every cycle and the mode to 0,
		 * and other codes record ERROR.
		 */
		public void getRegularBackupInfoFromServer() {

			BackupServerManager bsm = new BackupServerManager(mContext);
			bsm.requestGetRegularBackupInfo(new ServerManager.UBoxServerInterface() {

				@Override
				public void onResponseData(String code, String msg) {
					LogUtil.d("getRegularBackupInfoFromServer onResponseData code : " + code);
					if(code.equals("0")) { // success
						completeNetwork(RegularBackupInfo, SUCCESS);
						LogUtil.d("getRegularBackupInfoFromServer read 성공");
						LogUtil.d("정기백업 서버 정보 contactCycle : " + BackupServerManager.regularBackupServerInfo.getContactCycle());
						LogUtil.d("정기백업 서버 정보 callHistoryCycle : "+BackupServerManager.regularBackupServerInfo.getCallHistoryCycle());
						LogUtil.d("정기백업 서버 정보 messageCycle : "+BackupServerManager.regularBackupServerInfo.getMessageCycle());
						LogUtil.d("정기백업 서버 정보 calendarCycle : "+BackupServerManager.regularBackupServerInfo.getCalendarCycle());
						LogUtil.d("정기백업 서버 정보 bookmarkCycle : "+BackupServerManager.regularBackupServerInfo.getBookmarkCycle());
						LogUtil.d("정기백업 서버 정보 networkValue : "+BackupServerManager.regularBackupServerInfo.getNetworkValue());

						LogUtil.d("정기백업 단말 저장 정보 contactCycle : " + mSettingManager.getBackupCycle("contact"));
						LogUtil.d("정기백업 단말 저장 정보 callHistoryCycle : "+ mSettingManager.getBackupCycle("call"));
						LogUtil.d("정기백업 단말 저장 정보 messageCycle : "+ mSettingManager.getBackupCycle("message"));
						LogUtil.d("정기백업 단말 저장 정보 calendarCycle : "+ mSettingManager.getBackupCycle("calendar"));
						LogUtil.d("정기백업 단말 저장 정보 bookmarkCycle : "+ mSettingManager.getBackupCycle("bookmark"));
						LogUtil.d("정기백업 단말 저장 정보 networkValue : "+ mSettingManager.getRegularBackupNetworkMode());

						//local and server data compare

						int nServerContactCycle = BackupServerManager.regularBackupServerInfo.getContactCycle();
						int nServerCallHistoryCycle = BackupServerManager.regularBackupServerInfo.getCallHistoryCycle();
						int nServerMessageCycle = BackupServerManager.regularBackupServerInfo.getMessageCycle();
						int nServerCalendarCycle = BackupServerManager.regularBackupServerInfo.getCalendarCycle();
						int nServerBookmarkCycle = BackupServerManager.regularBackupServerInfo.getBookmarkCycle();
						int nServerNetworkValue = BackupServerManager.regularBackupServerInfo.getNetworkValue();

						int nLocalContactCycle = mSettingManager.getBackupCycle("contact");
						int nLocalCallHistoryCycle = mSettingManager.getBackupCycle("call");
						int nLocalMessageCycle = mSettingManager.getBackupCycle("message");
						int nLocalCalendarCycle = mSettingManager.getBackupCycle("calendar");
						int nLocalBookmarkCycle = mSettingManager.getBackupCycle("bookmark");
						int nLocalNetworkValue = mSettingManager.getRegularBackupNetworkMode();

						// E.g. server contact cycle 2, local 0, contact supported: the local cycle
						// becomes 2 and the service gets the new time with state 0, since 2 is
						// greater than 0.
						if(nServerContactCycle != nLocalContactCycle && isDataSuppoted("contact")) {
							mSettingManager.setBackupCycle("contact", nServerContactCycle);
							startRegularService("contact", nServerContactCycle, nLocalContactCycle);
						}
						if(nServerCallHistoryCycle != nLocalCallHistoryCycle && isDataSuppoted("call")) {						
							mSettingManager.setBackupCycle("call", nServerCallHistoryCycle);
							startRegularService("call", nServerCallHistoryCycle, nLocalCallHistoryCycle);
						}
						if(nServerMessageCycle != nLocalMessageCycle && isDataSuppoted("message")) {
							mSettingManager.setBackupCycle("message",nServerMessageCycle);
							startRegularService("message", nServerMessageCycle, nLocalMessageCycle);
						}
						if(nServerCalendarCycle != nLocalCalendarCycle && isDataSuppoted("calendar")) {
							mSettingManager.setBackupCycle("calendar", nServerCalendarCycle);
							startRegularService("calendar", nServerCalendarCycle, nLocalCalendarCycle);
						}
						if(nServerBookmarkCycle != nLocalBookmarkCycle && isDataSuppoted("bookmark")) {
							mSettingManager.setBackupCycle("bookmark", nServerBookmarkCycle);
							startRegularService("bookmark", nServerBookmarkCycle, nLocalBookmarkCycle);
						}
						if(nServerNetworkValue != nLocalNetworkValue) {
							mSettingManager.setRegularBackupNetworkMode(nServerNetworkValue);
						}

					} else if(code.equals("null")) {
						// Each of the five types gets cycle 0 and a service start with both cycles
						// 0, so no state extra is sent.
						LogUtil.d("getRegularBackupInfoFromServer 정기백업 서버 적용 이 후 최초 진입");
						mSettingManager.setBackupCycle("contact", 0);
						startRegularService("contact", 0, 0);
						mSettingManager.setBackupCycle("call", 0);
						startRegularService("call", 0, 0);	
						mSettingManager.setBackupCycle("message", 0);
						startRegularService("message", 0, 0);	
						mSettingManager.setBackupCycle("calendar", 0);
						startRegularService("calendar", 0, 0);
						mSettingManager.setBackupCycle("bookmark", 0);
						startRegularService("bookmark", 0, 0);
						mSettingManager.setRegularBackupNetworkMode(0);						
					}else {
						// Failure is recorded, but since RegularBackupInfo is never pending it can
						// only affect the result if it arrives before the load completes.
						completeNetwork(RegularBackupInfo, ERROR);
						LogUtil.d("getRegularBackupInfoFromServer read 실패");
					}
					
				}
			}, mSettingManager.getImoryID());
		}	
		
		/**
		 * The time extra is BackupCycle[serverCycle], so both cycles must be valid indexes into
		 * that array.
		 */
		private void startRegularService(String dataType, int serverCycle, int localCycle){
			LogUtil.d("startRegularService dataType : " + dataType);
			Intent i = new Intent(mContext, RegularBackupService.class);
			i.putExtra("log.uplusbox.backup.data.regularbackupservice.datatype", dataType);
			i.putExtra("log.uplusbox.backup.data.regularbackupservice.time", BackupSettingManager.BackupCycle[serverCycle]);
			
			// State 0 when the server cycle is larger; state 1, plus the old local time, when it
			// is smaller; equal cycles send neither extra.
			if(serverCycle > localCycle){
				LogUtil.d("serverCycle > localCycle");
				i.putExtra("log.uplusbox.backup.data.regularbackupservice.state", 0);
			}else if(serverCycle < localCycle){
				LogUtil.d("serverCycle < localCycle");
				i.putExtra("log.uplusbox.backup.data.regularbackupservice.state", 1);
				i.putExtra("log.uplusbox.backup.data.local.time", BackupSettingManager.BackupCycle[localCycle]);
			}
			
			startService(i);
		}
		
		/**
		 * The group is the one holding "contact"; a type from uriArray returns its item's
		 * supported flag, and any other type returns false.
		 */
		public boolean isDataSuppoted(String dataType){
			String modelName = Build.MODEL;
			LogUtil.d("modelName : " + modelName);
			mSettingManager.getSupportedInfo(modelName);
			int groupPosition = mBackupProcessManager.getListGroupIndex("contact");
			LogUtil.d("groupPosition : " + groupPosition);
			BackupProcessManager.BackupListGroup group = mBackupProcessManager.getListData().get(groupPosition);
			boolean isSupported =  false;
			// The loop stops at the first match, so each call reads at most one item.
			for(int i = 0; i < uriArray.length; i++) {
				if(group != null && dataType.equals(uriArray[i])){
					BackupProcessManager.BackupListInfo backupInfo = group.getBackupInfo(uriArray[i]);
					LogUtil.d("uriArray[i] : " + uriArray[i]);
					LogUtil.d("backupInfo.isSupported() : " + backupInfo.isSupported());
					isSupported = backupInfo.isSupported();
					break;
				}
			}			
			
			return isSupported;
		}
    
	}
	/**
	 * Receives SUCCESS or ERROR from completeNetwork.
	 */
	private interface onNetworkComplete {
		public void onComplete(int ret);
	}
    
    /**
     * The notice title goes in the message slot and its message in the second text slot; OK
     * finishes the activity.
     */
    private void showServerNotice() {
    	
    	BackupProcessManager.ServerNotiInfo info = mBackupProcessManager.getServerNotiInfo();
    	String msg = info.getMessage();
    	BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, 
				getString(R.string.backup_dialog_title_info), 
				info.getTitle(), 
				1, msg,
				3, false, BackupDialog.DialogButtonType.OKType);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int actionID, int tag) {
				if(actionID == R.string.backup_button_name_ok){
					finish();
				}
			}
		});
		backupMessageDialog.show();
    }
    
    /**
     * Checks the network again, because the dialog choice may come later; the type goes to
     * BackupMainActivity as "backup_type", 0 for backup and 1 for restore.
     */
    private void startBackupService(int backupType){
		if(mSettingManager.checkNetwork().equals("9999")){
			Toast.makeText(BackupHomeActivity.this, mContext.getResources().getString(R.string.backup_message_network_error), Toast.LENGTH_SHORT).show();
		}else{
			Intent i = new Intent(this, BackupMainActivity.class);
	        i.putExtra("backup_type", backupType);
	        startActivity(i); 
		}
    }
    

	/**
	 * Only type 1 is handled: with no backup data a dialog whose button does nothing is shown,
	 * otherwise the WiFi check runs for restore.
	 */
	private void isAvailableRestore(int restoreType){
		if(restoreType == 1){
        	if(isNobackUpData) {
        		
        		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this,
        				getString(R.string.backup_dialog_title_info), 
    					getString(R.string.backup_dialog_message_no_backup_data), 
    					1, null, 0, 
    					false, BackupDialog.DialogButtonType.OKType);
        		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {

    				@Override
    				public void onClick(int arg0, int arg1) {
    				}
    			});
        		backupMessageDialog.show();
        	}else {
        		checkNetworkWiFi(1);
        	}
        }
	}
	
    /**
     * needHomeBackupList is set before the manager opens, and nothing happens beyond the toast
     * when checkNetwork gives "9999".
     */
    private void startBackupManager(){
		if(mSettingManager.checkNetwork().equals("9999")){
			Toast.makeText(BackupHomeActivity.this, mContext.getResources().getString(R.string.backup_message_network_error), Toast.LENGTH_SHORT).show();
		}else{
			mBackupProcessManager.needHomeBackupList = true;
			Intent i = new Intent(this, BackupManagerActivity.class);
	        startActivity(i);
		}
    }
    
    private void startBackupInfo(){
		if(mSettingManager.checkNetwork().equals("9999")){
			Toast.makeText(BackupHomeActivity.this, mContext.getResources().getString(R.string.backup_message_network_error), Toast.LENGTH_SHORT).show();
		}else{
			Intent i = new Intent(this, BackupInfoActivity.class);
	        startActivity(i);
		}
    }
    
    private void startBackupSetting(){
		if(mSettingManager.checkNetwork().equals("9999")){
			Toast.makeText(BackupHomeActivity.this, mContext.getResources().getString(R.string.backup_message_network_error), Toast.LENGTH_SHORT).show();
		}else{
			Intent i = new Intent(this, BackupSettingActivity.class);
	        startActivity(i);
		}
    }
    
    /**
     * Unlike the other starters it does no network check.
     */
    private void startBackupSupport(){
		Intent i = new Intent(this, BackupSupportActivity.class);
        startActivity(i);
    }
    

    /**
     * Returns false as soon as any item that is not supported has a title other than "button"; an
     * empty list returns true.
     */
    private boolean checkAllSupported(){
    	ArrayList<BackupProcessManager.BackupListGroup> listgroup = mBackupProcessManager.getListData();
    	for(int i = 0; i < listgroup.size();i++){
    		for(int j = 0; j < listgroup.get(i).getListData().size(); j++){
    			if(!listgroup.get(i).getListData().get(j).isSupported() && !listgroup.get(i).getListData().get(j).getTitle().equals("button"))
    				return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Static and using mContext, so it needs an instance to have been created. It returns true
     * only when the media scanner URI yields exactly one row whose volume is "external".
     */
    public static boolean isMediaScannerScanning() {
        boolean result = false;
        ContentResolver resover = mContext.getContentResolver();
        Cursor cursor = resover.query(MediaStore.getMediaScannerUri(),
                new String[] { "volume" },
                null, null, null);
        
        if(cursor == null) {
        	LogUtil.d("cursor null, cursor null, cursor null");
        }
        
        if (cursor != null) {
        	
            // Zero rows or several rows both leave the result false; the cursor is closed in
            // either case.
            if (cursor.getCount() == 1) {
               
            	cursor.moveToFirst();
                
            	String volume = cursor.getString(0);
                LogUtil.d(" volume: " + volume);
                
                result = ("external".equals(cursor.getString(0)));
            }else {
            	LogUtil.d(" cursor.getCount(): " + cursor.getCount());
            }
            cursor.close();
        }

        return result;
    }
    
	/**
	 * All nine media counters, sizes and dates are set to -1, which setLastBackupDateMedia treats
	 * as no backup because -1 never exceeds its starting 0.
	 */
	private void initMediaData() {
		BackupPreferences preferences = new BackupPreferences(mContext);
		preferences.put("PhotoCount", -1);
		preferences.put("PhotoUsage", -1);
		preferences.put("PhotoDate", -1);
		preferences.put("VideoCount", -1);
		preferences.put("VideoUsage", -1);
		preferences.put("VideoDate", -1);
		preferences.put("MusicCount", -1);
		preferences.put("MusicUsage", -1);
		preferences.put("MusicDate", -1);
	}
    
}
