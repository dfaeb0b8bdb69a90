/*
 * Shows a converted document as pages in a page-curl view, with overlay controls for bookmarks,
 * page seeking, screen lock, page-turn style, cropping and sharing. onCreate checks the login
 * session, builds the curl view and its overlay, then sends command 8 to fetch the document;
 * mServerCallBack routes each result (8 document, 4 page range, 3 bookmark, 12 upload server info,
 * 13 crop upload) back into shared fields such as mPageInfoList, mTotalPageCnt and MULTIPLY. The
 * page-curl adapter reports each page change through onLoadPage, which either records the last
 * read page or asks for the URLs of nearby pages that lack one. A crop travels from the crop
 * overlay through mPageCropBitmapCallBack into a JPEG file, which is then uploaded or handed to a
 * sharing app once a media scan completes. A coaching guide activity, started shortly after
 * resume, decides when the first page is opened and when taps may toggle the bars.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.valdafen.BRService.Util.BRSUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.network.NetworkCheckManager;
import lg.uboxtools.docviewer.pagecurl.PageCurlView;
import lg.uboxtools.docviewer.pagecurl.adapter.PageCurlAdapter;
import lg.uboxtools.docviewer.pagecurl.adapter.callback.PageCurlAdapterCallBack;
import lg.uboxtools.docviewer.pagecurl.adapter.data.PageInfo;
import lg.uboxtools.docviewer.pagecurl.callback.PageCropBitmapCallBack;
import lg.uboxtools.docviewer.pagecurl.ui.control.PageCurlUiController;
import lg.uboxtools.docviewer.pagecurl.util.PageCurlLog;
import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import com.koushikdutta.ion.Ion;
import lg.uboxtools.docviewer.server.request.CutDocImageUploadRequest;
import lg.uboxtools.docviewer.server.request.CutDocUpSvrInfoRequest;
import lg.uboxtools.docviewer.server.request.DocPageListRequest;
import lg.uboxtools.docviewer.server.request.SetBookmarkRequest;
import lg.uboxtools.docviewer.server.request.SetLastReadDateRequest;
import lg.uboxtools.docviewer.server.request.ViewDocRequest;
import lg.uboxtools.docviewer.server.response.CutDocUpSvrInfoResponse;
import lg.uboxtools.docviewer.server.response.DocPageListResponse;
import lg.uboxtools.docviewer.server.response.ViewDocResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.docviewer.ui.activity.base.CommonActivity;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.ui.view.CropImageView;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.util.SharingDataUtils;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;
import lg.uboxtools.docviewer.util.memory.MemoryTools;

public class DocViewerActivity extends CommonActivity implements View.OnClickListener {
    private final boolean IS_TEST_VIEW_DOC = false;
    /**
     * Holds this activity; it is passed wherever a Context is needed and cast back to Activity in
     * showCommonDialog and onLoadPageError.
     */
    private Context mContext = null;
    /**
     * Becomes the activity's whole content view in initPageCurlLayout; the control layout inflated
     * in initUiLayout is stacked above it.
     */
    private PageCurlView mPageCurlView = null;

    // 하단 표시 영역
    private FrameLayout mBottomPageCountLayout;
    private ImageView mBottomPageCountBackgound;
    private TextView mBottomPageCountTxt;
    /**
     * Overlay holding the crop view and its save, share and cancel buttons; showCropImageView
     * reveals it, and each crop button, the list button and back hide it.
     */
    private FrameLayout mCropImageLayout;
    private CropImageView mCropImageView;
    private Button mCropImageSaveBtn;
    private Button mCropImageShareBtn;
    private Button mCropImageCancelBtn;
    /**
     * Popup for sharing the whole current page; the share button toggles it, and its two entries
     * download the page image from mSharingUrl.
     */
    private LinearLayout mShareListLayout;
    private LinearLayout mShareKakaoLayout;
    private LinearLayout mShareOtherLayout;

    // 상단 제목 영역
    private RelativeLayout mTitleLayout;
    private TextView mTitleTxt;
    private ImageView mSelectedBookmarkImage;
    private Button mBookmarkBtn;
    private Button mListBtn;
    private Button mShareBtn;
    private Button mLockBtn;
    private Button mSlideBtn;
    private RelativeLayout mUpperTitleLayout;
    private LinearLayout mTitleBackgroundLayout;
    // 하단 기능 영역
    private LinearLayout mFunctionLayout;
    private LinearLayout mMenuListLayout;
    private LinearLayout mMenuShareLayout;
    private LinearLayout mMenuLockLayout;
    private LinearLayout mMenuSlideLayout;
    // 하단 페이지 이동 바
    private SeekBar mPageSeekBar;
    private LinearLayout mPageEffectLayout;
    private LinearLayout mBookEffectLayout;
    private LinearLayout mPageSlideLayout;

    /**
     * Popup shown after a crop in share mode; unlike mShareListLayout, its entries share the saved
     * crop file at mCropFilePath.
     */
    private LinearLayout mShareDialog;
    private LinearLayout mKakaoShare;
    private LinearLayout mExportShare;

    /**
     * Radio-style images that mirror mPageEffect: the "pre" image marks the selected style and the
     * "nor" image the other.
     */
    private ImageView mPageEffectSelected;
    private ImageView mPageSlideSelected;

    private CommonDialog mDialog;
    private LoadingDialog mLoadingDialog;
    private CustomToast mCustomToast;
    private NetworkCheckManager mNetworkCheckManager;
    private NetworkStateReceiver mNetworkStateReceiver;
    /**
     * Connected in initMediaScanner and disconnected in onDestroy; its scan-complete callback is
     * the point where a share to another app actually starts.
     */
    private MediaScannerConnection mMediaScanner;
    /**
     * The analytics reporter installed as the default handler; onDestroy compares against this
     * reference before restoring mPrevUncaughtExceptionHandler.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    private Thread.UncaughtExceptionHandler mPrevUncaughtExceptionHandler;

    /**
     * Raw seekbar progress in MULTIPLY units, written by onProgressChanged and read when the drag
     * ends to pick the target page.
     */
    private int mCurProgress;
    /**
     * Percent of the bar per page, e.g. 100f / 4 = 25 for four pages; it stays 100 while the page
     * count is unknown.
     */
    private float mProgressDistance;

    private String mDocTitle; // Document 명.
    /**
     * Read from the intent next to mDocId and passed unchecked into every ViewDocRequest,
     * including retries.
     */
    private String mDocImoryId;
    /**
     * Folder of the document, taken from the command 8 response and sent with a crop upload.
     */
    private String mDocFolderId;
    /**
     * Required: onCreate finishes without building any view when this extra is missing; it is sent
     * with every document, bookmark and page request.
     */
    private String mDocId;

    // Crop, 필요에 따라 제한적으로 사용할것.
    private int mCropImgWidth; // Crop 이미지 가로 크기.
    private int mCropImgHeight; // Crop 이미지 세로 크기.
    private long mCropFileSize; // Crop 이미지 파일 크기.
    private String mCropFilePath; // Crop 이미지 전체 경로.

    private final int CROP_IMG_SAVE_MODE = 0;
    private final int CROP_IMG_SHARE_MODE = 1;
    /**
     * Set by the crop save or share button before the crop is requested; mPageCropBitmapCallBack
     * reads it to choose upload or the share popup, and command 13 success reads it to decide on
     * the saved toast.
     */
    private int mCropImageMode = CROP_IMG_SAVE_MODE; // Crop 이미지 처리 모드...

    private String mCropFileName; // Crop 이미지 파일명.
    /**
     * Target app for the next media scan; startMediaScanner sets it only when the scanner is
     * connected, and onScanCompleted reads it to choose the SharingDataUtils sender.
     */
    private int mSharingApplication = 0;
    /**
     * True while the screen is locked; orientation handling in onClick, onConfigurationChanged and
     * the upload callbacks leaves a locked screen alone and restores sensor rotation otherwise.
     */
    private boolean mIsDisplayLock = false;
    /**
     * Stays false until the coaching guide has been dealt with; while false, taps do not toggle
     * the bars and the command 8 success path does not open a page.
     */
    private boolean mIsShowCoachingGuide = false;
    private final int PORTRAIT = 1;
    private final int LANDSCAPE = 2;
    /**
     * Orientation recorded when the lock button is pressed; onConfigurationChanged forces it back
     * while mIsDisplayLock is true.
     */
    private int mScreenOrientation = PORTRAIT;
    /**
     * App chosen from the page share popup; ImageDownLoadTask passes it to startMediaScanner after
     * the page image has been saved.
     */
    private int mCurrentShare;

    /**
     * Page-turn style shared with the preference "DOCVIEWER_PAGE_EFFECT": 0 selects the book
     * effect and 1 the slide effect.
     */
    private int mPageEffect = 1;

    /**
     * Page size handed to the curl view and adapter; computed once from the first page dimensions
     * known, in the command 8 or command 4 result, and reused afterwards.
     */
    private Point mPageOutSize;

    /**
     * Page count from the command 8 response; it sizes the seekbar, the counter text and the
     * placeholder pages appended to mPageInfoList.
     */
    private int mTotalPageCnt = 0;
    private int mLastReadPageNo = 0; // 이번에 로딩할 마지막 페이지.(이어읽기용)
    /**
     * URL of the current page image with its last path segment URL-encoded; set by the share
     * button and read by ImageDownLoadTask and the KakaoTalk result in onActivityResult.
     */
    private String mSharingUrl = null;
    /**
     * One entry per page, indexed by page number minus one; the command 8 handler fills gaps with
     * placeholders so this index holds, and command 4 fills in the missing URLs.
     */
    private ArrayList<PageInfo> mPageInfoList;
    private PageCurlAdapter mPageCurlAdapter;
    /**
     * Conversion status from the latest document or page-list response; onActivityResult only
     * offers to resume reading when it is 3.
     */
    private int mTransStatus;
    private String mAction = null;

    /**
     * Seekbar units per page, chosen by setMultiValue so that documents with few pages still get a
     * long bar; the seekbar maximum is (mTotalPageCnt - 1) * MULTIPLY.
     */
    private int MULTIPLY = 1;

    /**
     * False until the first "not converted" reply; that reply only schedules a silent retry, and
     * later replies count toward mRetryCount and show a dialog.
     */
    private boolean mIsRetryViewDoc = false;
    /**
     * Counts status-0 and status-1 responses after the first retry. It resets after the third.
     */
    private int mRetryCount = 0;
    /**
     * Message code for mRetryViewDocHandler; each message re-sends the command 8 document request.
     */
    private final int RETRY_VIEW_DOC_CODE = 5001;
    /**
     * Error code compared in onLoadPageError; only this value produces the load-failure toast.
     */
    private final int FAIL_LOAD_BITMAP = -1;

    /**
     * Taken in onCreate and paired with mEndTime from the first window focus change to report the
     * page load time.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Lets only the first focus change report the load time: it starts at 0, so the first call
     * passes the check and raises it to 1.
     */
    private int mWindowFocusChangedCount = 0;

    /**
     * Value of the "DOCVIEWER_COACHING_GUIDE" preference, re-read on each resume; when true, the
     * guide activity is not launched.
     */
    private boolean mIsShowAgainCoachingGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("############### [onCreate]");
        LogUtil.i("   Height : "+Tools.getDisplayHeight(this));
        LogUtil.i("   Width : "+Tools.getDisplayWidth(this));
        LogUtil.i("   DPI : "+Tools.getDpi(this));
        // This content is replaced as soon as initPageCurlLayout sets the page-curl view;
        // initUiLayout runs the same display check to pick the matching control overlay.
        if(Tools.getDisplayHeight(this)==1280 && Tools.getDisplayWidth(this)==960 && Tools.getDpi(this)==320){     // 1280*960/320
            setContentView(R.layout.docviewer_viewer_main_layout_1280x960);
        }
        else{
            setContentView(R.layout.docviewer_viewer_main_layout);
        }

        // mContext must be set before the loading dialog, toast and network manager below are
        // built, since each of them takes it.
        mContext = this;
        setContext(mContext);
        Tools.addActivity(this);

        // Start of the load-time measurement that onWindowFocusChanged completes.
        mStartTime = System.currentTimeMillis();

        mLoadingDialog = new LoadingDialog(mContext, true);

        mCustomToast = new CustomToast(mContext);
        mNetworkCheckManager = NetworkCheckManager.getInstance(mContext);
        // All three session values must be present; otherwise no view is built and only the logout
        // dialog is shown, with mDialogHandler deciding what happens next.
        if (CommonUtils.getUserID(mContext) != null && CommonUtils.getSessionType(mContext) != null
                && CommonUtils.getSessionID(mContext) != null) {

            mAction = mContext.getResources().getString(R.string.google_analytics_DocViewerActivity);
            mEasyTrackerManager.setScreenView(mContext.getResources().getString(
                    R.string.google_analytics_DocViewerActivity));

            // Chains the handlers: the previous default is saved, wrapped in the analytics
            // ExceptionReporter, and the wrapper installed; onDestroy puts the previous one back
            // only if the wrapper is still the default.
            mPrevUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            mUncaughtExceptionHandler = new ExceptionReporter(mEasyTrackerManager.getEasyTracker(),
                    GAServiceManager.getInstance(), mPrevUncaughtExceptionHandler, this);
            Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
            // A checkNetwork result of "9999" is the case treated as disconnected throughout this
            // class, here answered with a toast and finish.
            if (mNetworkCheckManager.checkNetwork().equals("9999")) {
                mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_disconnect_msg));
                finish();
            }

            LogUtil.setDebug(BackupSettingManager.getDebugState(mContext));
            BRSUtil.setDebug(BackupSettingManager.getDebugState(mContext));

            mDocId = getIntent().getStringExtra("EXTRA_DOC_ID");
            mDocImoryId = getIntent().getStringExtra("EXTRA_DOC_IMORYID");
            LogUtil.i("############### [폴더구조개선] mDocId : " + mDocId);

            // With no document id there is nothing to request, so the activity finishes here.
            if (mDocId == null) {
                finish();
            } else {

                mDocTitle = getIntent().getStringExtra("EXTRA_DOC_TITLE");
                LogUtil.i("############### [폴더구조개선] mDocTitle : " + mDocTitle);

                PageCurlLog.debug = false;

                /**
                 * PageCurl 영역 초기화....Start
                 */
                initPageCurlLayout();

                initUiLayout();

                initPageSeekbar();

                initMediaScanner();

                // Created before the request so the command 8 callback can clear and fill it.
                mPageInfoList = new ArrayList<PageInfo>();


                // The loading dialog stays up until the command 8 result stops it; on a first "not
                // converted" reply it stays through the silent retry.
                startLoading();

                // Reset so that the first "not converted" reply takes the silent 5 second retry
                // instead of a dialog.
                mIsRetryViewDoc = false;
                ViewDocRequest request = new ViewDocRequest(mDocId, mDocImoryId);
                Server.request(this, 8, request, mServerCallBack);
                /**
                 * PageCurl 영역 초기화....End
                 */

                mPageEffect = PrefSetting.getPrefValue(mContext,
                        "DOCVIEWER_PAGE_EFFECT", 0);
                // Applies the stored style (default 0) to the view before updating the icons; only
                // the values 0 and 1 change the slide button and radio images.
                mPageCurlView.setPageUIMode(mPageEffect);
                if (mPageEffect == 1) {
                    mSlideBtn.setBackgroundResource(R.drawable.docviewer_r_slide_selector);
                    mPageEffectSelected.setImageResource(R.drawable.musicstore_btn_redio_nor);
                    mPageSlideSelected.setImageResource(R.drawable.musicstore_btn_redio_pre);
                } else if (mPageEffect == 0) {
                    mSlideBtn.setBackgroundResource(R.drawable.docviewer_r_page_selector);
                    mPageEffectSelected.setImageResource(R.drawable.musicstore_btn_redio_pre);
                    mPageSlideSelected.setImageResource(R.drawable.musicstore_btn_redio_nor);
                }
            }
        } else {
            // Logged-out branch: nothing else is initialised, so later lifecycle methods see null
            // views and a null adapter.
            String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
            String msg = mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
            showCommonDialog(title, msg, CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.TWO,
                    mDialogHandler);
        }
    }

    private void startInitDocviewer() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mEndTime = System.currentTimeMillis();

        // Only the first focus change reports the load time; mEndTime is still overwritten on
        // every call.
        if (mWindowFocusChangedCount <= 0) {
            mWindowFocusChangedCount++;
            mEasyTrackerManager.setPageLoadTime(mStartTime, mEndTime,
                    "Page Load Time", mAction);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registers this activity with the base class on every resume, not just at creation.
        setContext(mContext);

        UBoxToolsLoginReceiver.setListener(mLoginEventListener);

        if (mPageCurlView != null) {
            mPageCurlView.onResume();
        }
        LogUtil.e("###################### onResume");

        // The preference is read on every resume, so a value stored by the guide activity takes
        // effect on the next resume.
        mIsShowAgainCoachingGuide = PrefSetting.getPrefValue(mContext,
                "DOCVIEWER_COACHING_GUIDE", false);

        // Schedules the guide only while it has not yet been handled; when the preference says not
        // to show it again, the flag is set here, so taps and page opening work right away.
        if (!mIsShowCoachingGuide) {
            if (mIsShowAgainCoachingGuide) {
                mIsShowCoachingGuide = true;
            }
            // Drops any pending guide message so that quick repeated resumes do not launch the
            // guide more than once.
            mShowCoachingGuideDelayHandler.removeCallbacksAndMessages(null);
            mShowCoachingGuideDelayHandler.sendMessageDelayed(
                    mShowCoachingGuideDelayHandler.obtainMessage(SHOW_COACHING_GUIDE_DELAY_CODE), 500);
        }

        if (mNetworkStateReceiver != null) {
            mNetworkStateReceiver = null;
        }
        // A new receiver is made on every resume to pair with the unregister in onPause.
        mNetworkStateReceiver = new NetworkStateReceiver();

        // From API level 33 a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if(Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(mNetworkStateReceiver, new IntentFilter("EXTRA_GET_NETWORK_STATE"), Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(mNetworkStateReceiver, new IntentFilter("EXTRA_GET_NETWORK_STATE"));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPageCurlView != null) {
            mPageCurlView.onPause();
        }
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes a pending retry so that no command 8 request fires after the activity is gone.
        mRetryViewDocHandler.removeCallbacksAndMessages(null);

        if (mUncaughtExceptionHandler != null
                && Thread.getDefaultUncaughtExceptionHandler() == mUncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(mPrevUncaughtExceptionHandler);
        }

        // Releases the scanner connection opened in initMediaScanner.
        if (mMediaScanner != null) {
            mMediaScanner.disconnect();
        }
        stopLoading();

        if (mLoadingDialog != null) {
            mLoadingDialog = null;
        }

        if (mCustomToast != null) {
            mCustomToast = null;
        }
        if (mDialog != null) {
            mDialog = null;
        }

        // Releases page bitmaps held by the Ion cache and by the adapter before asking for a
        // collection.
        Ion.getDefault(mContext).getBitmapCache().clear();
        if(mPageCurlAdapter!=null){
            mPageCurlAdapter.clearBitmaps();
        }
        System.gc();
    }

    private void showContinuousPage() {
        // Offers to resume at mLastReadPageNo or to start over; mReadContinuousDocHandler receives
        // the choice as 2001 or 2002.
        showCommonDialog(mContext.getResources().getString(R.string.docviewer_common_dialog_title), mContext
                .getResources().getString(R.string.docviewer_continuous_doc), mContext.getResources().getString(
                R.string.docviewer_read_continue_page), mContext.getResources().getString(
                R.string.docviewer_read_first_page), CommonDialog.DIALOG_TYPE.NONE,
                CommonDialog.DIALOG_BTN_COUNT.TWO, mReadContinuousDocHandler);
    }

    public void showCropImageView() {
        // The crop overlay takes the screen: the bars and the page counter are hidden, and a crop
        // button or cancel brings them back.
        mCropImageLayout.setVisibility(View.VISIBLE);
        hideBar();
        mBottomPageCountTxt.setVisibility(View.GONE);
        mBottomPageCountBackgound.setVisibility(View.GONE);
    }

    /**
     * MediaScanner 초기화.
     */
    private void initMediaScanner() {
        // onScanCompleted runs after scanFile has indexed the file and passes the resulting
        // content uri to the sender for mSharingApplication; a value matching none of the
        // constants sends nothing.
        mMediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onScanCompleted(String path, Uri uri) {

                if (mSharingApplication == SharingDataUtils.KAKAOTALK) {
                    SharingDataUtils.send_KakaoTalk(DocViewerActivity.this, uri, null);
                } else if (mSharingApplication == SharingDataUtils.JOYN) {
                    SharingDataUtils.send_Joyn(DocViewerActivity.this, uri, null);
                } else if (mSharingApplication == SharingDataUtils.WAGLE) {
                    SharingDataUtils.send_wagle(DocViewerActivity.this, uri, null);
                } else if (mSharingApplication == SharingDataUtils.OTHERAPP) {
                    SharingDataUtils.send_otherApp(DocViewerActivity.this, uri, null);
                } else if (mSharingApplication == SharingDataUtils.EMAIL) {
                    SharingDataUtils.send_Email(DocViewerActivity.this, uri, null);
                }
            }

            @Override
            public void onMediaScannerConnected() {
            }
        });
        // Connection is asynchronous; startMediaScanner does nothing until isConnected reports
        // true.
        mMediaScanner.connect();
    }

    private void initUiLayout() {
        // Picks the same layout variant as onCreate, using the 1280 by 960 at 320 dpi check.
        int layout;
        layout = R.layout.docviewer_viewer_main_layout;
        if(Tools.getDisplayHeight(this)==1280 && Tools.getDisplayWidth(this)==960 && Tools.getDpi(this)==320){
            layout = R.layout.docviewer_viewer_main_layout_1280x960;
        }
        View v = getLayoutInflater().inflate(layout, null);

        // Adds the controls as a second full-screen layer above the page-curl content view instead
        // of replacing it.
        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mTitleBackgroundLayout = (LinearLayout) findViewById(R.id.title_background_layout);


        mUpperTitleLayout = (RelativeLayout) findViewById(R.id.upper_title_layout);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mFunctionLayout = (LinearLayout) findViewById(R.id.function_layout);
        mPageEffectLayout = (LinearLayout) findViewById(R.id.page_effect_layout);
        mShareListLayout = (LinearLayout) findViewById(R.id.share_list_layout);
        mShareKakaoLayout = (LinearLayout) findViewById(R.id.kakao_share_layout);
        mShareOtherLayout = (LinearLayout) findViewById(R.id.other_share_layout);
        mSelectedBookmarkImage = (ImageView) findViewById(R.id.selected_bookmark);
        mCropImageLayout = (FrameLayout) findViewById(R.id.crop_image_layout);

        mBottomPageCountTxt = (TextView) findViewById(R.id.bottom_page_count);
        mBottomPageCountBackgound = (ImageView) findViewById(R.id.bottom_page_count_background);
        mTitleTxt = (TextView) findViewById(R.id.txt_title);
        mTitleTxt.setText(mDocTitle);

        mPageSeekBar = (SeekBar) findViewById(R.id.page_seekbar);
        // The gauge drawable is rescaled to a square 30.1 dp wide; if the drawable is not a
        // BitmapDrawable or scaling fails, the unscaled thumb is used and the exception reported.
        Drawable thumb = getResources().getDrawable(R.drawable.video_cloud_player_bar_gauge_bt);
        try {
            //Seekbar Gauge 이미지를 비율로 다시 축소한다..
            int resolution = Tools.getPxFromDip(this,30.1f);
            Bitmap bmpScaled = Bitmap.createScaledBitmap(((BitmapDrawable) thumb).getBitmap(), resolution, resolution,
                    true);
            Drawable newThumb = new BitmapDrawable(getResources(), bmpScaled);
            newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(), newThumb.getIntrinsicHeight());

            Drawable newThumb1 = new BitmapDrawable(getResources(), bmpScaled);
            newThumb1.setBounds(0, 0, newThumb1.getIntrinsicWidth(), newThumb1.getIntrinsicHeight());
            mPageSeekBar.setThumb(newThumb1);

        } catch (Exception e) {
            mPageSeekBar.setThumb(thumb);
            mEasyTrackerManager.caughtException(mContext, e);
        }

        mBookmarkBtn = (Button) findViewById(R.id.btn_bookmark);
        mListBtn = (Button) findViewById(R.id.btn_list);
        mShareBtn = (Button) findViewById(R.id.btn_share);
        mLockBtn = (Button) findViewById(R.id.btn_lock);

        // The lock icon starts from mIsDisplayLock, which is false at creation.
        if (!mIsDisplayLock) {
            mLockBtn.setBackgroundResource(R.drawable.docviewer_r_unlock_selector);
        } else {
            mLockBtn.setBackgroundResource(R.drawable.docviewer_r_lock_selector);
        }

        mSlideBtn = (Button) findViewById(R.id.btn_slide);

        mMenuListLayout = (LinearLayout) findViewById(R.id.list_layout);
        mMenuShareLayout = (LinearLayout) findViewById(R.id.share_layout);
        mMenuLockLayout = (LinearLayout) findViewById(R.id.lock_layout);
        mMenuSlideLayout = (LinearLayout) findViewById(R.id.slide_layout);

        mBookEffectLayout = (LinearLayout) findViewById(R.id.page_book_effect_layout);
        mPageSlideLayout = (LinearLayout) findViewById(R.id.page_slide_layout);

        mCropImageView = (CropImageView) findViewById(R.id.crop_view);
        mCropImageSaveBtn = (Button) findViewById(R.id.btn_crop_save);
        mCropImageShareBtn = (Button) findViewById(R.id.btn_crop_share);
        mCropImageCancelBtn = (Button) findViewById(R.id.btn_crop_cancel);

        mShareDialog = (LinearLayout) findViewById(R.id.share_dialog);
        mKakaoShare = (LinearLayout) findViewById(R.id.kakao_share);
        mExportShare = (LinearLayout) findViewById(R.id.export_share);
        LinearLayout mEmailShare = null;
        // The email entry is looked up only to be hidden; its click case in onClick stays
        // reachable only if it becomes visible.
        mEmailShare = (LinearLayout) findViewById(R.id.email_share);
        mEmailShare.setVisibility(View.GONE);

        mPageEffectSelected = (ImageView) findViewById(R.id.page_book_effect_selected);
        mPageSlideSelected = (ImageView) findViewById(R.id.page_slide_selected);

        // Every button and menu row routes into onClick, which switches on the view id.
        mBookmarkBtn.setOnClickListener(this);
        mListBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mLockBtn.setOnClickListener(this);
        mSlideBtn.setOnClickListener(this);

        mMenuListLayout.setOnClickListener(this);
        mMenuShareLayout.setOnClickListener(this);
        mMenuLockLayout.setOnClickListener(this);
        mMenuSlideLayout.setOnClickListener(this);
        mSelectedBookmarkImage.setOnClickListener(this);

        mBookEffectLayout.setOnClickListener(this);
        mPageSlideLayout.setOnClickListener(this);

        mCropImageSaveBtn.setOnClickListener(this);
        mCropImageShareBtn.setOnClickListener(this);
        mCropImageCancelBtn.setOnClickListener(this);

        mKakaoShare.setOnClickListener(this);
        mExportShare.setOnClickListener(this);
        mShareKakaoLayout.setOnClickListener(this);
        mShareOtherLayout.setOnClickListener(this);
    }

    private void initPageCurlLayout() {

        // 로딩 이미지 리소스 ID (연속된 6개)
        int[] loadingResIds = new int[6];
        // Fills the six loading image ids by counting up from a fixed base value: base, base + 1,
        // up to base + 5.
        for(int i=0;i<6;i++){
            loadingResIds[i] = 2130837783+i;
        }

        mPageCurlView = new PageCurlView(this,null,loadingResIds);
        mPageCurlView.setPageCurlUiController(mPageCurlUiController);

        mPageCurlView.setPageOutline(false);    // PullPageCurl은 Outline선 표시하지 않아야..
        // Starts with the screen size as page size; the command 8 and command 4 results replace it
        // with mPageOutSize once real page dimensions are known.
        Point outSize = Tools.getDeviceScreenSize(mContext);
        mPageCurlView.setPageDimension(outSize.x, outSize.y);
        mPageCurlView.setViewMargin(0);         // 여백설정무시..
        // Replaces the layout set in onCreate, so the curl view is the bottom layer for the
        // overlay added next.
        setContentView(mPageCurlView);
        mPageCurlView.requestRender();
    }

    public Bitmap getBackgroundBitmap() {
        // 이미지 원본 크기로 표시하기 위해서 추가....
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false, the background decodes at its stored pixel size and is not scaled
        // for screen density; the caller owns the returned bitmap.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.viewer_bg, options);
        return bitmap;
    }

    private void setProgressDistance(int totalPageCnt) {
        // Guards the division: a count of 0 or less gives 100 instead of dividing by zero.
        if(totalPageCnt>0){
            mProgressDistance = (100f / totalPageCnt);
        }
        else{
            mProgressDistance = 100;
        }
    }

    private void setMultiValue(){
        // Fewer pages get more units per page: 1 to 10 pages give 100, 11 to 20 give 10, 21 to 30
        // give 5, 31 to 40 give 3, 41 to 99 give 2, and 0 or 100 and more give 1; for 15 pages the
        // bar maximum is 14 * 10 = 140.
        if(mTotalPageCnt>0 && mTotalPageCnt<=10){
            MULTIPLY = 100;
        }
        else if(mTotalPageCnt>10 && mTotalPageCnt<=20){
            MULTIPLY = 10;
        }
        else if(mTotalPageCnt>20 && mTotalPageCnt<=30){
            MULTIPLY = 5;
        }
        else if(mTotalPageCnt>30 && mTotalPageCnt<=40){
            MULTIPLY = 3;
        }
        else if(mTotalPageCnt>40 && mTotalPageCnt<100){
            MULTIPLY = 2;
        }
        else{
            MULTIPLY = 1;
        }
    }

    private void initPageSeekbar() {

        // At this point mTotalPageCnt is still 0, so MULTIPLY is 1; the command 8 result sets the
        // real maximum.
        setProgressDistance(0);
        setMultiValue();
        mPageSeekBar.setMax((int)((mTotalPageCnt-1)*MULTIPLY));
        mPageSeekBar.setProgress(0);

        mPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag that ends before the adapter holds pages changes nothing but the bar.
                if (mPageCurlAdapter != null && mPageCurlAdapter.getPageTotalCount() > 0) {
                    // Pan and zoom are reset before jumping so the new page starts unzoomed.
                    mPageCurlView.initPagePanZoom();

                    if (MULTIPLY == 1) {
                        mPageSeekBar.setProgress(mCurProgress);
                        LogUtil.e("mCurProgress : " + mCurProgress);
                        mPageCurlAdapter.setCurPage(mCurProgress);
                    } else {
                        // The integer division floors, so Math.ceil has no effect: with MULTIPLY
                        // 10 and progress 47, position is 4, the bar snaps to 40, and index 4
                        // (page 5) is shown.
                        int position = (int) Math.ceil(mCurProgress / MULTIPLY);
                        mPageSeekBar.setProgress(position * MULTIPLY);
                        LogUtil.e("position : " + position);
                        mPageCurlAdapter.setCurPage(position);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurProgress = progress;
                if (MULTIPLY == 1) {
                    // Counter text shows one-based page numbers: with MULTIPLY 100 and progress
                    // 250, 250 / 100 = 2, so "3/5" for a five-page document.
                    mBottomPageCountTxt.setText((mCurProgress + 1) + "/" + mTotalPageCnt);
                } else {
                    mBottomPageCountTxt.setText(((int) Math.ceil((mCurProgress / MULTIPLY + 1)) + "/" + mTotalPageCnt));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_crop_save: {
                // Records save mode before the crop request, because mPageCropBitmapCallBack reads
                // the mode when the crop bitmap comes back.
                mCropImageMode = CROP_IMG_SAVE_MODE;
                mCropImageLayout.setVisibility(View.GONE);
                startLoading();
                Rect cropRect = mCropImageView.getCropRect();
                // The curl view crops the current page to the rectangle chosen in the crop view
                // and returns the bitmap through mPageCropBitmapCallBack.
                mPageCurlView.requestSaveCropRect(cropRect, mPageCropBitmapCallBack);
                break;
            }
            case R.id.btn_crop_share: {
                mCropImageMode = CROP_IMG_SHARE_MODE;
                mCropImageLayout.setVisibility(View.GONE);
                startLoading();
                Rect cropRect = mCropImageView.getCropRect();
                mPageCurlView.requestSaveCropRect(cropRect, mPageCropBitmapCallBack);
                break;
            }
            case R.id.btn_crop_cancel: {
                // Cancel closes both crop popups and brings back the page counter that
                // showCropImageView hid.
                mCropImageLayout.setVisibility(View.GONE);
                mShareDialog.setVisibility(View.GONE);

                if (mBottomPageCountTxt.getVisibility() == View.GONE
                        || mBottomPageCountBackgound.getVisibility() == View.GONE) {
                    mBottomPageCountTxt.setVisibility(View.VISIBLE);
                    mBottomPageCountBackgound.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.kakao_share_layout: {
                mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                        mContext.getResources().getString(R.string.docviewer_kakao_share));
                mCurrentShare = SharingDataUtils.KAKAOTALK;
                // Downloads the current page image from mSharingUrl, set by the share button; the
                // task saves it, scans it, and then sends it to mCurrentShare.
                new ImageDownLoadTask().execute(mSharingUrl);
                break;
            }
            case R.id.other_share_layout: {
                mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                        mContext.getResources().getString(R.string.docviewer_export_share));
                mCurrentShare = SharingDataUtils.OTHERAPP;
                new ImageDownLoadTask().execute(mSharingUrl);
                break;
            }
            case R.id.page_book_effect_layout: {
                // The book style is mode 0 in the view and preference; the icon and radio images
                // switch to the page-curl set.
                mCustomToast.show(mContext.getResources().getString(R.string.docviewer_doc_page_book_effect));
                mPageEffectSelected.setImageResource(R.drawable.musicstore_btn_redio_pre);
                mPageSlideSelected.setImageResource(R.drawable.musicstore_btn_redio_nor);
                mPageEffectLayout.setVisibility(View.GONE);
                mPageCurlView.setPageUIMode(0);
                mSlideBtn.setBackgroundResource(R.drawable.docviewer_r_page_selector);
                PrefSetting.setPrefValue(mContext, "DOCVIEWER_PAGE_EFFECT", 0);
                mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                        mContext.getResources().getString(R.string.google_analytics_PageCurl));
                break;
            }
            case R.id.page_slide_layout: {
                // The slide style is mode 1 in both the view and the preference.
                mCustomToast.show(mContext.getResources().getString(R.string.docviewer_doc_page_slide));
                mPageEffectSelected.setImageResource(R.drawable.musicstore_btn_redio_nor);
                mPageSlideSelected.setImageResource(R.drawable.musicstore_btn_redio_pre);
                mPageEffectLayout.setVisibility(View.GONE);
                mPageCurlView.setPageUIMode(1);
                mSlideBtn.setBackgroundResource(R.drawable.docviewer_r_slide_selector);
                PrefSetting.setPrefValue(mContext, "DOCVIEWER_PAGE_EFFECT", 1);
                mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                        mContext.getResources().getString(R.string.google_analytics_Slide));
                break;
            }
            case R.id.kakao_share: {
                mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                        mContext.getResources().getString(R.string.docviewer_kakao_share));
                // Shares the crop file written by mPageCropBitmapCallBack; the send itself happens
                // in onScanCompleted.
                startMediaScanner(SharingDataUtils.KAKAOTALK, mCropFilePath);
                hideSharinglayout();
                break;
            }
            case R.id.export_share: {
                mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                        mContext.getResources().getString(R.string.docviewer_export_share));
                startMediaScanner(SharingDataUtils.OTHERAPP, mCropFilePath);
                hideSharinglayout();
                break;
            }
            case R.id.email_share: {
                mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                        mContext.getResources().getString(R.string.docviewer_email_share));
                startMediaScanner(SharingDataUtils.EMAIL, mCropFilePath);
                hideSharinglayout();
                break;
            }
            case R.id.btn_bookmark: {
                // The bars are hidden and the analytics event sent only when adding a bookmark;
                // requestSetBookMark then toggles the mark on the server.
                boolean bCurBookMark = isCurPageBookMark();
                if (!bCurBookMark) {
                    hideBar();
                    mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                            mContext.getResources().getString(R.string.google_analytics_Bookmark));
                }
                requestSetBookMark();
                break;
            }
            // Tapping the bookmark badge shown over the page removes or adds the mark the same way
            // as the button.
            case R.id.selected_bookmark: {
                requestSetBookMark();
                break;
            }
            case R.id.list_layout:
            case R.id.btn_list: {

                mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                        mContext.getResources().getString(R.string.google_analytics_List));

                // Closes every open popup before leaving for the bookmark list.
                if (mPageEffectLayout.getVisibility() == View.VISIBLE) {
                    mPageEffectLayout.setVisibility(View.GONE);
                }

                if(mCropImageLayout.getVisibility() == View.VISIBLE){
                    mCropImageLayout.setVisibility(View.GONE);
                }

                if (mShareDialog.getVisibility() == View.VISIBLE) {
                    mShareDialog.setVisibility(View.GONE);
                }
                if (mShareListLayout.getVisibility() == View.VISIBLE) {
                    mShareListLayout.setVisibility(View.GONE);
                }
                System.gc();

                // Passes only pages marked with bookmark 1; the list activity returns its edited
                // list and an optional target page under request code 1001.
                ArrayList<PageInfo> bookMarkList = new ArrayList<PageInfo>();
                if (mPageInfoList != null && mPageInfoList.size() > 0) {
                    for (PageInfo info : mPageInfoList) {
                        if (info.bookmark == 1) {
                            bookMarkList.add(info);
                        }
                    }
                }

                Intent intent = new Intent(mContext, BookMarkListActivity.class);
                intent.putExtra("EXTRA_DOC_ID", mDocId);
                intent.putParcelableArrayListExtra("EXTRA_BOOK_MARK_LIST", bookMarkList);
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.docviewer_bottomtoup, R.anim.docviewer_backactivity);

                break;
            }
            case R.id.share_layout:
            case R.id.btn_share: {

                if (mPageEffectLayout.getVisibility() == View.VISIBLE) {
                    mPageEffectLayout.setVisibility(View.GONE);
                }
                try {
                    int curPage = mPageCurlAdapter.getCurPageNo();
                    mSharingUrl = mPageInfoList.get(curPage).img_url;
                    String frontString = mSharingUrl.substring(0, mSharingUrl.lastIndexOf("/") + 1);
                    String backString = URLEncoder.encode(mSharingUrl.substring(mSharingUrl.lastIndexOf("/") + 1),
                            "EUC-KR");
                    mSharingUrl = frontString + backString;

                } catch (Exception e) {
                    mEasyTrackerManager.caughtException(mContext, e);
                    e.printStackTrace();
                }

                if (mShareListLayout.getVisibility() == View.GONE) {
                    mShareListLayout.setVisibility(View.VISIBLE);
                } else if (mShareListLayout.getVisibility() == View.VISIBLE) {
                    mShareListLayout.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.lock_layout:
            case R.id.btn_lock: {
                // Unlocking records the current orientation and hands rotation back to the sensor.
                if (mIsDisplayLock) {
                    mIsDisplayLock = false;
                    mScreenOrientation = getCurScreenOrientation();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    mLockBtn.setBackgroundResource(R.drawable.docviewer_r_unlock_selector);
                    mCustomToast.show(getResources().getString(R.string.docviewer_screen_unlock));

                } else if (!mIsDisplayLock) {
                    // Locking only records the orientation here; the delayed runnable below fixes
                    // it.
                    mIsDisplayLock = true;
                    mScreenOrientation = getCurScreenOrientation();
                    mLockBtn.setBackgroundResource(R.drawable.docviewer_r_lock_selector);
                    mEasyTrackerManager.setButtonEvent("DocViewer", mAction,
                            mContext.getResources().getString(R.string.google_analytics_Lock));
                    mCustomToast.show(getResources().getString(R.string.docviewer_screen_lock));
                }

                // After 100 ms, a locked screen is switched to a fixed, sensor-free orientation;
                // if the lock was released in between, nothing happens.
                mPageCurlView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsDisplayLock) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                        }
                    }
                }, 100);
                break;
            }
            case R.id.slide_layout:
            case R.id.btn_slide: {
                // The share popup and the effect menu are kept exclusive: opening the effect menu
                // closes the share list.
                if (mShareListLayout.getVisibility() == View.VISIBLE) {
                    mShareListLayout.setVisibility(View.GONE);
                }
                if (mPageEffectLayout.getVisibility() == View.GONE) {
                    mPageEffectLayout.setVisibility(View.VISIBLE);
                } else if (mPageEffectLayout.getVisibility() == View.VISIBLE) {
                    mPageEffectLayout.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 이미지 sdcard에 저장.
     */
    private String saveImageExternalStorage(Bitmap resultBitmap) {

        // Returns null for a null bitmap or a failed write. Otherwise the saved file path is returned.
        String savePagePath = null;
        // Writes a JPEG under a "doc_crop" folder on external storage, or internal storage when
        // external is unavailable, then asks the media scanner to index it.
        if (resultBitmap != null) {

            String dirPath;
            if (MemoryTools.IsExternalMemoryAvailable()) {
                dirPath = MemoryTools.getExternalMemoryPath() + "/doc_crop";
            } else {
                dirPath = MemoryTools.getInternalMemoryPath(mContext) + "/doc_crop";
            }

            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                // mkdir creates only the last folder level; the storage root path is expected to
                // exist.
                dir.mkdir();
            }

            String timeStamp = Tools.getDate(System.currentTimeMillis());
            String docTitle = "";
            // The file name uses the title without its extension: "report.pdf" gives "report_"
            // plus the timestamp plus ".jpg"; a title with no dot, or only a leading dot, gives an
            // empty prefix.
            int lastDotIdx = mDocTitle.lastIndexOf(".");
            if (lastDotIdx > 0) {
                docTitle = mDocTitle.substring(0, lastDotIdx);
            }

            String savePageFileName = docTitle + "_" + timeStamp + ".jpg";
            savePagePath = dirPath + "/" + savePageFileName;
            File savePageFile = new File(savePagePath);

            // An existing file with the same name, from a save within the same timestamp, is
            // replaced.
            if (savePageFile.exists()) {
                savePageFile.delete();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(savePagePath);
                resultBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The bitmap is recycled only after a complete write; on failure it is not
                // recycled.
                if (resultBitmap != null) {
                    resultBitmap.recycle();
                }

            } catch (Exception e) {
                mCustomToast.show(mContext.getResources().getString(R.string.docviewer_message_fail_save_crop_image));
                mEasyTrackerManager.caughtException(mContext, e);
                e.printStackTrace();
                // A failed write returns null, so ImageDownLoadTask skips the scan and the share.
                savePagePath = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Broadcasts a scan request for the new file so it shows up in galleries.
            if (savePagePath != null) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePagePath)));
            }
        }

        return savePagePath;
    }

    private void setSharingListPopup() {
        // Puts the crop share popup 250 px from the top in portrait and 10 px in landscape;
        // margins are raw pixels, not dp.
        if (getCurScreenOrientation() == PORTRAIT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mShareDialog.getLayoutParams();
            params.topMargin = 250;
            mShareDialog.setLayoutParams(params);
        } else if (getCurScreenOrientation() == LANDSCAPE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mShareDialog.getLayoutParams();
            params.topMargin = 10;
            mShareDialog.setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While locked, any configuration change re-requests the orientation recorded when the
        // lock was set.
        if (mIsDisplayLock) {
            if (mScreenOrientation == PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (mScreenOrientation == LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // The crop view recomputes its size for the new screen before the popup is repositioned.
        mCropImageView.initCropImageViewSize();

        if (mShareDialog.getVisibility() == View.VISIBLE) {
            setSharingListPopup();
        }
    }

    /**
     * Crop 이미지용 레아아웃 visible mode 종료.
     */
    private void hideSharinglayout() {
        // Closes both crop popups and restores the bars after a crop share is started.
        mShareDialog.setVisibility(View.GONE);
        mCropImageLayout.setVisibility(View.GONE);
        showBar();
    }

    /**
     * 현재 화면 각도 체크.
     */
    private int getCurScreenOrientation() {
        // Configurations that are neither portrait nor landscape count as PORTRAIT.
        int orientation = PORTRAIT;

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = PORTRAIT;
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = LANDSCAPE;
        }

        return orientation;
    }

    private void startMediaScanner(int SharingApp, String sharingImagePath) {
        // A share request made before the scanner has connected is dropped without any message.
        if (mMediaScanner.isConnected()) {
            mSharingApplication = SharingApp;
            mMediaScanner.scanFile(sharingImagePath, "image/jpeg");
        }
    }

    /**
     * The first entry with a matching page number decides; a missing, empty or non-matching list
     * gives false.
     */
    private boolean isBookMark(int pageNo, ArrayList<PageInfo> bookMarkList) {
        boolean isMark = false;
        if (bookMarkList != null && bookMarkList.size() > 0) {
            Iterator<PageInfo> iter = bookMarkList.iterator();
            while (iter.hasNext()) {
                PageInfo info = iter.next();
                if (pageNo == info.page_no) {
                    if (info.bookmark == 1) {
                        isMark = true;
                    } else {
                        isMark = false;
                    }
                    break;
                }
            }
        } else {
            isMark = false;
        }

        return isMark;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1003: {
                LogUtil.i("############### mLastReadPageNo : " + mLastReadPageNo + "/mTransStatus : " + mTransStatus);
                // Returning from the coaching guide: resume reading is offered only when the last
                // page read is past page 1 and the status is 3; otherwise the first page opens and
                // the loading indicator is enabled after 400 ms.
                if (mLastReadPageNo > 1 && mTransStatus == 3) {
                    showContinuousPage();
                } else {
                    if (mPageCurlAdapter != null) {
                        mPageCurlAdapter.setCurPage(0);
                        mPageCurlView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPageCurlView.setLoadingProgress(true);
                            }
                        }, 400);
                    }
                }
                // Marks the guide as handled, so taps may now toggle the bars and the command 8
                // result may open a page.
                mIsShowCoachingGuide = true;
                break;
            }
            case 1002: {
                if (resultCode == RESULT_OK) {
                    // KakaoTalk message result: the returned text is sent with the current page
                    // URL.
                    String result = intent.getStringExtra("KAKAOMSG");
                    SharingDataUtils.send_KakaoTalk(this, result, mSharingUrl);
                }
                break;
            }
            case 1001: {
                if (resultCode == RESULT_OK) {
                    // The returned page number is one-based, with 0 meaning stay on the current
                    // page.
                    int movePageNo = intent.getIntExtra("EXTRA_BOOK_MARK_PAGE_NO", 0);
                    ArrayList<PageInfo> bookMarkList = intent
                            .getParcelableArrayListExtra("EXTRA_BOOK_MARK_LIST");
                    if (bookMarkList != null) {
                        // Clears a local mark whose page is missing or unmarked in the returned
                        // list; marks are only removed here, never added.
                        for (PageInfo info : mPageInfoList) {
                            if (info.bookmark == 1) {
                                if (!isBookMark(info.page_no, bookMarkList)) {
                                    info.bookmark = 0;
                                }
                            }
                        }
                    }
                    if (movePageNo > 0) {
                        hideBar();
                        // Converts the one-based page to the adapter index, e.g. page 7 opens
                        // index 6.
                        mPageCurlAdapter.setCurPage(movePageNo - 1);
                    } else {
                        changeBookMarkView();
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Since && binds tighter than ||, each null check pairs with its own visibility test; back
        // first closes any open popup and only finishes when none is visible.
        if (null != mPageEffectLayout && mPageEffectLayout.getVisibility() == View.VISIBLE
                || null != mCropImageLayout && mCropImageLayout.getVisibility() == View.VISIBLE
                || null != mShareDialog && mShareDialog.getVisibility() == View.VISIBLE
                || null != mShareListLayout && mShareListLayout.getVisibility() == View.VISIBLE) {
            mPageEffectLayout.setVisibility(View.GONE);
            mCropImageLayout.setVisibility(View.GONE);
            mShareDialog.setVisibility(View.GONE);
            mShareListLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private boolean isCurPageBookMark() {
        boolean isMark = false;
        if (mPageCurlAdapter == null) {
            isMark = false;
        } else {
            int curPage = mPageCurlAdapter.getCurPageNo();
            // A page index beyond the list, e.g. before the list is filled, counts as not
            // bookmarked.
            if (mPageInfoList.size() > curPage) {
                if (mPageInfoList.get(curPage).bookmark == 1) {
                    isMark = true;
                } else {
                    isMark = false;
                }
            }
        }
        return isMark;
    }

    private void toggleBar() {
        // The bottom page counter is restored first whichever way the bars switch.
        if (mBottomPageCountTxt.getVisibility() == View.GONE
                || mBottomPageCountBackgound.getVisibility() == View.GONE) {
            mBottomPageCountTxt.setVisibility(View.VISIBLE);
            mBottomPageCountBackgound.setVisibility(View.VISIBLE);
        }

        // Visible bars are hidden along with all popups, and the page background and bookmark
        // badge are shown; hidden bars are shown with the badge hidden; a mixed state changes
        // nothing.
        if (mUpperTitleLayout.getVisibility() == View.VISIBLE && mFunctionLayout.getVisibility() == View.VISIBLE) {
            LogUtil.d("VISIBLE");
            mTitleBackgroundLayout.setVisibility(View.GONE);
            mUpperTitleLayout.setVisibility(View.GONE);
            mFunctionLayout.setVisibility(View.GONE);
            mBottomPageCountBackgound.setBackgroundResource(R.drawable.viewer_page_bg);

            mSelectedBookmarkImage.setVisibility(View.GONE);
            mBookmarkBtn.setVisibility(View.VISIBLE);
            boolean bCurBookMark = isCurPageBookMark();
            if (bCurBookMark) {
                mSelectedBookmarkImage.setVisibility(View.VISIBLE);
            } else {
                mSelectedBookmarkImage.setVisibility(View.GONE);
            }

            if (mPageEffectLayout.getVisibility() == View.VISIBLE) {
                mPageEffectLayout.setVisibility(View.GONE);
            }
            if (mShareDialog.getVisibility() == View.VISIBLE) {
                mShareDialog.setVisibility(View.GONE);
            }

            if (mShareListLayout.getVisibility() == View.VISIBLE) {
                mShareListLayout.setVisibility(View.GONE);
            }

        } else if (mUpperTitleLayout.getVisibility() == View.GONE && mFunctionLayout.getVisibility() == View.GONE) {
            mTitleBackgroundLayout.setVisibility(View.VISIBLE);
            mUpperTitleLayout.setVisibility(View.VISIBLE);
            mFunctionLayout.setVisibility(View.VISIBLE);
            mBottomPageCountBackgound.setBackgroundResource(0);

            mSelectedBookmarkImage.setVisibility(View.GONE);
            mBookmarkBtn.setVisibility(View.VISIBLE);


        }
    }

    private void showBar() {
        // Unconditionally shows the title and function bars, removes the counter background, and
        // hides the badge, whose state the bars' bookmark button then shows.
        if (mBottomPageCountTxt.getVisibility() == View.GONE
                || mBottomPageCountBackgound.getVisibility() == View.GONE) {
            mBottomPageCountTxt.setVisibility(View.VISIBLE);
            mBottomPageCountBackgound.setVisibility(View.VISIBLE);
        }

        mTitleBackgroundLayout.setVisibility(View.VISIBLE);
        mUpperTitleLayout.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.VISIBLE);
        mBottomPageCountBackgound.setBackgroundResource(0);

        mSelectedBookmarkImage.setVisibility(View.GONE);
        mBookmarkBtn.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        // Unconditionally hides the bars and all popups, shows the counter background, and shows
        // the badge if the current page is bookmarked.
        if (mBottomPageCountTxt.getVisibility() == View.GONE
                || mBottomPageCountBackgound.getVisibility() == View.GONE) {
            mBottomPageCountTxt.setVisibility(View.VISIBLE);
            mBottomPageCountBackgound.setVisibility(View.VISIBLE);
        }

        mTitleBackgroundLayout.setVisibility(View.GONE);
        mUpperTitleLayout.setVisibility(View.GONE);
        mFunctionLayout.setVisibility(View.GONE);
        mBottomPageCountBackgound.setBackgroundResource(R.drawable.viewer_page_bg);
        boolean bCurBookMark = isCurPageBookMark();
        if (bCurBookMark) {
            mSelectedBookmarkImage.setVisibility(View.VISIBLE);
        } else {
            mSelectedBookmarkImage.setVisibility(View.GONE);
        }

        if (mPageEffectLayout.getVisibility() == View.VISIBLE) {
            mPageEffectLayout.setVisibility(View.GONE);
        }
        if (mShareDialog.getVisibility() == View.VISIBLE) {
            mShareDialog.setVisibility(View.GONE);
        }
        if (mShareListLayout.getVisibility() == View.VISIBLE) {
            mShareListLayout.setVisibility(View.GONE);
        }
    }

    private boolean isShowBar() {
        boolean bCheck = false;
        // Reports the bars as shown only when both the title and function layouts are visible; any
        // null view gives false.
        if (mUpperTitleLayout != null && mFunctionLayout != null && mTitleBackgroundLayout != null
                && mPageEffectLayout != null) {
            if (mUpperTitleLayout.getVisibility() == View.VISIBLE && mFunctionLayout.getVisibility() == View.VISIBLE) {
                bCheck = true;
            }
        }
        return bCheck;
    }

    private void changeBookMarkView() {
        // The button image shows the mark state; with the bars hidden, the button becomes
        // INVISIBLE, keeping its space, and the badge stands in for a marked page.
        boolean bCurBookMark = isCurPageBookMark();
        if (bCurBookMark) {
            mBookmarkBtn.setBackgroundResource(R.drawable.docviewer_mark_selector);
            if (isShowBar()) {
                mSelectedBookmarkImage.setVisibility(View.GONE);
                mBookmarkBtn.setVisibility(View.VISIBLE);
            } else {
                mBookmarkBtn.setVisibility(View.INVISIBLE);
                mSelectedBookmarkImage.setVisibility(View.VISIBLE);
            }
        } else {
            mBookmarkBtn.setBackgroundResource(R.drawable.docviewer_mark_dim_selector);
            if (isShowBar()) {
                mSelectedBookmarkImage.setVisibility(View.GONE);
                mBookmarkBtn.setVisibility(View.VISIBLE);
            } else {
                mSelectedBookmarkImage.setVisibility(View.GONE);
                mBookmarkBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void requestSetBookMark() {
        if (mPageCurlAdapter != null) {
            // Sends the toggled mark for the current page, one-based, e.g. index 4 is sent as "5";
            // the local flag changes only when the command 3 result arrives.
            int curPage = mPageCurlAdapter.getCurPageNo();
            boolean bCurBookMark = isCurPageBookMark();
            if (mPageInfoList.size() > curPage) {
                startLoading();
                ArrayList<SetBookmarkRequest.BookMarkItem> bookMarkItems = new ArrayList<SetBookmarkRequest.BookMarkItem>();

                SetBookmarkRequest.BookMarkItem item = new SetBookmarkRequest.BookMarkItem();
                item.page_no = "" + (curPage + 1);
                if (bCurBookMark) {
                    item.bookmark = "0";
                } else {
                    item.bookmark = "1";
                }

                bookMarkItems.add(item);
                SetBookmarkRequest request = new SetBookmarkRequest(mDocId, bookMarkItems);
                Server.request(mContext, 3, request, mServerCallBack);
            }
        }
    }

    protected void showCommonDialog(String title, String msg, String leftBtnString, String rightBtnString,
                                    CommonDialog.DIALOG_TYPE type, CommonDialog.DIALOG_BTN_COUNT count, Handler handler) {
        // Only one common dialog exists at a time: a showing one is dismissed first.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        String okBtnString = mContext.getResources().getString(R.string.docviewer_ok);
        String cancelBtnString = mContext.getResources().getString(R.string.docviewer_cancel);
        // Null labels fall back to the ok and cancel strings.
        if (leftBtnString != null) {
            okBtnString = leftBtnString;
        }
        if (rightBtnString != null) {
            cancelBtnString = rightBtnString;
        }
        // No dialog is made while the activity is not running, so the request is dropped.
        boolean isRunningActivity = Tools.isRunningActivity((Activity) mContext);
        if (isRunningActivity) {
            mDialog = new CommonDialog(mContext, title, msg, type, count, handler);
            if (count == CommonDialog.DIALOG_BTN_COUNT.TWO) {
                mDialog.setOkBtnText(okBtnString);
                mDialog.setCanbleBtnText(cancelBtnString);
            } else {
                mDialog.setOkBtnText(okBtnString);
            }
            mDialog.show();
        }
    }

    private void startLoading() {
        // Recreates the dialog if onDestroy already cleared the field, and does not show it twice.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext, true);
        }

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void stopLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

    private void makeTestPageInfos() {
        mDocFolderId = "219186";
        mTotalPageCnt = 11;
        mLastReadPageNo = 3;

        mPageInfoList.clear();
        for (int i = 0; i < mTotalPageCnt; i++) {
            PageInfo info = new PageInfo(i + 1, i % 2, "", 3704400, 1680, 2205, "테스트_이미지_" + (i + 1),
                    TEST_IMG_SERVER_URL + TEST_BODY_IMG_URLS[i], "2013/07/03 16:20:25");
            mPageInfoList.add(info);
        }
    }

    class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the custom "EXTRA_GET_NETWORK_STATE" action; when the network reads
            // "9999", a one-button dialog is shown whose 2001 message finishes the activity.
            if (intent != null && intent.getAction().equals("EXTRA_GET_NETWORK_STATE")) {
                LogUtil.d("mNetworkCheckManager.checkNetwork() : " + mNetworkCheckManager.checkNetwork());
                if (mNetworkCheckManager.checkNetwork().equals("9999")) {
                    showCommonDialog(mContext.getResources().getString(R.string.docviewer_common_dialog_title), mContext
                            .getResources().getString(R.string.docviewer_network_dialog_msg), null, null,
                            CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE, mNetworkErrorHandler);
                }
            }
        }
    }

    private class ImageDownLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread, so the loading dialog is shown before the download starts.
            startLoading();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bm = null;
            BufferedInputStream in = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                conn.connect();
                int len = conn.getContentLength();   // 받아올 파일의 크기를 구함
                // inputStream으로 서버로 부터 전송되는 파일을 읽어옴 (크기를 알 수 없으면 기본 버퍼 사용)
                in = len > 0 ? new BufferedInputStream(conn.getInputStream(), len)
                        : new BufferedInputStream(conn.getInputStream());
                // decodeStream returns null for data it cannot decode; an IO error or
                // out-of-memory also leaves the result null.
                bm = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                stopLoading();
                mEasyTrackerManager.caughtException(mContext, e);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                stopLoading();
                mEasyTrackerManager.caughtException(mContext, e);
                e.printStackTrace();
                System.gc();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {

            // Saving a null bitmap returns null, so a failed download ends here with nothing
            // shared.
            stopLoading();

            String savePagePath = saveImageExternalStorage(resultBitmap);
            if (savePagePath != null) {
                // Parsing the path and turning it back into a string gives the same file path for
                // the scanner.
                Uri savePageUri = Uri.parse(savePagePath);
                startMediaScanner(mCurrentShare, savePageUri.toString());
                mShareListLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created during construction on the main thread, so the retry request is sent from the main
     * looper.
     */
    private Handler mRetryViewDocHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RETRY_VIEW_DOC_CODE: {
                    ViewDocRequest request = new ViewDocRequest(mDocId, mDocImoryId);
                    Server.request(mContext, 8, request, mServerCallBack);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * 문서 변환중 다이얼로그를 위한 핸들러 부분.
     */
    private Handler mDocTranslatingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002: {
                    finish();
                    break;
                }
                case 2001: {
                    LogUtil.i(" ##### mRetryCount : " + mRetryCount);
                    // Continue after a failed conversion check: mRetryCount 1 retries after 20 s
                    // and 2 after 30 s; when the count was just reset to 0 by the exit dialog, the
                    // activity finishes.
                    if (mRetryCount > 0) {
                        LogUtil.i(" ##### DelayTime : " + ((mRetryCount + 1) * 10) * 1000);
                        startLoading();
                        mRetryViewDocHandler.sendMessageDelayed(mRetryViewDocHandler.obtainMessage(RETRY_VIEW_DOC_CODE),
                                (mRetryCount + 1) * 10 * 1000);
                    } else {
                        finish();
                    }
                    break;
                }
                default: {

                    break;
                }
            }
        }
    };

    /**
     * 네트워크 접속 불가 관련 핸들러 부분.
     */
    private Handler mNetworkErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001: {
                    // The network-loss dialog leaves the document on its 2001 message.
                    finish();
                    break;
                }
                default: {

                    break;
                }
            }
        }
    };

    /**
     * 이어보기
     */
    private Handler mReadContinuousDocHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading indicator is enabled for any choice; 2001 resumes at the last page read,
            // one-based, so page 7 is index 6, and 2002 opens the first page.
            mPageCurlView.setLoadingProgress(true);
            switch (msg.what) {
                case 2001: {
                    mPageCurlAdapter.setCurPage(mLastReadPageNo - 1);
                    break;
                }
                case 2002: {
                    mPageCurlAdapter.setCurPage(0);
                    break;
                }
                default: {

                    break;
                }
            }
        }
    };

    /**
     * Server CallBack
     */
    private ICallBack mServerCallBack = new ICallBack() {
        @Override
        public void onSuccess(int cmdType, Response response) {
            // Switches on the command number that was passed to Server.request.
            switch (cmdType) {
                case 8: {
                    // Screen size is the default page size for placeholders when the response
                    // lists no pages.
                    Point dispSize = Tools.getDeviceScreenSize(mContext);
                    int srcWidth = dispSize.x;
                    int srcHeight = dispSize.y;
                    int srcSize = srcWidth*srcHeight;

                    ViewDocResponse viewDocResponse = (ViewDocResponse) response;
                    mDocFolderId = viewDocResponse.folder_id;
                    mTotalPageCnt = viewDocResponse.total_count;
                    mLastReadPageNo = viewDocResponse.prev_read_page;
                    mTransStatus = viewDocResponse.trans_status;
                    String transErrMsg = null;
                    transErrMsg = viewDocResponse.trans_error_msg;
                    // Status 0 or 1 means conversion is still running, 2 or 3 means pages can be
                    // shown, 9 carries a server error message, and any other value ends the
                    // activity with a generic error.
                    switch (mTransStatus) {
                        case 0:
                        case 1: {
                            // 문서변환 미완료: 일정 시간 후 다시 요청.
                            if (mIsRetryViewDoc) {
                                stopLoading();
                                // Status 0 and status 1 both count toward the retry limit.
                                mRetryCount++;
                                LogUtil.i(" #### mRetryCount : " + mRetryCount);
                                // After the third counted response the count resets and
                                // only the exit dialog is shown.
                                if (mRetryCount > 2) {
                                    mRetryCount = 0;
                                    showCommonDialog(mContext.getResources().getString(
                                            R.string.docviewer_common_dialog_title), mContext.getResources().getString(
                                            R.string.docviewer_doc_tran_exit_dialog_msg), null, null,
                                            CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE,
                                            mDocTranslatingHandler);
                                } else {
                                    showCommonDialog(mContext.getResources().getString(
                                            R.string.docviewer_common_dialog_title), mContext.getResources().getString(
                                            R.string.docviewer_doc_tran_dialog_msg),
                                            mContext.getResources().getString(R.string.docviewer_continue), mContext
                                                    .getResources().getString(R.string.docviewer_exit),
                                            CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.TWO,
                                            mDocTranslatingHandler);
                                }
                            } else {
                                // The first "not converted" reply waits 5 seconds and repeats
                                // command 8 with the loading dialog still up.
                                mIsRetryViewDoc = true;
                                mRetryViewDocHandler.sendMessageDelayed(
                                        mRetryViewDocHandler.obtainMessage(RETRY_VIEW_DOC_CODE), 5 * 1000);
                            }
                            break;
                        }
                        case 2:
                        case 3: {
                            // 문서변환완료된 경우에만 제어.
                            stopLoading();
                            List<ViewDocResponse.DocPage> docPages = viewDocResponse.docPages;
                            int addPageNo = 0;

                            // The list is rebuilt from scratch so that a later command 8 result
                            // replaces it.
                            mPageInfoList.clear();
                            if (docPages != null && docPages.size() > 0) {
                                // The first listed page sets the size used for every placeholder
                                // page.
                                srcSize = docPages.get(0).img_size;
                                srcWidth = docPages.get(0).img_width;
                                srcHeight = docPages.get(0).img_height;

                                for (ViewDocResponse.DocPage page : docPages) {
                                    PageInfo info = new PageInfo(page.page_no, page.bookmark, page.memo, page.img_size,
                                            page.img_width, page.img_height, page.img_name, page.img_url, page.reg_date);

                                    // addPageNo ends as the highest page number listed, and the
                                    // tail loop starts after it.
                                    if (page.page_no >= addPageNo) {
                                        addPageNo = page.page_no;
                                    }

                                    // Fills gaps so list positions match page numbers: with pages
                                    // 1, 2, 5 listed, placeholders for 3 and 4 are added before 5;
                                    // a first listed page of 3 adds placeholders for 1 and 2.
                                    int missingPageNo = 0;
                                    if (mPageInfoList.size() > 0) {
                                        PageInfo lastAddInfo = mPageInfoList.get(mPageInfoList.size() - 1);
                                        if ((lastAddInfo.page_no + 1) != page.page_no) {
                                            missingPageNo = lastAddInfo.page_no + 1;
                                        }
                                    } else {
                                        if (page.page_no > 1) {
                                            missingPageNo = 1;
                                        }
                                    }

                                    if (missingPageNo > 0) {
                                        LogUtil.e("missingPageNo : " + missingPageNo);
                                        for (int no = missingPageNo; no < page.page_no; no++) {
                                            PageInfo missingInfo = new PageInfo(no, 0, null, srcSize, srcWidth, srcHeight,
                                                    null, null, null);
                                            mPageInfoList.add(missingInfo);
                                        }
                                    }

                                    mPageInfoList.add(info);
                                }
                            }

                            // Adds placeholders after the last listed page up to the total, e.g. 6
                            // and 7 when page 5 is the last of 7.
                            for (int no = addPageNo + 1; no <= mTotalPageCnt; no++) {
                                PageInfo info = new PageInfo(no, 0, null, srcSize, srcWidth, srcHeight, null, null, null);
                                mPageInfoList.add(info);
                            }

                            if (mPageInfoList.size() > 0) {
                                // The output size is worked out only once per activity, so a later
                                // command 8 result keeps the first size.
                                if (mPageOutSize == null) {
                                    mPageOutSize = CommonUtils.calcurateImgResizeSize(mContext, srcWidth,
                                            srcHeight);
                                }

                                mPageCurlView.setPageDimension(mPageOutSize.x, mPageOutSize.y);
                            }
                            mPageCurlView.initPagePanZoom();

                            setProgressDistance(mTotalPageCnt);
                            mBottomPageCountTxt.setText("1/" + mTotalPageCnt);
                            // A new adapter is built for the filled list and attached to the view,
                            // replacing any previous one.
                            mPageCurlAdapter = new PageCurlAdapter(mContext, mPageCurlView, mPageCurlAdapterCallBack,
                                    mPageInfoList);
                            mPageCurlAdapter.setPageOutSize(mPageOutSize);
                            mPageCurlView.setAdapter(mPageCurlAdapter);

                            // The seekbar range is set only now, once the real page count is
                            // known.
                            setMultiValue();
                            mPageSeekBar.setMax((int)((mTotalPageCnt-1)*MULTIPLY));

                            changeBookMarkView();


                            LogUtil.d("############### mIsShowCoachingGuide : " + mIsShowCoachingGuide);
                            // The first page opens here only when the guide is already handled;
                            // otherwise onActivityResult for request 1003 opens it.
                            if(mIsShowCoachingGuide) {
                                LogUtil.d("############### mLastReadPageNo : " + mLastReadPageNo);
                                if (mLastReadPageNo > 1) {
                                    showContinuousPage();
                                } else {
                                    mPageCurlAdapter.setCurPage(0);
                                    mPageCurlView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPageCurlView.setLoadingProgress(true);
                                        }
                                    }, 400);
                                }
                            }
                            break;
                        }
                        case 9: {
                            stopLoading();
                            mCustomToast.show(transErrMsg);
                            finish();
                            break;
                        }
                        default: {
                            stopLoading();
                            mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_exception_msg));
                            finish();
                            break;
                        }
                    }

                    break;
                }
                case 4: {
                    DocPageListResponse docPageListResponse = (DocPageListResponse) response;
                    // The status is stored, but only status 9 is handled on its own; every other
                    // status fills in URLs.
                    mTransStatus = docPageListResponse.trans_status;
                    String transErrMsg = null;
                    transErrMsg = docPageListResponse.trans_error_msg;
                    switch (mTransStatus) {
                        default: {

                            List<DocPageListResponse.DocPage> docPages = docPageListResponse.docPages;
                            if (docPages != null && docPages.size() > 0) {
                                boolean bCurPageRefresh = false;
                                for (DocPageListResponse.DocPage page : docPages) {
                                    if (page.img_url != null) {
                                        int pageNo = page.page_no;
                                        // The current page needs redrawing if one of the returned
                                        // pages is the one shown; page numbers are one-based,
                                        // indexes zero-based.
                                        if (mPageCurlAdapter.getCurPageNo() == pageNo - 1) {
                                            bCurPageRefresh = true;
                                        }
                                        // When the list has no real size yet, e.g. the command 8
                                        // response listed no pages, the first returned page size
                                        // is copied to every entry and becomes the output size.
                                        if (mPageInfoList.get(0).img_url == null && mPageOutSize == null) {
                                            for (PageInfo info : mPageInfoList) {
                                                info.img_height = page.img_height;
                                                info.img_width = page.img_width;
                                                info.img_size = page.img_size;
                                            }

                                            mPageOutSize = CommonUtils
                                                    .calcurateImgResizeSize(mContext, page.img_width, page.img_height);
                                            mPageCurlView.setPageDimension(mPageOutSize.x, mPageOutSize.y);
                                            mPageCurlView.initPagePanZoom();
                                            mPageCurlAdapter.setPageOutSize(mPageOutSize);
                                        }

                                        // Relies on the gap filling in the command 8 handler, so
                                        // page n is at index n - 1.
                                        PageInfo info = mPageInfoList.get(pageNo - 1);
                                        info.img_name = page.img_name;
                                        info.img_url = page.img_url;
                                        info.reg_date = page.reg_date;
                                    }
                                }

                                if (bCurPageRefresh) {
                                    // Setting the current page again reloads it now that its URL
                                    // is known.
                                    mPageCurlAdapter.setCurPage(mPageCurlAdapter.getCurPageNo());
                                }
                            }
                            break;
                        }
                        case 9: {
                            stopLoading();
                            mCustomToast.show(transErrMsg);
                            finish();
                            break;
                        }
                    }

                    break;
                }
                case 3: {
                    stopLoading();

                    if (mPageCurlAdapter != null) {
                        int curPage = mPageCurlAdapter.getCurPageNo();
                        if (mPageInfoList.size() > curPage) {
                            // The server accepted the toggle, so the local flag is flipped to
                            // match the request sent.
                            if (mPageInfoList.get(curPage).bookmark == 1) {
                                mPageInfoList.get(curPage).bookmark = 0;
                            } else {
                                mPageInfoList.get(curPage).bookmark = 1;
                            }
                        }
                    }

                    // The page count has not changed, so the seekbar range is recalculated with
                    // the same value.
                    setMultiValue();
                    mPageSeekBar.setMax((int)((mTotalPageCnt-1)*MULTIPLY));

                    changeBookMarkView();
                    break;
                }
                case 12: {

                    CutDocUpSvrInfoResponse upSvrResponse = (CutDocUpSvrInfoResponse) response;
                    // Free quota is max_size minus use_size, e.g. 1000 minus 900 leaves 100; a
                    // crop file of 100 bytes or more is refused with a toast.
                    long availSize = upSvrResponse.photohard.quota.max_size - upSvrResponse.photohard.quota.use_size;
                    if ( ( mCropFileSize >= availSize) ) {
                        stopLoading();
                        if (!mIsDisplayLock) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                        mCustomToast.show(mContext.getResources().getString(R.string.docviewer_cut_doc_up_svr_not_enough));
                    } else {
                        // The first server in the list receives the upload.
                        String host = upSvrResponse.photohard.serverlist.get(0).server.host;
                        String address = upSvrResponse.photohard.serverlist.get(0).server.address;
                        String svrId = upSvrResponse.photohard.serverlist.get(0).server.svr_id;
                        String imgWidth = Integer.toString(mCropImgWidth);
                        String imgHeight = Integer.toString(mCropImgHeight);
                        String networkType = Tools.getCurNetworkType(mContext);
                        String cropSize = "" + mCropFileSize;

                        String uboxVersion = null;
                        try {
                            // Looks up the version name of the package named here; if that package
                            // is not installed, an empty string is sent.
                            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo("lg.uplusbox",0);
                            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(appInfo.packageName, 0);
                            uboxVersion = packageInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            uboxVersion = "";
                            mEasyTrackerManager.caughtException(mContext, e);
                        }
                        LogUtil.i("##################################################");
                        LogUtil.i("hostName(host) : " + host);
                        LogUtil.i("address : " + address);
                        LogUtil.i("svrId : " + svrId);
                        LogUtil.i("folder_id (mDocFolderId) : " + mDocFolderId);
                        LogUtil.i("upload_size (cropSize) : " + cropSize);
                        LogUtil.i("upload_width (imgWidth) : " + imgWidth);
                        LogUtil.i("upload_height(imgHeight) : " + imgHeight);
                        LogUtil.i("upload_file (mCropFilePath) : " + mCropFilePath);
                        LogUtil.i("srcName(mCropFileName) : " + mCropFileName);
                        LogUtil.i("##################################################");

                        // Sends the crop file with its size, pixel dimensions and name; the result
                        // returns as command 13.
                        CutDocImageUploadRequest request = new CutDocImageUploadRequest(host, address, svrId,
                                mDocFolderId, cropSize, imgWidth, imgHeight, mCropFilePath, "document", mCropFileName,
                                networkType, Tools.getDeviceCtn(mContext), uboxVersion);

                        Server.request(mContext, 13, request, mServerCallBack);
                    }

                    break;
                }
                case 13: {
                    // Upload finished: rotation is freed unless locked, and the saved toast
                    // appears only in save mode.
                    stopLoading();
                    if (!mIsDisplayLock) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }

                    if (mCropImageMode == CROP_IMG_SAVE_MODE) {
                        mCustomToast.show(mContext.getResources().getString(R.string.docviewer_cut_doc_save));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override
        public void onProgress(int cmdType, int progress, int total) {

        }

        @Override
        public void onException(int cmdType, Exception e) {
            // Any exception removes the loading dialog and shows a network error; a failed
            // document request also ends the activity.
            stopLoading();

            String exceptionMsg = mContext.getResources().getString(R.string.docviewer_network_exception_msg);

            mCustomToast.show(exceptionMsg);

            switch (cmdType) {

                case 8: {
                    finish();
                    break;
                }
                case 12: {
                    if (!mIsDisplayLock) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    break;
                }
                case 13: {
                    if (!mIsDisplayLock) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override
        public void onError(int cmdType, int errorCode, String errorMsg) {
            stopLoading();
            // Error 20006 shows the invalid-session dialog for any command, handled by
            // mDialogHandler.
            if (errorCode == Integer.parseInt("20006")) {
                String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);

                errorMsg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
                showCommonDialog(title, errorMsg, CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE,
                        mDialogHandler);
            } else {
                // A null or empty server message is replaced by the generic request error.
                if (errorMsg == null || (errorMsg != null && errorMsg.length() <= 0)) {
                    errorMsg = mContext.getResources().getString(R.string.docviewer_messge_error_server_request);
                }

                switch (cmdType) {
                    // Bookmark and last-read failures only show a toast and keep the viewer open.
                    case 3:
                    case 9: {
                        mCustomToast.show(errorMsg);
                        break;
                    }
                    case 8: {
                        // Without the document there is nothing to view, so the activity finishes.
                        mCustomToast.show(errorMsg);
                        finish();
                        break;
                    }
                    case 12: {
                        if (!mIsDisplayLock) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }

                        if (errorCode == Integer.parseInt("20006")) {
                            mCustomToast.show(errorMsg);
                        } else {
                            mCustomToast.show(getString(R.string.docviewer_cut_doc_up_svr_info_error));
                        }
                        break;
                    }
                    case 13: {
                        if (!mIsDisplayLock) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }

                        if (errorCode == Integer.parseInt("20006")) {
                            mCustomToast.show(errorMsg);
                        } else {
                            mCustomToast.show(getString(R.string.docviewer_cut_doc_image_upload_error));
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    private PageCurlAdapterCallBack mPageCurlAdapterCallBack = new PageCurlAdapterCallBack() {
        @Override
        public void onLoadPage() {
            if (mPageCurlAdapter != null) {
                int curPage = mPageCurlAdapter.getCurPageNo();
                // While disconnected, only a toast is shown and the bar, counter and requests are
                // left unchanged.
                if (mNetworkCheckManager.checkNetwork().equals("9999")) {
                    mCustomToast.show(mContext.getResources()
                            .getString(R.string.docviewer_network_disconnect_msg));
                } else {
                    LogUtil.i("########## onLoadPage : " + curPage);
                    // Setting the progress fires onProgressChanged, which also writes the counter
                    // text.
                    mPageSeekBar.setProgress(MULTIPLY * curPage);
                    mBottomPageCountTxt.setText((curPage + 1) + "/" + mTotalPageCnt);
                    changeBookMarkView();

                    Ion ion = Ion.getDefault(mContext);
                    String curPageImgUrl = mPageInfoList.get(curPage).img_url;
                    // A page with a URL is reported as last read, one-based, with no callback;
                    // earlier last-read requests in Ion group 9 are cancelled first.
                    if (curPageImgUrl != null && curPageImgUrl.length() > 0) {
                        SetLastReadDateRequest request = new SetLastReadDateRequest(mDocId,
                                "2", "" + (curPage + 1));
                        ion.cancelAll(Integer.valueOf(9));
                        Server.request(mContext, 9, request, null);
                    } else {
                        // A page without a URL requests its neighbours too, clamped to the
                        // document: index 0 of 5 asks pages 1 to 2, index 4 of 5 asks pages 4 to
                        // 5, index 2 asks 2 to 4.
                        int startNo = curPage;
                        int endNo = curPage;
                        if (curPage > 0) {
                            startNo = curPage - 1;
                        }
                        if (curPage < (mTotalPageCnt - 1)) {
                            endNo = curPage + 1;
                        }

                        startNo += 1;
                        endNo += 1;

                        // Cancels earlier page-range requests in Ion group 4, so quick page turns
                        // leave only the latest range in flight.
                        ion.cancelAll(Integer.valueOf(4));
                        DocPageListRequest request = new DocPageListRequest(mDocId, "" + startNo, "" + endNo,
                                "1", null);
                        Server.request(mContext, 4, request, mServerCallBack);
                    }
                }
            }
        }

        @Override
        public void onLoadPageError(final int errorCode, String errorMsg) {
            // The adapter may report errors off the main thread, so the toast is posted to it.
            final Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorCode == FAIL_LOAD_BITMAP) {
                        mCustomToast.show(mContext.getResources().getString(R.string.docviewer_error_fail_msg));
                    }
                }
            });
        }
    };

    private PageCropBitmapCallBack mPageCropBitmapCallBack = new PageCropBitmapCallBack() {
        @Override
        public void onCompleteCrop(final Bitmap cropBitmap, final int width, final int height) {

            // The crop arrives from the curl view, possibly off the main thread; the file work and
            // view changes run on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    boolean bCropSucces = false;

                    if (cropBitmap != null) {

                        String dirPath;
                        if (MemoryTools.IsExternalMemoryAvailable()) {
                            dirPath = MemoryTools.getExternalMemoryPath() + "/doc_crop";
                        } else {
                            dirPath = MemoryTools.getInternalMemoryPath(mContext) + "/doc_crop";
                        }
                        File dir = new File(dirPath);
                        if (!dir.exists() || !dir.isDirectory()) {
                            dir.mkdir();
                        }

                        String timeStamp = Tools.getDate(System.currentTimeMillis());
                        String docTitle = "";
                        int lastDotIdx = mDocTitle.lastIndexOf(".");
                        if (lastDotIdx > 0) {
                            docTitle = mDocTitle.substring(0, lastDotIdx);
                        }

                        // Names the file like saveImageExternalStorage: title without extension,
                        // underscore, timestamp, ".jpg".
                        String cropImgFileName = docTitle + "_" + timeStamp + ".jpg";
                        String cropImgFilePath = dirPath + "/" + cropImgFileName;
                        File cropImgFile = new File(cropImgFilePath);

                        if (cropImgFile.exists()) {
                            cropImgFile.delete();
                        }

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(cropImgFilePath);
                            cropBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            if (cropBitmap != null) {
                                cropBitmap.recycle();
                            }

                            // The crop fields are set only after a complete write, since the
                            // upload and share steps read them.
                            mCropFileName = cropImgFileName;
                            mCropFilePath = cropImgFilePath;
                            mCropImgWidth = width;
                            mCropImgHeight = height;

                            File cropFile = new File(mCropFilePath);
                            mCropFileSize = cropFile.length();

                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + mCropFilePath)));

                            // Save mode asks for an upload server with the file size (command 12);
                            // share mode stops loading and opens the crop share popup.
                            if (mCropImageMode == CROP_IMG_SAVE_MODE) {
                                CutDocUpSvrInfoRequest request = new CutDocUpSvrInfoRequest(Long.toString(mCropFileSize),
                                        Tools.getCurNetworkType(mContext));
                                Server.request(mContext, 12, request, mServerCallBack);
                            } else if (mCropImageMode == CROP_IMG_SHARE_MODE) {
                                stopLoading();
                                setSharingListPopup();
                                TextView text = (TextView) findViewById(R.id.export_share_text);
                                text.setText(mContext.getResources().getString(R.string.docviewer_export_share));
                                mShareDialog.setVisibility(View.VISIBLE);
                            }
                            bCropSucces = true;

                        } catch (Exception e) {
                            mEasyTrackerManager.caughtException(mContext, e);
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Any failure, including a null bitmap, clears the crop fields so later shares
                    // or uploads cannot use stale ones, then frees rotation unless locked.
                    if (!bCropSucces) {

                        mCropFileName = null;
                        mCropFilePath = null;
                        mCropImgWidth = 0;
                        mCropImgHeight = 0;
                        mCropFileSize = 0;

                        stopLoading();
                        if (!mIsDisplayLock) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }

                        mCustomToast.show(mContext.getResources().getString(R.string.docviewer_cut_doc_fail_to_save));
                    }

                }
            });
        }
    };

    /**
     * Called by the curl view for taps and page edges; methods that touch views post to the main
     * thread.
     */
    private PageCurlUiController mPageCurlUiController = new PageCurlUiController() {


        @Override
        public void toggleUi() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Taps toggle the bars only once the coaching guide has been handled.
                    if(mIsShowCoachingGuide){
                        toggleBar();
                    }
                }
            });
        }

        /* (non-Javadoc)
         * @see lg.uboxtools.docviewer.pagecurl.ui.control.PageCurlUiController#showUi()
         */
        @Override
        public void showUi() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBar();
                }
            });
        }

        /* (non-Javadoc)
         * @see lg.uboxtools.docviewer.pagecurl.ui.control.PageCurlUiController#showCropUi()
         */
        @Override
        public void showCropUi() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCropImageView();
                }
            });
        }

        /* (non-Javadoc)
         * @see lg.uboxtools.docviewer.pagecurl.ui.control.PageCurlUiController#isShowedUi()
         */
        @Override
        public boolean isShowedUi() {
            // Runs on the caller's thread and only reads visibilities.
            return isShowBar();
        }

        /* (non-Javadoc)
         * @see lg.uboxtools.docviewer.pagecurl.ui.control.PageCurlUiController#hideUi()
         */
        @Override
        public void hideUi() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideBar();
                }
            });
        }

        /* (non-Javadoc)
         * @see lg.uboxtools.docviewer.pagecurl.ui.control.PageCurlUiController#firstPage()
         */
        @Override
        public void firstPage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCustomToast.show(mContext.getResources().getString(R.string.docviewer_first_page));
                }
            });
        }

        /* (non-Javadoc)
         * @see lg.uboxtools.docviewer.pagecurl.ui.control.PageCurlUiController#lastPage()
         */
        @Override
        public void lastPage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCustomToast.show(mContext.getResources().getString(R.string.docviewer_last_page));
                }
            });
        }
    };

    /**
     * Message code used by onResume to launch the coaching guide after 500 ms.
     */
    private static final int SHOW_COACHING_GUIDE_DELAY_CODE = 8000;
    private Handler mShowCoachingGuideDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_COACHING_GUIDE_DELAY_CODE: {
                    // The guide opens only while the preference does not suppress it, and its
                    // result returns as request 1003.
                    if (!mIsShowAgainCoachingGuide) {
                        Intent intent = new Intent(mContext, DocviewerCoachingGuideActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, 1003);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 문서 QA테스트용으로 플랫폼 dummy서버에 접속.
     */
    final String TEST_IMG_SERVER_URL = "http://test-img.example/2013/06/17/10/";
    final String[] TEST_BODY_IMG_URLS = new String[] { "M[B@230b1fa26217294610579799.jpg",
            "M[B@22d05a486216987082479789.jpg", "M[B@2a6d76e06216689325079726.jpg",
            "M[B@200ed49e6216388103579786.jpg", "M[B@507f720c6216080734779742.jpg",
            "M[B@7be37ad56215749531879756.jpg", "M[B@2f7c72ad6215403570179763.jpg",
            "M[B@40d585b46215091165379766.jpg", "M[B@3212aed76214669064379755.jpg",
            "M[B@6cc51cf66214372064479744.jpg", "M[B@452c83616214134750079762.jpg" };

}
