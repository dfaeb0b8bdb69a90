/*
 * Lets the user edit a scrap title in a dialog-styled screen and, in new-scrap mode, pick user
 * tags to attach to it. The title is kept within 300 bytes in the KSC5601 encoding while it is
 * typed. A tag picker is filled from a server tag-list request (command 16). Tags picked without
 * an id are registered one at a time through command 17, with each success triggering the next.
 * The final title and tag ids are broadcast as "lg.uboxtools.GET_SCRAP_TITLE". In title-update
 * mode the tag area is hidden and the title goes back to the caller through setResult instead.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.UserTagListRequest;
import lg.uboxtools.docviewer.server.request.UserTagRegistRequest;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.server.response.UserTagListResponse.UserTagList;
import lg.uboxtools.docviewer.server.response.UserTagRegistResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.ui.activity.base.CommonActivity;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.ui.dialog.ScrapTagEditDialog;
import lg.uboxtools.docviewer.ui.dialog.ScrapViewerMoreMenu;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Runs in one of two modes chosen by the EXTRA_SCRAP_TITLE_UPDATE intent extra: update mode
 * returns an activity result, and new-scrap mode broadcasts the title plus tag ids.
 */
public class ScrapTitleEditDialogActivity extends CommonActivity {
	
	private Context mContext;
	private EditText mTitleEditText;
	private Button mTitleEditOkBtn;
	private Button mTitleEditCancelBtn;
	private String mTitle;
	private String mFullTitle;
	private boolean mIsTitleUpdate = false;
	private boolean mIsNoteList = false;
	/**
	 * Index in mRegistTagList of the tag whose registration request is in flight; the command 17
	 * success handler writes the returned id here.
	 */
	private int mPosition;
	private LoadingDialog mLoadingDialog;
	private CustomToast mCustomToast;
	/**
	 * Carries the edited title and the note-list flag back to the caller in update mode.
	 */
	Bundle mExtraBundle;
	private ArrayList<UserTagList> mUserTagList;
	private ArrayList<String> mUserTagIds;
	private ViewGroup mScrapTagContainer;
	/**
	 * Tags picked in the tag dialog, in picker order; entries whose user_tag_id is null still have
	 * to be registered before the broadcast.
	 */
	private ArrayList<UserTagList> mRegistTagList;
	private Button mDeleteTitle;
	/**
	 * Trimmed text captured in beforeTextChanged, used to restore the field when an edit pushes it
	 * over the byte limit.
	 */
	private String mPreviousTitle;
	
	private ScrollView mTagListScrollView;
	private RelativeLayout mAddTagLayout;
	private Button mAddNewTagBtn;
	
	/**
	 * True while the tag dialog is open; tag-list requests and their responses are ignored during
	 * that time, so repeated taps cannot stack dialogs.
	 */
	private boolean mIsShowEditDialog = false;
	private boolean isExistEmptyID = false;
	/**
	 * Upper bound, in KSC5601 bytes, for the trimmed title.
	 */
	private int BASIC_MESSAGE_MAX_BYTE = 300;
	
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	private Thread.UncaughtExceptionHandler mPreviousExceptionHandler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
   
    // Picks a dedicated layout only for exact 1280x960 or 1280x800 screens at 320 dpi; every other
    // screen uses the default layout.
    if(Tools.getDisplayHeight(this) == 1280 && Tools.getDisplayWidth(this) == 960 && Tools.getDpi(this) == 320){
		setContentView(R.layout.docviewer_scrap_title_edit_dialog_1280x960);
	}else if(Tools.getDisplayHeight(this) == 1280 && Tools.getDisplayWidth(this) == 800 && Tools.getDpi(this) == 320){
		setContentView(R.layout.docviewer_scrap_title_edit_dialog_1280x800);
	}else {

		setContentView(R.layout.docviewer_scrap_title_edit_dialog);
	}
    
		
		mContext = this;
		setContext(mContext);
		
		mExtraBundle = new Bundle();
		
		mCustomToast = new CustomToast(mContext);
		mLoadingDialog = new LoadingDialog(mContext);
		
		mUserTagListData = UserTagListData.getInstance();
		// Clears the shared scrap-tag selection so tags left from an earlier edit are not shown as
		// selected in this dialog.
		mUserTagListData.removeAllScrapUserTag();
		
		mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_ScrapEditDialogActivity));
		
		// Chains an analytics ExceptionReporter in front of the current default handler; onDestroy
		// puts the previous handler back.
		mPreviousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		mUncaughtExceptionHandler = new ExceptionReporter(mEasyTrackerManager.getEasyTracker(), 
				GAServiceManager.getInstance(),
				mPreviousExceptionHandler,
				this);
		
		Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
				
		// mTitle must be non-null, because the cursor placement below calls mTitle.length().
		mTitle = getIntent().getStringExtra("EXTRA_SCRAP_TITLE");
		
		mIsTitleUpdate = getIntent().getBooleanExtra("EXTRA_SCRAP_TITLE_UPDATE", false);
		mIsNoteList = getIntent().getBooleanExtra("EXTRA_SCRAP_NOTE_LIST", false);
		
		mScrapTagContainer = (ViewGroup) findViewById(R.id.scrap_tags_layout);
		mDeleteTitle = (Button) findViewById(R.id.delete_title);
		
		View tempLine = (View) findViewById(R.id.temp_line);
		TextView uboxTitle = (TextView) findViewById(R.id.ubox_title);
		
		
		mTagListScrollView = (ScrollView) findViewById(R.id.tagscroll);
		mAddTagLayout = (RelativeLayout) findViewById(R.id.add_tag_Text_layout);
		
		// Tapping the tag area and the add-tag button both start the same tag-list request.
		mAddTagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestUserTagList();
			}
		});
		
		// 태그영역: API 13 이하이거나 지원하지 않는 uBox 버전이면 미출력
		if(Tools.getAndroidOsVersion() <= 13){
			tempLine.setVisibility(View.GONE);
			mAddTagLayout.setVisibility(View.GONE);
			mTagListScrollView.setVisibility(View.GONE);
		}else {
			// Tags are shown only when the uBox version name compares above "3.4.2" and the
			// version code is above 540; a null version name hides them as well.
			String ubox_version = CommonUtils.getUboxVersionName(mContext);
			int ubox_version_code = CommonUtils.getUboxVersionCode(mContext);
			int key_search_version = 540;
			if(ubox_version != null && ScrapViewerMoreMenu.compareVersionName(ubox_version, "3.4.2") > 0) {					
				if(ubox_version_code <= key_search_version) {
					tempLine.setVisibility(View.GONE);
					mAddTagLayout.setVisibility(View.GONE);
					mTagListScrollView.setVisibility(View.GONE);
				}
			} else {
				tempLine.setVisibility(View.GONE);
				mAddTagLayout.setVisibility(View.GONE);
				mTagListScrollView.setVisibility(View.GONE);
			}
		}	
		
		// Update mode shows the clear button right away and hides the add-tag entry.
		if(mIsTitleUpdate) {
			mDeleteTitle.setVisibility(View.VISIBLE);
			mAddTagLayout.setVisibility(View.GONE);
			tempLine.setVisibility(View.GONE);
			uboxTitle.setText("제목 수정");
		}
		mAddNewTagBtn = (Button) findViewById(R.id.add_new_tag_btn);		
		mAddNewTagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestUserTagList();
			}
		});
		
		
		
		mTitleEditText = (EditText) findViewById(R.id.title_edit_text);
		// The text is set before the watcher is added, so this initial text does not reach the
		// watcher, which uses mTitleEditOkBtn before that button is looked up below.
		mTitleEditText.setText(mTitle);
		mTitleEditText.setSelection(mTitle.length());
		
		mTitleEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				try {
					String str = s.toString().trim();
					// Length is measured in KSC5601 bytes, not characters, so a 2-byte Hangul
					// syllable counts double against the limit.
					int size = str.getBytes("KSC5601").length;
					
										
					// A blank or whitespace-only title disables and greys out OK and hides the
					// clear button.
					if(size > 0) {
						mTitleEditOkBtn.setClickable(true);
						mTitleEditOkBtn.setEnabled(true);
						mTitleEditOkBtn.setTextColor(Color.rgb(89, 89, 89));
						
						mDeleteTitle.setVisibility(View.VISIBLE);
					} else {
						mTitleEditOkBtn.setClickable(false);
						mTitleEditOkBtn.setEnabled(false);
						mTitleEditOkBtn.setTextColor(Color.rgb(201, 201, 201));
						mDeleteTitle.setVisibility(View.GONE);
					}
					
					LogUtil.d("size : "+size+"byte");
					
					// Calling setText below re-enters this watcher with the shortened text, which
					// then passes this check and only refreshes the button state.
					if ( size > BASIC_MESSAGE_MAX_BYTE  ) {
						
						mCustomToast.show("입력할 수 있는 최대 글자수(300byte)를 초과하셨습니다");                                            			            
						
						// 최대 바이트 이내의 가장 긴 앞부분으로 되돌림
						if(mPreviousTitle.getBytes("KSC5601").length < BASIC_MESSAGE_MAX_BYTE) {								
							// Takes the longest prefix of the new trimmed text that fits. Example
							// with 1-byte characters: a 299-byte previous title plus two typed
							// characters gives 301 bytes; the loop stops at i = 301, leaving the
							// 300-character prefix. A previous title of exactly 300 bytes skips
							// the loop and is restored unchanged.
							for(int i=0; i<=s.toString().trim().length() && s.toString().trim().substring(0, i).getBytes("KSC5601").length <= BASIC_MESSAGE_MAX_BYTE; i++){
								mPreviousTitle = s.toString().trim().substring(0, i);
							}
						}
						mTitleEditText.setText(mPreviousTitle);							
						mTitleEditText.setSelection(mTitleEditText.length());
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mPreviousTitle = s.toString().trim();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		mDeleteTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the field also fires the watcher, which hides this clear button.
				mTitleEditText.setText("");
				mTitleEditOkBtn.setClickable(false);
				mTitleEditOkBtn.setEnabled(false);
				mTitleEditOkBtn.setTextColor(Color.rgb(201, 201, 201));
			}
		});

		
		
		mTitleEditOkBtn = (Button) findViewById(R.id.scrap_edit_ok);
		
		mTitleEditOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				
				// The title is trimmed before it is checked and stored, so surrounding whitespace
				// is never sent.
				if( mTitleEditText.getText().toString().trim().length() > 0 &&  mTitleEditText.getText().toString().trim() != null ) {
				
					mTitle = mTitleEditText.getText().toString().trim();					

					if( !mIsTitleUpdate ) {						
						
						// With no picked tags, the broadcast carries a null tag-id list.
						if(mRegistTagList == null || mRegistTagList.size() <= 0){							
							Intent intent = new Intent("lg.uboxtools.GET_SCRAP_TITLE");
							intent.putStringArrayListExtra("EXTRA_SCRAP_ADD_USER_TAGS", null);
							intent.putExtra("EXTRA_SCRAP_TITLE", mTitle);
							sendBroadcast(intent);
							finish();
							return;
						} else{						
							// ID가 없는 태그는 먼저 서버에 등록
							isExistEmptyID = false;
							// Only the first tag without an id is registered here; the command 17
							// success handler walks the rest. The loading dialog stays up until
							// uploadScrapInfo or an error closes it.
							for(int i = 0 ; i < mRegistTagList.size(); i++){
								if(mRegistTagList.get(i).user_tag_id == null) {
									
									isExistEmptyID = true;
									mPosition = i;
									
									String encodeText = null;
									try {
										// New tags are registered with a URL-encoded single space
										// as the name and only the picked colour.
										encodeText = URLEncoder.encode(" ", "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}									
									
									startLoading();
									requestRegistUserTag(encodeText, mRegistTagList.get(i).user_tag_color);
									break;									
								}
							}
							// If every picked tag already has an id, the broadcast is sent at once
							// with the ids in picker order.
							if(!isExistEmptyID){
								ArrayList<String> registTagList = new ArrayList<String>();
								for(UserTagList userTagList : mRegistTagList){
									registTagList.add(userTagList.user_tag_id);
								}
								
								Intent intent = new Intent("lg.uboxtools.GET_SCRAP_TITLE");
								intent.putStringArrayListExtra("EXTRA_SCRAP_ADD_USER_TAGS", registTagList);
								intent.putExtra("EXTRA_SCRAP_TITLE", mTitle);
								sendBroadcast(intent);
								finish();
							}
						}			
					} else {
						
						// Update mode returns the title and the note-list flag to the caller
						// instead of broadcasting.
						Intent intent = new Intent();
						mExtraBundle.putString("EXTRA_SCRAP_TITLE", mTitle);
						mExtraBundle.putBoolean("EXTRA_SCRAP_NOTE_LIST", mIsNoteList);				
						intent.putExtras(mExtraBundle);
						setResult(RESULT_OK, intent);
						finish();					
					}
					
					
				} else {
					mCustomToast.show(mContext.getResources().getString(R.string.docviewer_no_text));
				}
			}
		});
		
		mTitleEditCancelBtn = (Button) findViewById(R.id.scrap_edit_cancel);
		mTitleEditCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A cancel result is set only in update mode; in new-scrap mode the screen closes
				// with nothing sent.
				if(mIsTitleUpdate){
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);					
				}
				finish();
			}
		});
		
		// Resizes the window for the soft keyboard and opens the keyboard when the dialog appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		LogUtil.d("########### [ScrapTitleEditDialogActivity][onResume] mIsTitleUpdate : "+mIsTitleUpdate);
		
		// Update mode registers the login listener here, because setUBoxLoginInfoReceiver
		// registers it only in new-scrap mode.
		if(mIsTitleUpdate) {
			setContext(mContext);
			UBoxToolsLoginReceiver.setListener(mLoginEventListener);
		}
		
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		 LinearLayout.LayoutParams params;
		LogUtil.d("mTagListScrollView height = "+mTagListScrollView.getHeight()); 
		 // Caps the tag scroll area at 700 px when its measured height exceeds that; otherwise it
		 // wraps its content.
		 if(mTagListScrollView.getHeight()  > 700) { 
			 LogUtil.d("여기 안들어오냐?"); 
			  params= (LinearLayout.LayoutParams)mTagListScrollView.getLayoutParams();
			  params.height = 700; 
			  mTagListScrollView.setLayoutParams(params); 			  
		  }else { 
			   params= (LinearLayout.LayoutParams)mTagListScrollView.getLayoutParams();  
			   params.height=LinearLayout.LayoutParams.WRAP_CONTENT; 
			   mTagListScrollView.setLayoutParams(params); 
		  } 
		
		
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Restores the previous handler only if no other code has replaced ours since onCreate.
		if(Thread.getDefaultUncaughtExceptionHandler() == mUncaughtExceptionHandler) {
			Thread.setDefaultUncaughtExceptionHandler(mPreviousExceptionHandler);
		}
	}
	
	/**
	 * Registers the login-event listener before server requests, but only in new-scrap mode.
	 */
	private void setUBoxLoginInfoReceiver() {
		if( !mIsTitleUpdate ) {
			setContext(mContext);
			UBoxToolsLoginReceiver.setListener(mLoginEventListener);
		}
	}
	
		private void requestUserTagList() {
	
			LogUtil.e("############ requestUserTagList ############");
			LogUtil.e("############ mIsShowEditDialog : " + mIsShowEditDialog);
			
		    // Does nothing while the tag dialog is open.
		    if(!mIsShowEditDialog){
				setUBoxLoginInfoReceiver();
				UserTagListRequest request = new UserTagListRequest();
				// 16: 사용자 태그 목록 요청
				Server.request(mContext, 16, request, mServerCallBack);
		    }
		}
	
		/**
		 * The result arrives in mServerCallBack under command 17 and fills the id at mPosition.
		 */
		private void requestRegistUserTag(String strTagName, String strColorIndex) {
			setUBoxLoginInfoReceiver();
			
			UserTagRegistRequest request = new UserTagRegistRequest(strTagName, strColorIndex);	    
			// 17: 사용자 태그 등록 요청
			Server.request(mContext, 17, request, mServerCallBack);
		}
	
	
	private ICallBack mServerCallBack = new ICallBack() {

		@Override
		public void onSuccess(int requestCmd, Response serverResponse) {
			
			// The list is copied, then the shared tag data is reset and refilled, with a 100 ms
			// pause after the reset and after the fill. The flag is checked again before the
			// dialog opens.
			if(requestCmd == 16) {
				LogUtil.e("###### mIsShowEditDialog : "+mIsShowEditDialog);
				if(!mIsShowEditDialog){
					final UserTagListResponse response = (UserTagListResponse) serverResponse;	
					ArrayList<UserTagList> userTagArrayList = new ArrayList<UserTagListResponse.UserTagList>();
					mUserTagList = new ArrayList<UserTagListResponse.UserTagList>();
					if(response.userTagList != null){
						for(int i=0; i < response.userTagList.size(); i++){
							userTagArrayList.add(response.userTagList.get(i));
						}
					}
						
					mUserTagListData.initUserTags(); // init
					delayTime();  		         // delay
					mUserTagListData.setUserTags(userTagArrayList); // set					  
					delayTime();			    
					
					if(!mIsShowEditDialog){
						showEditTagDialog();
					}
				}
			}else if(requestCmd == 17){
				UserTagRegistResponse response = (UserTagRegistResponse) serverResponse;
				// The returned id fills the tag that was being registered, so that tag is no
				// longer skipped by the scan below.
				mRegistTagList.get(mPosition).user_tag_id = response.user_tag_id;
				
				LogUtil.d("###### mPosition : " + mPosition + "/" + mRegistTagList.size());
				// Example: tags [A with id, B, C]. OK registers B (mPosition 1). Its success scans
				// from 1, finds C empty and registers it (mPosition 2). C's success sees 2 is the
				// last index and uploads.
				if(mPosition < mRegistTagList.size() - 1){
					
					boolean isSearch = false;
						
					// 다음으로 ID가 없는 태그를 등록, 모두 등록되었으면 전송
					for(int i=mPosition; i<mRegistTagList.size(); i++){
						
						
						if(mRegistTagList.get(i).user_tag_id == null){
							String encodeText = null;
							mPosition = i;
							try {
								encodeText = URLEncoder.encode(" ", "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}	
							requestRegistUserTag(encodeText, mRegistTagList.get(i).user_tag_color);
							
							break;	
						}else{
							if(i == mRegistTagList.size() - 1){
								isSearch = true;
							}
						}
						
					}	
				
					if(isSearch){
						uploadScrapInfo();
					}					
					
				}else{
					uploadScrapInfo();
				}
				
					
			}			
			
		}
		
		

		@Override
		public void onProgress(int requestCmd, int progressId, int progressValue) {
		}

		@Override
		public void onException(int requestCmd, Exception e) {
			
			// Any transport failure closes the loading dialog and shows a generic network error;
			// the pending tag chain stops and the screen stays open.
			stopLoading();
			String exceptinMessage = "";
			if(e!=null) exceptinMessage = e.getMessage();
			LogUtil.d("################### cmd : " +requestCmd+"/Error : "+exceptinMessage);
			mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_error));
		}

		@Override
		public void onError(int requestCmd, int errorCode, String errorMessage) {
			
			stopLoading(); 
			
			// Error code 20006 shows a one-button dialog with the session-retry message through
			// mDialogHandler instead of a toast.
			if(errorCode == Integer.parseInt("20006") ) {	// 세션문제
				
				errorMessage = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
					
				String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);

				showCommonDialog(title, errorMessage, CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE, mDialogHandler);
				return;
			}
			
			// A null or empty server message is replaced by the default server-request error text.
			if(errorMessage == null || (errorMessage != null && errorMessage.length() <= 0)){							
				errorMessage = mContext.getResources().getString(R.string.docviewer_messge_error_server_request);
			}	
			
			
			mCustomToast.show(errorMessage);
			
		}
		
	};
	
	
	
	private void showEditTagDialog() {
		
		LogUtil.e("############ showEditTagDialog ############");
		
		// Set first so that tag-list taps and responses arriving while the dialog is open are
		// ignored.
		mIsShowEditDialog = true;
		
		if(mUserTagListData != null) {
			this.mUserTagList = mUserTagListData.getUserTagList();
			
			// Tags already on this scrap are marked selected by matching colour, not id, so every
			// listed tag that shares a colour with a scrap tag is marked.
			if(mUserTagListData.getScrapUserTagList()!=null){	//기존 스크랩 태그는 선택 상태로 표시
				int i;
				int j;
				for(i=0; i<mUserTagListData.getScrapUserTagList().size() ; i++){
					for( j=0; j<mUserTagList.size(); j++){
						if(mUserTagListData.getScrapUserTagList().get(i).user_tag_color.equals(mUserTagList.get(j).user_tag_color)){
							mUserTagList.get(j).isSelected = 1;
							
						}
					}
				}				
			}
			
			final ScrapTagEditDialog editDialog = new ScrapTagEditDialog(mContext, mUserTagList,true); 
			
			editDialog.setOnClickListener(new CustomListener() {
				@Override
				public void onSelectListItem(int position, boolean isLastListPosition) {
				}

				@Override
				public void onAddNewTagListener(int value, String user_tag_color_idx,
						String user_tag_color, String view_user_tag_color) {

				}

				@Override
				public void onSelectListItem(int position) {

				}

				@Override
				public void onSelectListItem(int position, View view, int[] position_xy) {

				}

				@Override
				public void onAddUserTagListener(int addYN, ArrayList<UserTagList> userTagList) {
					
					if(editDialog!=null){
						
						// Only addYN == 1 applies the picks: it replaces mRegistTagList and the
						// shared scrap tags, then rebuilds the chips. Any other value just closes
						// the dialog.
						if(addYN == 1){
							mRegistTagList = userTagList;	
											
							mUserTagListData.removeAllScrapUserTag();
						
							for(int i=0; i<userTagList.size(); i++) {
								mUserTagListData.addScrapUserTag(userTagList.get(i));
							}
							
							LogUtil.i("############# tagList : " + userTagList);
							if(userTagList != null) {
								LogUtil.i("############# tagList.size() : " + userTagList.size());
								for(UserTagList tag : userTagList) {
									LogUtil.i("### user_tag_id : " + tag.user_tag_id);
								}
							}
							
							if(userTagList!=null && userTagList.size()> 0){
								mScrapTagContainer.setVisibility(View.VISIBLE);
							}else{
								mScrapTagContainer.setVisibility(View.GONE);
							}
							
							setUserTagItem();
						}
							
						editDialog.dismiss();
						// Clearing the flag lets the next tap request the tag list again.
						mIsShowEditDialog = false;
					}
				}

				@Override
				public void onSelectListItem(int position,
						boolean isExistFile, ArrayList<int[]> arrXYW) { }

			});
			
			editDialog.show();

		}
	}
	
	
	private void setUserTagItem(){

	
		// Each chip gets a 7 px right margin; the params are shared by every chip added in this
		// pass.
		LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tagLayoutParams.setMargins(0, 0, 7, 0);
		
		
		if(mScrapTagContainer != null) mScrapTagContainer.removeAllViews();
				
		LogUtil.i("### mUserTagList : " + mUserTagList);
		if(mUserTagList != null)  LogUtil.i("### mUserTagList.size() : " + mUserTagList.size());
		
		if(mUserTagList != null && mUserTagList.size() > 0) {
			// For each picked tag, only the first listed tag with the same colour makes a chip, so
			// each picked tag adds at most one chip, in picker order.
			for(UserTagList tagList : mRegistTagList) {
				
				for(UserTagList userTagList : mUserTagList) {
					if(tagList.user_tag_color.equals(userTagList.user_tag_color)) {
						int iconId = 0;
						String tempUserTagColor = userTagList.user_tag_color;
						// The icon drawable is looked up by name from the colour string minus its
						// first four characters; for example, a six-character colour keeps its
						// last two. Colours of four characters or fewer, or names with no matching
						// drawable, leave iconId at 0, which shows no icon.
						if(tempUserTagColor!=null && tempUserTagColor.length()>4){
							tempUserTagColor = tempUserTagColor.substring(4);
							iconId = mContext.getResources().getIdentifier("scrap_icon_big_"+tempUserTagColor, "drawable",  mContext.getPackageName());

					 	}
						
						TextView item = new TextView(mContext);
						item.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
						item.setCompoundDrawablePadding(3);
						item.setGravity(Gravity.CENTER);
						String tag_name = userTagList.user_tag_name;
						item.setText(tag_name);
						item.setTextColor(0xFF5D5D5D);
						item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
						item.setLayoutParams(tagLayoutParams);
						mScrapTagContainer.addView(item);
							
						break;
					}
				}
			}
			
			LogUtil.d("mScrapTagContainer height = "+mScrapTagContainer.getHeight());
			
		} else {
			// With no listed tags, the chip row is hidden even if tags were picked.
			mScrapTagContainer.setVisibility(View.GONE);
		}
	}
	
	
	private void startLoading() {
		
		// Show and cancel are both guarded by isShowing, so repeated calls are harmless.
		if(mLoadingDialog!=null && !mLoadingDialog.isShowing()) mLoadingDialog.show();
	}
	
	private void stopLoading() { 
		
		if(mLoadingDialog!=null && mLoadingDialog.isShowing()) mLoadingDialog.cancel();
	}
	
	
	/**
	 * Ends the registration chain: every picked tag now has an id, so the ids are broadcast in
	 * picker order with the trimmed title, and the screen closes.
	 */
	private void uploadScrapInfo(){
	
		stopLoading();
		
		ArrayList<String> registTagList = new ArrayList<String>();
		
		for(int i=0; i<mRegistTagList.size(); i++) {		
			registTagList.add(mRegistTagList.get(i).user_tag_id);
		}
		
		Intent intent = new Intent("lg.uboxtools.GET_SCRAP_TITLE");
		intent.putStringArrayListExtra("EXTRA_SCRAP_ADD_USER_TAGS", registTagList);
		intent.putExtra("EXTRA_SCRAP_TITLE", mTitle);
		sendBroadcast(intent);
		finish();
	}
	
	/**
	 * Blocks the calling thread for 100 ms; an interrupt only prints the stack trace.
	 */
	private void delayTime(){
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	
}
