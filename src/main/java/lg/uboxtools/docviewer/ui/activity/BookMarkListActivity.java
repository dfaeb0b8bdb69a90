/*
 * Shows the bookmark list of one document, which arrives through the starting intent, and lets the
 * user open a page or delete bookmarks. Outside delete mode, tapping a row returns that page
 * number as the activity result. In delete mode, tapping a row toggles its is_selected flag, and
 * the delete button sends the selected pages with bookmark "0" to the server as command type 3. On
 * success the callback removes the selected items from mBookMarkList and sets mIsChangedBookmark,
 * which makes both exit paths return the edited list to the caller.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.pagecurl.adapter.data.PageInfo;
import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.SetBookmarkRequest;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.ui.activity.base.CommonActivity;
import lg.uboxtools.docviewer.ui.adapter.BookMarkListAdapter;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.util.Tools;

public class BookMarkListActivity extends CommonActivity implements
		View.OnClickListener {
	ListView mBookMarkListView;
	BookMarkListAdapter mBookMarkAdapter = null;
	TextView mNoBookmarkTxt;

	LinearLayout mDeleteBtnLayout;
	Button mDeleteMenuBtn;
	Button mDeleteAllBtn;
	Button mDeleteBtn;
	Button mDeleteCancelBtn;

	private Context mContext;
	private LoadingDialog mLoadingDialog;
	private CustomToast mCustomToast;

	/**
	 * This list is handed to the adapter when it is created, and every edit to it is followed by
	 * notifyDataSetChanged so the rows are redrawn. It is null when the intent carried no list.
	 */
	private ArrayList<PageInfo> mBookMarkList;
	/**
	 * True while tapping a row toggles its selection instead of closing the screen with a page
	 * number.
	 */
	private boolean mIsDeleteMenuMode;
	/**
	 * Set only after a successful server delete, and it decides whether the list is put in the
	 * result.
	 */
	private boolean mIsChangedBookmark = false;
	/**
	 * Replaced in onCreate by the EXTRA_DOC_ID value, which is null if that extra is absent, and
	 * sent with every delete request.
	 */
	private String mDocId = "";

	/**
	 * Each handler acts only on command type 3, the id that requestDeleteBookMark sends, and
	 * ignores any other type.
	 */
	private ICallBack mServerCallBack = new ICallBack() {
		@Override
		public void onSuccess(int cmdType, Response responseBody) {
			switch (cmdType) {
			case 3:
				stopLoading();
				mIsChangedBookmark = true;

				// 북마크 삭제용 임시 데이터
				ArrayList<PageInfo> tmpList = new ArrayList<PageInfo>();

				// The deleted items are collected first and then removed with removeAll, so the
				// list is not changed while the loop is iterating over it.
				for (PageInfo info : mBookMarkList) {
					if (info.is_selected == 1) {
						tmpList.add(info);
					}
				}

				mBookMarkList.removeAll(tmpList);

				setSelectedAllBookMark(false);

				mBookMarkAdapter.notifyDataSetChanged();

				if (mDeleteBtnLayout.getVisibility() == View.VISIBLE)
					mDeleteBtnLayout.setVisibility(View.GONE);

				mIsDeleteMenuMode = false;

				// After the delete, the menu button is disabled and the no-bookmark text is shown
				// once the last bookmark is gone.
				if (mBookMarkList == null || mBookMarkList.size() <= 0) {
					mDeleteMenuBtn.setClickable(false);
					mDeleteMenuBtn.setTextColor(0xFFC9CCCD);
					mNoBookmarkTxt.setVisibility(View.VISIBLE);
				} else {
					mDeleteMenuBtn.setClickable(true);
					mDeleteMenuBtn.setTextColor(0xFF595959);
				}

				// The count comes from tmpList, so deleting 2 of 5 bookmarks shows a message
				// starting with 2 and leaves 3 rows.
				mCustomToast.show(tmpList.size() + "개의 항목이 삭제 되었습니다.");
				break;
			}
		};

		@Override
		public void onProgress(int cmdType, int total, int now) {
		};

		@Override
		public void onException(int cmdType, Exception ex) {
			switch (cmdType) {
			case 3:
				stopLoading();
				// A network failure leaves the list and the selection untouched, so the same rows
				// can be deleted again.
				mCustomToast.show(mContext.getResources().getString(
						R.string.docviewer_network_exception_bookmark_msg));
				break;
			}
		};

		@Override
		public void onError(int cmdType, int errorCode, String errorMsg) {
			switch (cmdType) {
			case 3:
				stopLoading();
				// 세션 만료 에러일 경우 재로그인 안내 다이얼로그를 띄운다
				if (errorCode == Integer
						.parseInt("20006")) {
					String commonTitle = mContext.getResources().getString(
							R.string.docviewer_common_dialog_title);
					errorMsg = mContext.getResources()
							.getString(
									R.string.docviewer_messge_invalid_session_retry);
					showCommonDialog(commonTitle, errorMsg,
							CommonDialog.DIALOG_TYPE.NONE,
							CommonDialog.DIALOG_BTN_COUNT.ONE, mDialogHandler);

				}

				// Falls back to a generic message when the server gave none, so the toast is never
				// empty.
				if (errorMsg == null
						|| (errorMsg != null && errorMsg.length() <= 0)) {
					errorMsg = mContext.getResources().getString(
							R.string.docviewer_messge_error_server_request);
				}

				mCustomToast.show(errorMsg);
				break;
			}
		};
	};

	/**
	 * 생명주기 함수
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 상단 타이틀바 비활성

		// A 1280x960 screen at 320 dpi gets its own layouts, both here and for the list items
		// below; every other screen uses the default layouts.
		int nDisplayHeight = Tools.getDisplayHeight(this);
		int nDisplayWidth = Tools.getDisplayWidth(this);
		int nDpi = Tools.getDpi(this);

		if (nDisplayHeight == 1280 && nDisplayWidth == 960 && nDpi == 320) {
			setContentView(R.layout.docviewer_list_1280x960);
		} else {
			setContentView(R.layout.docviewer_list);
		}

		mContext = this;
		setContext(mContext);

		// 현재 액티비티 등록
		Tools.addActivity(BookMarkListActivity.this);

		Intent intent = getIntent();

		mDocId = intent.getStringExtra("EXTRA_DOC_ID");
		mBookMarkList = intent
				.getParcelableArrayListExtra("EXTRA_BOOK_MARK_LIST");

		initLayout();// 레이아웃 초기화

		mLoadingDialog = new LoadingDialog(mContext);
		this.mCustomToast = new CustomToast(mContext);

		// An empty or missing list only shows the no-bookmark text, and the adapter is still given
		// that list.
		if (mBookMarkList != null && mBookMarkList.size() > 0) {

		} else {
			mNoBookmarkTxt.setVisibility(View.VISIBLE);
		}

		int nListItemLayout = R.layout.docviewer_list_item;

		if (nDisplayHeight == 1280 && nDisplayWidth == 960 && nDpi == 320) {
			nListItemLayout = R.layout.docviewer_list_item_1280x960;
		}

		mBookMarkAdapter = new BookMarkListAdapter(this, nListItemLayout,
				mBookMarkList);
		mBookMarkListView.setAdapter(mBookMarkAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both registrations are repeated on every resume, so they are set again whenever this
		// screen comes back to the front.
		setContext(mContext);
		UBoxToolsLoginReceiver.setListener(mLoginEventListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 레이아웃 초기화
	 */
	public void initLayout() {
		mBookMarkListView = (ListView) findViewById(R.id.docviewer_list);

		mBookMarkListView
				.setSelector(R.drawable.docviewer_bookmark_list_item_selector);
		mBookMarkListView
				.setOnItemClickListener(new ListViewItemClickListener());

		mNoBookmarkTxt = (TextView) findViewById(R.id.txt_noBookmark);

		mDeleteBtnLayout = (LinearLayout) findViewById(R.id.delete_btn_layout);

		mDeleteMenuBtn = (Button) findViewById(R.id.btn_list_delete_menu);
		// This check reads mBookMarkList, so initLayout must run after the list has been taken
		// from the intent.
		if (mBookMarkList == null || mBookMarkList.size() <= 0) {
			mDeleteMenuBtn.setClickable(false);
			mDeleteMenuBtn.setTextColor(0xFFC9CCCD);
		} else {
			mDeleteMenuBtn.setClickable(true);
			mDeleteMenuBtn.setTextColor(0xFF595959);
		}

		mDeleteAllBtn = (Button) findViewById(R.id.btn_list_delete_all);

		mDeleteBtn = (Button) findViewById(R.id.btn_list_delete);
		mDeleteCancelBtn = (Button) findViewById(R.id.btn_list_delete_cancel);

		mDeleteMenuBtn.setOnClickListener(this);
		mDeleteAllBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mDeleteCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_list_delete_menu:
			// The delete-menu button toggles delete mode, and hiding the button bar leaves the
			// mode and clears every selection.
			if (mDeleteBtnLayout.getVisibility() == View.VISIBLE) {
				mDeleteBtnLayout.setVisibility(View.GONE);
				mIsDeleteMenuMode = false;

				setSelectedAllBookMark(false);
				mBookMarkAdapter.notifyDataSetChanged();

				mBookMarkListView.setBackgroundColor(Color.TRANSPARENT);
			} else if (mDeleteBtnLayout.getVisibility() == View.GONE) {
				// Delete mode opens only when there is at least one bookmark; otherwise the menu
				// button is disabled instead.
				if (mBookMarkList != null && mBookMarkList.size() > 0) {
					mDeleteMenuBtn.setClickable(true);
					mDeleteMenuBtn.setTextColor(0xFF595959);
					mDeleteBtnLayout.setVisibility(View.VISIBLE);
					setSelectedAllBookMark(false); // 전체 목록 해제
					mBookMarkAdapter.notifyDataSetChanged();
					mIsDeleteMenuMode = true;
					mDeleteAllBtn.setText("전체선택");
				} else {
					mDeleteMenuBtn.setClickable(false);
					mDeleteMenuBtn.setTextColor(0xFFC9CCCD);
				}
			}
			break;
		case R.id.btn_list_delete_all:
			// If every row is already selected, this clears them all; otherwise it selects all of
			// them, and the button label follows the new state.
			if (isSelectedAllBookMark()) { // 모든 리스트가 선택되어 있을때
				setSelectedAllBookMark(false); // 전체 목록 해제
				mDeleteAllBtn.setText("전체선택");
			} else { // 하나라도 리스트가 선택 되지 않았을때
				setSelectedAllBookMark(true); // 전체 목록 선택
				mDeleteAllBtn.setText("전체해제");
			}
			mBookMarkAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_list_delete:
			// Prevents a request for an empty selection; requestDeleteBookMark also sends nothing
			// when no item is flagged.
			if (!isExistSelectedBookMark()) {
				mCustomToast.show("선택 된 책갈피가 없습니다.");
			} else {
				requestDeleteBookMark();
			}
			break;
		case R.id.btn_list_delete_cancel:
			mDeleteBtnLayout.setVisibility(View.GONE);

			// Clears the flag on every selected item so no rows stay marked after the bar is
			// hidden.
			if (mBookMarkList != null && mBookMarkList.size() > 0) {
				ArrayList<PageInfo> tmpList = new ArrayList<PageInfo>();

				for (PageInfo info : mBookMarkList) {
					if (info.is_selected == 1) {
						info.is_selected = 0;
					}
				}

				mBookMarkAdapter.notifyDataSetChanged();
			}

			if (mIsDeleteMenuMode) {
				mIsDeleteMenuMode = false;
			} else {
				mIsDeleteMenuMode = true;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * ListView Item Click Event
	 * 
	 */
	private class ListViewItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// The item is taken from the adapter by position, and its is_selected flag is edited
			// in place.
			PageInfo curInfo = (PageInfo) mBookMarkAdapter.getItem(pos);

			if (mIsDeleteMenuMode) {
				if (curInfo.is_selected == 1) {
					curInfo.is_selected = 0;
					// Deselecting any row means not every row is selected, so the select-all label
					// is reset.
					mDeleteAllBtn.setText("전체선택");
				} else {
					curInfo.is_selected = 1;

					// The label switches to clear-all only when this tap selected the last
					// unselected row, for example 4 of 5 already selected plus this one.
					if (isSelectedAllBookMark())
						mDeleteAllBtn.setText("전체해제");
				}

				mBookMarkAdapter.notifyDataSetChanged();
			} else {
				// Returns the tapped page_no to the caller, and adds the list only when a delete
				// has succeeded.
				Intent data = new Intent();
				data.putExtra("EXTRA_BOOK_MARK_PAGE_NO",
						curInfo.page_no);

				if (mIsChangedBookmark)
					data.putParcelableArrayListExtra("EXTRA_BOOK_MARK_LIST",
							mBookMarkList);

				setResult(RESULT_OK, data);

				finish();
				// Called right after finish so this animation replaces the default closing
				// transition.
				overridePendingTransition(0, R.anim.docviewer_uptobottom);
			}
		}
	}

	/**
	 * Android Key Input Event
	 * 
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns RESULT_OK with the list only if a delete succeeded, and RESULT_CANCELED
			// otherwise, so the caller can tell whether the list changed.
			if (mIsChangedBookmark) {
				// 변경된 책갈피 목록을 결과로 전달한다
				Intent data = new Intent();
				data.putParcelableArrayListExtra("EXTRA_BOOK_MARK_LIST",
						mBookMarkList);
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED);
			}

			finish();
			overridePendingTransition(0, R.anim.docviewer_uptobottom);
			break;
		}

		return false;
	}

	/**
	 * True only when the list is non-empty and no item has is_selected 0; a null or empty list
	 * gives false.
	 */
	public boolean isSelectedAllBookMark() {
		boolean isSelectedAll = false;

		if (mBookMarkList != null && mBookMarkList.size() > 0) {
			for (PageInfo info : mBookMarkList) {
				if (info.is_selected == 0) {
					return false;
				}
			}

			return true;
		}

		return isSelectedAll;
	}

	/**
	 * True as soon as one item has is_selected 1; a null list, an empty list or nothing flagged
	 * gives false.
	 */
	public boolean isExistSelectedBookMark() {
		boolean isExistSelected = true;
		if (mBookMarkList != null && mBookMarkList.size() > 0) {
			for (PageInfo info : mBookMarkList) {
				if (info.is_selected == 1) {
					return isExistSelected;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Sets is_selected to 1 or 0 on every item and leaves a null or empty list alone; callers
	 * still have to call notifyDataSetChanged themselves.
	 */
	public void setSelectedAllBookMark(boolean isSelected) {
		if (mBookMarkList != null && mBookMarkList.size() > 0) {
			for (PageInfo info : mBookMarkList) {
				if (isSelected) {
					info.is_selected = 1;
				} else {
					info.is_selected = 0;
				}
			}
		}
	}

	/**
	 * Builds one request item per selected page, with page_no as a string and bookmark "0"; for
	 * example, selected pages 3 and 7 give two items. The request is sent only if at least one
	 * item was built, and the loading dialog stays up until a callback stops it.
	 */
	public void requestDeleteBookMark() {
		if (mBookMarkList != null && mBookMarkList.size() > 0) {
			ArrayList<SetBookmarkRequest.BookMarkItem> requestItemList = new ArrayList<SetBookmarkRequest.BookMarkItem>();
			SetBookmarkRequest.BookMarkItem requestItem = null;
			for (PageInfo info : mBookMarkList) {
				if (info.is_selected == 1) {
					requestItem = new SetBookmarkRequest.BookMarkItem();
					requestItem.page_no = info.page_no + "";
					requestItem.bookmark = "0";
					requestItemList.add(requestItem);
				}
			}

			if (requestItemList.size() > 0) {
				startLoading();
				SetBookmarkRequest request = new SetBookmarkRequest(
						mDocId, requestItemList);
				// The result arrives in mServerCallBack under command type 3, where a success
				// removes the selected items from the local list.
				Server.request(mContext, 3, request,
						mServerCallBack);
			}
		}
	}

	/**
	 * start showing loading bar
	 */
	private void startLoading() {
		// The isShowing check stops repeated calls from showing the dialog twice.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	/**
	 * stop showing loading bar
	 */
	private void stopLoading() {
		// Every callback branch for command type 3 calls this, and the dialog is cancelled only if
		// it is showing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.cancel();
	}
}
