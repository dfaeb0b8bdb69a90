/*
 * Shows a paged list of scraps or, when the arguments mark it as a note list, the notes filed
 * under one user tag, and lets the user open, retitle, tag, favorite, share, sort and delete them.
 * Every server call goes through Server.request with an event code (2 scrap list, 1 delete, 15
 * favorite, 16 user tags, 17 new tag, 20 note list, 21 title update, 22 tag register, 23 tag
 * delete), and the single mServerCallBack routes each reply by that code to update the in-memory
 * lists and adapters. Menu, share and tag actions all target the row stored in mPosition, which
 * must not change between a request and its reply. The static flags on ScrapMainActivity and
 * ScrapViewerData decide in onResume whether to reload everything, reload one scrap, drop a
 * deleted row or do nothing. Login events and session errors end in common dialogs whose handler
 * closes all activities.
 */
package lg.uboxtools.docviewer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginEventListener;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.data.ScrapViewerData;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.network.NetworkCheckManager;
import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.NoteListRequest;
import lg.uboxtools.docviewer.server.request.ScrapDeleteRequest;
import lg.uboxtools.docviewer.server.request.ScrapListRequest;
import lg.uboxtools.docviewer.server.request.ScrapTagDeleteRequest;
import lg.uboxtools.docviewer.server.request.ScrapTagRegistRequest;
import lg.uboxtools.docviewer.server.request.ScrapUpdateRequest;
import lg.uboxtools.docviewer.server.request.SetFavoriteRequest;
import lg.uboxtools.docviewer.server.request.UserTagListRequest;
import lg.uboxtools.docviewer.server.request.UserTagRegistRequest;
import lg.uboxtools.docviewer.server.response.NoteListResponse;
import lg.uboxtools.docviewer.server.response.ScrapDeleteResponse;
import lg.uboxtools.docviewer.server.response.ScrapListResponse;
import lg.uboxtools.docviewer.server.response.SetFavoriteResponse;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.server.response.UserTagRegistResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.ui.activity.KakaoTalkMsgActivity;
import lg.uboxtools.docviewer.ui.activity.ScrapMainActivity;
import lg.uboxtools.docviewer.ui.activity.ScrapTitleEditDialogActivity;
import lg.uboxtools.docviewer.ui.activity.ScrapViewerActivity;
import lg.uboxtools.docviewer.ui.adapter.ScrapListAdapter;
import lg.uboxtools.docviewer.ui.adapter.ScrapNoteListAdapter;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_BTN_COUNT;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_TYPE;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.ui.dialog.ScrapListMoreMenu;
import lg.uboxtools.docviewer.ui.dialog.ScrapSortDialog;
import lg.uboxtools.docviewer.ui.dialog.ScrapTagEditDialog;
import lg.uboxtools.docviewer.ui.dialog.ShareDialog;
import lg.uboxtools.docviewer.ui.dialog.UserTagEditDialog;
import lg.uboxtools.docviewer.ui.fragment.base.CommonFragment;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.util.SharingDataUtils;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * The host activity is expected to implement OnScrapListFragmentListener and to be a
 * ScrapMainActivity, because many paths cast getActivity() to it to read currentState,
 * currentTagId and tag names.
 */
public class ScrapListFragment extends CommonFragment implements View.OnClickListener {

	private Context mContext;
	private Activity mActivity;
	/**
	 * mScrapItem holds only the page from the latest scrap reply, while mScrapCurrentItem
	 * accumulates every page and backs the adapter. onCreateView allocates only the pair for the
	 * current mode, so the other mode's lists stay null.
	 */
	private ArrayList<ScrapListResponse.Scrap> mScrapItem;
	private ArrayList<ScrapListResponse.Scrap> mScrapCurrentItem;
	private ScrapListAdapter mScrapListAdapter;
	private ScrapNoteListAdapter mScrapNoteListAdapter;
	private ListView mScrapListView;
	private TextView mScrapEmptyText;
	private View mView;
	/**
	 * Page size. The first request asks for items 1 to 20, and each scroll page asks for the next
	 * 20 after the loaded count.
	 */
	private final int NUM_OF_SCRAP = 20;
	/**
	 * Adapter row that the last menu, tag or tap action targeted. Replies for delete, favorite,
	 * title and tag changes index the current list with it rather than carrying an id.
	 */
	private int mPosition;
	private int itemNum;
	private ScrapListMoreMenu mShowMoreMenu;
	private CustomListener mShowMoreMenuDialogListener;
	/**
	 * Static, so it is shared with other code and survives the instance. It is set from the
	 * arguments and reset to false when leaving the note list through the header, back arrow or
	 * back press.
	 */
	public static boolean mIsNoteList = false;	
	/**
	 * Points at the row's own tag id list, assigned by cast and not copied, while the tag edit
	 * dialog is open. It is set to null again when that dialog reports a result.
	 */
	public static ArrayList<String> mOriginalTagList;
	private CommonDialog mDialog;
	/**
	 * Remembered so mDialogHandler can tell a one-button dialog from a two-button one when message
	 * 2004 arrives.
	 */
	private DIALOG_BTN_COUNT mCount;
	private LoadingDialog mLoadingDialog;
	private ShareDialog mShareDialog;
	
	// OptionmMenu
	private final int OPTIONMENU_SORT = 0;
	
	// [UI]
	private Button mScrapBackArrow;
	private TextView mScrapTagName;
	private View mScrapTagColor;
	private RelativeLayout mScrapTagLayout;
	private LinearLayout mTagSlideLayout;	
	private Button mSettingTagCompleteBtn;
	private Button mSettingTagBtn;
    
	private String mScrapTitle;
	
	private final int SCRAP_TITLE = 0;
	private final int SCRAP_TAG_EDIT = 1;
	private int mSetFavorite = 0;
	
	/**
	 * Screen coordinates of a tag chip, handed to the activity's add and delete tag animations. A
	 * tap sets them from the last entry of the chip list; a delete reply resets them to the
	 * removed chip.
	 */
	private int pos_x = 0;
	private int pos_y = 0;
	private int pos_width = 0;
	
	/**
	 * True while a single-scrap request is pending. It makes the scrap-list reply merge one item
	 * into the existing row instead of appending a page, and keeps that reply's total_count from
	 * replacing mTotalScrapList.
	 */
	public static boolean misSpecificScrap = false;
	
	// UBoxTools Library Callback
	private int mSessionStatus = -1;
	
	// [user tag]
	private UserTagListData mUserTagListData;
    private ArrayList<UserTagListResponse.UserTagList> mUserTagList;
    private UserTagEditDialog mTagEditDialog;
    
    // [Scrap List Sort] Parameter string
    public static final String SORT_LAST_SCRAP = "1";
    /**
     * Sort values sent with list requests. showSortDialog builds the value as position+1, so
     * dialog position 0 gives "1", 1 gives "2" and 3 gives "4".
     */
    public static final String SORT_OLD_SCRAP = "2";
    public static final String SORT_FAVORITE_SCRAP = "4";
    private String mSortType = "1";    
    
    private ArrayList<NoteListResponse.NoteList> mNoteItem;
	private ArrayList<NoteListResponse.NoteList> mNoteCurrentItem;
    /**
     * Written by onPause as mPosition+2 and set to NUM_OF_SCRAP whenever a page arrives while it
     * is not positive.
     */
    private int mCurrentListPosition = 0;
    /**
     * Number of items loaded so far. The next page starts at this value plus one, and it is reset
     * to 0 on a sort change or when a paging task forces a refresh.
     */
    private int mCurrentTotalScrapSize = 0;
    /**
     * Guard against overlapping list loads. It is set before list requests and paging tasks, and
     * cleared when a scrap or note list reply, error or exception arrives, or when
     * startGetScrapList skips a load.
     */
    private boolean mIsCallgetMoreScrapItems = false;
    /**
     * Server total from the last page reply. Scroll paging continues only while it exceeds
     * mCurrentTotalScrapSize.
     */
    private int mTotalScrapList;
    /**
     * Tag that the note list is filtered by. It is sent with note requests and compared with a
     * note's tag ids to decide whether the note still belongs in the list.
     */
    private String mUserTagId;
    private String mUserTagImage;
    /**
     * Set by the tag delete reply when the removed tag equals mUserTagId. updateNoteListDeleteTag
     * then drops the row, because the note no longer carries the list's tag.
     */
    private boolean mIsSameIdDeleted = false;
    private boolean mCallFromTagList = false;
    /**
     * One {x, y, width} array per tag chip of the tapped row, as supplied by the adapter. The tag
     * delete reply picks the entry at the removed tag's index.
     */
    private ArrayList<int[]> mTagPositions;
	/**
	 * Color of a new-tag request in flight. Tapping again with the same color sends nothing; it is
	 * cleared when the event 17 reply, error or exception arrives.
	 */
	private String mIngColorStr = "";
	/**
	 * True when no tag register or delete request is pending. setUserTagOnList sends only while it
	 * is true, and replies or failures of events 22 and 23 set it back.
	 */
	private boolean mIsCompleteTagRegistDelete = true;
	/**
	 * Filled from the last scroll that reached the bottom. The paging tasks compare
	 * mTotalItemCount with NUM_OF_SCRAP/4, which is 5.
	 */
	private int mVisibleCount = 0;
	private int mTotalItemCount = 0;
    
	private CustomToast mCustomToast;
	
	/**
	 * Calls back into the host to hide the add-tag button or the tag slide layout, to hand over
	 * the fresh user tag list, to refresh tag views, or to restart.
	 */
	public interface OnScrapListFragmentListener {
		public void setHideAddTagButton(boolean hide);
		public void setHideTagSlideLayout();
		public void getUserTagList(ArrayList<UserTagListResponse.UserTagList> list);
		public void getUserTagListNotifyDataSetChanged();
		public void reStartInitScrapMain();
	}
	
	private OnScrapListFragmentListener mScrapListFragmentListener = null;	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// If the activity does not implement the listener, the cast fails, the exception is
		// printed and mScrapListFragmentListener stays null. showNotExistScrap and the list
		// replies check for null before using it.
		mActivity = activity;
		try {
			mScrapListFragmentListener = (OnScrapListFragmentListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.e("################# [ScrapListFragment][onCreateView]");
		
		// The context is taken from the container, so the fragment must be inflated into a parent.
		// The same context is later cast to Activity for dialogs and top-activity checks.
		mContext = container.getContext();
		
		int scraplistLayout = R.layout.docviewer_scrap_list;
		// The alternate layout is used only when the display is exactly 1280 high, 960 wide and at
		// extra-high density. setAdapter applies the same test to choose the row layout.
		if(Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == DisplayMetrics.DENSITY_XHIGH) {
			scraplistLayout = R.layout.docviewer_scrap_list_1280x960;
		}
		
		mView = inflater.inflate(scraplistLayout, container, false);
		mLoadingDialog = new LoadingDialog(mContext, false);
		
		mCustomToast = new CustomToast(mContext);
		
		
		// The list is built only when user id, session type and session id are all present.
		// Otherwise a two-button logout dialog is shown and mSessionStatus becomes 1, which stops
		// onResume from loading.
		if(CommonUtils.getUserID(mContext) != null && CommonUtils.getSessionType(mContext) != null && CommonUtils.getSessionID(mContext) != null ) {
			setHasOptionsMenu(true);
			
			// The note-list flag is also stored in ScrapViewerData, so the viewer and later
			// onResume calls know which list the user came from.
			Bundle extra = getArguments();
			if(extra != null) {
				mIsNoteList = extra.getBoolean("IS_NOTE_LIST");
				mCallFromTagList = extra.getBoolean("IS_CALL_FROM_TAG_LIST");
				ScrapViewerData.isScrapFromNoteList(mIsNoteList);
				
				mUserTagId = extra.getString("USER_TAG_ID");
				mUserTagImage = extra.getString("USER_TAG_IMAGE");
			}
			

			
			if(mIsNoteList) {
				mNoteItem = new ArrayList<NoteListResponse.NoteList>();
				mNoteCurrentItem = new ArrayList<NoteListResponse.NoteList>();
			} else {
				mScrapItem = new ArrayList<ScrapListResponse.Scrap>();
				mScrapCurrentItem = new ArrayList<ScrapListResponse.Scrap>();
			}
	        			
	        // 기존 Scrap 갯수   
			mCurrentTotalScrapSize = 0;
	        // needCallRequestScrapList is set to true so that the first startGetScrapList call
	        // actually sends a request rather than only resetting the flag.
	        mIsCallgetMoreScrapItems = false;
	        ScrapMainActivity.needCallRequestScrapList = true;
			
	        // [user tag] 
			mUserTagListData = UserTagListData.getInstance();

			// setListView must run before setAdapter, because setAdapter attaches the adapter to
			// mScrapListView. initUILayout relies on mUserTagImage and mUserTagId read from the
			// arguments.
			setListView();
			setAdapter();
	
			// [user tag]
			initUILayout();
			setShowMoreMenu();
			initShareDialogDialog();
			
			NetworkCheckManager mNetworkCheckManager = NetworkCheckManager.getInstance(mContext);
			// A "9999" result only shows the disconnect toast here; onResume decides separately
			// whether to load.
			String returnCode = mNetworkCheckManager.checkNetwork();
			if(returnCode.equals("9999")) // 단말의 인터넷 연결 상태가 끊겨있는 경우
			{
				mCustomToast.show(mContext.getResources().getString(R.string.docviewer_disconnect_network_msg));
			}
		} else {
			String dialogMessage = mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
			String dialogTitle = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
			mSessionStatus = 1;
			showCommonDialog(dialogTitle, dialogMessage, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.TWO, mDialogHandler);
		}
		
		return mView;
	}
	
	@Override
	public void onResume() {
		// Each resume re-registers the login listener, then either shows the empty state when
		// checkNetwork returns "9999", or works through the refresh, reload and delete cases
		// below.
		super.onResume();
		
		// UBOX TOOLS LOGIN INFO LISTENER SETTING
		UBoxToolsLoginReceiver.setListener(mLoginEventListener);
		
		NetworkCheckManager mNetworkCheckManager = NetworkCheckManager.getInstance(mContext);
		String returnCode = mNetworkCheckManager.checkNetwork();
		
		if(returnCode.equals("9999")) // 단말의 인터넷 연결 상태가 끊겨있는 경우
		{
			showNotExistScrap();
			mCustomToast.show(mContext.getResources().getString(R.string.docviewer_disconnect_network_msg));
			
		} else {
			// 로그아웃 발생시 mSessionStatus == 1로 셋팅
			if((mSessionStatus == -1 || mSessionStatus == 0) && CommonUtils.getUserID(mContext) != null && CommonUtils.getSessionType(mContext) != null && CommonUtils.getSessionID(mContext) != null)  {
				// Loading happens only when mSessionStatus is -1 (no login event yet) or 0, and
				// all three login values are present.
				LogUtil.i("##################### [onResume] ##################### ");
				LogUtil.i("mRefreshScrapList : "+ScrapMainActivity.mRefreshScrapList);
				LogUtil.i("getScrapId : "+ScrapViewerData.getScrapID());				
				LogUtil.i("mIsNoteList : "+mIsNoteList);
				LogUtil.i("mIsScrapFromNoteList : "+ScrapViewerData.mIsScrapFromNoteList);
				LogUtil.i("mIsCallgetMoreScrapItems : "+mIsCallgetMoreScrapItems);
				LogUtil.i("ScrapMainActivity.needCallRequestScrapList : "+ScrapMainActivity.needCallRequestScrapList);
				LogUtil.i("############################################################ ");
				
				// mRefreshScrapList is not cleared here. The scrap or note list reply consumes it,
				// dropping the accumulated rows before the new page is added.
				if(ScrapMainActivity.mRefreshScrapList) {					
					requestUserTagList();
					startGetScrapList();
				} 
				
				// In plain scrap mode, a reload happens only when the list is empty and no load is
				// pending. In note mode with needCallRequestScrapList false, the same empty check
				// applies to notes. In note mode with the flag true, a reload always happens.
				// startGetScrapList consumes the flag, so after the title menu sets it to false, a
				// resume only flips it back.
				if((!mIsNoteList && !ScrapViewerData.mIsScrapFromNoteList) || !ScrapMainActivity.needCallRequestScrapList) {
					if(!mIsNoteList && !ScrapViewerData.mIsScrapFromNoteList) {
						LogUtil.i("########################### mScrapCurrentItem.size() : "+mScrapCurrentItem.size());
						if(mScrapCurrentItem != null && mScrapCurrentItem.size() <= 0 && !mIsCallgetMoreScrapItems) {
							requestUserTagList();
							startGetScrapList();
						}
					} else {
						if(mNoteCurrentItem != null && mNoteCurrentItem.size() <= 0 && !mIsCallgetMoreScrapItems) {
							requestUserTagList();
							startGetScrapList();
						}
					}				
				} else {
					requestUserTagList();
					startGetScrapList();
				}		
				// A scrap id left in ScrapViewerData means the viewer changed something. With
				// mIsDeleteScrap set, the matching row is removed locally; otherwise that one
				// scrap is fetched again so its tags are merged.
				if(ScrapViewerData.getScrapID() != null) {
					if(ScrapViewerData.mIsDeleteScrap) {
						if(!mIsNoteList && !ScrapViewerData.mIsScrapFromNoteList) {							
							for(int i = 0; i < mScrapCurrentItem.size(); i++) {
								if(mScrapCurrentItem.get(i).scrap_id.equals(ScrapViewerData.getScrapID())) {
									mScrapCurrentItem.remove(mScrapCurrentItem.get(i));
									if(mScrapCurrentItem == null || mScrapCurrentItem.size() <= 0) {																
										showNotExistScrap();
									} 
									mScrapListAdapter.notifyDataSetChanged();
								}
							}		
						} else {
							for(int i = 0; i < mNoteCurrentItem.size(); i++) {
								if(Integer.toString(mNoteCurrentItem.get(i).contents_id).equals(ScrapViewerData.getScrapID())) {
									mNoteCurrentItem.remove(mNoteCurrentItem.get(i));
									if(mNoteCurrentItem == null || mNoteCurrentItem.size() <= 0) {																
										showNotExistScrap();
									} 
									mScrapNoteListAdapter.notifyDataSetChanged();
								}
							}
						}
						
						// Both viewer values are cleared so that the next resume does not repeat
						// the removal.
						ScrapViewerData.setScrapID(null);
						ScrapViewerData.isDeleteScrap(false);
						
						if(misSpecificScrap) {
							misSpecificScrap = false;
						}
					} else {
						// 스크랩 보기 화면에서 TAG정보가 변경될 때
						misSpecificScrap = true;
						requestUserTagList();
						requestScrapList(ScrapViewerData.getScrapID());
					}				
				}
				// Whatever path was taken, tag views and the adapter are refreshed. In note mode
				// the header name is also reread, since the tag may have been renamed.
				mScrapListFragmentListener.getUserTagListNotifyDataSetChanged();
				if(mIsNoteList) {
					if(mScrapNoteListAdapter != null) {
						mScrapNoteListAdapter.notifyDataSetChanged();
					}
					if(mUserTagId != null) {
						mScrapTagName.setText(((ScrapMainActivity)getActivity()).getUserTagName(mUserTagId));
					}
				} else {
					if(mScrapListAdapter != null) {
						mScrapListAdapter.notifyDataSetChanged();
					}					
				}
			}			
		}
	}
	
	/**
	 * Records mPosition+2 in mCurrentListPosition whenever a row has been targeted.
	 */
	public void onPause() {
		super.onPause();
		if(mPosition >= 0) {
			mCurrentListPosition = mPosition+2;
		}
		
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    LogUtil.e("########################### [onDestroy]");
	    // Pending login-timeout messages are dropped and the loading dialog is cancelled, so no
	    // queued work touches a destroyed window. startLoading and stopLoading do nothing once
	    // mLoadingDialog is null.
	    if(mUBoxLoginInfoHander != null) {
	    	mUBoxLoginInfoHander.removeCallbacksAndMessages(null);
	    	mUBoxLoginInfoHander = null;
	    }
	    
	    if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
	    	mLoadingDialog.cancel();
	    }
	    mLoadingDialog = null;
	}

	private void setListView() {
	
		mScrapListView = (ListView)mView.findViewById(R.id.scrap_list);

		// A page is requested when the last row becomes visible and the server has more items than
		// are loaded. For example, with a total of 45 and 20 loaded, reaching row 20 of 20 starts
		// one task for items 21 to 40; the pending flag stops a second task while the first runs.
		mScrapListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			    			 int visibleItemCount, int totalItemCount) {
				if ( (firstVisibleItem + visibleItemCount) == totalItemCount) {
					if(mTotalScrapList > mCurrentTotalScrapSize) {
						mVisibleCount = firstVisibleItem + visibleItemCount;
						mTotalItemCount = totalItemCount;
						if(mIsNoteList) {
							if(!mIsCallgetMoreScrapItems) {
								mIsCallgetMoreScrapItems = true;
								new getMoreNoteItems().execute(mNoteCurrentItem);
							}
						} else {
							if(!mIsCallgetMoreScrapItems) {
								mIsCallgetMoreScrapItems = true;
								new getMoreScrapItems().execute(mScrapCurrentItem);
							}
						}						
					}
				} 
			}
		});
	}

	/**
	 * 리스트 뷰와 어뎁터를 연결한다.
	 */
	private void setAdapter() {
		// Builds the adapter for the current mode and one listener shared by all rows, which opens
		// the more menu or handles taps on a row and its tag strip.
		int scrapListItemLayout = R.layout.docviewer_scrap_list_item;
		if(Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == DisplayMetrics.DENSITY_XHIGH) {
			scrapListItemLayout = R.layout.docviewer_scrap_list_item_1280x960;
		}
		
		if(mIsNoteList) {
			mScrapNoteListAdapter = new ScrapNoteListAdapter(mContext, scrapListItemLayout, mNoteCurrentItem);
		} else {
			mScrapListAdapter = new ScrapListAdapter(mContext, scrapListItemLayout, mScrapCurrentItem);
		}
		
		mShowMoreMenuDialogListener = new CustomListener()
		{
			
			@Override
			public void onSelectListItem(int value) {
			}

			@Override
			public void onSelectListItem(int position, View view, int[] positionXY) {
				// mPosition is stored before the menu opens, so every menu action targets this
				// row. The menu is placed after show(), because setPositionDialog edits the layout
				// params of the shown root.
				mPosition = position;
				mShowMoreMenu.show();
				setPositionDialog(view, positionXY);
			}

			@Override
			public void onAddNewTagListener(int value, String id, String string, String color) {
			}
			
			@Override
			public void onSelectListItem(int position, boolean isTag) {
			}
			
			@Override
			public void onAddUserTagListener(int value, ArrayList<UserTagListResponse.UserTagList> tagList) {
			}

			// While a tag register or delete is still pending and the activity's currentState is
			// 11, further taps are ignored, so only one tag request is in flight at a time.
			@Override // (int) 호출된 위치, (ArrayList) 리스트에 생성된 tag데이터 위치값 
			public void onSelectListItem(int position, boolean isClickedListItem, ArrayList<int []>  arrXYW)
			{
				if(mIsCompleteTagRegistDelete == false && getActivity() != null) {
    				ScrapMainActivity mainActivity = (ScrapMainActivity)getActivity();
    				if(mainActivity.currentState == 11) {
    					return;
    				}
    			}
				
				mTagPositions = arrXYW;
				
				// The last chip position is used for the animation; with one entry the index is 0,
				// and with three entries it is 2.
				int idx = 0;
				if(arrXYW.size() == 1) {
					idx = 0;
				} else {
					idx = arrXYW.size()-1;
				}
				
				int [] tagArr = arrXYW.get(idx);			
			    pos_x = tagArr[0];
			    pos_y = tagArr[1];
			    
			    mPosition = position;
				String scrap_id = null;
				String title = null;
				
				// Notes are identified by contents_id turned into a string, scraps by scrap_id;
				// the same id form is used for every request about the row.
				if(mIsNoteList) {
					scrap_id = Integer.toString(mNoteCurrentItem.get(mPosition).contents_id);
					title = mNoteCurrentItem.get(mPosition).title;
				} else {
					scrap_id = mScrapCurrentItem.get(mPosition).scrap_id;
					title = mScrapCurrentItem.get(mPosition).title;
				}
				
				if(getActivity() != null) {					
					ScrapMainActivity mainActivity = (ScrapMainActivity)getActivity();
					
					// When currentState is 11, a tap applies the activity's selected tag to this
					// row instead of opening the viewer.
					if(mainActivity.currentState == 11) {						
						mainActivity.isNeedUpdateTagList = true;
											
						int h_TagPosition = ((ScrapMainActivity)getActivity()).currentTagPosition;
	                	((ScrapMainActivity)getActivity()).currentTagId = mUserTagListData.getUserTagList().get(h_TagPosition).user_tag_id;
	                	((ScrapMainActivity)getActivity()).refreshTagInfo();
	                	
                    	// A selected tag without an id is first registered on the server with the
                    	// name " " and its color. The event 17 reply then sets currentTagId and
                    	// calls setUserTagOnList with the new id. mIngColorStr stops a second
                    	// registration for the same color while the first is pending.
                    	if(((ScrapMainActivity)getActivity()).currentTagId == null) {                    		
                    		String ingColor = mUserTagListData.getUserTagList().get(h_TagPosition).user_tag_color;
                    		if(!mIngColorStr.equals(ingColor)) {
                    			String addTagName = " ";
								requestAddNewTag(addTagName, ingColor);
                    		}                    		
                    		mIngColorStr = ingColor;
                    	} else {
                    		// 일반 스크랩 보기에 태그 추가/삭제 
                    		setUserTagOnList(scrap_id, "", false);
                    	}
  				  
					} else {
						// Any other state opens the viewer for the row, passing the id, the title,
						// the note-list flag and the user's imory id.
						Intent intent = new Intent(mContext, ScrapViewerActivity.class);	
						intent.putExtra("EXTRA_SCRAP_ID", scrap_id);
						intent.putExtra("EXTRA_SCRAP_TITLE", title);
						intent.putExtra("EXTRA_SCRAP_NOTE_LIST", mIsNoteList);
						intent.putExtra("EXTRA_UTILITY_IMORYID", CommonUtils.getMyImoryId(mContext));
						startActivity(intent);						
					}					
				}
			}
		};
		
		// The listener is handed to the adapter before the adapter is set on the list, so rows
		// created by the first layout pass already have it.
		if(mIsNoteList) {
			mScrapNoteListAdapter.showMoreMenuDialogListener(mShowMoreMenuDialogListener);
			mScrapListView.setAdapter(mScrapNoteListAdapter);
		} else {
			mScrapListAdapter.showMoreMenuDialogListener(mShowMoreMenuDialogListener);
			mScrapListView.setAdapter(mScrapListAdapter);
		}
		
	}
	
	/**
	 * Consumes needCallRequestScrapList. When it is true, one load is sent and the flag is
	 * cleared. When it is false, nothing is sent, the flag is set back to true for the next
	 * resume, and the pending flag is released.
	 */
	private void startGetScrapList() {
		LogUtil.d("############ ScrapMainActivity.needCallRequestScrapList : "+ScrapMainActivity.needCallRequestScrapList);
		 
		if(ScrapMainActivity.needCallRequestScrapList) {
			ScrapMainActivity.needCallRequestScrapList = false;
			mIsCallgetMoreScrapItems = true;
			if(!mIsNoteList && !ScrapViewerData.mIsScrapFromNoteList) {
				// A scrap id left by the viewer means only that scrap is fetched, with
				// misSpecificScrap set so the reply merges it into its row. This applies in both
				// modes, because a note-list reply cannot carry a single scrap.
				if(ScrapViewerData.getScrapID() != null) { // 특정 스크랩 보기에서 Tag정보 수정시							
					misSpecificScrap = true;
					requestScrapList(ScrapViewerData.getScrapID());
				} else {
					requestScrapList();
				}
			} else {				
				if(ScrapViewerData.getScrapID() != null) {
					misSpecificScrap = true;
					requestScrapList(ScrapViewerData.getScrapID());
				} else { // all note list 보기
					requestNoteList();
				}
			}
		} else {
			mIsCallgetMoreScrapItems = false;
			ScrapMainActivity.needCallRequestScrapList = true;
		}
	}
	
	/**
	 * Toggles one tag on the row at mPosition. The tag is the id passed in for a newly registered
	 * tag, or otherwise the activity's currentTagId. If the row already carries it, a delete
	 * (event 23) is sent; otherwise a register (event 22) is sent. For example, with row tags [a,
	 * b] and current tag b, b is deleted. Both requests use contents type "1".
	 */
	private void setUserTagOnList(String scrap_id, String tag_id, boolean isNewTag) {
		
		ArrayList<String> userTags = new ArrayList<String>();
		String tagId = "";	
		if(isNewTag) {
			tagId = tag_id;
		} else {
			tagId = ((ScrapMainActivity)getActivity()).currentTagId;
		}
		userTags.add(tagId);
		
		// The flag is taken here and returned only by the event 22 or 23 reply, error or
		// exception; while a request is pending, this method sends nothing.
		if(mIsCompleteTagRegistDelete) {
			mIsCompleteTagRegistDelete = false;
			
			if(!mIsNoteList) {
				/** Request/Response Callback Server API **/
				ScrapListResponse.UserTags mTmpTags = mScrapCurrentItem.get(mPosition).userTags;
				if(mTmpTags != null && mTmpTags.user_tag_ids.size() >= 1) {
					if(mTmpTags.user_tag_ids.contains(tagId)) {
						deleteScrapTagItem("1", scrap_id, userTags);
					} else {
						registScrapTagItem("1", scrap_id, userTags);
					}
				} else {
					registScrapTagItem("1", scrap_id, userTags);
				}		
				
			} else {
				/** Request/Response Callback Server API **/
				NoteListResponse.UserTags mTmpTags = mNoteCurrentItem.get(mPosition).userTags;
				if(mTmpTags != null && mTmpTags.user_tag_ids.size() >= 1) {
					if(mTmpTags.user_tag_ids.contains(tagId)) {
						deleteScrapTagItem("1", scrap_id, userTags);
					} else {
						registScrapTagItem("1", scrap_id, userTags);
					}
				} else {
					registScrapTagItem("1", scrap_id, userTags);
				}
			}
		}
	}
	
	/**
	 * Public refresh of whichever adapter matches the current mode.
	 */
	public void notifyDataSetChangedList() {
		if(mIsNoteList) {
			mScrapNoteListAdapter.notifyDataSetChanged();
		} else {
			mScrapListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Drops the row at mPosition after a tag delete removed the tag this note list is filtered by.
	 * When the last note goes, the activity's currentState is set to 12 and the empty text is
	 * shown.
	 */
	public void updateNoteListDeleteTag() {
		if(mIsNoteList && mIsSameIdDeleted) {
			if(mNoteCurrentItem.size() > mPosition) {
				mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_delete_tag));
				mNoteCurrentItem.remove(mPosition);
				if(mNoteCurrentItem.size() <= 0) {
					ScrapMainActivity mainActivity = (ScrapMainActivity)getActivity();
					mainActivity.currentState = 12;
					showNotExistScrap();
				}
				mScrapNoteListAdapter.notifyDataSetChanged();			
			}
		}
	}
	
	/**
	 * The menu is assumed to be 196dp tall, or 333dp on the listed density and height
	 * combinations. If it does not fit below the row's top in the window, it is placed above with
	 * its background flipped. For example, on a 1280-pixel-high screen with a row at y 1100, a
	 * menu needing 392px exceeds the 180px left, so topMargin becomes 708.
	 */
	private void setPositionDialog(View view, int[] position) {
		float more_menu_h = 196.0f;// scrap more menu dialog
		if((Tools.getDpi(mContext) == DisplayMetrics.DENSITY_MEDIUM && Tools.getDisplayHeight(mContext) == 1024) 
				|| (Tools.getDpi(mContext) == DisplayMetrics.DENSITY_XHIGH && Tools.getDisplayHeight(mContext) >= 1834)
				|| (Tools.getDpi(mContext) == DisplayMetrics.DENSITY_TV && Tools.getDisplayHeight(mContext) >= 1280)) {
			more_menu_h = 333.0f;
		}
		
		if(view != null) {
			int[] viewLocation = {0, 0};
			view.getLocationInWindow(viewLocation);
			
			RelativeLayout moreMenuLayout = (RelativeLayout)mShowMoreMenu.getRootLayout();					
			FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams)moreMenuLayout.getLayoutParams();
			if(lParam != null) {
				if(Tools.getPxFromDip(mContext, more_menu_h) > (Tools.getDisplayHeight(mContext) - viewLocation[1])) {
					lParam.topMargin = viewLocation[1] - (Tools.getPxFromDip(mContext, more_menu_h));
					mShowMoreMenu.setBackgroundUp(true);						
				} else {
					lParam.topMargin = viewLocation[1];
					mShowMoreMenu.setBackgroundUp(false);						
				}					
				moreMenuLayout.setLayoutParams(lParam);
			}
		}
	}
		
	/**
	 * In note mode the first four characters of mUserTagImage are dropped and the rest is appended
	 * to "scrap_icon_middle_" to find a drawable by name. getIdentifier returns 0 when no drawable
	 * matches.
	 */
	private void initUILayout() {		
        mScrapEmptyText = (TextView)mView.findViewById(R.id.scrap_empty_text);
        
        // [UI] TAG ---------------------------------------------------    
        mScrapTagLayout = (RelativeLayout)mView.findViewById(R.id.scrap_tag_layout);
        mTagSlideLayout = (LinearLayout)mView.findViewById(R.id.tag_slide_layout);
        mSettingTagCompleteBtn = (Button)mView.findViewById(R.id.tag_slide_setting_complete);
        
        mScrapBackArrow = (Button)mView.findViewById(R.id.back_arrow);
        mScrapTagColor = (View)mView.findViewById(R.id.scrap_tag_image);
        mScrapTagName = (TextView)mView.findViewById(R.id.scrap_tag_name);
        
        if(mIsNoteList) {
        	mUserTagImage = mUserTagImage.substring(4);
			int userTagColor = mContext.getResources().getIdentifier("scrap_icon_middle_"+mUserTagImage, "drawable", mContext.getPackageName());
			mScrapTagColor.setBackgroundResource(userTagColor);
			mScrapTagName.setText(((ScrapMainActivity)getActivity()).getUserTagName(mUserTagId));
			mScrapTagLayout.setVisibility(View.VISIBLE);
        } else {
        	mScrapTagLayout.setVisibility(View.GONE);
        }
				
		mScrapTagLayout.setOnClickListener(this);
		mScrapBackArrow.setOnClickListener(this);
		mSettingTagCompleteBtn.setOnClickListener(this);
	}
	
	/**
	 * The tag header and the back arrow share one action: in note mode they mark the tag list for
	 * update, leave note mode, restore the host's buttons and pop this fragment; outside note mode
	 * they do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.setting_tag:
				mTagSlideLayout.setVisibility(View.VISIBLE);
				break;						
			case R.id.scrap_tag_layout:	
			case R.id.back_arrow:
				if(mIsNoteList) {
					ScrapMainActivity.isNeedUpdateTagList = true;
					mIsNoteList = false;					
					mScrapListFragmentListener.setHideAddTagButton(true);
					mScrapListFragmentListener.setHideTagSlideLayout();
					getActivity().getSupportFragmentManager().popBackStack();					
				}				
				break;
			case R.id.tag_slide_setting_complete:
				mTagSlideLayout.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * Back press follows the same steps as the back arrow in note mode; in the plain scrap list it
	 * finishes the activity.
	 */
	public void onBackPressed() {		
		if(mIsNoteList) {
			ScrapMainActivity.isNeedUpdateTagList = true;
			mIsNoteList = false;					
			mScrapListFragmentListener.setHideAddTagButton(true);
			mScrapListFragmentListener.setHideTagSlideLayout();
			if(getActivity().getSupportFragmentManager() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
			}				
		} else {
			getActivity().finish();
		}			
	}
	
	/**
	 * Menu positions map to actions: 0 edit title, 1 edit tags, 2 toggle favorite, 3 share, 4
	 * delete. All of them act on the row at mPosition.
	 */
	private void setShowMoreMenu() {
		mShowMoreMenu = new ScrapListMoreMenu(mContext);
		mShowMoreMenu.setOnItemClickListener(new CustomListener() {
			
			@Override
			public void onSelectListItem(int position) {
				switch(position) {
				// needCallRequestScrapList is set to false so that returning from the title editor
				// does not reload the list. The new title is sent through updateScrapTitle, which
				// URL-encodes it.
				case 0: 
					{
						ScrapMainActivity.needCallRequestScrapList = false;
						String title = null;
						String scrap_id = null;
						if(mIsNoteList) {
							title = mNoteCurrentItem.get(mPosition).title;
							scrap_id = Integer.toString(mNoteCurrentItem.get(mPosition).contents_id);
						} else {
							title = mScrapCurrentItem.get(mPosition).title;
							scrap_id = mScrapCurrentItem.get(mPosition).scrap_id;
						}
						
						Intent intent = new Intent(mContext, ScrapTitleEditDialogActivity.class);
						intent.putExtra("EXTRA_SCRAP_TITLE", title);
						intent.putExtra("EXTRA_SCRAP_TITLE_UPDATE", true);
						intent.putExtra("EXTRA_SCRAP_NOTE_LIST", mIsNoteList);						
						getActivity().startActivityForResult(intent, 1004);
					}
					break;
				case 1:
					// Without a user tag list the menu returns before dismissing, so it stays
					// open.
					if(mUserTagListData.getUserTagList() != null) {
						mUserTagList = mUserTagListData.getUserTagList();
						for(int i = 0; i < mUserTagList.size(); i++) {
							if(mUserTagList.get(i) != null) {								
								LogUtil.i("################### "+mUserTagList.get(i)+"/"+mUserTagList.get(i).user_tag_id+"/"+mUserTagList.get(i).user_tag_name);
							} else {
								LogUtil.i("################### UserTagList --> "+i+" is Null");
							}						
						}
						
						ArrayList<String> temp = null;
						if(mIsNoteList) {
							if(mNoteCurrentItem.get(mPosition).userTags != null) {
								temp = (ArrayList<String>)mNoteCurrentItem.get(mPosition).userTags.user_tag_ids;
							}						
						} else {
							if(mScrapCurrentItem.get(mPosition).userTags != null) {						
								temp = (ArrayList<String>)mScrapCurrentItem.get(mPosition).userTags.user_tag_ids;
							}
						}
						
						// The dialog's selection set is rebuilt. Each tag the row carries is
						// marked isSelected 1 and added. For example, with row tags [t2] and list
						// [t1, t2, t3], only t2 is marked. The inner scan stops at the first null
						// entry of the list.
						mUserTagListData.removeAllScrapUserTag();
						
						if(temp != null) {
							for(int i = 0; i < temp.size(); i++) {
								for(int j = 0; j < mUserTagList.size(); j++) {
									if(mUserTagList.get(j) != null) {
										if(temp.get(i).equals(mUserTagList.get(j).user_tag_id)) {
											mUserTagList.get(j).isSelected = 1;
											mUserTagListData.addScrapUserTag(mUserTagList.get(j));
										}
									} else {
										break;
									}								
								}
							}
						}
						
						if(mIsNoteList) {
							if(mNoteCurrentItem.get(mPosition).userTags != null) {							
								mOriginalTagList = (ArrayList<String>)mNoteCurrentItem.get(mPosition).userTags.user_tag_ids;
							}
						} else {
							if(mScrapCurrentItem.get(mPosition).userTags != null) {	
								mOriginalTagList = (ArrayList<String>)mScrapCurrentItem.get(mPosition).userTags.user_tag_ids;
							}
						}						
						
						final ScrapTagEditDialog editDialog = new ScrapTagEditDialog(mContext, mUserTagList, false);
						if(mIsNoteList) {
							editDialog.setScrapId(mNoteCurrentItem.get(mPosition).contents_id);
						} else {
							editDialog.setScrapId(mScrapCurrentItem.get(mPosition).scrap_id);						
						}				
						// Result 1 means the tags changed: after a 300 ms pause the row's scrap is
						// fetched again as a single scrap, so the reply merges its tags and memo,
						// and in note mode may drop the note. Any other result only refreshes the
						// views. In both cases the host's tag views are refreshed and
						// mOriginalTagList is cleared.
						editDialog.setOnClickListener(new CustomListener() {
							
							@Override
							public void onSelectListItem(int position) {
								if(position == 1) {
									try {										 
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									if(mIsNoteList) {										
										ScrapMainActivity.isNeedUpdateTagList = true;				

										requestScrapList(Integer.toString(mNoteCurrentItem.get(mPosition).contents_id));
									} else {
										requestScrapList(mScrapCurrentItem.get(mPosition).scrap_id);
									}
									misSpecificScrap = true;
									stopLoading();
								} else {
									if(mIsNoteList) {
										mScrapNoteListAdapter.notifyDataSetChanged();
										mScrapTagName.setText(((ScrapMainActivity)getActivity()).getUserTagName(mUserTagId));
									} else {
										mScrapListAdapter.notifyDataSetChanged();							
									}
								}
								mScrapListFragmentListener.getUserTagListNotifyDataSetChanged();
								mOriginalTagList = null;						
								editDialog.dismiss();
							}
							
							@Override
							public void onSelectListItem(int value, boolean isClickedListItem) {
							}

							@Override
							public void onAddNewTagListener(int value, String id, String string, String color) {
							}

							@Override
							public void onSelectListItem(int position, View view, int[] positionXY)
							{
							}

							@Override
							public void onSelectListItem(int position, boolean isClickedListItem, ArrayList<int[]> arrXYW)
							{
							}

							@Override
							public void onAddUserTagListener(int value, ArrayList<UserTagListResponse.UserTagList> tagList) {
							}
						});
						editDialog.show();						
					} else {
						return;
					}
					break;
				// Favorite toggles at once; share opens the share dialog with reloads suppressed
				// on return; delete asks for confirmation first.
				case 2:
					requestSetFavorite();
					break;
				case 3:
					ScrapMainActivity.needCallRequestScrapList = false;
					mShareDialog.show();
					break;
				case 4:
					requestDeleteScrap();
					break;
				}
				
				// Every choice closes the menu except the early return in the tag case.
				mShowMoreMenu.dismiss();				

			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem) {
			}

			@Override
			public void onAddNewTagListener(int value, String id, String string, String color) {
			}

			@Override
			public void onSelectListItem(int position, View view, int[] positionXY)
			{
			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem, ArrayList<int[]> arrXYW)
			{
			}

			@Override
			public void onAddUserTagListener(int value, ArrayList<UserTagListResponse.UserTagList> tagList) {
			}
		});
	}


	
	/**
	 * The share choices use the row at mPosition. Position 0 starts the message activity with
	 * request code 1006 and the title; 2 and 3 send the detail URL to other apps or by e-mail.
	 * Notes use scrap_url_detail and scraps use url_detail. Position 1 only closes the dialog.
	 */
	private void initShareDialogDialog()
	{
	    mShareDialog = new ShareDialog(mContext);
	    mShareDialog.setOnItemClickListener(new CustomListener()
		{	
			@Override
			public void onSelectListItem(int position)
			{				
				// Set for every choice, so that returning from a share target does not reload the
				// list.
				ScrapMainActivity.needCallRequestScrapList = false;
				switch (position)
				{
					case 0:
					{
                        Intent intent = new Intent(mContext, KakaoTalkMsgActivity.class);		 					
						if(mIsNoteList) {
							intent.putExtra("EXTRA_SCRAP_TITLE", mNoteCurrentItem.get(mPosition).title);
						} else {
							intent.putExtra("EXTRA_SCRAP_TITLE", mScrapCurrentItem.get(mPosition).title);
						}						
						getActivity().startActivityForResult(intent, 1006);   
					}
					break;
					case 2:
					{
						if(mIsNoteList) {							
							SharingDataUtils.send_otherApp(mContext, null, mNoteCurrentItem.get(mPosition).scrap_url_detail);
						} else {
							SharingDataUtils.send_otherApp(mContext, null, mScrapCurrentItem.get(mPosition).url_detail);
						}
						
					}
					break;
					case 3:
					{
						if(mIsNoteList) {
							SharingDataUtils.send_Email(mContext, null, mNoteCurrentItem.get(mPosition).scrap_url_detail);
						} else {
							SharingDataUtils.send_Email(mContext, null, mScrapCurrentItem.get(mPosition).url_detail);
						}		
					}
					break;
				}
				mShareDialog.dismiss();
			}

			@Override
			public void onSelectListItem(int position,
					boolean isClickedListItem) {
			}

			@Override
			public void onAddNewTagListener(int value, String id,
					String string, String color) {				
			}

			@Override
			public void onSelectListItem(int position, View view,
					int[] positionXY) {			
			}

			@Override
			public void onSelectListItem(int position,
					boolean isClickedListItem, ArrayList<int[]> arrXYW) {
			}

			@Override
			public void onAddUserTagListener(int value,
					ArrayList<UserTagListResponse.UserTagList> tagList) {
			}
		});	
	}
	
	/**
	 * Changing the sort restarts paging: the accumulated list and the loaded count are cleared and
	 * the first page is requested with the new sort type, for example "2" for position 1.
	 */
	private void showSortDialog() {
		final ScrapSortDialog sortDialog = new ScrapSortDialog(mContext, mSortType);
		sortDialog.setOnItemClickListener(new CustomListener()
		{	
			@Override
			public void onSelectListItem(int position)
			{
				mSortType = Integer.toString(position+1);
				mScrapCurrentItem.removeAll(mScrapCurrentItem);
				mCurrentTotalScrapSize = 0;
				requestScrapList();
				
				sortDialog.dismiss();
			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem) {
			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem, ArrayList<int[]> arrXYW)
			{
			}

			@Override
			public void onAddNewTagListener(int value, String id, String name, String color) {				
			}

			@Override
			public void onAddUserTagListener(int value, ArrayList<UserTagListResponse.UserTagList> tagList) {
			}

			@Override
			public void onSelectListItem(int position, View view, int[] positionXY)
			{
			}
		});
		
		sortDialog.show();
	}
	
	
	/**
	 * Rebuilds the user tag edit dialog from the shared tag list each time. Closing it refreshes
	 * the adapter, the note header name and the host's tag views.
	 */
	public void showUserTagEditDialog(){ //userTag 추가, 삭제 수 refresh
    	mUserTagList = mUserTagListData.getUserTagList();
		if(mTagEditDialog != null) {
			mTagEditDialog = null;
		}		
		mTagEditDialog = new UserTagEditDialog(mContext, UserTagListData.getInstance().getUserTagList(), false);
		mTagEditDialog.setOnClickListener(new CustomListener() {

			@Override
			public void onSelectListItem(int position) {
				if(mIsNoteList) {
					mScrapTagName.setText(((ScrapMainActivity)getActivity()).getUserTagName(mUserTagId));
  				  mScrapNoteListAdapter.notifyDataSetChanged();
				} else {
					mScrapListAdapter.notifyDataSetChanged();
				}
				mScrapListFragmentListener.getUserTagListNotifyDataSetChanged();
				mTagEditDialog.dismiss();
			}
			
			@Override
			public void onSelectListItem(int position, boolean isClickedListItem) {
			}

			@Override
			public void onAddNewTagListener(int value, String id, String string, String color) {
			}

			@Override
			public void onSelectListItem(int position, View view, int[] positionXY)
			{
			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem, ArrayList<int[]> arrXYW)
			{
			}

			@Override
			public void onAddUserTagListener(int value, ArrayList<UserTagListResponse.UserTagList> tagList) {
			}
		});
		mTagEditDialog.show();
	}

	/**
	  * 스크랩 목록 획득 
	  */
	private void requestScrapList() {
		// First page of scraps, items "1" to "20" in the current sort, with no scrap id; the reply
		// arrives as event 2.
		startLoading();
		ScrapListRequest mScrapListRequest = new ScrapListRequest("1", Integer.toString(NUM_OF_SCRAP), mSortType, null);
		Server.request(mContext, 2, mScrapListRequest, mServerCallBack);	
	}
	
	/**
	  * 특정 스크랩 획득
	  */
	private void requestScrapList(String scrapID) {
		// Fetches one scrap by id with range "1" to "1". It marks a load as pending and clears the
		// viewer's scrap id, so that onResume does not request it again.
		startLoading();
		ScrapListRequest mScrapListRequest = new ScrapListRequest("1", "1", mSortType, scrapID);
		Server.request(mContext, 2, mScrapListRequest, mServerCallBack);		
		if(!mIsCallgetMoreScrapItems) {
			mIsCallgetMoreScrapItems = true;
		}
		if(ScrapViewerData.getScrapID() != null) {				
			ScrapViewerData.setScrapID(null);
		}
	}
	
	private void requestNoteList() {
		// First note page for mUserTagId, items "1" to "20" in the current sort; the reply arrives
		// as event 20.
		startLoading();
		NoteListRequest request = new NoteListRequest("1", Integer.toString(NUM_OF_SCRAP), "1", mSortType, mUserTagId);
		Server.request(mContext, 20, request, mServerCallBack);
	}
	
	private void requestUserTagList() {
		// Reloads the user tags; the event 16 reply refreshes the shared UserTagListData and
		// passes it to the host.
		startLoading();
		UserTagListRequest request = new UserTagListRequest();
		Server.request(mContext, 16, request, mServerCallBack);	
	}
	
	/**
	 * The title is URL-encoded as UTF-8 and stored encoded in mScrapTitle. The event 21 reply
	 * decodes that same value onto the row, so it must not change before the reply arrives.
	 */
	public void updateScrapTitle(String title) {
		startLoading();
		
		try {
			mScrapTitle = URLEncoder.encode(title, "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}
				
		ScrapUpdateRequest request = null;

		if(mIsNoteList) {
			request = new ScrapUpdateRequest(Integer.toString(mNoteCurrentItem.get(mPosition).contents_id), mScrapTitle);
		} else {
			request = new ScrapUpdateRequest(mScrapCurrentItem.get(mPosition).scrap_id, mScrapTitle);
		}		
		
		Server.request(mContext, 21, request, mServerCallBack);
	}
	
	/**
	 * Sends msg with the row's detail URL through SharingDataUtils, passing the activity rather
	 * than mContext.
	 */
	public void shareScrapKakaoTalk(String msg) {
		String detailURL;
		if(mIsNoteList) {
			detailURL = mNoteCurrentItem.get(mPosition).scrap_url_detail;
		} else {
			detailURL = mScrapCurrentItem.get(mPosition).url_detail;
		}
		
		SharingDataUtils.send_KakaoTalk(getActivity(), msg, detailURL);
	}
	
	/**
	 * Flips the flag locally before the request and sends the new value; notes use bookmark,
	 * scraps use favorite. For example, favorite 0 becomes 1 and 1 is sent. A reply with a
	 * non-zero code flips it back to 0.
	 */
	private void requestSetFavorite() {		
		int currentFavorite = 0;
		String scrapId = null;
		if(mIsNoteList) {
			currentFavorite = mNoteCurrentItem.get(mPosition).bookmark;
			scrapId = Integer.toString(mNoteCurrentItem.get(mPosition).contents_id);
		} else {
			currentFavorite = mScrapCurrentItem.get(mPosition).favorite;
			scrapId = mScrapCurrentItem.get(mPosition).scrap_id;
		}
		
		if(currentFavorite == 0) {
			if(mIsNoteList) {
				mNoteCurrentItem.get(mPosition).bookmark = 1;
			} else {
				mScrapCurrentItem.get(mPosition).favorite = 1;
			}
		} else {
			if(mIsNoteList) {
				mNoteCurrentItem.get(mPosition).bookmark = 0;
			} else {
				mScrapCurrentItem.get(mPosition).favorite = 0;
			}
		}
		
		if(mIsNoteList) {
			currentFavorite = mNoteCurrentItem.get(mPosition).bookmark;
		} else {
			currentFavorite = mScrapCurrentItem.get(mPosition).favorite;	
		}
		
		/** Request/Response Callback Server API **/
		SetFavoriteRequest setFavoriteReq = new SetFavoriteRequest(scrapId, currentFavorite);
        Server.request(mContext, 15, setFavoriteReq, mServerCallBack);
	}
	
	/**
	 * Public wrapper for registering tags on content; the reply is event 22.
	 */
	public void registScrapTagItem(String contents_type, String contents_id,
            ArrayList<String> user_tag_ids) {
		startLoading();
		ScrapTagRegistRequest request = new ScrapTagRegistRequest(contents_type,
				contents_id, user_tag_ids);
		Server.request(mContext, 22, request,
				mServerCallBack);
	}

	/**
	 * Public wrapper for removing tags from content; the reply is event 23.
	 */
	public void deleteScrapTagItem(String contents_type, String contents_id,
            ArrayList<String> user_tag_ids) {
		startLoading();
		ScrapTagDeleteRequest request = new ScrapTagDeleteRequest(contents_type,
				contents_id, user_tag_ids);
		Server.request(mContext, 23, request,
				mServerCallBack);
	}	
    	
	/**
	 * Only shows a two-button confirmation. The delete request is sent by mDeleteScrapHandler when
	 * message 2001 arrives.
	 */
	private void requestDeleteScrap() {
		showCommonDialog( 
				 mContext.getResources().getString(R.string.docviewer_message_scrap_delete_title), 
				 mContext.getResources().getString(R.string.docviewer_message_scrap_delete), 
				 DIALOG_TYPE.NONE, 
				 DIALOG_BTN_COUNT.TWO, 
				 mDeleteScrapHandler);
	}
	
	/**
	 * The name is URL-encoded before it is sent; if encoding throws, the raw name is sent. The
	 * reply is event 17.
	 */
	private void requestAddNewTag(String tagName, String color) {
		startLoading();	
		try {
			tagName = URLEncoder.encode(tagName, "UTF-8");			
		} catch(Exception e) {
			e.printStackTrace();
		}			
		UserTagRegistRequest request = new UserTagRegistRequest(tagName, color);
		Server.request(mContext, 17, request, mServerCallBack);
	}
	
	/**
	 * 기존 리스트, 노트 리스트 변경
	 * 1. 처음 진입시 정보가 없을경우
	 * 2. 스크랩 삭제 완료 후 , scrap info 없을경우 
	 * 3. userTag 없으므로 scrap 없다고 UI 처리 
	 */
	private void showNotExistScrap() {
				
		// Views are looked up again when they are null, because this can run before initUILayout
		// or setListView have been called, for example after the logged-out branch of
		// onCreateView.
		if(mScrapListFragmentListener != null) {
			mScrapListFragmentListener.setHideAddTagButton(true);
		}
		
		if(mScrapEmptyText == null) {
			mScrapEmptyText = (TextView)mView.findViewById(R.id.scrap_empty_text);
		}
		if(mIsNoteList || ScrapViewerData.mIsScrapFromNoteList) {
			mScrapEmptyText.setText(mContext.getResources().getString(R.string.docviewer_scrap_not_exist_scrap_in_tag1));
		} else {
			mScrapEmptyText.setText(mContext.getResources().getString(R.string.docviewer_scrap_not_exist_scrap));
		}		
		mScrapEmptyText.setVisibility(View.VISIBLE);
		
		if(mScrapListView == null) {
			mScrapListView = (ListView)mView.findViewById(R.id.scrap_list);
		}
		mScrapListView.setVisibility(View.GONE);
	}
	
	/**
	 * display Scrap List
	 */
	private void showScrapList() {
		
		// Counterpart of showNotExistScrap, with the same lazy lookups; called when a list reply
		// has a positive total.
		if(mScrapListView == null) {
			mScrapListView = (ListView)mView.findViewById(R.id.scrap_list);
		}
		mScrapListView.setVisibility(View.VISIBLE);
		
		if(mScrapEmptyText == null) {
			mScrapEmptyText = (TextView)mView.findViewById(R.id.scrap_empty_text);
		}
		mScrapEmptyText.setVisibility(View.GONE);
	}
    
    /**
     * The sort item is added only in the plain scrap list, and options exist only when
     * onCreateView found a login.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	if(!mIsNoteList) {
    		menu.add(0, OPTIONMENU_SORT, 0, mContext.getResources().getString(R.string.docviewer_scrap_list_sort));
    	}
        
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
    	case OPTIONMENU_SORT:
    		showSortDialog();    		
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
    		break;
        }
        return result;
    }
    
    /**
     * Shows the loading dialog only when it exists and is not already showing, so nested requests
     * share one dialog.
     */
    private void startLoading() {
    	if(mLoadingDialog != null && !mLoadingDialog.isShowing()) {
    		if(!mLoadingDialog.isShowing()) {
    			mLoadingDialog.show();
    		}
    	}
    }
    
    /**
     * A single stop closes the shared dialog, even if other requests started with it are still
     * pending.
     */
    private void stopLoading() {
    	if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
    		mLoadingDialog.cancel();
    	}
    }   
    
  //=========================== COMMON DIALOG ===========================//
    private void showCommonDialog(String title, String message, DIALOG_TYPE type, DIALOG_BTN_COUNT count, Handler handler) {
		// Any visible dialog is replaced. The new one is created only while the activity reported
		// by Tools.isRunningActivity is running; otherwise nothing is shown and mCount still
		// changes.
		mCount = count;
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		
		boolean isRunningActivity = Tools.isRunningActivity((Activity)mContext);
		LogUtil.e("############################## isRunningActivity : "+isRunningActivity);
		if(isRunningActivity) {
			mDialog = new CommonDialog(mContext, title, message, type, count, handler);

			if(count == DIALOG_BTN_COUNT.TWO) {
				mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
				mDialog.setCanbleBtnText(mContext.getResources().getString(R.string.docviewer_cancel));
			} else {				
				mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
			}
			mDialog.show();
		}
    }
	
	/**
	 * On message 2001 it sends a delete for the row at mPosition as a one-element id list; the
	 * reply is event 1. Other messages are ignored.
	 */
	protected Handler mDeleteScrapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
				ArrayList<String> scrap_ids = new ArrayList<String>();
				if(mIsNoteList) {
					scrap_ids.add(Integer.toString(mNoteCurrentItem.get(mPosition).contents_id));
				} else {
					scrap_ids.add(mScrapCurrentItem.get(mPosition).scrap_id);
				}
				
				startLoading();
				ScrapDeleteRequest request = new ScrapDeleteRequest(scrap_ids);
				Server.request(mContext, 1, request, mServerCallBack);	
				break;
			}
		}
	};
	    
    //================================================================//
    //============================ Callback ==========================//
    //================================================================//
	private ICallBack mServerCallBack = new ICallBack() {
		
		@Override
		public void onSuccess(int nServerEvent, Response response) {
			stopLoading();
			// A scrap-list reply is either a page, which is appended, or a single scrap while
			// misSpecificScrap is set, which is merged into its row. A total of zero shows the
			// empty state.
			if (nServerEvent == 2) { // SCRAP LIST 	
				ScrapListResponse scrapListResponse = (ScrapListResponse)response;

				if(scrapListResponse.total_count > 0) {
					showScrapList();if(!misSpecificScrap) {
						mTotalScrapList = scrapListResponse.total_count;
					}
					
					LogUtil.d("############# mIsNoteList : "+mIsNoteList+"/ScrapViewerData.mIsScrapFromNoteList : "+ScrapViewerData.mIsScrapFromNoteList);					
					// The reply's scraps replace mScrapItem only when the list did not come from a
					// note list. For a note-origin single scrap, mScrapItem stays unchanged, and
					// the merge below reads the reply directly.
					if(!mIsNoteList && !ScrapViewerData.mIsScrapFromNoteList) {
						LogUtil.d("############# mScrapItem : "+String.valueOf(mScrapItem));
						if(mScrapItem != null) {
							mScrapItem.removeAll(mScrapItem);
						}
						
						for(ScrapListResponse.Scrap scrap : scrapListResponse.scraps) {
							mScrapItem.add(scrap);
						}
					}
					
					// For a page, the loaded count grows by the page size (20 loaded plus 20
					// received gives 40). A pending refresh clears the accumulated rows once,
					// before the page is appended.
					if(!misSpecificScrap) {
						if(mScrapItem == null) {
							return;
						} else {
							mCurrentTotalScrapSize += mScrapItem.size();
							
							if(mCurrentListPosition <= 0) {
								mCurrentListPosition = NUM_OF_SCRAP;
							}
							
							if(ScrapMainActivity.mRefreshScrapList) {
								mScrapCurrentItem.removeAll(mScrapCurrentItem);
								ScrapMainActivity.mRefreshScrapList = false;
							}
							
							for(ScrapListResponse.Scrap scrap : mScrapItem) {
								mScrapCurrentItem.add(scrap);
							}
						}					
					} else {
						misSpecificScrap = false;
						ScrapViewerData.setScrapID(null);										
						
						boolean isSameUserTagID = false;
						if(!mIsNoteList && !ScrapViewerData.mIsScrapFromNoteList) {
							for(int i = 0; i < mScrapCurrentItem.size(); i++) {
								if(scrapListResponse.scraps.get(0).scrap_id.equals(mScrapCurrentItem.get(i).scrap_id)) {
									mScrapCurrentItem.get(i).userTags = scrapListResponse.scraps.get(0).userTags;
									mScrapCurrentItem.get(i).memo = scrapListResponse.scraps.get(0).memo;
									break;
								}	
							}
						} else {							
							if(scrapListResponse.scraps.get(0).userTags != null && scrapListResponse.scraps.get(0).userTags.user_tag_ids != null && scrapListResponse.scraps.get(0).userTags.user_tag_ids.size() > 0) {
								mNoteCurrentItem.get(mPosition).userTags.user_tag_ids.removeAll(mNoteCurrentItem.get(mPosition).userTags.user_tag_ids);
								for(int i = 0; i < scrapListResponse.scraps.get(0).userTags.user_tag_ids.size(); i++) {
									if(mUserTagId.equals(scrapListResponse.scraps.get(0).userTags.user_tag_ids.get(i))) {
										isSameUserTagID = true;
									}
									mNoteCurrentItem.get(mPosition).userTags.user_tag_ids.add(scrapListResponse.scraps.get(0).userTags.user_tag_ids.get(i));
								}	
								mNoteCurrentItem.get(mPosition).memo = scrapListResponse.scraps.get(0).memo;
							} 
							
							if(!isSameUserTagID) {
								mNoteCurrentItem.remove(mNoteCurrentItem.get(mPosition));
							}
							
							if(mNoteCurrentItem.size() <= 0) {
								showNotExistScrap();
							}
						}
					}
					
					// Adapter and selection updates are posted to the UI thread. The list jumps to
					// mPosition when it is within the list size, and in scrap mode the add-tag
					// button is shown again.
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run()
						{
							if(!mIsNoteList && !ScrapViewerData.mIsScrapFromNoteList) {
									
								if(mPosition >= 0 && mScrapCurrentItem.size() >= mPosition) {
									mScrapListView.setSelection(mPosition);
								}
								mScrapListAdapter.notifyDataSetChanged();
								
								if(mScrapListFragmentListener != null) {
									mScrapListFragmentListener.setHideAddTagButton(false);
								}
							} else {
								
								if(mPosition >= 0 && mNoteCurrentItem.size() >= mPosition) {
									mScrapListView.setSelection(mPosition);
								}
								mScrapNoteListAdapter.notifyDataSetChanged();
							}							
						}
					});
					
				} else {
					showNotExistScrap();
				}
				// Every scrap-list reply, empty or not, releases the pending-load guard.
				mIsCallgetMoreScrapItems = false;
			} else if(nServerEvent == 1) { // SCRAP DELETE
				// The row at mPosition is removed only if it still exists; an empty list switches
				// to the empty text before the toast.
				ScrapDeleteResponse scrapDeleteResponse = (ScrapDeleteResponse)response;
				
				if(mIsNoteList) {
					if(mNoteCurrentItem != null && mNoteCurrentItem.size() > mPosition) {
						mNoteCurrentItem.remove(mPosition);
					}
					
					if(mNoteCurrentItem == null  || (mNoteCurrentItem != null && mNoteCurrentItem.size() <= 0)) {
						showNotExistScrap();
					}
					mScrapNoteListAdapter.notifyDataSetChanged();
				} else {
					if(mScrapCurrentItem != null && mScrapCurrentItem.size() > mPosition) {
						mScrapCurrentItem.remove(mPosition);
					}
					
					if(mScrapCurrentItem == null || (mScrapCurrentItem != null && mScrapCurrentItem.size() <= 0)) {								
						showNotExistScrap();
					}
					mScrapListAdapter.notifyDataSetChanged();
				}
				mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_deleted_scrap));
				
			} else if(nServerEvent == 16) { // USER TAG LIST
				// The shared tag list is reset by initUserTags, and then reply entries are written
				// by index, but only when the shared list is not empty after that reset. The host
				// then receives the shared list.
				UserTagListResponse userTagListResponse = (UserTagListResponse)response;
				UserTagListData.getInstance().initUserTags();
				
				if(userTagListResponse.userTagList != null && !mUserTagListData.getUserTagList().isEmpty()) {
					for(int i = 0; i < userTagListResponse.userTagList.size(); i++) {
						mUserTagListData.updateUserTag(i, userTagListResponse.userTagList.get(i));
					}
				}
				
				mActivity.runOnUiThread(new Runnable() {						
					@Override
					public void run() {
						if(mIsNoteList) {			
							if(mScrapNoteListAdapter != null) {
								mScrapNoteListAdapter.notifyDataSetChanged();
							}
						} else {								
							if(mScrapListAdapter != null) {
								mScrapListAdapter.notifyDataSetChanged();
							}
						} 
					}
				});
				
				mScrapListFragmentListener.getUserTagList(mUserTagListData.getUserTagList());
				
			} else if(nServerEvent == 20) { // NOTE LIST
				// Note pages have no single-item path: the total is always taken, the guard is
				// released, and the page is appended after any pending refresh has cleared the
				// accumulated notes.
				NoteListResponse noteListResponse = (NoteListResponse)response;
				if(noteListResponse.total_count > 0) {
					if(mScrapListFragmentListener != null) {
						mScrapListFragmentListener.setHideAddTagButton(false);
					}
					showScrapList();
					mTotalScrapList = noteListResponse.total_count;
					mIsCallgetMoreScrapItems = false;
					
					if(mNoteItem != null) {
						mNoteItem.removeAll(mNoteItem);
					}
					
					for(NoteListResponse.NoteList note : noteListResponse.noteList) {
						mNoteItem.add(note);
					}
					
					mCurrentTotalScrapSize += mNoteItem.size();
					
					if(mCurrentListPosition <= 0) {
						mCurrentListPosition = NUM_OF_SCRAP;
					}
					
					// As for scraps, the refresh flag is consumed here: the accumulated notes are
					// dropped once, so this page replaces them instead of being appended.
					if(ScrapMainActivity.mRefreshScrapList) {
						mNoteCurrentItem.removeAll(mNoteCurrentItem);
						ScrapMainActivity.mRefreshScrapList = false;
					}
					
					for(NoteListResponse.NoteList note : mNoteItem) {
						mNoteCurrentItem.add(note);
					}
					// Unlike the scrap path, the selection is set to mPosition without a range
					// check.
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mScrapListView.setSelection(mPosition);
							if(mScrapNoteListAdapter != null) {
								mScrapNoteListAdapter.notifyDataSetChanged();
							}							
						}
					});
					
				} else {
					showNotExistScrap();
				}
			} else if(nServerEvent == 21) { // SCRAP UPDATE
				// The decoded title is written onto the row at mPosition; a decoding failure is
				// printed and the row and toast are skipped.
				try {
					if(mIsNoteList) {
						mNoteCurrentItem.get(mPosition).title = URLDecoder.decode(mScrapTitle, "UTF-8");
						mScrapNoteListAdapter.notifyDataSetChanged();
					} else {
						mScrapCurrentItem.get(mPosition).title = URLDecoder.decode(mScrapTitle, "UTF-8");
						mScrapListAdapter.notifyDataSetChanged();
					}		

					mCustomToast.show(mContext.getResources().getString(R.string.docviewer_message_success_update));
					
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if(nServerEvent == 15) { // Favorite
				// The local flag was flipped before sending. Code 0 keeps it and the toast reports
				// the new state; any other code reports failure and flips the flag back.
				SetFavoriteResponse setFavoriteResponse = (SetFavoriteResponse)response;
				if(setFavoriteResponse.code == 0) {
					if(mIsNoteList) {
						if(mNoteCurrentItem.get(mPosition).bookmark == 0) {
							mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_favorite_not_setting));
						} else {
							mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_favorite_setting));
						}						
					} else {
						if(mScrapCurrentItem.get(mPosition).favorite == 0) {
							mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_favorite_not_setting));
						} else {
							mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_favorite_setting));
						}	
					}						
					
				} else {
					mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_favorite_setting_fail));
					if(mIsNoteList) {
						if(mNoteCurrentItem.get(mPosition).bookmark == 0) {
							mNoteCurrentItem.get(mPosition).bookmark = 1;
						} else {
							mNoteCurrentItem.get(mPosition).bookmark = 0;
						}
					} else {
						if(mScrapCurrentItem.get(mPosition).favorite == 0) {
							mScrapCurrentItem.get(mPosition).favorite = 1;
						} else {
							mScrapCurrentItem.get(mPosition).favorite = 0;
						}
					}
				}
				
			} else if (nServerEvent == 22) { // SCRAP TAG REGIST
				// [ mScrapCurrentItem.get(mPosition) : 현재 스크랩의 데이터]
				 if(mActivity != null) {
					 ((ScrapMainActivity)getActivity()).addTagAnimation(pos_x, pos_y);			
					
					 // The add animation plays at the tapped chip. A tag holder is created when
					 // the row has none, and the activity's currentTagId is appended, so the row
					 // matches the server without a reload. The guard is then released.
					 if(mIsNoteList) {
						 if(mNoteCurrentItem.get(mPosition).userTags == null) {
							 NoteListResponse.UserTags userTags = new NoteListResponse.UserTags();
	                         mNoteCurrentItem.get(mPosition).userTags = userTags;
							 mNoteCurrentItem.get(mPosition).userTags.user_tag_ids = new ArrayList<String>();
						 }					 
						 mNoteCurrentItem.get(mPosition).userTags.user_tag_ids.add(((ScrapMainActivity)getActivity()).currentTagId);
					 } else {
						 if(mScrapCurrentItem.get(mPosition).userTags == null) {
							 ScrapListResponse.UserTags userTags = new ScrapListResponse.UserTags();
	                         mScrapCurrentItem.get(mPosition).userTags = userTags;
							 mScrapCurrentItem.get(mPosition).userTags.user_tag_ids = new ArrayList<String>();
						 }					 
						 mScrapCurrentItem.get(mPosition).userTags.user_tag_ids.add(((ScrapMainActivity)getActivity()).currentTagId);
					 }
				 }
				 
				 mIsCompleteTagRegistDelete = true;				
				 
			} else if (nServerEvent == 23) { // SCRAP TAG DELETE
				
				// The index of the removed tag, the last match or 0 if none, selects its chip from
				// mTagPositions for the delete animation. In note mode it also records whether the
				// removed tag was the list's filter tag. If the index is out of range, the
				// previous pos values are used.
				if(mIsNoteList) {
					String tagSelectId = ((ScrapMainActivity)getActivity()).currentTagId; // 지우려는 tagId
					int idx = 0;
					 
					if(mNoteCurrentItem.get(mPosition).userTags != null && mNoteCurrentItem.get(mPosition).userTags.user_tag_ids != null  && tagSelectId != null) {
						int ms = mNoteCurrentItem.get(mPosition).userTags.user_tag_ids.size();
						
						for(int i = 0; i < ms; i++) {
							String curId = mNoteCurrentItem.get(mPosition).userTags.user_tag_ids.get(i);
							if(curId.equals(tagSelectId)) {
								idx = i;
							} 
						}
						
						if(mTagPositions.size() > idx) {
							// 애니메이션 idx : 지워진 애니메이션 위치 (idx 왼쪽으로 당겨짐)
							int [] tagArr = mTagPositions.get(idx);			
						    pos_x = tagArr[0];
						    pos_y = tagArr[1];		
						    pos_width = tagArr[2];	
						    
						    mIsSameIdDeleted = false;
						    if(mUserTagId.equals(tagSelectId)) {
						    	mIsSameIdDeleted = true;
						    } 
						}
						
						 // ArrayList 삭제
						mNoteCurrentItem.get(mPosition).userTags.user_tag_ids.remove(tagSelectId);
					} 
					
					mScrapNoteListAdapter.notifyDataSetChanged();
				} else {
					int idx = 0;
					 
					if(mScrapCurrentItem.get(mPosition).userTags != null && mScrapCurrentItem.get(mPosition).userTags.user_tag_ids != null  && ((ScrapMainActivity)getActivity()).currentTagId != null) {
						int ms = mScrapCurrentItem.get(mPosition).userTags.user_tag_ids.size();
						
						for(int i = 0; i < ms; i++) {
							String curId = mScrapCurrentItem.get(mPosition).userTags.user_tag_ids.get(i);
							if(curId.equals(((ScrapMainActivity)getActivity()).currentTagId)) {
								idx = i;
							}
						}
						
						if(mTagPositions.size() > idx) {
							// 애니메이션 idx : 지워진 애니메이션 위치 (idx 왼쪽으로 당겨짐)
							int [] tagArr = mTagPositions.get(idx);			
						    pos_x = tagArr[0];
						    pos_y = tagArr[1];		
						    pos_width = tagArr[2];	
						}
						
						 // ArrayList 삭제
						 mScrapCurrentItem.get(mPosition).userTags.user_tag_ids.remove(((ScrapMainActivity)getActivity()).currentTagId);
					} 
					
					mScrapListAdapter.notifyDataSetChanged();
				}				

				((ScrapMainActivity)getActivity()).deleteTagAnimation(pos_x, pos_y, pos_width);
				 
				mIsCompleteTagRegistDelete = true;
				
			} else if(nServerEvent == 17) { // 사용자 태그 추가
				// The new tag becomes the activity's currentTagId and is added to the shared list.
				// setUserTagOnList is then called with the new id, and because the row does not
				// carry that id, it sends a register request.
				UserTagRegistResponse tagRes = (UserTagRegistResponse) response;				
				mIngColorStr = "";
				
				if(tagRes != null) {
					((ScrapMainActivity)getActivity()).currentTagId = tagRes.user_tag_id;
					
					UserTagListResponse.UserTagList mTagData = new UserTagListResponse.UserTagList();
					mTagData.user_tag_id = tagRes.user_tag_id;
					mTagData.user_tag_name = tagRes.user_tag_name;
					mTagData.user_tag_color = tagRes.user_tag_color;
					mUserTagListData.updateUserTag(mTagData);
					 
					if(mIsNoteList) {
						setUserTagOnList(Integer.toString(mNoteCurrentItem.get(mPosition).contents_id), tagRes.user_tag_id, true);
					} else {
						setUserTagOnList(mScrapCurrentItem.get(mPosition).scrap_id, tagRes.user_tag_id, true);
					}							
				}				
			} 
		}

		@Override
		public void onProgress(int cmdType, int progress, int total) {
		}

		// Failed list loads show the empty state and release the load guard; the guard is not
		// released for the tag list (16). Failed tag changes release the tag guard, and a failed
		// new tag clears the pending color. A network error toast always follows.
		@Override
		public void onException(int nServerEvent, Exception exception) {
			stopLoading();
			
			if (nServerEvent == 2 || nServerEvent == 16 || nServerEvent == 20) {
				showNotExistScrap();
				if(nServerEvent != 16) {
					mIsCallgetMoreScrapItems = false;
				}
			}  else if(nServerEvent == 22 || nServerEvent == 23) {
				mIsCompleteTagRegistDelete = true;
			} else if(nServerEvent == 17) {
				mIngColorStr = "";
			}
			mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_error));
		}

		// Performs the same cleanup as onException. Error code 20006 shows a one-button dialog
		// whose handler leaves the app; any other error shows the server message, or a generic one
		// when that message is null or empty.
		@Override
		public void onError(int nServerEvent, int errorCode, String errorMsg) {
			stopLoading();
			
			if (nServerEvent == 2 || nServerEvent == 16 || nServerEvent == 20) {
				showNotExistScrap();
				if(nServerEvent != 16) {
					mIsCallgetMoreScrapItems = false;
				}
			} else if(nServerEvent == 22 || nServerEvent == 23) {
				mIsCompleteTagRegistDelete = true;
			} else if(nServerEvent == 17) {
				mIngColorStr = "";
			}
			
			if(errorCode == Integer.parseInt("20006")) {
				
				
				String dialogTitle = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
				errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
				showCommonDialog(dialogTitle, errorMsg, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
				
			} else {
				if(errorMsg == null || (errorMsg != null && errorMsg.length() <= 0)) {
					errorMsg = mContext.getResources().getString(R.string.docviewer_messge_error_server_request);
				}
				mCustomToast.show(errorMsg);
			}
		}
	};
	
	/**
	 * Fetches the next note page in the background. If the shown list had exactly 5 items
	 * (NUM_OF_SCRAP/4) and the server has more, it forces a refresh from item 1. The range ends at
	 * the smaller of the loaded count plus 20 and the total: with 20 of 45 loaded it asks for 21
	 * to 40, then 41 to 45.
	 */
	private class getMoreNoteItems extends AsyncTask<ArrayList<NoteListResponse.NoteList>, Integer, Long> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading();
		}
		
		@Override
		protected Long doInBackground(ArrayList<NoteListResponse.NoteList>... params) {
			if(!mIsCallgetMoreScrapItems) {
				mIsCallgetMoreScrapItems = true;
			}
			
			if(mTotalItemCount == NUM_OF_SCRAP/4 && mTotalScrapList > mTotalItemCount) {
				LogUtil.d("mTotalItemCount == 5인데 서버에 리스트가 더 있을 경우 기존 리스트 지우고 서버에서 다시 리스트 가져옴");
				ScrapMainActivity.mRefreshScrapList = true;				
				mCurrentTotalScrapSize = 0;
			}
			
			if(mCurrentTotalScrapSize+1 <= mTotalScrapList) {

				int endPage = mCurrentTotalScrapSize+NUM_OF_SCRAP;
				if(endPage > mTotalScrapList) {
					endPage = mTotalScrapList;
				}
				
				LogUtil.e("###### END PAGE : "+endPage);
				
				// The reply is handled by mServerCallBack like any page. The 1500 ms wait only
				// delays onPostExecute, which refreshes the adapter and hides the loading dialog
				// on the UI thread.
				NoteListRequest request = new NoteListRequest(Integer.toString(mCurrentTotalScrapSize+1), Integer.toString(endPage), "1", mSortType, mUserTagId);
				Server.request(mContext, 20, request, mServerCallBack);				
				try {
					Thread.sleep(1500);
				} catch(Exception e) {
					e.printStackTrace();
				}

			}		
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			mActivity.runOnUiThread(new Runnable() {						
				public void run() {
					mScrapNoteListAdapter.notifyDataSetChanged();
					stopLoading();
				}
			});
		}
	}
	
	/**
	 * Same paging as getMoreNoteItems, for scraps, as event 2 with no scrap id. For example, with
	 * 5 shown and a server total of 12, the refresh flag is set, the count drops to 0 and items 1
	 * to 12 are requested, and the reply replaces the list.
	 */
	private class getMoreScrapItems extends AsyncTask<ArrayList<ScrapListResponse.Scrap>, Integer, Long> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading();
		}
		
		@Override
		protected Long doInBackground(ArrayList<ScrapListResponse.Scrap>... params) {
			if(!mIsCallgetMoreScrapItems) {
				mIsCallgetMoreScrapItems = true;
			}
			
    		if(mTotalItemCount == NUM_OF_SCRAP/4 && mTotalScrapList > mTotalItemCount) {
    			LogUtil.d("mTotalItemCount == 5인데 서버에 리스트가 더 있을 경우 기존 리스트 지우고 서버에서 다시 리스트 가져옴");
    			ScrapMainActivity.mRefreshScrapList = true;				
				mCurrentTotalScrapSize = 0;
    		}
    		
    		if(mCurrentTotalScrapSize+1 <= mTotalScrapList) {
				
				int endPage = mCurrentTotalScrapSize+NUM_OF_SCRAP;
				if(endPage > mTotalScrapList) {
					endPage = mTotalScrapList;
				}
				
				LogUtil.e("###### END PAGE : "+endPage);
				
				ScrapListRequest mScrapListRequest = new ScrapListRequest(Integer.toString(mCurrentTotalScrapSize+1), Integer.toString(endPage), mSortType, null);
				Server.request(mContext, 2, mScrapListRequest, mServerCallBack);
				try {
					Thread.sleep(1500);
				} catch(Exception e) {
					e.printStackTrace();
				}

			}		
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			mActivity.runOnUiThread(new Runnable() {						
				public void run() {
					mScrapListAdapter.notifyDataSetChanged();
					stopLoading();
				}
			});
		}
	}
    
	//====================================================================//
	// 공통 다이얼로그 버튼 처리
	private Handler mDialogHandler = new Handler() {
		// Message 2001 starts the home screen through CommonUtils; message 2004 does so only for a
		// one-button dialog. Every message, including others, then finishes all activities through
		// Tools.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:				
				CommonUtils.startUBoxHome(mContext);
				break;
			case 2004:
				if(mCount == DIALOG_BTN_COUNT.ONE) {
					CommonUtils.startUBoxHome(mContext);
				}
				
				break;
			}
			Tools.finishedAllActivity();
		}
	};
	
	//====================================================================//
	// check session Timeout.
	private Handler mUBoxLoginInfoHander = new Handler() {
		// On message 1000 it shows a one-button session dialog that ends in mDialogHandler. The
		// handler is removed and set to null by onDestroy and by retryServerRequest.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
			{
				LogUtil.e("############################## UBOX_LOGIN_INFO_TIMEOUT");
				String dialogTitle = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
				String dialogMessage = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
				showCommonDialog(dialogTitle, dialogMessage, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);	
			}
			
			break;
			
			default:
				break;
			}
		}
	};

	//====================================================================//
	// UBOX SESSION ID Update Listener.
	private UBoxToolsLoginEventListener mLoginEventListener = new UBoxToolsLoginEventListener() {

		// A new login result replaces any open dialog and stops the timeout handler. A change of
		// login info always shows a dialog that leaves the app; otherwise result 0 only shows a
		// toast when this activity is on top, and any other result shows the logout dialog.
		@Override
		public void retryServerRequest(int resultCode, boolean isLoginInfoChange) {
			LogUtil.e("############################## retryServerRequest");
			// A stored value other than 0 stops onResume from loading.
			mSessionStatus = resultCode;
			
			if(mContext != null) {	
				boolean isCurrentActivity = Tools.isTopActivity((Activity)mContext);
				LogUtil.i("############### nSessionStatus : "+resultCode+"/isDifferentUserID : "+isLoginInfoChange+"/isTopActivity : "+isCurrentActivity);
					
					if(mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
					
					String dialogTitle;
					String dialogMessage;
					
					if(mUBoxLoginInfoHander != null) {
						mUBoxLoginInfoHander.removeMessages(1000);
						mUBoxLoginInfoHander = null;
					}	
					
					dialogTitle = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
					dialogMessage = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
					

					if(isLoginInfoChange) {
						dialogMessage = mContext.getResources().getString(R.string.docviewer_messge_check_ubox_login_info);
						showCommonDialog(dialogTitle, dialogMessage, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
					} else {					
						if(resultCode == 0) {
							if(isCurrentActivity) {
								// 임시 메시지 show
								mCustomToast.show(dialogMessage);
							} 
						} else {
							// 로그아웃 상황
							dialogMessage = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
							
							showCommonDialog(dialogTitle, dialogMessage, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.ONE, mDialogHandler);
						}
					}
				}
		}
	
		// Logout closes the tag edit dialog, sets mSessionStatus to 1 so onResume stops loading,
		// and shows the two-button logout dialog.
		@Override
		public void logOutUboxReuest() {
			LogUtil.e("############################## logOutUboxReuest");
			if(mTagEditDialog != null && mTagEditDialog.isShowing()) {
				mTagEditDialog.dismiss();
				mTagEditDialog = null;
			}
			
			mSessionStatus = 1;		// 로그아웃 상황		
			
			String dialogTitle = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
			String dialogMessage = mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
			showCommonDialog(dialogTitle, dialogMessage, DIALOG_TYPE.NONE, DIALOG_BTN_COUNT.TWO, mDialogHandler);	
		}
	};

}
