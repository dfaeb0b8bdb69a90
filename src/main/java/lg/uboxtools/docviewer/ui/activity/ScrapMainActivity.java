/*
 * Runs the main screen of the scrap document viewer. A two-tab title bar swaps a scrap list
 * fragment and a tag list fragment into one container. A slide-down panel holds a horizontal tag
 * bar, and an overlay label animates toward or away from list items. Fragments call back through
 * the listener interfaces to deliver user tag lists, open a tag's note list and toggle the add-tag
 * button, while activity results are forwarded to the most recently created fragment. onCreate
 * must finish startInitScrapMain before tag callbacks arrive, because they use the views it looks
 * up.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.dialog.BackupDialog.DialogButtonType;
import lg.uboxtools.docviewer.data.ScrapViewerData;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.hidden.DocHiddenMenuActivity;
import lg.uboxtools.docviewer.hidden.HiddenKeyCallback;
import lg.uboxtools.docviewer.hidden.HiddenKeyUtil;
import lg.uboxtools.docviewer.server.response.UserTagListResponse.UserTagList;
import lg.uboxtools.docviewer.ui.adapter.ScrapUserTagHListAdapter;
import lg.uboxtools.docviewer.ui.fragment.ScrapListFragment;
import lg.uboxtools.docviewer.ui.fragment.ScrapListFragment.OnScrapListFragmentListener;
import lg.uboxtools.docviewer.ui.fragment.ScrapTagListFragment;
import lg.uboxtools.docviewer.ui.fragment.ScrapTagListFragment.OnScrapTagFragmentListener;
import lg.uboxtools.docviewer.ui.view.TwoWayView;
import lg.uboxtools.docviewer.ui.view.TwoWayView.OnScrollListener;
import lg.uboxtools.docviewer.ui.view.TwoWayView.Orientation;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Property animators and the view scale and alpha setters used below need API 11, which this
 * annotation declares for lint.
 */
@TargetApi(11)
public class ScrapMainActivity extends FragmentActivity implements
        OnClickListener, OnScrapTagFragmentListener, OnScrapListFragmentListener, HiddenKeyCallback{

    /**
     * MODE_TAG_ADD marks the slide-down tag panel as open and MODE_TAG_LIST marks it as closed;
     * both are values of currentState.
     */
    public final static int MODE_TAG_ADD = 11;
    public final static int MODE_TAG_LIST = 12;
    /**
     * Set to MODE_TAG_ADD by the add-tag button. Set back to MODE_TAG_LIST by the close button,
     * back press, setHideTagSlideLayout and switching to the scrap tab.
     */
    public static int currentState = MODE_TAG_LIST;
    /**
     * onPause resets this to MODE_TAG_LIST and onResume copies it into currentState, so a resumed
     * screen starts with the panel closed.
     */
    public static int mLastState = MODE_TAG_LIST;

    /**
     * Cleared on pause and when request 1004 returns canceled; nothing in this class sets it back
     * to true.
     */
    public static boolean needCallRequestScrapList = true;
    public static boolean mRefreshScrapList = false;
    /**
     * Raised whenever a tag tab fragment is created and when back leaves a tag's note list.
     */
    public static boolean isNeedUpdateTagList = true;

    ////////////////////////////////////////////////
    private boolean bTransform = false;

    /**
     * bDeleteTagAnim tells the shared animator listener whether to refresh the note list after a
     * delete or refresh the list adapter after an add; bTransform tells it to restore the label's
     * 2x scale and full alpha.
     */
    private boolean bDeleteTagAnim = false;
    /**
     * One selection flag per tag-bar position. The adapter receives this same array, so flipping
     * entries and then calling notifyDataSetChanged redraws the highlight. Positions index it
     * directly, so they must stay below 20.
     */
    private boolean tagState[] = new boolean[20];
    //
    Context mContext;


    /**
     * Used both as mCurrentFragmentIndex values and as getFragment switch keys.
     */
    public static final int TAB_SCRAP = 0;
    public static final int TAB_TAG = 1;
    private int mCurrentFragmentIndex;
    /**
     * These guard the tab clicks so that tapping the tab already shown does not build and replace
     * its fragment again.
     */
    private boolean isScrapListSelected = true;
    private boolean isTagListSelected = false;
    /**
     * Pixels the tag bar was scrolled when the animation start x was last set; a scroll stop
     * shifts tagStartPosX by the change since then.
     */
    private int scrollMovedPos;

	private HiddenKeyUtil mHiddenKeyUtil;
    private String mImoryId;

    private ImageButton mScrapBGImg;
    private ImageView mScrapTextImg;
    private ImageButton mTagBGImg;
    private ImageView mTagTextImg;
    private Button mAddTagBtn;
    private Button mTagCloseBtn;
    private Button mTagEditBtn;
    /**
     * Screen start point of the add-tag flight. The x value includes half the label width and is
     * corrected for tag bar scrolling.
     */
    private float tagStartPosX;
    private float tagStartPosY;

    public String currentTagId = "";
    public int currentTagPosition = 0;
    /**
     * Index whose tagState flag is cleared on the next selection, and whose tag id is reused when
     * a new tag list arrives.
     */
    private int oldTagPosition = 0;

    ArrayList<UserTagList> mUserTagList = null;
    TwoWayView m_addTagList = null;
    ScrapUserTagHListAdapter m_tagListAdapter = null;
    UserTagListData mUserTagData = null;
    /**
     * True until the first tag list is handled. While true, the next list or refresh selects
     * position 0 and sets the default start point.
     */
    private boolean isCreated= true;

    private ImageButton mUBoxHomeBtn;
    private FrameLayout mTagSlideLayout;
    /**
     * Slide-in and slide-out view animations for mTagSlideLayout, loaded once in
     * startInitScrapMain.
     */
    private Animation aniShowLayout;
    private Animation aniHideLayout;


    /**
     * Reruns the whole setup: views are looked up again, listeners reattached, the fragment for
     * the current tab replaced and the tag data reinitialized.
     */
    @Override
    public void reStartInitScrapMain() {
        startInitScrapMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.e("################# [ScrapMainActivity][onCreate]");
        // Only a display of exactly 960x1280 at 320 dpi gets the dedicated layout; every other
        // size uses the default one.
        if(Tools.getDisplayHeight(this)==1280&&Tools.getDisplayWidth(this)==960&&Tools.getDpi(this)==320)
            setContentView(R.layout.docviewer_scrap_main_1280x960);
        else
            setContentView(R.layout.docviewer_scrap_main);
        // mContext must be set before startInitScrapMain, which reads the debug setting through
        // it.
        mContext = this;
        Tools.addActivity(this);

        mCurrentFragmentIndex = TAB_SCRAP;
        // Permission results arrive later in onRequestPermissionsResult, so setup continues
        // without waiting for them.
        checkPermission();

        startInitScrapMain();


    }

    private void startInitScrapMain() {

        // Both logging utilities follow the debug flag stored in the backup settings.
        LogUtil.setDebug(BackupSettingManager.getDebugState(mContext));
        BRSUtil.setDebug(BackupSettingManager.getDebugState(mContext));

        // dispatchKeyEvent feeds this helper every key event; a recognized sequence calls
        // runHiddenKeyCallback.
        mHiddenKeyUtil = new HiddenKeyUtil(this);

        // Clears any scrap id left selected in the shared viewer data.
        ScrapViewerData.setScrapID(null);

        // TitleBar 관련
        mScrapBGImg = (ImageButton) findViewById(R.id.scrap_bg_image);
        mTagBGImg = (ImageButton) findViewById(R.id.tag_bg_image);
        mUBoxHomeBtn = (ImageButton) findViewById(R.id.title_btn_home);

        mScrapTextImg = (ImageView) findViewById(R.id.scrap_text_image);
        mTagTextImg = (ImageView) findViewById(R.id.tag_text_image);

        mAddTagBtn = (Button) findViewById(R.id.setting_tag);
        mTagCloseBtn = (Button) findViewById(R.id.btn_settag_close);
        mTagEditBtn = (Button) findViewById(R.id.btn_usertag_edit);

        mTagSlideLayout = (FrameLayout) findViewById(R.id.fl_setting_tag);

        aniShowLayout = AnimationUtils.loadAnimation(this, R.anim.scrap_slidelayout_top_in);
        aniHideLayout = AnimationUtils.loadAnimation(this, R.anim.scrap_slidelayout_top_out);

        // All eight title-bar views route to the single onClick below, which switches on the view
        // id.
        mScrapBGImg.setOnClickListener(this);
        mTagBGImg.setOnClickListener(this);
        mUBoxHomeBtn.setOnClickListener(this);
        mScrapTextImg.setOnClickListener(this);
        mTagTextImg.setOnClickListener(this);
        mAddTagBtn.setOnClickListener(this);
        mTagCloseBtn.setOnClickListener(this);
        mTagEditBtn.setOnClickListener(this);

        // The fragment is committed before the tag bar is set up; tag lists reach getUserTagList
        // only through fragment callbacks.
        fragmentReplace(mCurrentFragmentIndex);

        // TagBar 관련
        m_addTagList = (TwoWayView) findViewById(R.id.scrap_tag_h_list);
        m_addTagList.setOrientation(Orientation.HORIZONTAL);

        // The tag data is a shared singleton; it is initialized here and updated later through
        // getUserTagList.
        mUserTagData = UserTagListData.getInstance();

        mUserTagData.initUserTags();

        mAnimationView = (FrameLayout) findViewById(R.id.scrap_animation_view); //애니메이션 뷰 (부모)
        mAnimTag = (TextView) findViewById(R.id.scrap_animation_tag); // 애니메이션 태그 컬러(자식)
        // The animation label is drawn at 14dip; setAniStartPosition later scales it to 2x before
        // each flight.
        mAnimTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
    }

    @Override
    public void onResume() {
        super.onResume();

        currentState = mLastState;

        LogUtil.e("################# [ScrapMainActivity][onResume]");

    }

    @Override
    public void onPause() {
        LogUtil.e("################# [ScrapMainActivity][onPause]");
        super.onPause();

        needCallRequestScrapList = false;

        mLastState = MODE_TAG_LIST;
        // mLastState is already MODE_TAG_LIST here, so closing an open panel keeps the screen
        // consistent with the mode restored on resume.
        if (currentState == MODE_TAG_ADD) {
            closeUpperTagList();
        }
    }

    /*
     * 이벤트 핸들러 정의
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_home:
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // getPackageInfo throws when the named package is not installed, which lands
                    // in the catch block that offers an install dialog.
                    PackageInfo pInfo = getPackageManager().getPackageInfo("lg.uplusbox", 0);
                    int versionCode = 0;
                    if (pInfo != null) {
                        versionCode = pInfo.versionCode;
                    }
                    String pakageClassName = "";
                    // The version code chooses the entry class: 1000 or higher uses the controller
                    // path, while 999 or lower, or a missing package info leaving 0, uses the
                    // older path.
                    if (versionCode >= 1000) {
                        pakageClassName = "lg.uplusbox.controller.DummyEntryActivity";
                    } else {
                        pakageClassName = "lg.uplusbox.DummyEntryActivity";
                    }
                    ComponentName cn = new ComponentName("lg.uplusbox", pakageClassName);
                    intent.setComponent(cn);
                    intent.putExtra("HOME", true);
                    intent.putExtra("EXTRA_ENTRY_CHECK_LOCK", false);
                    startActivity(intent);
                    // Finishing means back from the launched app does not return to this screen.
                    finish();
                } catch (Exception e) {
                    // UBOX가 설치되지 않은 경우(install으로 이동?)
                    BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(ScrapMainActivity.this,
                            this.getString(R.string.backup_dialog_title_info),
                            this.getString(R.string.backup_dialog_message_install_ubox),
                            1, null, 0, false, DialogButtonType.OKCancelType);
                    backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
                        @Override
                        public void onClick(int buttonTextId, int random) {
                            // Only the OK button acts, opening the package's market details page;
                            // any other button does nothing here.
                            if (buttonTextId == R.string.backup_button_name_ok) {
                                // Uplus Box Install (Play Store)
                                final Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=lg.uplusbox"));
                                ScrapMainActivity.this.startActivity(intent);
                            }
                        }
                    });
                    backupMessageDialog.show();
                }
                break;
            case R.id.setting_tag:
                // Opens the tag panel in add mode; the close button, back press or
                // setHideTagSlideLayout return to list mode.
                currentState = MODE_TAG_ADD;
                setUpperTagList();
                break;
            case R.id.scrap_bg_image:
            case R.id.scrap_text_image:
                // Acts only when the tag tab is showing. It swaps the tab images, leaves add mode
                // and shows a new scrap list; the add-tag button's visibility is left as it was.
                if (!isScrapListSelected && mCurrentFragmentIndex == TAB_TAG) {
                    mScrapBGImg.setBackgroundResource(R.drawable.common_tab_cloud_on_foc);
                    mScrapTextImg.setBackgroundResource(R.drawable.common_text_scrap_foc);
                    mTagBGImg.setBackgroundResource(R.drawable.common_tab_phone_off_nor);
                    mTagTextImg.setBackgroundResource(R.drawable.common_text_tag_nor);
                    currentState = MODE_TAG_LIST;
                    mCurrentFragmentIndex = TAB_SCRAP;
                    fragmentReplace(mCurrentFragmentIndex);
                    isScrapListSelected = true;
                    isTagListSelected = false;
                }
                break;
            case R.id.tag_bg_image:
            case R.id.tag_text_image:
                // Acts only when the scrap tab is showing. The add-tag button is hidden because
                // the tag list tab does not show it.
                if (!isTagListSelected && mCurrentFragmentIndex == TAB_SCRAP) {
                    mScrapBGImg.setBackgroundResource(R.drawable.common_tab_cloud_off_nor);
                    mScrapTextImg.setBackgroundResource(R.drawable.common_text_scrap_nor);
                    mTagBGImg.setBackgroundResource(R.drawable.common_tab_phone_on_foc);
                    mTagTextImg.setBackgroundResource(R.drawable.common_text_tag_foc);
                    mAddTagBtn.setVisibility(View.GONE);
                    mCurrentFragmentIndex = TAB_TAG;
                    fragmentReplace(mCurrentFragmentIndex);
                    isTagListSelected = true;
                    isScrapListSelected = false;
                }
                break;
            case R.id.btn_usertag_edit:
                showUserTagDialog();
                break;
            case R.id.btn_settag_close:
                currentState = MODE_TAG_LIST;
                closeUpperTagList();
                break;
        }
    }

    /**
     * The button is hidden while the panel is open; closeUpperTagList decides whether it comes
     * back.
     */
    private void setUpperTagList() {
        mAddTagBtn.setVisibility(View.GONE);
        mTagSlideLayout.startAnimation(aniShowLayout);
        mTagSlideLayout.setVisibility(View.VISIBLE);
    }

    private void closeUpperTagList() {
        // The add-tag button is shown again only if the first fragment in the manager is a scrap
        // list, the note-list flag is set, or the scrap tab is current. The panel always slides
        // out.
        if (getSupportFragmentManager().getFragments().get(0).getClass().getName()
                .equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment") || ScrapListFragment.mIsNoteList == true) {
            mAddTagBtn.setVisibility(View.VISIBLE);
        }
        else if(mCurrentFragmentIndex == TAB_SCRAP){
            mAddTagBtn.setVisibility(View.VISIBLE);
        }
        mTagSlideLayout.startAnimation(aniHideLayout);
        mTagSlideLayout.setVisibility(View.GONE);
    }

	/**
	 * getFragment both creates the fragment and stores it in mNewFragment. A scrap list is marked
	 * as a plain list and not a tag's note list. The replace is not added to the back stack, so
	 * back does not undo tab switches.
	 */
	public void fragmentReplace(final int reqNewFragmentIndex){
		Fragment newFragment = getFragment(reqNewFragmentIndex);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (newFragment.getClass().getName().equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment")) {
            Bundle args = new Bundle();
            args.putBoolean("IS_NOTE_LIST", false);
            newFragment.setArguments(args);
        }

        transaction.replace(R.id.ll_fragment, newFragment);
        transaction.commit();
	}

    /**
     * Most recently created fragment. Activity results, the edit dialog and animation callbacks
     * cast it to ScrapListFragment when its class matches.
     */
    Fragment mNewFragment = null;
	/**
	 * Each call builds a fresh instance. An index other than the two tabs returns whatever
	 * mNewFragment already held.
	 */
	private Fragment getFragment(final int idx){
		switch(idx){
			case TAB_SCRAP:
                mNewFragment = new ScrapListFragment();
                break;
            case TAB_TAG:
                // Each new tag list fragment raises the tag update flag before it is shown.
                isNeedUpdateTagList = true;
                mNewFragment = new ScrapTagListFragment();
                break;
		}
		return mNewFragment;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // A RESULT_OK for request 1004 passes the returned title to the last created scrap list,
        // while a cancel clears needCallRequestScrapList. A RESULT_OK for request 1006 forwards
        // the returned message to the list's share method.
        switch (requestCode) {
            case 1004:
                if (resultCode == RESULT_OK) {
                    String title = null;
                    title = intent.getStringExtra("EXTRA_SCRAP_TITLE");
                    ((ScrapListFragment) mNewFragment).updateScrapTitle(title);  
                }  else if(resultCode == RESULT_CANCELED) {
                	needCallRequestScrapList = false;
                }
                break;
            case 1006 :
	            if (resultCode == RESULT_OK) {
	            	String KakaoMsg = intent.getStringExtra("KAKAOMSG");
	            	((ScrapListFragment) mNewFragment).shareScrapKakaoTalk(KakaoMsg);
	            }
            	break;
        }
    }

    @Override
    public void onArticleSelected(String userTagId, String tagCount, String userTagImage, boolean isCallFromTagList) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        mNewFragment = new ScrapListFragment();

        Bundle args = new Bundle();
        args.putBoolean("IS_NOTE_LIST", true);
        args.putBoolean("IS_CALL_FROM_TAG_LIST", true);
        args.putString("USER_TAG_ID", userTagId);
        args.putString("USER_TAG_IMAGE", userTagImage);
        mNewFragment.setArguments(args);

        transaction.replace(R.id.ll_fragment, mNewFragment);
        // Adding to the back stack lets onBackPressed pop the note list and return to the tag
        // list.
        transaction.addToBackStack(null);
        transaction.commit();
        
        int count = Integer.parseInt(tagCount);
        if (count > 0) {
        	mAddTagBtn.setVisibility(View.VISIBLE);
        } else {
        	mAddTagBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHideAddTagButton(boolean isHidden) {
        if (mTagSlideLayout.getVisibility() == View.VISIBLE) {
            mTagSlideLayout.startAnimation(aniHideLayout);
            mTagSlideLayout.setVisibility(View.GONE);
        }

        if (isHidden) {
            mAddTagBtn.setVisibility(View.GONE);
        } else {
            mAddTagBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setHideTagSlideLayout() {
        if(mTagSlideLayout.getVisibility() == View.VISIBLE) {
            currentState = MODE_TAG_LIST;
            if (getSupportFragmentManager().getFragments().get(0).getClass().getName()
                    .equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment") || ScrapListFragment.mIsNoteList == true) {
                mAddTagBtn.setVisibility(View.VISIBLE);
            }
            else if(mCurrentFragmentIndex == TAB_SCRAP){
                mAddTagBtn.setVisibility(View.VISIBLE);
            }
            mTagSlideLayout.startAnimation(aniHideLayout);
            mTagSlideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        if (mTagSlideLayout.getVisibility() == View.VISIBLE) {
            currentState = MODE_TAG_LIST;
            if (getSupportFragmentManager().getFragments().get(0).getClass().getName()
                    .equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment") || ScrapListFragment.mIsNoteList == true) {
                mAddTagBtn.setVisibility(View.VISIBLE);
            }
            else if(mCurrentFragmentIndex == TAB_SCRAP){
                mAddTagBtn.setVisibility(View.VISIBLE);
            }
            mTagSlideLayout.startAnimation(aniHideLayout);
            mTagSlideLayout.setVisibility(View.GONE);
        } else {
            String topFragmentName = getSupportFragmentManager().getFragments().get(0).getClass().getName();
            Fragment topFragment = getSupportFragmentManager().getFragments().get(0);

            // The note-list flag lives as a static on ScrapListFragment. It is cleared before the
            // pop, and the add-tag button is hidden because the tag list follows.
            if (ScrapListFragment.mIsNoteList == true) {
                isNeedUpdateTagList = true;
                ScrapListFragment.mIsNoteList = false;
                setHideAddTagButton(true);
                getSupportFragmentManager().popBackStack();
            } else {
                if (topFragmentName.equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment")) {
                    ((ScrapListFragment) topFragment).onBackPressed();
                } else if (topFragmentName.equals("lg.uboxtools.docviewer.ui.fragment.ScrapTagListFragment")) {
                    ((ScrapTagListFragment) topFragment).onBackPressed();
                }
            }
        }
    }

    /**
     * The overlay view and the label that flies inside it, both looked up in startInitScrapMain.
     */
    private FrameLayout mAnimationView;
    private TextView mAnimTag;

    @Override
    public void getUserTagList(ArrayList<UserTagList> userTagList) {
        this.mUserTagData.updateUserTags(userTagList);
        mUserTagList = this.mUserTagData.getUserTagList();

        if (isCreated) {
            this.tagState[oldTagPosition] = false;
            this.tagState[0] = true;
            this.currentTagPosition = 0;
            this.oldTagPosition = 0;
            // Expects at least one tag; get(0) on an empty list throws.
            this.currentTagId = mUserTagList.get(0).user_tag_id;
            this.scrollMovedPos = 0;
            setAniStartPosition(Tools.getPxFromDip(mContext, 15), Tools.getPxFromDip(mContext, 61.5f));
            isCreated = false;
        } else {
            this.currentTagId = mUserTagList.get(oldTagPosition).user_tag_id;
            String strTagName = getUserTagName(currentTagId);
            mAnimTag.setText(strTagName);
        }


        int h_tagListItem = R.layout.docviewer_scrap_tag_h_list_item;
        if(Tools.getDisplayHeight(mContext)==1280&&Tools.getDisplayWidth(mContext)==960&&Tools.getDpi(mContext)==320)
            h_tagListItem = R.layout.docviewer_scrap_tag_h_list_item_1280x960;
        // The adapter gets the tagState array itself, so later flag changes reach it without a new
        // adapter.
        m_tagListAdapter = new ScrapUserTagHListAdapter(this, h_tagListItem, mUserTagList, tagState);
        m_addTagList.setAdapter(m_tagListAdapter);
        m_addTagList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {

                // A tap moves the highlight from the old position to the tapped one. It then
                // places the start point 12dip right and 1dip below the tapped item's screen
                // corner.
                ScrapMainActivity.this.currentTagId = mUserTagList.get(position).user_tag_id;
                ScrapMainActivity.this.currentTagPosition = position;

                ScrapMainActivity.this.tagState[ScrapMainActivity.this.oldTagPosition] = false;
                ScrapMainActivity.this.tagState[position] = true;

                ScrapMainActivity.this.oldTagPosition = position;
                m_tagListAdapter.notifyDataSetChanged();

                int values[] = new int[2];
                view.getLocationOnScreen(values);   //view의 절대좌표가 values배열에 들어감.
                values[0] = values[0] + Tools.getPxFromDip(mContext, 12);
                values[1] = values[1] + Tools.getPxFromDip(mContext, 1);
                setAniStartPosition(values[0], values[1]);

                View constantView = m_addTagList.getChildAt(0);  // 태그 수 고정 아이템의 위치 예외처리
                // Scroll offset from child 0: if items are 100px wide, the first visible position
                // is 2 and child 0's left is -30, the offset is 30+200=230px. This assumes equal
                // item widths.
                scrollMovedPos = -constantView.getLeft() + m_addTagList.getFirstVisiblePosition() * constantView.getWidth();
            }
        });

        // 스크롤 리스너 (스크롤 움직임이 멈출 때)
        m_addTagList.setOnScrollListener(new OnScrollListener() {
            @SuppressLint("NewApi")
            @Override
            public void onScrollStateChanged(TwoWayView view, int scrollState) {
                // State 0 is when the scroll has stopped; the start point is corrected only then
                // and not during motion.
                if (scrollState == 0) { // 스크롤 멈추면
                    View constantView = view.getChildAt(0);  // 태그 수 고정 아이템의 위치 예외처리
                    int scrollx = -constantView.getLeft() + view.getFirstVisiblePosition() * constantView.getWidth();
                    // Example: with a stored offset of 230 and a new offset of 330, the items
                    // moved 100px left, so the start x drops by 100.
                    tagStartPosX = tagStartPosX + scrollMovedPos - scrollx;
                    scrollMovedPos = scrollx;
                }
            }

            @Override
            public void onScroll(TwoWayView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Applies the same selection rules as getUserTagList to the singleton's current list, without
     * rebuilding the adapter.
     */
    public void refreshTagInfo(){
        if (isCreated) {
            this.tagState[oldTagPosition] = false;
            this.tagState[0] = true;
            this.currentTagPosition = 0;
            this.oldTagPosition = 0;
            this.currentTagId = mUserTagData.getUserTagList().get(0).user_tag_id;
            this.scrollMovedPos = 0;
            setAniStartPosition(Tools.getPxFromDip(mContext, 15), Tools.getPxFromDip(mContext, 61.5f));
            isCreated = false;
        } else {
            this.currentTagId = mUserTagData.getUserTagList().get(oldTagPosition).user_tag_id;
            String strTagName = getUserTagName(currentTagId);
            mAnimTag.setText(strTagName);
        }
    }

    @Override
    public void getUserTagListNotifyDataSetChanged() {
        if (m_tagListAdapter != null) {
            m_tagListAdapter.notifyDataSetChanged();
        }
    }

    private void showUserTagDialog(){
        if (mNewFragment.getClass().getName().equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment")) {
            ((ScrapListFragment) mNewFragment).showUserTagEditDialog();
        }

    }

    /**
     * Linear search of the singleton's list that skips tags with a null id and returns the first
     * match's name. It returns "" when the list is null or no id matches.
     */
    public String getUserTagName(String tagId) {
        String tagName = "";
        if (mUserTagData.getUserTagList() != null) {
            for (UserTagList userTag : mUserTagData.getUserTagList()) {
                if (userTag.user_tag_id != null) {
                    if (userTag.user_tag_id.equals(tagId)) {
                        tagName = userTag.user_tag_name;
                        break;
                    }
                }
            }
        }
        return tagName;
    }

    /**
     * Searches the mUserTagList snapshot taken in getUserTagList, not the singleton, and returns
     * the matching color string or "".
     */
    public String getUserTagImage(String tagId) {
        String tagImageRgbColor = "";
        if (mUserTagList != null) {
            for (UserTagList userTag : mUserTagList) {
                if (userTag.user_tag_id != null) {
                    if (userTag.user_tag_id.equals(tagId)) {
                        tagImageRgbColor = userTag.user_tag_color;
                        break;
                    }
                }
            }
        }
        return tagImageRgbColor;
    }

    // 상단 태그 애니메이션 관련 함수
    // 스크롤 할 때마다 startPos 값도 바뀌어야 함.
    public void setAniStartPosition(int pos_x, int pos_y) {
        tagStartPosX = pos_x;    // 애니메이션 시작 포지션 x
        tagStartPosY = pos_y;    // 애니메이션 시작 포지션 y

        // A fixed drawable resource id offset by currentTagPosition, so each position picks the
        // next id in sequence.
        int tagDrawableId = 2130838205;
        tagDrawableId += currentTagPosition;
        mAnimTag.setCompoundDrawablesWithIntrinsicBounds(tagDrawableId, 0, 0, 0);
        mAnimTag.setCompoundDrawablePadding(3);
        mAnimTag.setGravity(Gravity.CENTER_VERTICAL);

        String strTagName = getUserTagName(currentTagId);
        if (strTagName == null) {
            strTagName = "";
        }
        mAnimTag.setText(strTagName); // 텍스트 값 넣기
        float width = mAnimTag.getPaint().measureText(strTagName);
        tagStartPosX = tagStartPosX + width / 2.0f; // 애니메이션 효과를 넣으면 텍스트가 가운데를 기준으로 작아져서 중앙 정렬이 맞지 않아 폭의 절반만큼 이동

        mAnimTag.setScaleX(2.0f); // 2배 확대 (initial)
        mAnimTag.setScaleY(2.0f); // 2배 확대 (initial)

        mAnimTag.setVisibility(View.GONE);
    }

    ////////////////////////////////////////////////
    private AnimatorListener mAniListener = new AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (bDeleteTagAnim) {
                if (mNewFragment.getClass().getName().equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment")) {
                    ((ScrapListFragment) mNewFragment).updateNoteListDeleteTag();
                }
                bDeleteTagAnim = false;
            } else {
                notifyDataSetChangedTag();
            }

            // The add flight ends at 1x and the delete fade at alpha 0. Restoring 2x and alpha 1
            // makes the next flight start from the state setAniStartPosition set.
            if (bTransform) {
                mAnimTag.setScaleX(2.0f);
                mAnimTag.setScaleY(2.0f);
                mAnimTag.setAlpha(1.0f);
                bTransform = false;
            }

            mAnimTag.setVisibility(View.GONE);
            // The overlay was made clickable while shown so it consumes taps during the animation;
            // it gives that up here as it hides.
            mAnimationView.setClickable(false);
            mAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (bDeleteTagAnim) {
                if (mNewFragment.getClass().getName().equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment")) {
                    ((ScrapListFragment) mNewFragment).updateNoteListDeleteTag();
                }
                bDeleteTagAnim = false;
            } else {
                notifyDataSetChangedTag();
            }

            if (bTransform) {
                mAnimTag.setScaleX(2.0f);
                mAnimTag.setScaleY(2.0f);
                mAnimTag.setAlpha(1.0f);
                bTransform = false;
            }

            mAnimTag.setVisibility(View.GONE);
            mAnimationView.setClickable(false);
            mAnimationView.setVisibility(View.GONE);
        }
    };

    /**
     * Flies the label from the stored start point to the given point, shrinking it from 2x to 1x
     * over 1000ms. The anticipate-overshoot interpolator with tension 0.5 pulls back slightly at
     * the start and overshoots before settling.
     */
    public void addTagAnimation(int pos_endX, int pos_endY) {

        bTransform = true;

		mAnimationView.setVisibility(View.VISIBLE);	 // 애니메이션 뷰
		mAnimationView.setClickable(true);
		
		mAnimTag.setVisibility(View.VISIBLE); // 애니메이션 부분 (애니메이션 시작할 때 on) (자식)

        ObjectAnimator animator = new ObjectAnimator();

        PropertyValuesHolder move_x = PropertyValuesHolder.ofFloat("x", this.tagStartPosX, pos_endX); // 애니메이션이 끝나는 시점의 X좌표
        PropertyValuesHolder move_y = PropertyValuesHolder.ofFloat("y", this.tagStartPosY, pos_endY);
        // A single value means the animator starts from the label's current scale, which
        // setAniStartPosition left at 2.0.
        PropertyValuesHolder scale_x = PropertyValuesHolder.ofFloat("scaleX", 1.0f); // 2 > 1 (원래 사이즈로 변경)
        PropertyValuesHolder scale_y = PropertyValuesHolder.ofFloat("scaleY", 1.0f); // 2 > 1 (원래 사이즈로 변경)
        animator = ObjectAnimator.ofPropertyValuesHolder(mAnimTag, move_x, move_y, scale_x, scale_y);
        animator.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
        animator.setDuration(1000);
        animator.addListener(mAniListener);
        animator.start();
    }

    /**
     * Places the label left of the given end point by the item width plus 5dip, then grows it to
     * 2.4x while fading it out over 700ms. The listener then refreshes the note list through the
     * delete branch.
     */
    public void deleteTagAnimation(int pos_endX, int pos_endY, int pos_width) {
        float tmpPosX = pos_endX-pos_width-(float)Tools.getPxFromDip(mContext, 5);
        mAnimTag.setScaleX(1.0f);
        mAnimTag.setScaleY(1.0f);
        // Translation is set instead of x/y; the view's x equals its left plus translationX.
        mAnimTag.setTranslationX(tmpPosX);
        mAnimTag.setTranslationY(pos_endY);
        bTransform = true;
        bDeleteTagAnim = true;

        mAnimationView.setVisibility(View.VISIBLE);
        mAnimationView.setClickable(true);
        mAnimTag.setVisibility(View.VISIBLE);

        ObjectAnimator animator = new ObjectAnimator();

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f); // 점점 사라지는 애니메이션
        PropertyValuesHolder scale_x = PropertyValuesHolder.ofFloat("scaleX", 2.4f); // 2.4배 확대
        PropertyValuesHolder scale_y = PropertyValuesHolder.ofFloat("scaleY", 2.4f);
        animator = ObjectAnimator.ofPropertyValuesHolder(mAnimTag, scale_x, scale_y, alpha);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(700);
        animator.addListener(mAniListener);
        animator.start();
    }

    /**
     * Resets any rotation already at 360 back to 0. The single-value target of 360 then starts
     * from 0 again, so each call gives full turns. Only rotationY is animated; a repeat count of
     * 10 plays it 11 times, 7.7 seconds in all.
     */
    public void onItemClickAnimation(View view) {
        if (view.getRotationX() == 360) {
            view.setRotationX(0);
        }
        if (view.getRotationY() == 360) {
            view.setRotationY(0);
        }
        if (view.getRotation() == 360) {
            view.setRotation(0);
        }

        ObjectAnimator animator = new ObjectAnimator();
        PropertyValuesHolder rotate_x = PropertyValuesHolder.ofFloat("rotationX", 360);
        PropertyValuesHolder rotate_y = PropertyValuesHolder.ofFloat("rotationY", 360);
        PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat("rotation", 360);
        animator = ObjectAnimator.ofPropertyValuesHolder(view, rotate_y); // rotateY 360
        animator.setRepeatCount(10);
        animator.setDuration(700);
        animator.start();
    }

    private void notifyDataSetChangedTag() {
		// The list adapter is refreshed only when the last created fragment is a scrap list.
		if (mNewFragment.getClass().getName().equals("lg.uboxtools.docviewer.ui.fragment.ScrapListFragment")) {
			((ScrapListFragment) mNewFragment).notifyDataSetChangedList();
		}
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is seen by the hidden-key helper before normal dispatch. The null check
        // covers events that arrive before startInitScrapMain creates it.
        if(mHiddenKeyUtil != null)
            mHiddenKeyUtil.inputHiddenKey(event);
		return super.dispatchKeyEvent(event);
	}

    @Override
    public void runHiddenKeyCallback(String signiture) {
        // A recognized sequence opens the hidden menu and closes this screen.
        Intent intent = new Intent(mContext, DocHiddenMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /////////////////////////////////////////////////////////////////////////
    // 권한 리턴을 위한 상수
    private final int UBOXTOOLS_PERMISSION_REQUEST = 1021;

    // uBox Tool의 permission 관련
    private void checkPermission() {

        // 해당 코드를 실행시 문자의 접근 권한을 요청하는 창이 나타난다. 동의해 주어야 한다.
        if (Build.VERSION.SDK_INT >= 23) {
            // Only permissions not yet granted go into the request, so a user who granted all
            // three sees no prompt and gets no callback.
            ArrayList<String> mPermissionList = new ArrayList<String>();
            String[] requestPermissions = {
                    Manifest.permission.READ_SMS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

            for (int i = 0; i < requestPermissions.length; i++) {
                if (checkSelfPermission(requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.e("  --> Permission" + requestPermissions[i] + " : " + shouldShowRequestPermissionRationale(requestPermissions[i]));
                    mPermissionList.add(requestPermissions[i]);
                }
            }

            if (mPermissionList != null && mPermissionList.size() > 0) {
                String[] needPermissions = mPermissionList.toArray(new String[mPermissionList.size()]);
                requestPermissions(needPermissions, UBOXTOOLS_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both flags start true. Any denial clears the first; a denial for which the platform no
        // longer shows a rationale clears the second and ends the loop.
        boolean isGrantedPermission = true;
        boolean isshouldShowRequestPermissionRationale = true;

        // uBox tools 시작
        if (requestCode == UBOXTOOLS_PERMISSION_REQUEST) {
            for (int i = 0; i < grantResults.length; i++) {

                LogUtil.e("Permission" + permissions[i] + ", granted : " + grantResults[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGrantedPermission = false;
                    if (shouldShowRequestPermissionRationale(permissions[i]) == false) {
                        isshouldShowRequestPermissionRationale = false;
                        break;
                    }
                }
            }

            // Either toast is followed by finish, so the screen closes whenever any requested
            // permission is refused.
            if (isGrantedPermission == false) {
                if (isshouldShowRequestPermissionRationale == false) {
                    Toast.makeText(getApplicationContext(), R.string.backup_message_should_show_request_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.backup_message_need_permission_granted, Toast.LENGTH_SHORT).show();
                }

                finish();
            }
        }
    }

}
