/*
 * A full-screen dialog that lets the user choose which of their colored tags belong to a scrap,
 * rename or create tags, and then save the result to the server. The shared UserTagListData
 * singleton holds the scrap's current tags, and mTempTagList is a snapshot of it taken in init
 * that cancel, back and dismiss put back unless a save has started. Clicking a row flips the
 * item's isSelected flag and adds or removes it in the singleton. Save compares the selection with
 * ScrapListFragment.mOriginalTagList, sends a delete request, creates tags that have no id one at
 * a time, then registers the ids. All server replies come into mServerCallBack, which switches on
 * the command number each request method passes to Server.request. While the dialog is started it
 * replaces the listener on UBoxToolsLoginReceiver.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginEventListener;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.network.NetworkCheckManager;
import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.ScrapTagDeleteRequest;
import lg.uboxtools.docviewer.server.request.ScrapTagRegistRequest;
import lg.uboxtools.docviewer.server.request.UserTagListRequest;
import lg.uboxtools.docviewer.server.request.UserTagRegistRequest;
import lg.uboxtools.docviewer.server.request.UserTagUpdateRequest;
import lg.uboxtools.docviewer.server.response.SetFavoriteResponse;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.server.response.UserTagRegistResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.ui.activity.ScrapMainActivity;
import lg.uboxtools.docviewer.ui.adapter.ScrapUserTagListAdapter;
import lg.uboxtools.docviewer.ui.adapter.ScrapUserTagsInScrapAdapter;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_BTN_COUNT;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_TYPE;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.ui.fragment.ScrapListFragment;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.ui.view.HorizontalListView;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * The caller must call setOnClickListener before the user can press a button or a reply can
 * arrive, because every outcome goes to mCustomListener and nothing checks it for null.
 */
public class ScrapTagEditDialog extends Dialog implements View.OnClickListener {
	private LinearLayout h_listLayout;
	private ListView mUserTagListView;
	private HorizontalListView mUserTagIdsListView;
	/**
	 * All of the user's tags shown in the vertical list; each item's isSelected flag (1 or 0)
	 * marks whether it is chosen for this scrap, and dismiss sets every flag back to 0.
	 */
	private ArrayList<UserTagListResponse.UserTagList> mUserTagList;
	private ArrayList<String> mTagIdsInScrap;
	/**
	 * Re-read from the singleton on each row click, so it is the same list object that
	 * addScrapUserTag and removeScrapUserTag change.
	 */
	private ArrayList<UserTagListResponse.UserTagList> mScrapUserTagList;

	private TextView tagEmptyInScrap;

	private Button EditSaveBtn, EditCancel;
	private ScrapUserTagListAdapter mScrapUserTagListAdapter;
	private ScrapUserTagsInScrapAdapter mUserTagIdsAdapter;
	private Context mContext;
	private ScrapNewTagDialog mScrapUpateTagDialog;

	private CustomListener mTagListener;

	private String mTagId;
	private String mScrapId;

	private UserTagListData mUserTagListData;
	private boolean mIsEditAll = false;
	public static final int CANCEL = 0;
	public static final int SAVE = 1;
	public CustomListener mCustomListener;

	/**
	 * The tags still to attach after save takes out those already on the scrap; entries whose
	 * user_tag_id is null are created on the server first, and their new ids are written back into
	 * this list.
	 */
	private ArrayList<UserTagListResponse.UserTagList> mRegistTagList;
	private boolean mIsUploadNewScrap;
	/**
	 * True while a create request for the entry at mPosition is in flight; it makes a command 17
	 * reply continue the save chain instead of being handled as a plain name edit.
	 */
	private boolean mIsExistEmptyID = false;
	private boolean isFirst = false;
	private ArrayList<UserTagListResponse.UserTagList> mOriginalTagList;
	private boolean mIsShowDialog = false;
	/**
	 * Holds the same tag objects as the singleton had at init, so restoring it brings back which
	 * tags are on the scrap but not changes made to the objects themselves.
	 */
	private ArrayList<UserTagListResponse.UserTagList> mTempTagList;
	/**
	 * Blocks a second save press: false from the start of a save until a command 22 or 23 reply
	 * sets it back to true.
	 */
	private boolean mIsCompleteUpdateEditTag = true;
	/**
	 * Once a save begins, dismiss and onBackPressed stop restoring the snapshot, so the singleton
	 * keeps the saved selection.
	 */
	private boolean mIsStartRegistTags = false;

	private static final int SUCCESS_CODE = 0;

	private int mPosition;
	private LoadingDialog mLoadingDialog;

	private CommonDialog mDialog;
	private CustomToast mCustomToast;
	private DIALOG_BTN_COUNT mCount;

	/**
	 * Message 1000 shows the one-button invalid-session dialog; retryServerRequest removes any
	 * pending 1000 and then drops this handler.
	 */
	private Handler mUBoxLoginInfoHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				LogUtil.e("############################## UBOX_LOGIN_INFO_TIMEOUT");
				String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
				String errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
				showCommonDialog(title, errorMsg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
				break;
			}
		};
	};

	private UBoxToolsLoginEventListener mPrevLoginEventListener;
	/**
	 * Installed in onStart, so session events that arrive while the dialog is visible are answered
	 * here.
	 */
	private UBoxToolsLoginEventListener mLoginEventListener = new UBoxToolsLoginEventListener() {

		@Override
		public void retryServerRequest(int nSessionStatus, boolean isDifferentUserID) {
			LogUtil.e("############################## retryServerRequest");
			if (mContext != null) {
				boolean isTopActivity = Tools.isTopActivity((Activity) mContext);
				LogUtil.i("############### nSessionStatus : " + nSessionStatus + "/isDifferentUserID : "
						+ isDifferentUserID + "/isTopActivity : " + isTopActivity);
				// Any common dialog already showing is closed first so the new message takes its
				// place.
				if (mDialog != null && mDialog.isShowing() == true) {
					mDialog.dismiss();
					mDialog = null;
				}
				if (mUBoxLoginInfoHander != null) {
					mUBoxLoginInfoHander.removeMessages(1000);
					mUBoxLoginInfoHander = null;
				}
				String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
				String errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
				if (isDifferentUserID) {
					errorMsg = mContext.getResources().getString(R.string.docviewer_messge_check_ubox_login_info);
					showCommonDialog(title, errorMsg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
				} else {
					// With the same user and status 0, the user only gets a toast, and only if
					// this activity is on top; the edit is then reported as CANCEL. Any other
					// status gets a one-button dialog.
					if (nSessionStatus == 0) {
						if (isTopActivity) {
							mCustomToast.show(errorMsg);
						}
						mCustomListener.onSelectListItem(CANCEL);
					} else {
						errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
						showCommonDialog(title, errorMsg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
					}
				}
			}
		}

		@Override
		public void logOutUboxReuest() {
			LogUtil.e("############################## logOutUboxReuest");
			ScrapTagEditDialog.this.dismiss();
			if (mScrapUpateTagDialog != null && mScrapUpateTagDialog.isShowing() == true) {
				mScrapUpateTagDialog.dismiss();
				mScrapUpateTagDialog = null;
			}
			String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
			String msg = mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
			showCommonDialog(title, msg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.TWO, mDialogHandler);
		}
	};

	/**
	 * For 2001 it starts the home screen; for 2004 it does so only when the last dialog had one
	 * button, as recorded in mCount by showCommonDialog. In every case all activities are finished
	 * afterwards.
	 */
	private Handler mDialogHandler = new Handler() {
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
			Tools.finishedAllActivity();
		}
	};

	/**
	 * Toggles the tapped tag and keeps the singleton's scrap-tag list, and the horizontal strip
	 * showing it, in step with the flag.
	 */
	public class UserTagItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
			mScrapUserTagList = mUserTagListData.getScrapUserTagList();

			if (mUserTagList.get(position).isSelected == 1) {
				mUserTagList.get(position).isSelected = 0;
				for (int i = 0; i < mScrapUserTagList.size(); i++) {
					// Matching by color lets a tag whose user_tag_id is still null be removed too;
					// only the first match is removed.
					if (mUserTagList.get(position).user_tag_color.equals(mScrapUserTagList.get(i).user_tag_color)) {
						mUserTagListData.removeScrapUserTag(i);
						break;
					}
				}
				mUserTagIdsAdapter.notifyDataSetChanged();
			} else {
				mUserTagList.get(position).isSelected = 1;
				mUserTagListData.addScrapUserTag(mUserTagList.get(position));
				mUserTagIdsAdapter.notifyDataSetChanged();
			}

			mScrapUserTagListAdapter.notifyDataSetChanged();

			// When no tag is left on the scrap, the strip is hidden and the empty-message text is
			// shown in its place.
			if (mScrapUserTagList.size() < 1) {
				h_listLayout.setVisibility(View.GONE);
				tagEmptyInScrap.setVisibility(View.VISIBLE);
			} else {
				tagEmptyInScrap.setVisibility(View.GONE);
				h_listLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private ICallBack mServerCallBack = new ICallBack() {

		@Override
		public void onSuccess(int cmdType, Response response) {
			// Command 16 is the one requestUserTagList sends; the reply replaces mUserTagList and
			// copies each tag into the singleton at the same index.
			if (cmdType == 16) {
				UserTagListResponse userTagListResponse = (UserTagListResponse) response;
				mUserTagList = new ArrayList<UserTagListResponse.UserTagList>();
				mUserTagList.removeAll(mUserTagList);
				if (userTagListResponse.userTagList != null) {
					for (int i = 0; i < userTagListResponse.userTagList.size(); i++) {
						mUserTagListData.updateUserTag(i, userTagListResponse.userTagList.get(i));
						mUserTagList.add(userTagListResponse.userTagList.get(i));
					}
				}
				// Only after the name editor has been confirmed (mIsShowDialog) are the scrap's
				// tags matched by id: the matching list item is marked selected and the scrap tag
				// takes the server's name. Tags with a null id are skipped.
				if (mIsShowDialog == true) {
					for (int i = 0; i < mUserTagListData.getScrapUserTagList().size(); i++) {
						for (int j = 0; j < mUserTagList.size(); j++) {
							if (mUserTagListData.getScrapUserTagList().get(i).user_tag_id != null) {
								if (mUserTagListData.getScrapUserTagList().get(i).user_tag_id.equals(mUserTagList
										.get(j).user_tag_id)) {
									mUserTagList.get(j).isSelected = 1;
									mUserTagListData.getScrapUserTagList().get(i).user_tag_name = mUserTagList.get(j).user_tag_name;
								}
							} else {
								LogUtil.d("ScrapTagEditDialog user_tag_id == NULL");
							}
						}
					}
				}

				// The list adapter is built again because mUserTagList now refers to a new list
				// object that the old adapter never saw.
				mScrapUserTagListAdapter = new ScrapUserTagListAdapter(mContext,
						R.layout.docviewer_scrap_tag_edit_list_item, mUserTagList, mTagListener);
				mUserTagListView.setAdapter(mScrapUserTagListAdapter);

				mScrapUserTagListAdapter.notifyDataSetChanged();

				mUserTagIdsAdapter.notifyDataSetChanged();
			} else if (cmdType == 17
					|| cmdType == 18) {
				UserTagRegistResponse userTagRegistResponse = (UserTagRegistResponse) response;
				LogUtil.d("###### Code : " + userTagRegistResponse.code);
				LogUtil.d("###### mIsExistEmptyID : " + mIsExistEmptyID);
				// Inside a save, the new id fills slot mPosition and the scan moves on to the next
				// null id. For example, ids [null, "7", null] make a create request for slot 0,
				// then slot 2, and when none is left one register request is sent with all three
				// ids.
				if (mIsExistEmptyID == true && cmdType == 17) {
					mRegistTagList.get(mPosition).user_tag_id = userTagRegistResponse.user_tag_id;
					mIsExistEmptyID = false;
					for (int i = mPosition; i < mRegistTagList.size(); i++) {
						if (mRegistTagList.get(i).user_tag_id == null) {
							mIsExistEmptyID = true;
							mPosition = i;
							String tagName = null;
							try {
								tagName = URLEncoder.encode(" ", "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							requestAddNewTag(tagName, mRegistTagList.get(i).user_tag_color);
							break;
						}
					}
					if (mIsExistEmptyID == false) {
						ArrayList<String> registTagList = new ArrayList<String>();
						for (UserTagListResponse.UserTagList tagList : mRegistTagList) {
							registTagList.add(tagList.user_tag_id);
						}
						mIsExistEmptyID = false;
						requestScrapTagRegist(registTagList);
					}
				} else {
					for (int i = 0; i < mUserTagList.size(); i++) {
						if (userTagRegistResponse.user_tag_color.equals(mUserTagList.get(i).user_tag_color)) {
							mUserTagList.get(i).user_tag_id = userTagRegistResponse.user_tag_id;
							mUserTagList.get(i).user_tag_name = userTagRegistResponse.user_tag_name;
						}
					}
					mUserTagIdsAdapter.notifyDataSetChanged();

					mScrapUserTagListAdapter.notifyDataSetChanged();

					stopLoading();

					if (cmdType == 17) {
						mCustomToast.show(mContext.getResources()
								.getString(R.string.docviewer_scrap_regist_tag));
					} else if (cmdType == 18) {
						mCustomToast.show(mContext.getResources()
								.getString(R.string.docviewer_scrap_update_tag));
					}
				}

				// Items of mUserTagList are picked using positions from the singleton's user tag
				// list, so the two lists must be in the same order and mUserTagList at least as
				// long.
				for (int i = 0; i < mUserTagListData.getUserTagList().size(); i++) {
					if (userTagRegistResponse.user_tag_color.equals(mUserTagListData.getUserTagList().get(i).user_tag_color)) {
						mUserTagList.get(i).user_tag_id = userTagRegistResponse.user_tag_id;
						mUserTagList.get(i).user_tag_name = userTagRegistResponse.user_tag_name;
					}
				}
			} else if (cmdType == 22) {
				stopLoading();

				SetFavoriteResponse scrapRegistResponse = (SetFavoriteResponse) response;

				// On success this ends the save: the guard flags are reset, the static flags on
				// ScrapMainActivity and ScrapListFragment are set, and SAVE is reported. Any other
				// code reports CANCEL.
				if (scrapRegistResponse.code == SUCCESS_CODE) {
					mIsCompleteUpdateEditTag = true;
					mIsStartRegistTags = true;
					ScrapMainActivity.needCallRequestScrapList = false;
					ScrapListFragment.misSpecificScrap = true;
					mCustomToast.show(mContext.getResources()
							.getString(R.string.docviewer_scrap_regist_tag));
					mCustomListener.onSelectListItem(SAVE);
				} else {
					mCustomListener.onSelectListItem(CANCEL);
				}
			} else if (cmdType == 23) {
				SetFavoriteResponse scrapRegistResponse = (SetFavoriteResponse) response;
				// A delete reply ends the save only when nothing was left to register; otherwise
				// the later command 22 reply reports the result, and the delete reply itself is
				// not reported.
				if (mRegistTagList == null || mRegistTagList.size() <= 0) {
					stopLoading();
					mIsCompleteUpdateEditTag = true;
					mIsStartRegistTags = true;
					if (scrapRegistResponse.code == SUCCESS_CODE) {
						if (mRegistTagList == null || mRegistTagList.size() <= 0) {
							mCustomToast.show(mContext.getResources()
									.getString(R.string.docviewer_scrap_delete_tag));
							mCustomListener.onSelectListItem(SAVE);
						}
					} else {
						mCustomListener.onSelectListItem(CANCEL);
					}
				}
			}
		}

		@Override
		public void onProgress(int cmdType, int progress, int total) {
		}

		@Override
		public void onException(int cmdType, Exception e) {
			stopLoading();
			mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_error));
			mCustomListener.onSelectListItem(CANCEL);
		}

		@Override
		public void onError(int cmdType, int errorCode, String errorMsg) {
			stopLoading();

			// Error 20006 shows the session-retry dialog without telling the listener; any other
			// error shows the server's message, or a default one when it is null or empty, and
			// reports CANCEL.
			if (errorCode == Integer.parseInt("20006")) {
				String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
				errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
				showCommonDialog(title, errorMsg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
			} else {
				if (errorMsg == null || (errorMsg != null && errorMsg.length() <= 0)) {
					errorMsg = mContext.getResources().getString(R.string.docviewer_messge_error_server_request);
				}
				mCustomToast.show(errorMsg);
				mCustomListener.onSelectListItem(CANCEL);
			}
		}
	};

	/**
	 * This form uses the platform's translucent no-title theme and keeps the given tag-id list;
	 * the other two use the app's transparent theme.
	 */
	public ScrapTagEditDialog(Context context, ArrayList<String> tagIdsInScrap,
			ArrayList<UserTagListResponse.UserTagList> userTagList, boolean isUploadNewScrap) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mTagIdsInScrap = tagIdsInScrap;
		mUserTagList = userTagList;
		mIsUploadNewScrap = isUploadNewScrap;

		mLoadingDialog = new LoadingDialog(mContext, false);

		mCustomToast = new CustomToast(mContext);
	}

	public ScrapTagEditDialog(Context context, ArrayList<UserTagListResponse.UserTagList> userTagList, boolean isUploadNewScrap) {
		super(context, R.style.Theme_Transparent);
		mContext = context;
		mUserTagList = userTagList;
		mIsUploadNewScrap = isUploadNewScrap;

		mLoadingDialog = new LoadingDialog(mContext, false);

		mCustomToast = new CustomToast(mContext);
	}
	public ScrapTagEditDialog(Context context) {
		super(context, R.style.Theme_Transparent);
		mContext = context;
		mLoadingDialog = new LoadingDialog(mContext, false);

		mCustomToast = new CustomToast(mContext);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh LayoutParams object is set, so the window dims what is behind it by half.
		WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams();
		winLayoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		winLayoutParam.dimAmount = 0.5f;

		getWindow().setAttributes(winLayoutParam);
		int tagEditorLayout = R.layout.docviewer_scrap_tag_edit_dialog;
		// Only a 1280x960 screen at 320 dpi gets the alternate layout; the same check picks the
		// item layouts in init.
		if (Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320) {
			tagEditorLayout = R.layout.docviewer_scrap_tag_edit_dialog_1280x960;
		}
		setContentView(tagEditorLayout);
		// init has to run after setContentView because it looks up the views of that layout.
		init(getContext());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	// While the dialog is showing, session and logout events reach it through mLoginEventListener;
	// the screen's listener gets them back when it closes.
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

	/**
	 * Takes the snapshot used to undo changes, then builds both lists from the singleton and from
	 * the constructor's tag list.
	 */
	private void init(Context context) {
		mIsEditAll = false;
		mUserTagListData = UserTagListData.getInstance();
		mTempTagList = new ArrayList<UserTagListResponse.UserTagList>();
		for (int i = 0; i < mUserTagListData.getScrapUserTagList().size(); i++) {
			mTempTagList.add(mUserTagListData.getScrapUserTagList().get(i));
		}

		mUserTagIdsListView = (HorizontalListView) findViewById(R.id.user_tags_in_scrap);
		int tagListItem = R.layout.docviewer_scrap_tags_inscrap_h_list_item;
		if (Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320) {
			tagListItem = R.layout.docviewer_scrap_tags_inscrap_h_list_item_1280x960;
		}

		mUserTagIdsAdapter = new ScrapUserTagsInScrapAdapter(mContext, tagListItem, mUserTagListData.getScrapUserTagList());
		mUserTagIdsListView.setAdapter(mUserTagIdsAdapter);

		// Only onAddNewTagListener does anything here: it stores the tag id and opens the name
		// editor for that row.
		mTagListener = new CustomListener() {
			public void onSelectListItem(int positon) {
			}

			public void onSelectListItem(int positon, boolean check) {
			}

			public void onSelectListItem(int position, boolean check, ArrayList<int[]> arrXYW) {
			};

			public void onSelectListItem(int positon, View v, int position[]) {
			}

			@Override
			public void onAddNewTagListener(int value, String id, String name, String color) {
				mTagId = id;
				UpdateTag(mTagId, name, color);
			}

			@Override
			public void onAddUserTagListener(int value, ArrayList<UserTagListResponse.UserTagList> tagList) {
			}
		};

		mUserTagListView = (ListView) findViewById(R.id.userTagList);
		mUserTagListView.setOnItemClickListener(new UserTagItemClickListener());

		int tagListitem = R.layout.docviewer_scrap_tag_edit_list_item;
		if (Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320) {
			tagListitem = R.layout.docviewer_scrap_tag_edit_list_item_1280x960;
		}

		mScrapUserTagListAdapter = new ScrapUserTagListAdapter(mContext, tagListitem, mUserTagList, mTagListener);
		mUserTagListView.setAdapter(mScrapUserTagListAdapter);

		h_listLayout = (LinearLayout) findViewById(R.id.layout2);
		tagEmptyInScrap = (TextView) findViewById(R.id.scrap_tag_empty_in_scrap);

		EditSaveBtn = (Button) findViewById(R.id.edit_save);
		EditCancel = (Button) findViewById(R.id.edit_cancel);

		EditSaveBtn.setOnClickListener(this);
		EditCancel.setOnClickListener(this);

		// The same empty-or-strip choice as on a row click, applied to the starting selection.
		if (mUserTagListData.getScrapUserTagList().size() < 1) {
			h_listLayout.setVisibility(View.GONE);
			tagEmptyInScrap.setVisibility(View.VISIBLE);
		} else {
			tagEmptyInScrap.setVisibility(View.GONE);
			h_listLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must be set before save, because both the register and delete requests carry mScrapId.
	 */
	public void setScrapId(String scrapId) {
		mScrapId = scrapId;
	}

	public void setScrapId(int scrapId) {
		mScrapId = Integer.toString(scrapId);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_save:

			LogUtil.d("############### checkNetwork : " + NetworkCheckManager.getInstance(mContext).checkNetwork());
			LogUtil.d("############### mIsCompleteUpdateEditTag : " + mIsCompleteUpdateEditTag);
			// When checkNetwork returns "9999", the dialog shows a toast and closes without
			// saving; mIsStartRegistTags is still false then, so dismiss restores the snapshot.
			if (NetworkCheckManager.getInstance(mContext).checkNetwork().equals("9999")) {
				mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_exception_msg));
				dismiss();
				return;
			}

			if (mIsCompleteUpdateEditTag == true) {
				mIsCompleteUpdateEditTag = false;
				mIsStartRegistTags = true;
				ArrayList<UserTagListResponse.UserTagList> registTagList = new ArrayList<UserTagListResponse.UserTagList>();
				ArrayList<String> sameUserTags = new ArrayList<String>();
				ArrayList<String> deleteUserTags = new ArrayList<String>();

				// The singleton is rebuilt from the current flags, in list order, so it matches
				// exactly what the user has checked.
				mUserTagListData.removeAllScrapUserTag();

				for (int i = 0; i < mUserTagList.size(); i++) {
					if (mUserTagList.get(i).isSelected == 1) {
						mUserTagListData.addScrapUserTag(mUserTagList.get(i));
						registTagList.add(mUserTagList.get(i));
					}
				}
				LogUtil.i("########## mIsUploadNewScrap : " + mIsUploadNewScrap);
				LogUtil.i("########## registTagList : " + registTagList);
				// For a scrap that is being uploaded, the selection goes straight back to the
				// caller and no tag request is sent from here.
				if (mIsUploadNewScrap) {
					if (registTagList != null) {
						for (UserTagListResponse.UserTagList tagList : registTagList) {
							LogUtil.i("### user_tag_id : " + tagList.user_tag_id);
						}
					}
					mCustomListener.onAddUserTagListener(SAVE, registTagList);
				} else {
					if (ScrapListFragment.mOriginalTagList != null) {
						for (String originalTagList : ScrapListFragment.mOriginalTagList) {
							LogUtil.d("########## [원래Tag] originalTagList : " + originalTagList);
						}
					}

					for (UserTagListResponse.UserTagList RegistTagList : registTagList) {
						LogUtil.d("########## [등록하려는Tag] RegistTagList : " + RegistTagList.user_tag_id);
					}

					// Each original id takes out at most one matching entry from the selection;
					// original ids with no match are to be deleted. For example, originals
					// ["3","5"] and selected ids ["3","8",null] give delete ["5"] and register
					// ["8",null].
					if (ScrapListFragment.mOriginalTagList != null) {
						for (String originalTagList : ScrapListFragment.mOriginalTagList) {
							boolean isSameTagId = false;
							for (int i = 0; i < registTagList.size(); i++) {
								if (registTagList.get(i).user_tag_id != null
										&& originalTagList.equals(registTagList.get(i).user_tag_id)) {
									isSameTagId = true;
									registTagList.remove(i);
									break;
								}
							}

							if (isSameTagId == false) {
								deleteUserTags.add(originalTagList);
							}
						}
					}

					for (String tagid : deleteUserTags) {
						LogUtil.d("########## [삭제되어야할Tag] tagid : " + tagid);
					}

					for (String tagid : sameUserTags) {
						LogUtil.d("########## [same] tagid : " + tagid);
					}

					for (UserTagListResponse.UserTagList RegistTagList : registTagList) {
						LogUtil.d("########## [진짜등록해야하는Tag] tagid : " + RegistTagList.user_tag_id);
					}

					mRegistTagList = registTagList;

					LogUtil.d("########## mRegistTagList Size : " + mRegistTagList.size());
					LogUtil.d("########## deleteUserTags Size : " + deleteUserTags.size());

					// If nothing was added or removed, CANCEL is reported, no request is sent, and
					// the scrap list is not reloaded.
					if (deleteUserTags != null && deleteUserTags.size() <= 0
							&& mRegistTagList != null && mRegistTagList.size() <= 0) {
						ScrapMainActivity.needCallRequestScrapList = false;
						mCustomListener.onSelectListItem(CANCEL);
					} else if (deleteUserTags != null && deleteUserTags.size() > 0
							&& mRegistTagList != null && mRegistTagList.size() > 0) {
						mIsEditAll = true;
					}

					// When there is both something to delete and something to register, both
					// requests are sent without waiting for each other; the register chain's reply
					// decides the result.
					if (deleteUserTags != null && deleteUserTags.size() > 0) {
						requestScrapTagDelete(deleteUserTags);
					}
					if (mRegistTagList != null && mRegistTagList.size() > 0) {
						checkExistEmptyID();
					}
				}
			}

			break;

		// Puts the snapshot back and reports CANCEL the way the caller expects for this mode:
		// onAddUserTagListener when uploading a new scrap, onSelectListItem otherwise.
		case R.id.edit_cancel:
			mIsStartRegistTags = false;
			mUserTagListData.removeAllScrapUserTag();
			for (int i = 0; i < mTempTagList.size(); i++) {
				mUserTagListData.addScrapUserTag(mTempTagList.get(i));
			}
			if (mIsUploadNewScrap) {
				mCustomListener.onAddUserTagListener(CANCEL, null);
			} else {
				mCustomListener.onSelectListItem(CANCEL);
			}
			break;
		}
	}
	/**
	 * Starts at the first entry that has no id and creates it with a URL-encoded single space as
	 * its name and the entry's color. The command 17 reply then continues from mPosition.
	 */
	private void checkExistEmptyID() {
		for (int i = 0; i < mRegistTagList.size(); i++) {
			if (mRegistTagList.get(i).user_tag_id == null) {
				mIsExistEmptyID = true;
				mPosition = i;
				String tagName = null;
				try {
					tagName = URLEncoder.encode(" ", "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				requestAddNewTag(tagName, mRegistTagList.get(i).user_tag_color);
				break;
			}
		}
		// If every entry already has an id, the register request goes out at once.
		if (mIsExistEmptyID == false) {
			ArrayList<String> registTagList = new ArrayList<String>();
			for (UserTagListResponse.UserTagList tagList : mRegistTagList) {
				registTagList.add(tagList.user_tag_id);
			}
			requestScrapTagRegist(registTagList);
		}
	}
	public void onBackPressed() {
		LogUtil.d("##################### mIsStartRegistTags : " + mIsStartRegistTags);
		// Before a save has started, going back undoes the edits in the same way as the cancel
		// button; after that it only closes the dialog.
		if (mIsStartRegistTags == false) {
			mUserTagListData.removeAllScrapUserTag();
			for (int i = 0; i < mTempTagList.size(); i++) {
				mUserTagListData.addScrapUserTag(mTempTagList.get(i));
			}
			if (mIsUploadNewScrap) {
				mCustomListener.onAddUserTagListener(CANCEL, null);
			} else {
				mCustomListener.onSelectListItem(CANCEL);
			}
		}
		dismiss();
	}

	/**
	 * Opens the name editor for one tag. When it reports value 1, the fields are URL-encoded and
	 * an update is sent if mTagId is set, or a create if it is null; either way the editor is then
	 * closed.
	 */
	private void UpdateTag(String id, String name, String color) {
		if (mScrapUpateTagDialog != null) {
			mScrapUpateTagDialog = null;
		}

		mScrapUpateTagDialog = new ScrapNewTagDialog(mContext, false, color);
		mScrapUpateTagDialog.setTagName(name);
		mScrapUpateTagDialog.setOnClickListener(new CustomListener() {

			@Override
			public void onSelectListItem(int value, boolean check) {
			}

			@Override
			public void onSelectListItem(int value, boolean check, ArrayList<int[]> arrXYW) {

			}

			@Override
			public void onSelectListItem(int value, View v, int position[]) {
			}

			@Override
			public void onSelectListItem(int value) {

			}

			@Override
			public void onAddUserTagListener(int value, ArrayList<UserTagListResponse.UserTagList> tagList) {
			}

			@Override
			public void onAddNewTagListener(int value, String id, String tagName, String tagColor) {
				if (value == 1) {
					mIsShowDialog = true;
					if (mTagId != null) {
						try {
							mTagId = URLEncoder.encode(mTagId, "UTF-8");
							tagName = URLEncoder.encode(tagName, "UTF-8");
							tagColor = URLEncoder.encode(tagColor, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						requestUpdateTag(mTagId, tagName, tagColor);
					} else {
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
		});
		mScrapUpateTagDialog.show();
	}

	/**
	 * Only create, register and delete show the loading view; every reply path that ends the work
	 * hides it again.
	 */
	private void requestAddNewTag(String tagName, String tagColor) {
		startLoading();
		UserTagRegistRequest request = new UserTagRegistRequest(tagName, tagColor);
		Server.request(mContext, 17, request, mServerCallBack);
	}

	private void requestUpdateTag(String id, String tagName, String tagColor) {
		UserTagUpdateRequest request = new UserTagUpdateRequest(id, tagName, tagColor);
		Server.request(mContext, 18, request, mServerCallBack);
	}

	private void requestUserTagList() {
		UserTagListRequest request = new UserTagListRequest();
		Server.request(mContext, 16, request, mServerCallBack);
	}

	/**
	 * Register and delete both send the constant "1" with the scrap id and the list of tag ids.
	 */
	private void requestScrapTagRegist(ArrayList<String> userTagIds) {
		startLoading();
		ScrapTagRegistRequest request = new ScrapTagRegistRequest(
				"1", mScrapId, userTagIds);
		Server.request(mContext, 22, request, mServerCallBack);
	}

	private void requestScrapTagDelete(ArrayList<String> userTagIds) {
		startLoading();
		ScrapTagDeleteRequest request = new ScrapTagDeleteRequest(
				"1", mScrapId, userTagIds);
		Server.request(mContext, 23, request, mServerCallBack);
	}

	/**
	 * Every path that closes the dialog, including the network failure and back, comes here: the
	 * snapshot is restored unless a save started, and the chain state and all selection flags are
	 * cleared so a later opening starts unselected.
	 */
	public void dismiss() {
		LogUtil.d("################### dismiss() mIsStartRegistTags : " + mIsStartRegistTags);
		if (mIsStartRegistTags == false) {
			mUserTagListData.removeAllScrapUserTag();
			for (int i = 0; i < mTempTagList.size(); i++) {
				mUserTagListData.addScrapUserTag(mTempTagList.get(i));
			}
		}

		mIsShowDialog = false;
		mIsExistEmptyID = false;
		for (int i = 0; i < mUserTagList.size(); i++) {
			mUserTagList.get(i).isSelected = 0;
		}
		super.dismiss();
	}
	/**
	 * Both loading helpers check isShowing, so calling either one twice in a row does nothing
	 * extra.
	 */
	private void startLoading() {
		LogUtil.d("########################## mLoadingDialog : " + mLoadingDialog);
		if (mLoadingDialog != null && mLoadingDialog.isShowing() == false) {
			mLoadingDialog.show();
		}
	}
	private void stopLoading() {
		LogUtil.d("########################## mLoadingDialog :" + mLoadingDialog);
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.cancel();
		}
	}
	/**
	 * mCount is stored so mDialogHandler knows how many buttons the last dialog had. Since
	 * mContext is cast to Activity, the dialog must be built with an Activity, and nothing is
	 * shown unless that activity is still running.
	 */
	private void showCommonDialog(String title, String msg, DIALOG_TYPE type, DIALOG_BTN_COUNT count, Handler handler) {
		mCount = count;
		if (mDialog != null && mDialog.isShowing() == true) {
			mDialog.dismiss();
			mDialog = null;
		}

		boolean isRunningActivity = Tools.isRunningActivity((Activity) mContext);
		LogUtil.e("############################## isRunningActivity : " + isRunningActivity);
		if (isRunningActivity) {
			mDialog = new CommonDialog(mContext, title, msg, type, count, handler);
			if (count == DIALOG_BTN_COUNT.TWO) {
				mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
				mDialog.setCanbleBtnText(mContext.getResources().getString(R.string.docviewer_cancel));
			} else {
				mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
			}
			mDialog.show();
		}
	}
}
