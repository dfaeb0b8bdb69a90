/*
 * Shows the signed-in user's scrap tags as a grid of cards and lets the user open, add, rename or
 * delete a tag through server commands 16 (list), 17 (register), 18 (update) and 19 (delete).
 * onCreateView checks the stored login, session status and network before it asks for the list,
 * and every request goes through the shared mServerCallBack, which redraws the grid or shows the
 * empty state. A trailing "newTag" card in mUserTagList opens the add dialog, and mPosition
 * carries the chosen card from the grid or its more-menu to the rename, delete and refresh steps.
 * Login receiver events and dialog results arrive on handlers that can send the user to the UBox
 * home and finish every activity.
 */
package lg.uboxtools.docviewer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import lg.uboxtools.docviewer.server.request.UserTagDeleteRequest;
import lg.uboxtools.docviewer.server.request.UserTagListRequest;
import lg.uboxtools.docviewer.server.request.UserTagRegistRequest;
import lg.uboxtools.docviewer.server.request.UserTagUpdateRequest;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.server.response.UserTagListResponse.UserTagList;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.ui.activity.ScrapMainActivity;
import lg.uboxtools.docviewer.ui.adapter.StaggeredAdapter;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog.DIALOG_TYPE;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.ui.dialog.ScrapNewTagDialog;
import lg.uboxtools.docviewer.ui.dialog.ScrapViewerMoreMenu;
import lg.uboxtools.docviewer.ui.fragment.base.CommonFragment;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Fragment whose host activity must implement OnScrapTagFragmentListener so that a tapped tag can
 * be passed up.
 */
public class ScrapTagListFragment extends CommonFragment {
	
	// listener
	private OnScrapTagFragmentListener mScrapTagFragmentListener;

    // UI
	private Context mContext;
	/**
	 * Root view inflated in onCreateView; the lazy lookups of the grid and empty-state views
	 * search it.
	 */
	private View mView = null;
    private CommonDialog mDialog;
    private LoadingDialog mLoadingDialog;
    private CustomToast mCustomToast;
    private GridView mStaggeredGridView;
    private StaggeredAdapter mStaggeredAdapter;
    private ScrapViewerMoreMenu mShowMoreMenu;
    /**
     * Index in mUserTagList of the card last tapped or long-selected; the rename, delete,
     * selection restore and local list edits all read it.
     */
    private int mPosition;
    /**
     * Raw (not URL-encoded) name and colour from the rename dialog, held until command 18 succeeds
     * and then written into the list entry.
     */
    private String mTagColor, mTagName;
    private LinearLayout mNotExistScrapTxt;
    private ScrapNewTagDialog mScrapUpateTagDialog;
    
    // parameter
    private int mCmdType = 0;
    /**
     * Server tags in server order followed by one "newTag" card; null until the first list
     * response arrives.
     */
    private ArrayList<UserTagList> mUserTagList;
    private UserTagListData mUserTagListData;
    /**
     * Button count of the most recent common dialog, read by mDialogHandler to decide whether
     * message 2004 opens the UBox home.
     */
    private CommonDialog.DIALOG_BTN_COUNT mCount;
    /**
     * Session state: -1 before any login event, the value passed to retryServerRequest afterwards,
     * and 1 after a logout or when no login is stored.
     */
    private int mSessionStatus = -1;
    
    
    // interface
    public interface OnScrapTagFragmentListener {
        /**
         * Called with the tag's id, count and colour, plus true because every card in this grid is
         * a user tag.
         */
        public void onArticleSelected(String tagID, String tagCOunt, String tagColr, boolean isUserTag);
        public void reStartInitScrapMain();
    }
    
    /**
     * Binds the host activity as the listener; on a ClassCastException the error is only printed
     * and the listener stays null, so a later tap would fail.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            mScrapTagFragmentListener = (OnScrapTagFragmentListener)activity;
            
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
    }
    
    /*
     * LifeCycle
     * 
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
    	LogUtil.e("################# [ScrapTagListFragment][onCreateView]");
    	// The container's context is kept and later cast to Activity by showCommonDialog and the
    	// login listener, so the fragment must be added to a container inside an activity.
    	mContext = container.getContext();
        // Default layout; the check below replaces it only for the exact 960x1280 display at 320
        // dpi.
        int layoutID = R.layout.docviewer_scrap_tag_list;
        
        // dedicated layout for 960x1280 at 320 dpi
        if(Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320) {
            layoutID = R.layout.docviewer_scrap_tag_list_1280x960;
        }

        mView = layoutInflater.inflate(layoutID, container, false);
        mLoadingDialog = new LoadingDialog(mContext, false);
        mCustomToast = new CustomToast(mContext);
        mUserTagListData = UserTagListData.getInstance();
        // All three login values must be stored; if any is missing, no grid is built and the
        // logout dialog is shown instead.
        if(CommonUtils.getUserID(mContext) != null && CommonUtils.getSessionType(mContext) != null && CommonUtils.getSessionID(mContext) != null) {
            
            // Adapter, empty-state view and more-menu are set up before any request so that the
            // server callback can use them.
            initStaggeredGridAdapter();
            initUILayout();
            initShowMoreMenu();
            
            NetworkCheckManager mNetworkCheckManager = NetworkCheckManager.getInstance(mContext);
            // A result of "9999" from the network check is treated as offline: the empty state is
            // shown and no request is sent.
            if((mNetworkCheckManager.checkNetwork()).equals("9999")) {
                showNotExistTag();
                mCustomToast.show(mContext.getResources().getString(R.string.docviewer_disconnect_network_msg));
                
            } else if(mSessionStatus != -1 && mSessionStatus != 0) {
                // A session status other than -1 or 0, set by a login event or an earlier missing
                // login, makes this return no view at all.
                return null;
                
            } else {
                LogUtil.d("##### isNeedUpdateTagList : " + ScrapMainActivity.isNeedUpdateTagList);
                // The list is fetched only while the activity-wide flag is set; the list callback
                // clears it, so a recreated view does not reload the list on its own.
                if(ScrapMainActivity.isNeedUpdateTagList) {
                    requestUserTagList();                    
                }
            }
                    
        } else {
            String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
            String msg = mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
            // Recording status 1 makes any later onCreateView on this instance return early, the
            // same as after a logout event.
            mSessionStatus = 1;
            showCommonDialog(title, msg, DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.TWO, mDialogHandler);
        }
        return mView;
    }

    @Override
    public void onResume() {
        // The login receiver's listener is set again on every resume, so login events reach this
        // fragment's handlers while it is in front.
        super.onResume();
        
        LogUtil.i("############### [ScrapTagListFragment][onResume]");
        UBoxToolsLoginReceiver.setListener(mLoginEventListener);
    }

    @Override
    public void onDestroy() {
        // Cancels a loading dialog that is still showing and drops it; startLoading and
        // stopLoading check for null, so callbacks that arrive after this do nothing to it.
        super.onDestroy();
        
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
        
        mLoadingDialog = null;
    }
    
    
    /*
     * Event 
     * 
     */
    public void onBackPressed() {
        // Back closes the whole host activity rather than popping this fragment.
        getActivity().finish();
    }
    
    
    /*
     * Init
     * 
     */
    private void initUILayout() {
        mNotExistScrapTxt = (LinearLayout)mView.findViewById(R.id.not_exist_scrap);
    }
    
    /**
     * Empty state: the views are looked up lazily because the offline path can reach here before
     * any other method has cached them.
     */
    private void showNotExistTag() {
        if(mNotExistScrapTxt == null) {
            mNotExistScrapTxt = (LinearLayout)mView.findViewById(R.id.not_exist_scrap);
        }
        
        mNotExistScrapTxt.setVisibility(View.VISIBLE);
        
        if(mStaggeredGridView == null) {
            mStaggeredGridView = (GridView)mView.findViewById(R.id.staggeredGridView);
        }
        
        mStaggeredGridView.setVisibility(View.GONE);
    }
    
    private void initStaggeredGridAdapter() {
        // A new adapter is built over the list as it stands on each call: on first creation that
        // is still null, after a list response it is the fresh list.
        mStaggeredGridView = (GridView)mView.findViewById(R.id.staggeredGridView);
        mStaggeredAdapter = new StaggeredAdapter(mContext, R.id.tagImage, mUserTagList);
        mStaggeredAdapter.setNewTagListener(new CustomListener() {
            
            // The tap index is an index into mUserTagList, so the last index is the "newTag" card
            // and the check must come before reading tag fields.
            public void onSelectListItem(int value, boolean isUserTag) {
                // The "new tag" card opens the new-tag dialog instead of a tag's list.
                if("newTag".equals(mUserTagList.get(value).tumb_url)) {
                    requestAddNewTag();
                    return;
                }
                // The position is stored before handing off so that it stays set after the user
                // returns from the tag's article list.
                mPosition = value;
                mScrapTagFragmentListener.onArticleSelected(mUserTagList.get(value).user_tag_id
                                                          , mUserTagList.get(value).tag_count
                                                          , mUserTagList.get(value).user_tag_color
                                                          , true);
            }

            @Override
            public void onAddNewTagListener(int value, String tagID, String tagName, String tagColor) {
                
            }

            @Override
            public void onAddUserTagListener(int value, ArrayList<UserTagList> uArr) {
                
            }

            @Override
            public void onSelectListItem(int position) {
                
            }

            @Override
            public void onSelectListItem(int position, View view, int[] positionArr) {
                // The long-select path passes the card view and its coordinates to the more-menu,
                // which records the position.
                showMoreMenu(position, view, positionArr);
            }

            @Override
            public void onSelectListItem(int position, boolean b, ArrayList<int[]> arrXYW) {
                
            }
        });
        
        mStaggeredGridView.setAdapter(mStaggeredAdapter);
        mStaggeredAdapter.notifyDataSetChanged();
    }
    
    private void initShowMoreMenu() {
        // More-menu for a single tag; only item indexes 4 (rename) and 5 (delete) do anything, and
        // the menu is dismissed after every item.
        mShowMoreMenu = new ScrapViewerMoreMenu(mContext, 1);
        mShowMoreMenu.setOnItemClickListener(new CustomListener() {

            @Override
            public void onSelectListItem(int position) {
                switch(position) {
                    case 4:
                        if(mScrapUpateTagDialog != null) {
                            mScrapUpateTagDialog = null;
                        }
                        // A new rename dialog is made each time, prefilled with the selected tag's
                        // colour and name.
                        mScrapUpateTagDialog = new ScrapNewTagDialog(mContext, false, mUserTagList.get(mPosition).user_tag_color);
                        mScrapUpateTagDialog.setTagName(mUserTagList.get(mPosition).user_tag_name);
                        mScrapUpateTagDialog.setOnClickListener(new CustomListener () {
                            @Override
                            public void onAddNewTagListener(int value, String tagID, String tagName, String tagColor) {
                                // Value 1 sends the update; every value dismisses the dialog. The
                                // raw name is kept for the local list while the URL-encoded name
                                // goes to the server.
                                if(value == 1) {
                                    try {
                                        mTagName = tagName;
                                        mTagColor = tagColor;

                                        requestUpdateTag(URLEncoder.encode(tagName, "UTF-8"), mTagColor);
                                        
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                mScrapUpateTagDialog.dismiss();
                            }

                            @Override
                            public void onSelectListItem(int position, boolean isFirst) {
                                
                            }

                            @Override
                            public void onAddUserTagListener(int value, ArrayList<UserTagList> uArr) {
                                
                            }

                            @Override
                            public void onSelectListItem(int position, View view, int[] positionArr) {
                                
                            }

                            @Override
                            public void onSelectListItem(int position) {
                                
                            }

                            @Override
                            public void onSelectListItem(int position, boolean b, ArrayList<int[]> arrXYW) {
                                
                            }
                        });
                        mScrapUpateTagDialog.show();
                        break;
                    
                    case 5:
                        // Delete asks for confirmation first; the answer is handled by
                        // mDeleteTagHandler, which deletes the tag at mPosition.
                        showCommonDialog(mContext.getResources().getString(R.string.docviewer_message_tag_delete_title)
                                       , mContext.getResources().getString(R.string.docviewer_message_tag_delete)
                                       , DIALOG_TYPE.NONE
                                       , CommonDialog.DIALOG_BTN_COUNT.TWO
                                       , mDeleteTagHandler);
                        break;
                }
                mShowMoreMenu.dismiss();                
            }

            @Override
            public void onSelectListItem(int position, boolean isFirst) {
                
            }

            @Override
            public void onSelectListItem(int position, boolean isFirst, ArrayList<int[]> arrXYW) {
                
            }

            @Override
            public void onAddNewTagListener(int value, String tagID, String tagName, String tagColor) {
                
            }

            @Override
            public void onAddUserTagListener(int value, ArrayList<UserTagList> uArr) {
                
            }

            @Override
            public void onSelectListItem(int position, View view, int[] positionArr) {
                
            }
        });
    }
    
    /**
     * Stores the long-selected position before showing the menu, so the rename and delete items
     * act on this card.
     */
    private void showMoreMenu(int position, View view, int[] posArr) {
        mPosition = position;
        mShowMoreMenu.show();
        setPositionDialog(view, posArr);
    }
    
    private void setPositionDialog(View view, int[] posArr) {
        int displayWidth = Tools.getDisplayWidth(mContext);
        int displayHeight = Tools.getDisplayHeight(mContext);
        // Menu height in dip: 104 by default, 176.8 on the listed dpi and display-height
        // combinations.
        float menuHeight = 104;
        int[] arrPosition = { 0, 0 };

        if((Tools.getDpi(mContext) == 160 && Tools.getDisplayHeight(mContext) == 1024)
           || (Tools.getDpi(mContext) == 320 && Tools.getDisplayHeight(mContext) >= 1834)
           || (Tools.getDpi(mContext) == 213 && Tools.getDisplayHeight(mContext) >= 1280)) {
            menuHeight = 176.8f;
        }
        
        if(view != null) {

            view.getLocationInWindow(arrPosition);
            
            // Given coordinates replace the view's window location, which is then only read when
            // posArr is null.
            if(posArr != null) arrPosition = posArr;
            
            RelativeLayout rootLayout = (RelativeLayout)mShowMoreMenu.getRootLayout();
            FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams)rootLayout.getLayoutParams();
            
            // Anchors on the left half push the menu into the left half by a right margin of half
            // the screen; for example, width 800 and x 300 give a right margin of 400.
            if(arrPosition[0] < (displayWidth / 2)) {
                lParam.rightMargin = displayWidth / 2;
                
            } else {
                lParam.rightMargin = 0;
            }
            
            // If the menu height in pixels plus a 50 px bottom margin does not fit below the
            // anchor, the menu opens above it; for example, with a 1280 px display, an anchor y of
            // 1100 and a menu of 208 px, 258 > 180, so the top margin is 892.
            if((Tools.getPxFromDip(mContext, menuHeight) + 50) > (displayHeight - arrPosition[1])) {     // 50 == Bottom Margin
                // An anchor at or below the bottom edge moves the menu up by another 50 px.
                if((displayHeight - arrPosition[1]) <= 0) {
                    lParam.topMargin = (arrPosition[1] - Tools.getPxFromDip(mContext, menuHeight)) - 50;    // Top Margin
                    
                } else {
                    lParam.topMargin = arrPosition[1] -Tools.getPxFromDip(mContext, menuHeight);
                }
                // The background flag tells the menu which way it is drawn: up when placed above
                // the anchor, down otherwise.
                mShowMoreMenu.setBackgroundUp(true);
                
            } else {
                lParam.topMargin = arrPosition[1];
                mShowMoreMenu.setBackgroundUp(false);
            }
            rootLayout.setLayoutParams(lParam);
        }
    }
    
    
    /********************************************************************************
     * 
     * Ubox TagList Management  
     * 
     **********************************************************************************/
    private void requestUserTagList() {
        // Shows the loading dialog; each callback path in mServerCallBack closes it again.
        startLoading();
        
        UserTagListRequest userTagListReq = new UserTagListRequest();
        Server.request(getActivity(), 16, userTagListReq, mServerCallBack);
    }
    
    private void requestUpdateTag(String tagName, String tagColor) {
        startLoading();
        
        // Uses the id of the tag at mPosition, so mPosition must still point to the renamed card
        // when this is sent.
        UserTagUpdateRequest request = new UserTagUpdateRequest(mUserTagList.get(mPosition).user_tag_id, tagName, tagColor);
        Server.request(mContext, 18, request, mServerCallBack);
    }
    
    private void requestAddNewTag() {
        // The add dialog is built with no starting colour and is local, so only its own listener
        // dismisses it.
        final ScrapNewTagDialog scrapNewTagDialog = new ScrapNewTagDialog(mContext, true, null);
        scrapNewTagDialog.setOnClickListener(new CustomListener () {

            @Override
            public void onAddNewTagListener(int value, String tagID, String tagName, String tagColor) {
                // Cancel dismisses the dialog, but the limit check below still runs for every
                // value.
                if(value == 0) {
                    // Cancel
                    scrapNewTagDialog.dismiss();
                }
                
                // The count includes the "newTag" card, so 100 tags plus the card (101 entries)
                // blocks adding, while 99 tags (100 entries) still allow a hundredth; when
                // blocked, only the toast appears and the dialog stays open.
                if(mUserTagList.size() > 100) {
                    mCustomToast.show(mContext.getResources().getString(R.string.docviewer_message_register_tag_limit));
                    
                } else {
                    if(value == 1) {
                        try {
                            // If encoding fails, the exception is printed and the raw name is
                            // sent.
                            tagName = URLEncoder.encode(tagName, "UTF-8");
                            
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        
                        startLoading();
                        
                        UserTagRegistRequest userTagRegistReq = new UserTagRegistRequest(tagName, tagColor);
                        Server.request(mContext, 17, userTagRegistReq, mServerCallBack);
                    }
                    scrapNewTagDialog.dismiss();
                }
            }

            @Override
            public void onSelectListItem(int position, boolean isFirst) {
                
            }

            @Override
            public void onAddUserTagListener(int value, ArrayList<UserTagList> uArr) {
                
            }

            @Override
            public void onSelectListItem(int position, View view, int[] positionArr) {
                
            }

            @Override
            public void onSelectListItem(int position) {
                
            }

            @Override
            public void onSelectListItem(int position, boolean b, ArrayList<int[]> arrXYW) {
                
            }
        });
        scrapNewTagDialog.show();
    }
    
    private void requestDeleteTag(int position) {
        startLoading();
        
        // Looks up the id by index, so the list must not change between confirmation and this
        // call.
        UserTagDeleteRequest userTagDeleteReq = new UserTagDeleteRequest(mUserTagList.get(position).user_tag_id);
        Server.request(mContext, 19, userTagDeleteReq, mServerCallBack);
    }
    
    
    /********************************************************************************
     * 
     * Common Dialog
     * 
     **********************************************************************************/
    private void startLoading() {
        // Shows only when no loading dialog is already up, so overlapping requests share one
        // dialog.
        if(mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            if(mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }
    
    private void stopLoading() {
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

    /**
     * Only one common dialog exists at a time: any dialog already showing is dismissed before the
     * new one is built.
     */
    private void showCommonDialog(String title, String msg, DIALOG_TYPE type, CommonDialog.DIALOG_BTN_COUNT count, Handler handler) {
        // Stored before the running check, so mDialogHandler sees this count even if the dialog is
        // not shown.
        mCount = count;
        
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        
        boolean isRunningActivity = Tools.isRunningActivity((Activity)mContext);
        LogUtil.e("############################## isRunningActivity : " + isRunningActivity);
        // Dialogs are only created while the activity is running; otherwise the message is
        // dropped.
        if(isRunningActivity) {
            mDialog = new CommonDialog(mContext, title, msg, type, count, handler);

            // Two-button dialogs get OK and cancel labels; all others get only OK.
            if(count == CommonDialog.DIALOG_BTN_COUNT.TWO) {
                mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
                mDialog.setCanbleBtnText(mContext.getResources().getString(R.string.docviewer_cancel));
                
            } else {
                mDialog.setOkBtnText(mContext.getResources().getString(R.string.docviewer_ok));
            }
            mDialog.show();
        }
    }
    
    
    /********************************************************************************
     * 
     * Handler  
     * 
     **********************************************************************************/
    protected Handler mDeleteTagHandler = new Handler() {
        // Only message 2001 from the delete confirmation dialog sends the request; other messages
        // are ignored.
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 2001:           // delete confirmed
                    requestDeleteTag(mPosition);
                    break;
            }
        }
    };
    
    
    private Handler mUBoxLoginInfoHander = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // A login-info timeout shows a one-button invalid-session dialog, whose OK leads
                // through mDialogHandler to the UBox home.
                case 1000:           // login info timeout
                    LogUtil.e("############################## UBOX_LOGIN_INFO_TIMEOUT");
                    String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
                    String msg2 = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
                    showCommonDialog(title, msg2, DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE, mDialogHandler);
                    
                    break;
            }
        }
    };
    
    /**
     * Result handler for the session and logout dialogs; every message, whatever its code, ends in
     * finishing all activities.
     */
    private Handler mDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 2004:
                    // Message 2004 opens the UBox home only for one-button dialogs; for a
                    // two-button dialog it just closes everything.
                    if(mCount == CommonDialog.DIALOG_BTN_COUNT.ONE) {
                        CommonUtils.startUBoxHome(mContext);
                    }
                    break;
                
                case 2001:
                    CommonUtils.startUBoxHome(mContext);
                    break;
            }
            // Runs after the switch for every message, including unknown ones.
            Tools.finishedAllActivity();
        }
    };
    
    /********************************************************************************
     * 
     * UBoxLoginReceiver Event
     * 
     **********************************************************************************/
    private UBoxToolsLoginEventListener mLoginEventListener = new UBoxToolsLoginEventListener() {
        @Override
        public void retryServerRequest(int nSessionStatus, boolean isDifferentUserID) {
            LogUtil.e("############################## retryServerRequest");
            // The status is recorded before the context check, so a later onCreateView returns
            // early for any status other than 0.
            mSessionStatus = nSessionStatus;
            
            // Without a context (before onCreateView) only the status is recorded.
            if(mContext == null) return;
            boolean isTopActivity = Tools.isTopActivity((Activity)mContext);
            LogUtil.i("############### nSessionStatus : " + nSessionStatus + "/isDifferentUserID : " + isDifferentUserID + "/isTopActivity : " + isTopActivity);
            
            if(mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            
            // Pending timeouts are removed and the handler dropped, so a later timeout message
            // cannot show a second dialog.
            if(mUBoxLoginInfoHander != null) {
                mUBoxLoginInfoHander.removeMessages(1000);
                mUBoxLoginInfoHander = null;
            }
            
            String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
            String msg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
            
            // A different user id always shows the one-button check-login dialog, whatever the
            // status.
            if(isDifferentUserID) {
                msg = mContext.getResources().getString(R.string.docviewer_messge_check_ubox_login_info);
                showCommonDialog(title, msg, DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE, mDialogHandler);
                
            } else {
                // Status 0 only gets a retry toast, and only when this activity is on top; any
                // other status shows the one-button invalid-session dialog.
                if(nSessionStatus == 0) {
                    if(isTopActivity) {
                        mCustomToast.show(msg);
                    }
                    
                } else {
                    msg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_ubox_login);
                    showCommonDialog(title, msg, DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE, mDialogHandler);
                }
            }
        }

        @Override
        public void logOutUboxReuest() {
            LogUtil.e("############################## logOutUboxReuest");
            // An open rename dialog is closed first so that it cannot send an update after logout.
            if(mScrapUpateTagDialog != null && mScrapUpateTagDialog.isShowing()) {
                mScrapUpateTagDialog.dismiss();
                mScrapUpateTagDialog = null;
            }
            mSessionStatus = 1;
            
            String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
            String msg = mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
            // Two-button logout dialog; its result goes to mDialogHandler, which finishes all
            // activities.
            showCommonDialog(title, msg, DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.TWO, mDialogHandler);
        }
    };
    

    /********************************************************************************
     * 
     * callBack   
     * 
     **********************************************************************************/
    private ICallBack mServerCallBack = new ICallBack() {
        public void onSuccess(int cmdType, Response rsp) {
            // The loading dialog is closed before the response is handled, whatever the command.
            stopLoading();
            if(cmdType == 16) {            // tag list
                UserTagListResponse mUserTagListRes = (UserTagListResponse)rsp;
                
                // Clearing the flag stops onCreateView from loading the list again until something
                // sets it.
                if(ScrapMainActivity.isNeedUpdateTagList)
                {
                    ScrapMainActivity.isNeedUpdateTagList = false;
                }
                
                // A total count of zero or less shows the empty state and leaves mUserTagList and
                // the adapter as they were.
                if(mUserTagListRes.total_count <= 0) {
                    mNotExistScrapTxt.setVisibility(View.VISIBLE);
                    
                    if(mStaggeredGridView == null) {
                        mStaggeredGridView = (GridView)mView.findViewById(R.id.staggeredGridView);
                    }
                    mStaggeredGridView.setVisibility(View.GONE);
                    
                } else {
                    mNotExistScrapTxt.setVisibility(View.GONE);
                    
                    if(mStaggeredGridView == null) {
                        mStaggeredGridView = (GridView)mView.findViewById(R.id.staggeredGridView);
                    }

                    // A fresh list replaces the old one, so the adapter must be rebuilt below to
                    // see it.
                    mUserTagList = new ArrayList<UserTagList>();
                    mUserTagList.removeAll(mUserTagList);
                    
                    if(mUserTagListRes.userTagList != null) {
                        for(int i = 0; i < mUserTagListRes.userTagList.size(); i++) {
                            // Each tag is also stored by index in the shared UserTagListData.
                            mUserTagListData.updateUserTag(i, mUserTagListRes.userTagList.get(i));
                            mUserTagList.add(mUserTagListRes.userTagList.get(i));
                        }
                    }
                    // The last card adds a tag (StaggeredAdapter draws it for tumb_url "newTag").
                    UserTagList newTagCard = new UserTagList();
                    newTagCard.tumb_url = "newTag";
                    mUserTagList.add(newTagCard);
                    // Rebuilding the adapter after appending the card keeps the card last;
                    // setSelection then scrolls back to the last used position.
                    initStaggeredGridAdapter();
                    mStaggeredGridView.setSelection(mPosition);
                    mStaggeredAdapter.notifyDataSetChanged();
                }
                
            } else if(cmdType == 17) {     // tag registered
                // Reloads the full list after a new tag is registered, so the new tag and the
                // trailing card come from the server.
                requestUserTagList();
                
            } else if(cmdType == 18) {     // tag updated
                if(mUserTagList != null) {
                    // Only the local entry changes, with the raw name kept from the dialog; the
                    // list is not fetched again.
                    mUserTagList.get(mPosition).user_tag_name = mTagName;
                    mUserTagList.get(mPosition).user_tag_color = mTagColor;
                }
                mStaggeredAdapter.notifyDataSetChanged();
                mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_update_tagname));
                
            } else if(cmdType == 19) {     // tag deleted
                // Removes the entry at mPosition locally without fetching the list again; with the
                // card left at the end, the indexes of later tags shift down by one.
                if(mUserTagList != null) mUserTagList.remove(mUserTagList.get(mPosition));
                mStaggeredGridView.setSelection(mPosition);
                mStaggeredAdapter.notifyDataSetChanged();
                mCustomToast.show(mContext.getResources().getString(R.string.docviewer_scrap_delete_tag));
                
                // Deleting the last tag (only the new-tag card is left) switches to the empty state.
                if(mUserTagList != null && mUserTagList.size() <= 1) {
                    mNotExistScrapTxt.setVisibility(View.VISIBLE);
                    
                    if(mStaggeredGridView == null) {
                        mStaggeredGridView = (GridView)mView.findViewById(R.id.staggeredGridView);
                    }
                    mStaggeredGridView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onProgress(int cmdType, int progress, int total) {
            
        }
        
        @Override
        public void onError(int cmdType, int errCode, String errMsg) {
            stopLoading();
            // Records which command failed.
            mCmdType = cmdType;
            
            // invalid session
            if(errCode == Integer.parseInt("20006")) {
                String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
                String msg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
                showCommonDialog(title, msg, DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE, mDialogHandler);
                
            } else {
                // A null or empty server message is replaced with the generic server-request error
                // text.
                if(errMsg == null || (errMsg != null && errMsg.length() <= 0)) errMsg = mContext.getResources().getString(R.string.docviewer_messge_error_server_request);
                mCustomToast.show(errMsg);
            }
        }

        @Override
        public void onException(int cmdType, Exception exception) {
            stopLoading();
            
            // A failed list load or tag registration switches to the empty state; update and
            // delete failures keep the grid.
            if(cmdType == 16 || cmdType == 17) {
                mNotExistScrapTxt.setVisibility(View.VISIBLE);
                
                if(mStaggeredGridView == null) {
                    mStaggeredGridView = (GridView)mView.findViewById(R.id.staggeredGridView);
                }
                mStaggeredGridView.setVisibility(View.GONE);
            }
            // Every exception shows the network error toast, whatever the command.
            mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_error));
        }
    };
}
