/*
 * Shows the user's tags in a list and lets the user rename one. A tag reported by the list adapter
 * opens a ScrapNewTagDialog prefilled with that tag's name and color. On SAVE, the values are
 * URL-encoded and sent through Server as an update (command 18) or a register (command 17).
 * mServerCallBack then copies the returned id and name into the list entries whose color matches
 * and refreshes the adapter. While the dialog is started it takes over the login receiver's
 * listener, and any session or logout dialog it raises ends in mDialogHandler, which can send the
 * user home and finishes every activity.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginEventListener;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.UserTagListRequest;
import lg.uboxtools.docviewer.server.request.UserTagRegistRequest;
import lg.uboxtools.docviewer.server.request.UserTagUpdateRequest;
import lg.uboxtools.docviewer.server.response.UserTagListResponse.UserTagList;
import lg.uboxtools.docviewer.server.response.UserTagRegistResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.ui.adapter.ScrapUserTagListAdapter;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_BTN_COUNT;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_TYPE;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * The tag list is stored as the same reference the caller passed in. The server callback's id and
 * name changes and the isSelected reset in dismiss therefore land in the caller's list.
 */
public class UserTagEditDialog extends Dialog implements View.OnClickListener {
	
	private Context mContext;
	private ArrayList<UserTagList> mUserTagList;
	
	/**
	 * These codes are passed to mCustomListener.onSelectListItem and are also compared with the
	 * value that ScrapNewTagDialog reports.
	 */
	public static final int CANCEL = 0;
	public static final int SAVE = 1;
	
	private UserTagListData mUserTagListData;
	private String mTagId; // 이름을 변경할 태그 ID
	
	private ListView mUserTagListView;
	private ScrapUserTagListAdapter mScrapUserTagListAdapter;
	
	/**
	 * Must be set through setOnClickListener before a button is pressed, because onClick calls it
	 * without a null check.
	 */
	public CustomListener mCustomListener;
	private CustomListener mTagListener;
	private Button EditSaveBtn;
	private Button EditCancel;
	
	private TextView tvDialogTitle;
	private LinearLayout scrapTitleLayout;
	private LinearLayout scrapHListLayout;
	
	private LoadingDialog mLoadingDialog;
	private CommonDialog mDialog;
	private CustomToast mCustomToast;
	
	private boolean mIsShowDialog = false;
	
	/**
	 * Kept so that logOutUboxReuest can close the rename dialog if it is still open.
	 */
	private ScrapNewTagDialog mScrapUpateTagDialog = null;
	
	@SuppressLint("HandlerLeak")
	private Handler mUBoxLoginInfoHander = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1000:
					LogUtil.e("############################## UBOX_LOGIN_INFO_TIMEOUT");
					String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
					String msg1 = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);	
					showCommonDialog(title, msg1, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
					break;
			}
		};
	};
	
	/**
	 * Holds whatever listener the receiver had when onStart ran, so onStop can put it back.
	 */
	private UBoxToolsLoginEventListener mPrevLoginEventListener;
	private UBoxToolsLoginEventListener mLoginEventListener = new UBoxToolsLoginEventListener() {

		@Override
		public void retryServerRequest(int nSessionStatus, boolean isDifferentUserID) {
			LogUtil.e("############################## retryServerRequest");
			if (mContext != null) {
				// The cast requires mContext to be an Activity, and showCommonDialog relies on the
				// same.
				boolean isTopActivity = Tools.isTopActivity((Activity) mContext);
				LogUtil.i("############### nSessionStatus : " + nSessionStatus + "/isDifferentUserID : " + isDifferentUserID + "/isTopActivity : " + isTopActivity);
				if(mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
				}

				if (mUBoxLoginInfoHander != null) {
					mUBoxLoginInfoHander.removeMessages(1000);
					mUBoxLoginInfoHander = null;
				}

				String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
				String msg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
				
				if(isDifferentUserID) {
					msg = mContext.getResources().getString(R.string.docviewer_messge_check_ubox_login_info);
					showCommonDialog(title, msg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
				}
				else {
					if(nSessionStatus == 0) {
						if(isTopActivity) {
							mCustomToast.show(msg);
						}
					}
					else {
						msg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
						showCommonDialog(title, msg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
					}
				}
			}
		}

		@Override
		public void logOutUboxReuest() {
			LogUtil.e("############################## logOutUboxReuest");
			dismiss();
			
			if (mScrapUpateTagDialog != null) {
				if (mScrapUpateTagDialog.isShowing()) {
					mScrapUpateTagDialog.dismiss();
					mScrapUpateTagDialog = null;
				}
			}

			String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
			String msg1 = mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
			showCommonDialog(title, msg1, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.TWO, mDialogHandler);
		}
	};
	
	public UserTagEditDialog(Context context,
			ArrayList<UserTagList> userTagList, boolean isUploadNewScrap) {
		super(context, R.style.Theme_Transparent);
		
		mContext = context;
		mUserTagList = userTagList;
		mCustomToast = new CustomToast(mContext);
	}
	
	/**
	 * init must run after setContentView because it looks up views in the chosen layout.
	 */
	protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
 
        WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams();
        // Dims the screen behind the dialog to half strength.
        winLayoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; 
        winLayoutParam.dimAmount = 0.5f;
        this.getWindow().setAttributes(winLayoutParam);
		// The dedicated layout is used only when height is exactly 1280, width exactly 960 and
		// density 320 dpi; every other screen gets the default layout.
		if((Tools.getDisplayHeight(mContext) == 1280) 	&& 
			(Tools.getDisplayWidth(mContext) == 960)	&& 
			(Tools.getDpi(mContext) == 320) ) {
			setContentView(R.layout.docviewer_scrap_tag_edit_dialog_1280x960);
		} else {
			setContentView(R.layout.docviewer_scrap_tag_edit_dialog);
		}
		init(getContext()); 
		// Keeps the window from resizing or panning when the soft keyboard opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	// While the dialog is showing, login receiver events are delivered to it; the screen's
	// listener gets them back when it closes.
	@Override
	protected void onStart() {
		super.onStart();
		mPrevLoginEventListener = UBoxToolsLoginReceiver.getListener();
		UBoxToolsLoginReceiver.setListener(mLoginEventListener);
	}

	@Override
	protected void onStop() {
		UBoxToolsLoginReceiver.setListener(mPrevLoginEventListener);
		super.onStop();
	}
	
	public void setOnClickListener(CustomListener listener) {
		mCustomListener = listener;
	}
	
	private void init(Context context) {
		mUserTagListData = UserTagListData.getInstance();
		// The only callback that reacts is onAddNewTagListener. It records the tag id in mTagId
		// and opens the rename dialog with the tag's current name and color.
		mTagListener = new CustomListener() {
			@Override
			public void onSelectListItem(int position) {
			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem) {
			}

			@Override
			public void onSelectListItem(int position, View view, int[] positionXY) {
			}

			@Override
			public void onAddUserTagListener(int value, ArrayList<UserTagList> tagList) {
			}
			
			@Override
			public void onAddNewTagListener(int value, String id, String name,
					String color) {
				mTagId = id;
				UpdateTag(mTagId, name, color);
			}
			
			@Override
			public void onSelectListItem(int position,
					boolean isClickedListItem, ArrayList<int[]> arrXYW) {
			}
		};
		
		mUserTagListView = (ListView)findViewById(R.id.userTagList);
		int tagListItem = R.layout.docviewer_scrap_tag_edit_list_item;
		// Rows use the same exact-screen check as the dialog layout, so both switch together.
		if( (Tools.getDisplayHeight(mContext) == 1280) 		&&
			(Tools.getDisplayWidth(mContext) == 960) 		&&
			(Tools.getDpi(mContext) == 320)) {
			tagListItem = R.layout.docviewer_scrap_tag_edit_list_item_1280x960;
		}
		mScrapUserTagListAdapter = new ScrapUserTagListAdapter(mContext, tagListItem, mUserTagList, mTagListener);
		mUserTagListView.setAdapter(mScrapUserTagListAdapter);
 
		tvDialogTitle = (TextView) findViewById(R.id.textView1);
		tvDialogTitle.setText("태그 이름 변경");

		scrapTitleLayout = (LinearLayout) findViewById(R.id.layout1);
		scrapHListLayout = (LinearLayout) findViewById(R.id.layout2);
		// Hiding these sections, and the cancel button below, leaves only the list and the OK
		// button visible.
		scrapTitleLayout.setVisibility(View.GONE);
		scrapHListLayout.setVisibility(View.GONE);
		
		EditSaveBtn = (Button)findViewById(R.id.edit_save);
		EditSaveBtn.setText(R.string.docviewer_ok);
		EditCancel = (Button)findViewById(R.id.edit_cancel);
		EditCancel.setVisibility(View.GONE);
		EditSaveBtn.setOnClickListener(this);
		EditCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.edit_save:
			mCustomListener.onSelectListItem(SAVE);
			break;
		case R.id.edit_cancel:
			mCustomListener.onSelectListItem(CANCEL);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The captured tag_id decides the request: non-null sends an update using mTagId, null sends a
	 * register. Either way the rename dialog is dismissed whatever value it reports.
	 */
	private void UpdateTag(final String tag_id, final String tag_name, final String tag_color) {

		mScrapUpateTagDialog = new ScrapNewTagDialog(mContext, false, tag_color);
		mScrapUpateTagDialog.setTagName(tag_name);
		mScrapUpateTagDialog.setOnClickListener(new CustomListener() {
			@Override
			public void onSelectListItem(int position) {
			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem) {
			}

			@Override
			public void onSelectListItem(int position, View view, int[] positionXY) {
			}

			@Override
			public void onAddUserTagListener(int value, ArrayList<UserTagList> tagList) {
			}

			@Override
			public void onAddNewTagListener(int value, String id, String tagName, String tagColor) {
				if(value == SAVE) {					
					if (tag_id != null) {
						mIsShowDialog = true;
						try {
							// mTagId is overwritten with its encoded form. A name such as "my tag"
							// is sent as "my+tag". If encoding throws, the stack trace is printed
							// and any value not yet encoded is sent unchanged.
							mTagId = URLEncoder.encode(mTagId, "UTF-8");
							tagName = URLEncoder.encode(tagName, "UTF-8");
							tagColor = URLEncoder.encode(tagColor, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						requestUpdateTag(mTagId, tagName, tagColor);
					}
					else {
						try {
							tagName = URLEncoder.encode(tagName, "UTF-8");
							tagColor = URLEncoder.encode(tagColor, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						requestAddNewTag(tagName, tagColor);
					}
				}
				mScrapUpateTagDialog.dismiss();
			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem,
					ArrayList<int[]> arrXYW) {
			}
		});
		mScrapUpateTagDialog.show();
	}
	
	private void requestAddNewTag(String tagName, String tagColor) {
		LogUtil.d("############ [App] tagName : " + tagName);
		// Command 17 is the number mServerCallBack.onSuccess checks to handle a register result.
		UserTagRegistRequest request = new UserTagRegistRequest(tagName, tagColor);
		Server.request(mContext, 17, request, mServerCallBack);
	}
	
	private void requestUpdateTag(String id, String tagName, String tagColor) {
		LogUtil.d("############ [App] id : " + id);
		LogUtil.d("############ [App] tagName : " + tagName);
		UserTagUpdateRequest request = new UserTagUpdateRequest(id, tagName, tagColor);
		// Command 18 is matched in onSuccess; its response is read as a UserTagRegistResponse, the
		// same as command 17's.
		Server.request(mContext, 18, request, mServerCallBack);
	}
	
	private void requestUserTagList() {
		UserTagListRequest request = new UserTagListRequest();
		Server.request(mContext, 16, request, mServerCallBack);
	}

	@Override
	public void dismiss() {
		mIsShowDialog = false;
		for(int i = 0; i < mUserTagList.size(); i++) {
			mUserTagList.get(i).isSelected = 0;
		}
		super.dismiss();
	}
	
	/**
	 * Acts only if a loading dialog exists and is not already showing.
	 */
	private void startLoading() {
		if (mLoadingDialog != null) {
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}
	}

	/**
	 * Cancels only a loading dialog that exists and is showing, so each callback path can call it
	 * unconditionally.
	 */
	private void stopLoading() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.cancel();
			}
		}
	}
	
	private void showCommonDialog(String title, String msg, DIALOG_TYPE dialogType, CommonDialog.DIALOG_BTN_COUNT numOfBtn, Handler dialogHandler) {		

		// The button count is stored before anything else so mDialogHandler can tell a one-button
		// dialog from a two-button one.
		mCount = numOfBtn;
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
		
		// The dialog is built only while the activity is running. Otherwise nothing is shown, and
		// any dialog closed above leaves mDialog null.
		boolean isRunningActivity = Tools.isRunningActivity((Activity) mContext);
		LogUtil.e("############################## isRunningActivity : " + isRunningActivity);
		if(isRunningActivity) {
			mDialog = new CommonDialog(mContext, title, msg, dialogType, numOfBtn, dialogHandler);
			
			if (numOfBtn == DIALOG_BTN_COUNT.TWO) {
				mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
				mDialog.setCanbleBtnText(mContext.getResources().getString(R.string.docviewer_cancel));
			} else {
				mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
			}
			
			mDialog.show();
		}
	}
	
	private DIALOG_BTN_COUNT mCount;
	@SuppressLint("HandlerLeak")
	private Handler mDialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2001:
				CommonUtils.startUBoxHome(mContext);
				break;

			case 2004:
				if (mCount == DIALOG_BTN_COUNT.ONE) {
					CommonUtils.startUBoxHome(mContext);
				}
				break;

			}
			dismiss();
			Tools.finishedAllActivity();
		}
	};

	private ICallBack mServerCallBack = new ICallBack() {
		
		@Override
		public void onSuccess(int cmdType, Response response) {
			stopLoading();
			
			if(cmdType == 17) {
				UserTagRegistResponse tagRes = (UserTagRegistResponse) response;
				for(int i = 0; i < mUserTagList.size(); i++) {
					if(tagRes.user_tag_color.equals(mUserTagList.get(i).user_tag_color)) {
						LogUtil.d("############ [Server] id : " + tagRes.user_tag_id);
						LogUtil.d("############ [Server] Name : " + tagRes.user_tag_name);
						mUserTagList.get(i).user_tag_id = tagRes.user_tag_id;
						mUserTagList.get(i).user_tag_name = tagRes.user_tag_name;
					}
				}
				
				mScrapUserTagListAdapter.notifyDataSetChanged();
				
				mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_regist_tag));
			}
			else if(cmdType == 18) {
				UserTagRegistResponse tagRes = (UserTagRegistResponse) response;
				for(int i = 0; i < mUserTagList.size(); i++) {
					if(tagRes.user_tag_color.equals(mUserTagList.get(i).user_tag_color)) {
						LogUtil.d("############ [Server] id : " + tagRes.user_tag_id);
						LogUtil.d("############ [Server] Name : " + tagRes.user_tag_name);
						mUserTagList.get(i).user_tag_id = tagRes.user_tag_id;
						mUserTagList.get(i).user_tag_name = tagRes.user_tag_name;
					}
				}
				
				mScrapUserTagListAdapter.notifyDataSetChanged();
				
				mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_update_tag));
			}
		}
		
		@Override
		public void onProgress(int cmdType, int progress, int total) {
		}
		
		@Override
		public void onException(int cmdType, Exception e) {
			stopLoading();
			mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_error));
		}
		
		@Override
		public void onError(int cmdType, int errorCode, String errMessage) {
			stopLoading();
			
			if (errorCode == Integer.parseInt("20006")) {
				String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
				String msg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
				showCommonDialog(title, msg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
			} else {
				String msg = (errMessage == null || (errMessage != null && errMessage.length() <= 0)) ? mContext
						.getResources().getString(R.string.docviewer_messge_error_server_request)
						: errMessage;
				mCustomToast.show(msg);
			}
			
		}
	};
}
