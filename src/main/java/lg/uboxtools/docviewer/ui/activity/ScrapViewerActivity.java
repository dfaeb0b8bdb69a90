/*
 * Shows one saved scrap whose id arrives in the launching intent. It fetches the scrap record from
 * the server and loads its detail URL in a WebView. From the more menu the user can switch to an
 * image view, which either downloads the scrap's stored image or captures the rendered page; a
 * capture is saved as a full JPEG plus a thumbnail and handed to an upload service. Memo, tag
 * editing, deletion, sharing and orientation lock go through dialogs, and every server reply comes
 * back through one callback keyed by command number (2 scrap list, 1 delete, 14 memo, 15 favorite,
 * 16 user tags). mScrapItem, set by the first list reply, is read by nearly every later action,
 * and the capture flow is coordinated through mIsUploadImg, mIsReadyCapture and a delayed handler
 * message.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.data.ScrapViewerData;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.server.Server;
import com.koushikdutta.async.future.FutureCallback;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import com.koushikdutta.ion.Ion;
import lg.uboxtools.docviewer.server.request.ScrapDeleteRequest;
import lg.uboxtools.docviewer.server.request.ScrapListRequest;
import lg.uboxtools.docviewer.server.request.SetMemoRequest;
import lg.uboxtools.docviewer.server.request.UserTagListRequest;
import lg.uboxtools.docviewer.server.response.ScrapDeleteResponse;
import lg.uboxtools.docviewer.server.response.ScrapListResponse;
import lg.uboxtools.docviewer.server.response.SetMemoResponse;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.service.UploadScrapService;
import lg.uboxtools.docviewer.ui.activity.base.CommonActivity;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.ui.dialog.MemoDialog;
import lg.uboxtools.docviewer.ui.dialog.ScrapTagEditDialog;
import lg.uboxtools.docviewer.ui.dialog.ScrapViewerMoreMenu;
import lg.uboxtools.docviewer.ui.dialog.ShareDialog;
import lg.uboxtools.docviewer.ui.fragment.ScrapListFragment;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.ui.view.PinchZoomImageView;
import lg.uboxtools.docviewer.util.SharingDataUtils;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;
import lg.uboxtools.docviewer.util.memory.MemoryTools;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

/**
 * The WebView and the PinchZoomImageView share the body layout; both start hidden, and each switch
 * shows one and hides the other.
 */
@SuppressLint("NewApi")
public class ScrapViewerActivity extends CommonActivity implements View.OnClickListener {

	private final static int OPTIONMENU_SERVER = 0;
	private Context mContext;
	private String mAction;
	private RelativeLayout mBodyLayout;
	private LoadingDialog mLoadingDialog;
	private PinchZoomImageView mPinchZoomImageView;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private FullscreenHolder mFullscreenContainer;
	private Activity mActivity;
	private TextView mCommonMemoText;
	private LinearLayout mCommonEditMemoLyaout;
	private LinearLayout mCommonDeleteMemoLyaout;
	/**
	 * Holds the command number of the most recent server error; it is written only in onError.
	 */
	private int mCmdType = 0;
	/**
	 * True while the orientation is pinned. It is seeded from the system auto-rotate setting in
	 * getRotataionState and flipped by more-menu item 1.
	 */
	private boolean mIsDisplayLock;
	/**
	 * Static so that the static hideMemoLayout can reach it, which means it refers to the memo
	 * panel of the most recently laid-out viewer.
	 */
	private static RelativeLayout mCommonMemoLayout;
	/**
	 * PORTRAIT and LANDSCAPE are the codes returned by getCurScreenOrientation. mScreenOrientation
	 * is captured when the lock is toggled and re-requested by onConfigurationChanged while
	 * locked.
	 */
	public static int PORTRAIT = 1;
	public static int LANDSCAPE = 2;
	private int mScreenOrientation = PORTRAIT;
	private MemoDialog mMemoDialog;

	private Button mScrapBackBtn;
	private Button mScrapMemuShowMoreBtn; // 추가보기 버튼
	private Button mScrapMenuMemoBtn; // 메모보기 버튼
	private Button mScrapMemuShareBtn; // 공유하기 버튼
	private TextView mScrapTitleTextView; // 북마크 타이틀 텍스트뷰

	private CustomToast mCustomToast;
	private ScrapViewerMoreMenu mShowMoreMenu;
	private CustomListener mShowMoreMenuDialogListener;
	private ShareDialog mShareDialog;
	/**
	 * A 0/1 favorite flag copied from the scrap on first load and flipped on each command 15
	 * success.
	 */
	private int mFavorite = 0;
	/**
	 * Stays true until the first scrap-list reply loads the page. editScrapTagDialog also reads it
	 * to decide whether to seed tag selection from the server ids, and then clears it.
	 */
	private boolean mIsFirstRequest;
	/**
	 * Set true once the WebView reports 100 percent progress; it chooses between the short and the
	 * long capture delay.
	 */
	private boolean mIsReadyCapture = false;
	/**
	 * Marks a pending capture request. The delayed handler acts only while it is true and clears
	 * it, so each request yields at most one capture.
	 */
	private boolean mIsUploadImg = false;
	private LinearLayout mScrapTitlebarLayout;
	/**
	 * Null until a command 2 reply with at least one scrap arrives. The share, tag, back, progress
	 * and toggle code all dereference it.
	 */
	private ScrapListResponse.Scrap mScrapItem;
	private String mMemo = "";
	/**
	 * Tells the command 14 reply whether the memo was deleted or saved, which selects the toast
	 * text.
	 */
	private boolean mIsDeleteMemo = false;
	
	private boolean mIsFromNoteList;
	private WebView mWebView;
	private String mScrapId;
	private String mImoryId;
	private String mScrapTitle; // 북마크 타이틀

	/**
	 * The requested orientation saved when a full-screen custom view opens. It is restored when
	 * that view closes, and again on pause and destroy.
	 */
	private int mOriginalOrientation;
	/**
	 * mUserTagList holds every user tag, taken from the shared UserTagListData or fetched with
	 * command 16. mScrapUserTagIds holds the tag ids attached to this scrap in the latest list
	 * reply.
	 */
	private ArrayList<UserTagListResponse.UserTagList> mUserTagList;
	private ArrayList<String> mScrapUserTagIds;
	private ArrayList<UserTagListResponse.UserTagList> mScrapUserTagList;
	private ScrapTagEditDialog mTagEditDialog;
	private UploadImageRegisterReceiver mUploadImageRegisterReceiver;
	/**
	 * The maximum texture size, used as the upper bound for each side of a captured page bitmap.
	 */
	private int mTextureSize = 0;
	/**
	 * Fixed thumbnail size in pixels; the fallback thumbnail is drawn at this size and the value
	 * is passed to the upload service.
	 */
	private static final int THUMB_IMAGE_WIDTH = 200;
	private static final int THUMB_IMAGE_HEIGHT = 200;

	/**
	 * Timestamps reported to analytics as the page load time. The counter limits the report to the
	 * first focus change.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	private int mWindowFocusChangedCount = 0;

	/**
	 * Capture delays in milliseconds: 4000 once the page has finished loading, 30000 as the
	 * ceiling while it is still loading. 7001 identifies the capture message.
	 */
	private final long CAPTURE_DELAY_MIN_TIME = 4000;
	private final long CAPTURE_DELAY_MAX_TIME = 30000;
	private final int CAPTURE_DELAY_CODE = 7001;

	/**
	 * Kept so the analytics exception reporter installed in onCreate stays referenced.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

	// 웹뷰 터치 시작 위치
	private PointF start = new PointF();
	/**
	 * Coordinates of ACTION_DOWN, used on ACTION_UP to measure how far the finger moved.
	 */
	private float downEvent_x = 0;
	private float downEvent_y = 0;

	/**
	 * Set when the last Ion image download failed, so the next switch to image view clears Ion's
	 * bitmap cache before retrying.
	 */
	private boolean mIsBitmapException = false;

	/**
	 * Runs the delayed page capture scheduled by toggleScrapViewMode or onProgressChanged. Sending
	 * a new message after removeCallbacksAndMessages means only the latest schedule fires.
	 */
	private Handler mCaptureDelayHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CAPTURE_DELAY_CODE:

				// A message that arrives with no pending request does nothing. Clearing the flag
				// first prevents a second capture from the same request.
				if (mIsUploadImg) {
					mIsUploadImg = false;
					mPinchZoomImageView.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);

					ScrapViewerData.setCurrentWebView(false);
					// getCaptureFullBitmap fills this with the final bitmap size, which later
					// becomes the width and height sent to the upload service.
					Point imgSize = new Point(0, 0);

					Bitmap bitmap = getCaptureFullBitmap(mWebView, imgSize);
					mPinchZoomImageView.setImageBitmap(bitmap);
					// When the capture returns null, the image view is cleared and
					// uploadScrapImage skips the upload because it checks for a null bitmap.
					uploadScrapImage(mWebView, bitmap, imgSize);

					stopLoading();
				}

				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.i("########### [ScrapViewer][onCreate]");

		// The alternate layout is chosen only for an exact 1280 by 960 display at 320 dpi.
		if (Tools.getDisplayHeight(this) == 1280
				&& Tools.getDisplayWidth(this) == 960
				&& Tools.getDpi(this) == 320) {
			this.setContentView(R.layout.docviewer_scrapviewer_main_1280x960);
		} else {
			this.setContentView(R.layout.docviewer_scrapviewer_main);
		}
		mContext = this;
		setContext(mContext);
		Tools.addActivity(this);
		mCustomToast = new CustomToast(mContext);
		mLoadingDialog = new LoadingDialog(mContext);
		
		// for there are possibility that userID or sessionType or sessionID is null value.
		if(CommonUtils.getUserID(mContext) == null || CommonUtils.getSessionType(mContext) == null || CommonUtils.getSessionID(mContext) == null){
			String dialogTitle = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
			String dialogMessage = mContext.getResources().getString(R.string.docviewer_messge_ubox_logout_message);
			showCommonDialog(dialogTitle, dialogMessage, CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.TWO, mDialogHandler);
			return;
		}

		// Set before the request so that the first command 2 reply shows and loads the page.
		mIsFirstRequest = true;
		mScrapId = getIntent().getStringExtra("EXTRA_SCRAP_ID");
		LogUtil.i("########### [mScrapId] " + mScrapId);
		mIsFromNoteList = getIntent().getBooleanExtra("EXTRA_SCRAP_NOTE_LIST", false);
		ScrapViewerData.isScrapFromNoteList(mIsFromNoteList);


		// Without a scrap id there is nothing to fetch, so the activity closes.
		if (mScrapId == null) {
			finish();
		} else {
			mAction = mContext.getResources().getString(R.string.google_analytics_ScrapViewerActivity);
			mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_ScrapViewerActivity));
			
			// The reporter is installed only when the current default handler is not already one,
			// so repeated launches do not stack wrappers. It receives the previous default
			// handler.
			if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
				mUncaughtExceptionHandler = new ExceptionReporter(mEasyTrackerManager.getEasyTracker(), GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
				Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
			}
			
			mScrapTitle = getIntent().getStringExtra("EXTRA_SCRAP_TITLE");
			mTextureSize = CommonUtils.getMaximumTextureSize(); 

			// Clears the shared selection of scrap tags so tag editing starts from this scrap's
			// server tags.
			mUserTagListData = UserTagListData.getInstance();
			mUserTagListData.removeAllScrapUserTag();

			initLayout();

			// Registering broadcast receiver
			mUploadImageRegisterReceiver = new UploadImageRegisterReceiver();
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("lg.uplusbox.docviewer.action.SCRAP_IMG_UPLOAD_RESULT");
			if(Build.VERSION.SDK_INT >= 33) {
				registerReceiver(mUploadImageRegisterReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mUploadImageRegisterReceiver, filter2);
			}

			// Shows the loading dialog, then asks for this one scrap as command 2; mServerCallBack
			// handles the reply.
			startLoading();
			ScrapListRequest request = new ScrapListRequest("1", "1", "1", mScrapId);
			Server.request(mContext, 2, request, mServerCallBack);

			getRotataionState();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		setContext(mContext);
		UBoxToolsLoginReceiver.setListener(mLoginEventListener);
		// Resumes the WebView by calling its public onResume reflectively.
		callHiddenWebViewMethod("onResume");
		
		ScrapMainActivity.needCallRequestScrapList = false;

		// Both menu dialogs are rebuilt on every resume, so each holds listeners for the current
		// instance.
		initShowMoreMenuDialog();
		initShareDialogDialog();
	}

	@Override
	public void onPause() {
		// Pauses WebView media before leaving.
		stopMediaPlayer();
		// If a full-screen video view is showing, it is detached from the decor view, the WebView
		// is told it was hidden, and the saved orientation is restored.
		if (isFullScreen) {
			isFullScreen = false;
            if (mCustomView == null)
                return;
            // Remove the custom view from its container.
            FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
            mActivity.setRequestedOrientation(mOriginalOrientation);

        } 
		callHiddenWebViewMethod("onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the loading dialog if it is still showing.
		stopLoading();

		if (mActivity != null) {
			mActivity.setRequestedOrientation(mOriginalOrientation);
		}

		// Pending capture messages are dropped so that none run against this activity's views
		// after destruction.
		mCaptureDelayHandler.removeCallbacksAndMessages(null);
		if (mUploadImageRegisterReceiver != null) {
			unregisterReceiver(mUploadImageRegisterReceiver);
		}
		// Releases bitmap memory held by Ion's cache and by the image view.
		Ion.getDefault(mContext).getBitmapCache().clear();
		if (mPinchZoomImageView != null) {
			mPinchZoomImageView.setImageBitmap(null);
		}

		System.gc();

		super.onDestroy();
	}

	@Override
	/**
	 * 페이지가 활성화 되면 종료 시간을 넣어준다.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The first focus change counts as the end of page load. Incrementing the counter from 0
		// to 1 skips reporting on every later focus change.
		mEndTime = System.currentTimeMillis();
		if (mWindowFocusChangedCount <= 0) {
			Log.d("", "LoadTime = " + ((double) (mEndTime - mStartTime) / 1000) + "초");

			mWindowFocusChangedCount++;

			// google analytics 페이지 전체 로딩 시간
			mEasyTrackerManager.setPageLoadTime(mStartTime, mEndTime, "Page Load Time", mAction);
		}
	}

	private boolean isFullScreen = false;
	private String mPreURL = null;

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		
		// Scrapped pages may rely on plugins, JavaScript, DOM storage, the app cache and popup
		// windows, so these are all enabled.
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden below.
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		
		// 줌 버튼 숨기기
		try {
			ZoomButtonsController zoom_controll;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webSettings.getClass().getMethod("setDisplayZoomControls", boolean.class).invoke(webSettings, false);
			} else {
				zoom_controll = (ZoomButtonsController) mWebView.getClass().getMethod("getZoomButtonsController").invoke(mWebView);
				zoom_controll.getContainer().setVisibility(View.GONE);
			}

		} catch (IllegalArgumentException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (SecurityException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		}

		// A wide viewport combined with overview mode makes pages open zoomed out to fit the
		// screen width.
		webSettings.setUseWideViewPort(true);
        
		// Both clients capture this activity's state. The chrome client also sets mActivity, which
		// onPause, onDestroy and the full-screen code rely on.
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomWebChromeClient(this));

        // Treats a touch as a tap when the absolute movement on both axes is at most 3 px; for
        // example, down at (100,200) and up at (102,198) gives 2 and 2, which hides the memo
        // panel. The hit-test result is only logged.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
        	@Override
            public boolean onTouch(View v, MotionEvent event) {
        		if (v != null && event != null) {
					
        			if (event.getAction() == MotionEvent.ACTION_DOWN) {
        				start.set(event.getX(), event.getY());
        				downEvent_x = start.x;
        				downEvent_y = start.y;
        			}
        			 
        			if (event.getAction() == MotionEvent.ACTION_UP) {
        				int moveDistanceX;
        				if((event.getX()-downEvent_x) < 0){
        					moveDistanceX = (int)((event.getX()-downEvent_x) * -1);
        				}else{
        					moveDistanceX = (int) (event.getX()-downEvent_x);
        				}
        				
        				int moveDistanceY;
        				if((event.getY()-downEvent_y) < 0){
        					moveDistanceY = (int)((event.getY()-downEvent_y) * -1);
        				}else{
        					moveDistanceY = (int) (event.getY()-downEvent_y);
        				}
        				
        				// 거의 움직이지 않은 터치는 탭으로 보고 메모를 닫는다.
						if(moveDistanceY >= 0  && moveDistanceY <= 3 && moveDistanceX >=0 && moveDistanceX <=3){
        					hideMemoLayout();
        				}
        				
        				WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
        				if (hr != null) {
        					switch (hr.getType()) {
        					case WebView.HitTestResult.UNKNOWN_TYPE:
        						LogUtil.i("UNKNOWN_TYPE");
        						break;
        					case WebView.HitTestResult.ANCHOR_TYPE:
        						LogUtil.i("ANCHOR_TYPE");
        						break;
        					case WebView.HitTestResult.PHONE_TYPE:
        						LogUtil.i("PHONE_TYPE");
        						break;
        					case WebView.HitTestResult.GEO_TYPE:
        						LogUtil.i("GEO_TYPE");
        						break;
        					case WebView.HitTestResult.EMAIL_TYPE:
        						LogUtil.i("EMAIL_TYPE");
        						break;
        					case WebView.HitTestResult.IMAGE_TYPE:
        						LogUtil.i("IMAGE_TYPE");
        						break;
        					case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
        						LogUtil.i("IMAGE_ANCHOR_TYPE");
        						break;
        					case WebView.HitTestResult.SRC_ANCHOR_TYPE:
        						LogUtil.i("SRC_ANCHOR_TYPE");
        						break;
        					case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
        						LogUtil.i("SRC_IMAGE_ANCHOR_TYPE");
        						break;
        					case WebView.HitTestResult.EDIT_TEXT_TYPE:
        						LogUtil.i("EDIT_TEXT_TYPE");
        						break;
        					}
        				}
        			}
        		}
        		// Returning false leaves scrolling, zooming and link clicks to the WebView itself.
        		return false;
        	}
        });
	}

	private void initLayout() {
		// The view id is spelled webWiew in the layout as used here.
		mWebView = (WebView) findViewById(R.id.webWiew);

		initWebView();
		// The WebView stays hidden until the first scrap-list reply makes it visible.
		mWebView.setVisibility(View.GONE);

		mScrapTitleTextView = (TextView) findViewById(R.id.scrap_menu_title);
		mScrapTitleTextView.setText(mScrapTitle);

		// PinchZoomView
		mPinchZoomImageView = (PinchZoomImageView) findViewById(R.id.photoView);
		// The image view is drawn with a software layer and starts hidden.
		mPinchZoomImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mPinchZoomImageView.setVisibility(View.GONE);

		mBodyLayout = (RelativeLayout) findViewById(R.id.scrap_body_layout);
		mScrapTitlebarLayout = (LinearLayout) findViewById(R.id.scrap_title_bar);
		mCommonMemoText = (TextView) findViewById(R.id.memo_text);
		mCommonMemoText.setVerticalScrollBarEnabled(true);
		mCommonMemoText.setMovementMethod(new ScrollingMovementMethod());
		mCommonEditMemoLyaout = (LinearLayout) findViewById(R.id.memo_edit_layout);
		mCommonDeleteMemoLyaout = (LinearLayout) findViewById(R.id.memo_delete_layout);
		mCommonMemoLayout = (RelativeLayout) findViewById(R.id.common_memo);

		// 버튼 객체 생성
		mScrapBackBtn = (Button) findViewById(R.id.scrap_back_btn);
		mScrapMenuMemoBtn = (Button) findViewById(R.id.scrap_menu_memo);
		mScrapMemuShareBtn = (Button) findViewById(R.id.scrap_menu_share);
		mScrapMemuShowMoreBtn = (Button) findViewById(R.id.scrap_menu_more_menu);
		
		// 버튼 리스너 연결
		mScrapBackBtn.setOnClickListener(this);
		mScrapMenuMemoBtn.setOnClickListener(this);
		mCommonEditMemoLyaout.setOnClickListener(this);
		mCommonDeleteMemoLyaout.setOnClickListener(this);
		mScrapMemuShareBtn.setOnClickListener(this);
		mScrapMemuShowMoreBtn.setOnClickListener(this);
		mCommonMemoText.setOnClickListener(this);
	}

	/**
	 * Static, so the touch listener can call it; only a visible panel is hidden.
	 */
	public static void hideMemoLayout() {
		if (mCommonMemoLayout.getVisibility() == View.VISIBLE)
			mCommonMemoLayout.setVisibility(View.GONE);
	}

	/**
	 * 추가 보기 Dialog
	 */
	private void initShowMoreMenuDialog() {
		// Menu positions map as follows: 0 switches between web and image view, 1 toggles the
		// orientation lock, 2 opens tag editing, 3 asks to delete, and any other position brings
		// up ScrapMainActivity.
		mShowMoreMenu = new ScrapViewerMoreMenu(mContext, 0);
		
		mShowMoreMenu.setOnItemClickListener(new CustomListener() {
			
			@Override
			public void onSelectListItem(int position, boolean isClickedListItem, ArrayList<int[]> arrXYW) {
			}
			
			@Override
			public void onSelectListItem(int position, boolean isClickedListItem) {
			}
			
			@Override
			public void onSelectListItem(int position, View v, int[] xyw) {
			}
			
			@Override
			public void onSelectListItem(int position) {
				switch (position) {
					case 0: // 웹뷰/이미지 보기 전환
						// The analytics event names the view being switched to, which is the
						// opposite of the one currently visible.
						if (mWebView.getVisibility() == View.VISIBLE) {
							mEasyTrackerManager.setButtonEvent("ScrapViewer",mAction, mContext.getResources().getString(R.string.google_analytics_ImageView));
						} else {
							mEasyTrackerManager.setButtonEvent("ScrapViewer",mAction, mContext.getResources().getString(R.string.google_analytics_WebView));
						}
						toggleScrapViewMode();
						break;
	
					case 1: // 화면 잠금
						// Unlocking hands orientation back to the sensor. Locking pins the current
						// orientation with NOSENSOR and records it for onConfigurationChanged.
						if (mIsDisplayLock) {
							mIsDisplayLock = false;
							mCustomToast.show(getResources().getString(R.string.docviewer_screen_unlock));
	
							mScreenOrientation = getCurScreenOrientation();
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	
						} else if (mIsDisplayLock == false) {
							mIsDisplayLock = true;
							mCustomToast.show(getResources().getString(R.string.docviewer_screen_lock));
							mScreenOrientation = getCurScreenOrientation();
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
							mEasyTrackerManager.setButtonEvent("ScrapViewer",mAction, mContext.getResources().getString(R.string.google_analytics_Lock));
						}
						// The lock state is shared through ScrapViewerData.
						ScrapViewerData.setDisplayLock(mIsDisplayLock);
						break;
	
					case 2: // 태그 편집
						editScrapTagDialog();
						break;
						
					case 3: // 삭제
						// The confirm button of this dialog sends message 2001 to
						// mDeleteScrapHandler, which issues the delete request.
						showCommonDialog(mContext.getResources().getString(R.string.docviewer_message_scrap_delete_title), mContext.getResources().getString(R.string.docviewer_message_scrap_delete), CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.TWO, mDeleteScrapHandler);
						break;
						
					default :
						Intent intent = new Intent(mContext, ScrapMainActivity.class);
			            // SINGLE_TOP reuses the main activity instead of creating another one when
			            // it is already on top.
			            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			            startActivity(intent);
				}
				
				// The menu closes after every choice.
				mShowMoreMenu.dismiss();
			}

			@Override
			public void onAddUserTagListener(int position, ArrayList<UserTagListResponse.UserTagList> newTagList) {
			}

			@Override
			public void onAddNewTagListener(int num, String s1, String s2, String s3) {
			}
		});
	}

	/**
	 * 
	 * 공유하기 메뉴
	 */
	private void initShareDialogDialog() {
		mShareDialog = new ShareDialog(mContext);
		
		mShareDialog.setOnItemClickListener(new CustomListener() {
		
			@Override
			public void onSelectListItem(int position) {
				// Position 0 opens the message screen for a result, 2 shares the URL with other
				// apps, and 3 shares it by e-mail. Position 1 and all others only close the
				// dialog. Every share option reads mScrapItem.
				switch(position){
				case 0: // 카카오톡
					mEasyTrackerManager.setButtonEvent("ScrapViewer", mAction, mContext.getResources().getString(R.string.docviewer_kakao_share));
					
					Intent intent = new Intent(ScrapViewerActivity.this, KakaoTalkMsgActivity.class);
					intent.putExtra("EXTRA_SCRAP_TITLE", mScrapItem.title);
					// The typed message comes back in onActivityResult under the same request
					// code.
					startActivityForResult(intent, SharingDataUtils.KAKAOTALK);
					break;
					
				case 2: // 다른 앱
					mEasyTrackerManager.setButtonEvent("ScrapViewer",mAction, mContext.getResources().getString(R.string.docviewer_export_share));
					SharingDataUtils.send_otherApp(ScrapViewerActivity.this, null, mScrapItem.url_detail);
					break;
					
				case 3: // 이메일
					mEasyTrackerManager.setButtonEvent("ScrapViewer",mAction, mContext.getResources().getString(R.string.docviewer_email_share));
					LogUtil.d("URL : " + mScrapItem.url_detail);
					SharingDataUtils.send_Email(ScrapViewerActivity.this, null, mScrapItem.url_detail);
					break;
				}
				
				mShareDialog.dismiss();
			}
		
			@Override
			public void onSelectListItem(int position, boolean isClickedListItem) {}
			
			@Override
			public void onSelectListItem(int position, boolean isClickedListItem, ArrayList<int[]> arrXYW) {}
		
			@Override
			public void onAddUserTagListener(int position, ArrayList<UserTagListResponse.UserTagList> newTagList) {}
		
			@Override
			public void onAddNewTagListener(int num, String s1, String s2, String s3) {}
		
			@Override
			public void onSelectListItem(int position, View v, int[] xyw) {}
		
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scrap_back_btn:
			finish();
			break;

		case R.id.scrap_menu_more_menu:
			// The menu is shown first, and then its root layout is pushed down by the title bar's
			// height.
			int[] positionXY = new int[2];
			v.getLocationOnScreen(positionXY);
			mShowMoreMenu.show();
			setPositionDialog(positionXY);
			break;

		case R.id.scrap_menu_share:
			mShareDialog.show();
			break;
			
		// When a memo exists, the button toggles the memo panel. Without a memo, it opens an empty
		// memo dialog.
		case R.id.scrap_menu_memo:
			if (mMemo != null && mMemo.length() > 0) {
				LogUtil.d("######### mMemo : " + mMemo);
				if (mCommonMemoLayout.getVisibility() == View.VISIBLE) {
					mCommonMemoLayout.setVisibility(View.GONE);
				} else {
					mCommonMemoText.setText(mMemo);
					mCommonMemoLayout.setVisibility(View.VISIBLE);
				}

			} else {
				showMemoDialog("", false);
			}
			break;

		// Editing opens the dialog with the current memo, but only when a memo exists.
		case R.id.memo_edit_layout:
			mIsDeleteMemo = false;
			if (mMemo != null && mMemo.length() > 0) {
				showMemoDialog(mMemo, false);
			}
			break;
			
		// Confirming this dialog sends 2001 to mDeleteMemoHandler, which saves an empty memo. The
		// flag set here picks the deletion toast.
		case R.id.memo_delete_layout:
			mIsDeleteMemo = true;
			showCommonDialog(mContext.getResources().getString(R.string.docviewer_message_memo_delete_title), mContext.getResources().getString(R.string.docviewer_message_memo_delete), CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.TWO, mDeleteMemoHandler);
			
			break;

		case R.id.memo_text:
			hideMemoLayout();
		}
	}
	
	/**
	 * Sets the more-menu root's top margin to the title bar height so the menu opens just below
	 * the bar. The cast expects the root's parent to be a FrameLayout, and a root without layout
	 * params is left alone.
	 */
	private void setPositionDialog(int[] positionXY){
		RelativeLayout moreMenuLayout = (RelativeLayout)mShowMoreMenu.getRootLayout();
		FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams)moreMenuLayout.getLayoutParams();
		if(lParam != null){
			lParam.topMargin = mScrapTitlebarLayout.getHeight();
			moreMenuLayout.setLayoutParams(lParam);
		}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    // Only a successful return from the message screen sends the typed text along with the
	    // scrap's detail URL.
	    if(requestCode == SharingDataUtils.KAKAOTALK && resultCode == RESULT_OK){
	    	String result = data.getStringExtra("KAKAOMSG");
	    	SharingDataUtils.send_KakaoTalk(this, result, mScrapItem.url_detail);
	    }
	}  
	
	// 시스템 자동 회전 설정에 따라 화면 잠금 상태를 정한다.
	public void getRotataionState() {
		try {
			// A value of 1 means auto-rotate is on. A missing setting reads as 0, so the viewer
			// starts locked. On any exception, the stack trace is printed and the lock state is
			// left as it was.
			if (Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				// 자동
				LogUtil.d("################### 현재 Rotation ON");
				mIsDisplayLock = false;
				ScrapViewerData.setDisplayLock(mIsDisplayLock);
			} else {
				// 수동
				LogUtil.d("################### 현재 Rotation OFF");
				mIsDisplayLock = true;
				ScrapViewerData.setDisplayLock(mIsDisplayLock);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 화면 회전 시 호출됨.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		LogUtil.d("############# mIsDisplayLock : " + mIsDisplayLock);

		// While locked, any configuration change re-requests the saved orientation.
		// mScreenOrientation stays PORTRAIT unless the lock menu recorded another value.
		if (mIsDisplayLock == true) {
			if (mScreenOrientation == PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (mScreenOrientation == LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			// 이미지 화면에서 회전 시 Image size 다시 가져오기 위해..
			if (mPinchZoomImageView.getVisibility() == View.VISIBLE) {
				mPinchZoomImageView.setInitValue(false);
				mBodyLayout.requestLayout();
			}
		}

		// Open tag and memo dialogs are dismissed on every configuration change.
		if (mTagEditDialog != null && mTagEditDialog.isShowing()) {
			mTagEditDialog.dismiss();
		}

		if (mMemoDialog != null && mMemoDialog.isShowing()) {
			mMemoDialog.dismiss();
		}
	}
	
	/**
	 * Any orientation other than landscape, including undefined, maps to PORTRAIT.
	 */
	private int getCurScreenOrientation() {
		final Configuration config = getResources().getConfiguration();
		int intDegree;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			intDegree = PORTRAIT;
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			intDegree = LANDSCAPE;
		} else {
			intDegree = PORTRAIT;
		}
		
		return intDegree;
	}

	/**
	 * Sends one memo item for this scrap as command 14, with content type "1" and page "0". The
	 * memo is URL-encoded as UTF-8, so "a b&c" is sent as "a+b%26c".
	 */
	private void setRequestMemo(String memo) {
		startLoading();
		
		ArrayList<SetMemoRequest.MemoItem> memoItems = new ArrayList<SetMemoRequest.MemoItem>();
		SetMemoRequest.MemoItem item = new SetMemoRequest.MemoItem();
		item.contents_id = mScrapId;
		item.contents_type = "1";
		item.page_no = "0";
		
		LogUtil.d("######### [서버에 전달 할 메모] " + memo);
		try {
			item.memo = URLEncoder.encode(memo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		memoItems.add(item);

		SetMemoRequest request = new SetMemoRequest(memoItems);
		Server.request(mContext, 14, request, mServerCallBack);

		// An empty memo, as sent by deletion, hides the panel right away instead of waiting for
		// the reply.
		if (memo != null && memo.length() < 1) {
			mCommonMemoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A new dialog is created on every call. The field keeps it so onConfigurationChanged can
	 * dismiss it.
	 */
	private void showMemoDialog(String text, final boolean isEdit) {
		mMemoDialog = new MemoDialog(mContext);
		LogUtil.d("######### memo : " + text);
		mMemoDialog.setMemo(text);
		mMemoDialog.setDialogOnClickListener(new MemoDialog.OnDialogClickListener() {

			@Override
			public void onClick(boolean mIsSet, String memoEditTx) {
				// Only the save button sends the memo. The scrap id is recorded in
				// ScrapViewerData, and the main list's reload flag is cleared.
				if (mIsSet) {
					ScrapMainActivity.needCallRequestScrapList = false;
					ScrapViewerData.setScrapID(mScrapId);
					setRequestMemo(memoEditTx);
				}
			}
		});

		mMemoDialog.show();

	}
	
/**
 * Without a user tag list, the dialog cannot be built, so a toast is shown instead.
 */
private void editScrapTagDialog() {	
		
		if(mUserTagList == null){
			Toast.makeText(mContext, "UserTag없음", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// if not first request.
		if (!mUserTagListData.getScrapUserTagList().isEmpty() && mIsFirstRequest == false) {
			for (int i = 0; i < mUserTagList.size(); i++) {
				if (mUserTagList.get(i) != null) {
					LogUtil.i("################### " + mUserTagList.get(i) + "/" + mUserTagList.get(i).user_tag_id + "/" + mUserTagList.get(i).user_tag_name);
				} else {
					LogUtil.i("################### " + "UserTagList --> " + i + " is Null");
				}
			}
			
			for (int i = 0; i < mUserTagListData.getScrapUserTagList().size(); i++) {
				for (int j = 0; j < mUserTagList.size(); j++) {
					
					if(mUserTagList.get(j) == null){
						break;
					}
					if (((UserTagListResponse.UserTagList) mUserTagListData.getScrapUserTagList().get(i)).user_tag_id.equals(mUserTagList.get(j).user_tag_id)) {
						mUserTagList.get(j).isSelected = 1;
					}
				}
			}
		} else { // mIsFirstRequest == true 초기생성시에만 서버에서 넘겨받은 UserTagList 데이터 사용.
			for (int i = 0; i < mUserTagList.size(); i++) {
				if (mUserTagList.get(i) != null) {
					LogUtil.i("################### " + mUserTagList.get(i) + "/" + mUserTagList.get(i).user_tag_id + "/" + mUserTagList.get(i).user_tag_name);
				} else {
					LogUtil.i("################### " + "UserTagList --> " + i + " is Null");
				}
			}
			
			// On the first run, the shared selection is rebuilt from the server's tag ids. For
			// example, ids ["7","9"] mark and share the user tags whose ids are 7 and 9, and
			// unknown ids are ignored.
			if (mScrapUserTagIds != null) {
				mUserTagListData.removeAllScrapUserTag();

				for (int i = 0; i < mScrapUserTagIds.size(); i++) {
					for (int j = 0; j < mUserTagList.size(); j++) {
						if (mScrapUserTagIds.get(i).equals(mUserTagList.get(j).user_tag_id)) {
							mUserTagList.get(j).isSelected = 1;
							mUserTagListData.addScrapUserTag(mUserTagList.get(j));
						}
					}
				}
			}
			
			mIsFirstRequest = false;
		}

		// The scrap's current tag ids are put in ScrapListFragment's static field while the dialog
		// is open. The click handler below clears them again.
		if(mScrapItem.userTags != null){
			ScrapListFragment.mOriginalTagList = (ArrayList) mScrapItem.userTags.user_tag_ids;
		}
		
		mTagEditDialog = new ScrapTagEditDialog(mContext, mUserTagList, false);
		mTagEditDialog.setCancelable(true);
		mTagEditDialog.setScrapId(mScrapId);
		mTagEditDialog.setOnClickListener(new CustomListener() {
			@Override
			public void onSelectListItem(int position, boolean isClickedListItem, ArrayList<int[]> arrXYW) {
			}

			@Override
			public void onSelectListItem(int position, boolean isClickedListItem) {
			}

			@Override
			public void onSelectListItem(int position) {
				// Position 1 fetches the scrap again with command 2 to refresh its tags. Because
				// mIsFirstRequest is already false, that reply does not reload the page.
				if (position == 1) {
					ScrapMainActivity.needCallRequestScrapList = false;
					ScrapViewerData.setScrapID(mScrapId);
					ScrapListRequest request = null;
					request = new ScrapListRequest("1", "1", "1", mScrapId);
					Server.request(mContext, 2, request, mServerCallBack);
				}
				    // For every position, the static tag list is cleared and the dialog closes.
				    ScrapListFragment.mOriginalTagList = null;
			        mTagEditDialog.dismiss();
			}

			@Override
			public void onSelectListItem(int position, View v, int[] xyw) {
			}

			@Override
			public void onAddUserTagListener(int position, ArrayList<UserTagListResponse.UserTagList> newUserTagList) {
			}

			@Override
			public void onAddNewTagListener(int num, String s1, String s2, String s3) {
			}

		});
		mTagEditDialog.show();
	}

	/**
	 * A non-empty memo opens the panel and gives the memo button its pressed image. An empty or
	 * null memo hides the panel and restores the normal selector.
	 */
	private void changeMemoView() {
		if (mMemo != null && mMemo.length() > 0) {
			mCommonMemoText.setText(mMemo);
			mCommonMemoLayout.setVisibility(View.VISIBLE);
			mScrapMenuMemoBtn.setBackgroundResource(R.drawable.scrapviewer_btn_title_memo_pre);
		} else {
			mCommonMemoLayout.setVisibility(View.GONE);
			mScrapMenuMemoBtn.setBackgroundResource(R.drawable.docviewer_scrap_title_memo_selector);
		}
	}

	@Override
	public void onBackPressed() {
		// Back checks, in this order: if full-screen video is showing, it leaves full screen; if
		// the WebView can go back, it finishes when already on the scrap's own URL and otherwise
		// goes back one page; in every other case it finishes. Any exception, such as mScrapItem
		// still being null, is reported to analytics and the activity stays open.
		try {
			if (mScrapItem.url_detail != null && mWebView.getUrl() != null) {
				if (mWebView.getUrl().contains("http://") || mWebView.getUrl().contains("https://")) {

					if(isFullScreen){
						
						FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
			            decor.removeView(mFullscreenContainer);
			            mFullscreenContainer = null;
			            mCustomView = null;
			            mCustomViewCallback.onCustomViewHidden();
						isFullScreen = false;
					}else if (mWebView.canGoBack()) {
						if (mWebView.getUrl().equals(mScrapItem.url_detail)) {
							finish();
						} else {
							mWebView.goBack(); // 웹뷰에서 보고있을때 back 버튼 클릭시 이전 페이지 보여줌
						}
					} else {
						finish();
					}
				} else {
					finish();
				}
			} else {
				finish();
			}

		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.getStackTrace();
		}

	}

	/**
	 * Keeps every navigation inside this WebView and sends video and rtsp links to other apps.
	 */
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.e("shouldOverrideUrlLoading url : " + url);

			if (url.contains("intent://") == false) {
				if (mPreURL != null) {
					// Being asked for the same URL as the previous request steps back instead,
					// which leaves a page that immediately redirects to itself.
					if (mPreURL.equals(url) == true) {
						view.goBack();
					} else {
						view.loadUrl(url);
					}
				} else {
					view.loadUrl(url);
				}
				// Updated before the video checks so the next request compares against this URL.
				mPreURL = url;

				// 영상 콘텐츠 처리.
				String path = String.valueOf(Uri.parse(url).getPath());
				if (path.endsWith(".flv") || path.endsWith(".mp4") || path.endsWith(".avi")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					view.getContext().startActivity(intent);
				}

				// Rtsp 컨텐츠 처리.
				if (url.contains("rtsp://")) {
					try {
						// rtsp links are parsed as intents and launched, with the component and
						// selector removed before starting.
						Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						// 웹 페이지가 특정 컴포넌트를 지정하지 못하도록 한다.
						i.setComponent(null);
						i.setSelector(null);
						startActivity(i);
					} catch (URISyntaxException e) {
						mEasyTrackerManager.caughtException(mContext, e);
						e.printStackTrace();
					}
				}
			}

			// Returning true on every path tells the WebView that this method has handled
			// navigation, which it does through the loadUrl and goBack calls above.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	class CustomWebChromeClient extends WebChromeClient {

        /**
         * The only place mActivity is assigned; initWebView creates this client during initLayout.
         */
        public CustomWebChromeClient(Activity activity) {
                mActivity = activity;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are confirmed at once, so scripts continue without waiting for the user.
                result.confirm();
                return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                isFullScreen = true;
                // A second custom view is rejected while one is already showing, although
                // isFullScreen has been set to true before the check.
                if (mCustomView != null) { callback.onCustomViewHidden(); return;
                }
    			
                // The video view is wrapped in a black FullscreenHolder added to the decor view,
                // covering the whole window. The field references are kept so the hide, pause and
                // back paths can remove it.
                mOriginalOrientation = mActivity.getRequestedOrientation();
                
                FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
                mFullscreenContainer = new FullscreenHolder(mActivity);
                mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
                decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
                mCustomView = view;
                mCustomViewCallback = callback;
                mActivity.setRequestedOrientation(mOriginalOrientation);
        }

        @Override
        public void onHideCustomView() {
                // The flag is cleared before the null check, so it ends up false even when nothing
                // was showing.
                isFullScreen = false;
    			
                if (mCustomView == null) 
                        return; 
    			
    			FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
                decor.removeView(mFullscreenContainer);
                mFullscreenContainer = null;
                mCustomView = null;
                mCustomViewCallback.onCustomViewHidden();
                mActivity.setRequestedOrientation(mOriginalOrientation);
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	super.onProgressChanged(view, newProgress);
        	
        	// Any progress below 100 marks the page as not ready for capture.
        	if(view.getProgress() < 100){
        		mIsReadyCapture = false;
        	}else{
        		mIsReadyCapture = true;
        		
        		// When the scrap's own URL finishes loading, any pending capture is replaced by
        		// one that fires 4 s later. That message does nothing unless a capture was
        		// requested.
        		if (mScrapItem.url_detail.equals(mWebView.getUrl())) {
    				mCaptureDelayHandler.removeCallbacksAndMessages(null);
    				mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MIN_TIME); 				
    			}
        		
        	}

        }
	}

	/**
	 * The black container that holds full-screen video.
	 */
	static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
                // Consuming every touch keeps taps from reaching the activity views underneath.
                return true;
        }

	}

	/**
	 * Calls WebView.onPause reflectively and then again through callHiddenWebViewMethod, so the
	 * pause happens twice. Each failure is reported and ignored.
	 */
	public void stopMediaPlayer() {
		/* 플래시 멈추기 */
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
		} catch (IllegalArgumentException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (SecurityException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		}
		callHiddenWebViewMethod("onPause");
	}

	/**
	 * Switching from the web view to the image view either downloads img_url or captures the page.
	 * Switching from the image view back to the web view reloads the scrap's URL.
	 */
	private void toggleScrapViewMode() {
		if (mWebView.getVisibility() == View.VISIBLE) {
			
			// Media is paused before the page is hidden.
			stopMediaPlayer();
	        callHiddenWebViewMethod("onPause");
			
			if (mScrapItem.img_url != null && mScrapItem.img_url.length() > 0) {

				// After a failed download, the cache is cleared so the retry does not reuse a
				// cached failure.
				if (mIsBitmapException) {
					Ion.getDefault(mContext).getBitmapCache().clear();
				}

				startLoading();
				// History is reset to the first entry so that Back from the web view finishes
				// rather than walking through old pages.
				clearWebViewHistory(mWebView);

				String fullImageUrl = mScrapItem.img_url;

				// 파일명 부분만 URL 인코딩한다.
				int lastDashIdx = fullImageUrl.lastIndexOf("/");

				if (lastDashIdx >= 0) {
					if ((lastDashIdx + 1) < fullImageUrl.length()) {
						String prevDashUri = fullImageUrl.substring(0, lastDashIdx + 1);
						String postDashUri = fullImageUrl.substring(lastDashIdx + 1, fullImageUrl.length());
						try {
							postDashUri = URLEncoder.encode(postDashUri, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							mEasyTrackerManager.caughtException(mContext, e);
							e.printStackTrace();
						}
						fullImageUrl = prevDashUri + postDashUri;
					}
				}

				LogUtil.d("################## fullImageUrl : " + fullImageUrl);
				Ion.with(this, fullImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {

					@Override
					public void onCompleted(Exception e, Bitmap result) {
						// The view switches to the image whether or not the download succeeded. A
						// failure leaves the image empty and sets mIsBitmapException.
						stopLoading();
						mPinchZoomImageView.setVisibility(View.VISIBLE);
						mWebView.setVisibility(View.GONE);
						ScrapViewerData.setCurrentWebView(false);

						if (e != null) {
							LogUtil.e(e.getLocalizedMessage());
							mIsBitmapException = true;
							mPinchZoomImageView.setImageBitmap(null);
						} else {
							mIsBitmapException = false;
							mPinchZoomImageView.setImageBitmap(result);
						}
					}

				});

			} else {
				// Without a stored image, the page is captured instead. Any earlier schedule is
				// dropped first, so only the new one can fire.
				mCaptureDelayHandler.removeCallbacksAndMessages(null);
				// Already on the scrap's URL, the capture waits 4 s when loading is complete and
				// 30 s otherwise. Reaching 100 percent later replaces the 30 s wait with a 4 s
				// one.
				if (mScrapItem.url_detail.equals(mWebView.getUrl())) {
					 mIsUploadImg = true;
					if (mIsReadyCapture) {
						startLoading();
						mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MIN_TIME);
					} else {
						startLoading();
						mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MAX_TIME);
					}
				} else {
					// On another page, the scrap's URL is reloaded with a 30 s ceiling.
					// onProgressChanged shortens the wait to 4 s once that load completes.
					startLoading();
					clearWebViewHistory(mWebView);
					mWebView.loadUrl(mScrapItem.url_detail);
					mIsUploadImg = true;
					mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MAX_TIME);
				}
			}
		} else if (mPinchZoomImageView.getVisibility() == View.VISIBLE) {
			// Returning to the web view cancels any pending capture so it cannot switch the view
			// back.
			stopLoading();
			mCaptureDelayHandler.removeCallbacksAndMessages(null);
			mPinchZoomImageView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			ScrapViewerData.setCurrentWebView(true);
			clearWebViewHistory(mWebView);
			
			mWebView.loadUrl(mScrapItem.url_detail);
		}
	}

	/**
	 * Shows the loading dialog only when it is not already showing, so repeated calls are
	 * harmless.
	 */
	private void startLoading() {
		if (mLoadingDialog != null) {
			if(mLoadingDialog.isShowing() == false){
				mLoadingDialog.show();	
			}
		}
	}

	/**
	 * Cancels the loading dialog only when it is showing.
	 */
	private void stopLoading() {
		if (mLoadingDialog != null) {
			if(mLoadingDialog.isShowing() == true){
				mLoadingDialog.cancel();
			}
		}
	}

	/**
	 * The capture is stored in fields because the handler message carries no data. Pending
	 * messages are removed first, so only the latest capture is written.
	 */
	private void uploadScrapImage(WebView view, Bitmap bitmap, Point imgSize) {
		if (bitmap != null) {
			uploadScrapView = view;
			uploadScrapBitmap = bitmap;
			uploadScrapImgSize = imgSize;
			
			Log.e("#########" , "Before mScrapImageUploadHandler");
			
			mScrapImageUploadHandler.removeCallbacksAndMessages(null);
			mScrapImageUploadHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Written by uploadScrapImage and read when mScrapImageUploadHandler runs.
	 */
	WebView uploadScrapView = null;
	Bitmap uploadScrapBitmap = null;
	Point uploadScrapImgSize = null;
	
	/**
	 * Builds the thumbnail, writes both JPEGs, and starts the upload service.
	 */
	private Handler mScrapImageUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			Bitmap thumbBitmap = getCaptureThumbBitmap(uploadScrapView);

			if (thumbBitmap != null) {

				String rootPath;
				// Files go to a scrap_capture folder on external storage when available, otherwise
				// in internal storage. mkdir creates only that last folder.
				if (MemoryTools.IsExternalMemoryAvailable()) {
					rootPath = MemoryTools.getExternalMemoryPath() + "/scrap_capture";
				} else {
					rootPath = MemoryTools.getInternalMemoryPath(mContext) + "/scrap_capture";
				}

				File dirFile = new File(rootPath);

				if (dirFile.exists() && dirFile.isDirectory() == true) {

				} else {
					dirFile.mkdir();
				}

				// File names come from the scrap id, so id "123" gives "123.jpg" and
				// "123_thumb.jpg". Old files with those names are deleted before writing.
				String fullImgName = mScrapId + ".jpg";
				String thumbImgName = mScrapId + "_thumb.jpg";

				String fullImgFilePath = rootPath + "/" + fullImgName;
				String thumbImgFilePath = rootPath + "/" + thumbImgName;

				File fullImgFile = new File(fullImgFilePath);
				if (fullImgFile.exists()) {
					fullImgFile.delete();
				}

				File thumbImgFile = new File(thumbImgFilePath);
				if (thumbImgFile.exists()) {
					thumbImgFile.delete();
				}

				try {
					FileOutputStream out = new FileOutputStream(fullImgFilePath);

					// Both images are written at JPEG quality 100. The thumbnail bitmap is
					// recycled after being written, while the full bitmap stays in the image view.
					uploadScrapBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();

					FileOutputStream out2 = new FileOutputStream(thumbImgFilePath);
					thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out2);
					out2.close();	

					if (thumbBitmap != null) {
						thumbBitmap.recycle();
					}

				} catch (FileNotFoundException e) {
					mEasyTrackerManager.caughtException(mContext, e);
					e.printStackTrace();
					return;

				} catch (IOException e) {
					mEasyTrackerManager.caughtException(mContext, e);
					e.printStackTrace();
					return;
				}
				
				Log.e("#########" , "Before startScrapImageUploadService");

				// The full image size comes from the capture, and the thumbnail size is the fixed
				// 200 by 200.
				startScrapImgUploadService(fullImgFilePath, uploadScrapImgSize.x, uploadScrapImgSize.y, thumbImgFilePath, THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT);
			}
		}
	};	

	/**
	 * Passes paths, sizes and the scrap id to UploadScrapService. The viewer flag marks that the
	 * request came from this screen. The thumbnail size extras use the constants rather than the
	 * parameters.
	 */
	private void startScrapImgUploadService(String fullImgFilePath, int fullImgWidth, int fullImgHeight,
			String thumbImgFilePath, int thumbImgWidth, int thumbImgHeight) {

		Intent intent = new Intent(this, UploadScrapService.class);
		intent.setAction("lg.uplusbox.docviewer.action.UPLOAD_SCRAP_SERVICE");
		intent.putExtra("EXTRA_IS_IMAGE_UPLOAD", true);
		intent.putExtra("EXTRA_IS_CALLED_VIEWER", true);
		intent.putExtra("EXTRA_SCRAP_ID", mScrapId);
		intent.putExtra("EXTRA_FULL_IMG_PATH", fullImgFilePath);
		intent.putExtra("EXTRA_FULL_IMG_WIDTH", fullImgWidth);
		intent.putExtra("EXTRA_FULL_IMG_HEIGHT", fullImgHeight);
		intent.putExtra("EXTRA_THUMB_IMG_PATH", thumbImgFilePath);
		intent.putExtra("EXTRA_THUMB_IMG_WIDTH", THUMB_IMAGE_WIDTH);
		intent.putExtra("EXTRA_THUMB_IMG_HEIGHT", THUMB_IMAGE_HEIGHT);
		startService(intent);

	}

	@SuppressLint("NewApi")
	private Bitmap getCaptureFullBitmap(WebView view, Point bitmapSize) {
		// From API 19 the view is invalidated before capturePicture.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			view.invalidate();
		}
		
		Picture picture = view.capturePicture();
		Bitmap mBitmap = null;

		// A page that draws nothing gives a zero-size picture; this returns null and leaves
		// bitmapSize at 0 by 0.
		if (picture.getWidth() != 0 && picture.getHeight() != 0) {

			bitmapSize.x = picture.getWidth();
			bitmapSize.y = picture.getHeight();
			
			// 최대 텍스처 크기를 넘지 않도록 비율을 유지하며 줄인다.
			if (bitmapSize.x > mTextureSize || bitmapSize.y > mTextureSize) {
				if (bitmapSize.x > mTextureSize) {
					int tmpY = (bitmapSize.y * mTextureSize) / bitmapSize.x;
					bitmapSize.x = mTextureSize;
					bitmapSize.y = tmpY;
				}

				if (bitmapSize.y > mTextureSize) {
					int tmpX = (bitmapSize.x * mTextureSize) / bitmapSize.y;
					bitmapSize.y = mTextureSize;
					bitmapSize.x = tmpX;
				}
			}

			// 메모리가 부족하면 크기를 줄여가며 다시 시도한다.
			while (mBitmap == null) {
				try {
					mBitmap = Bitmap.createBitmap(bitmapSize.x, bitmapSize.y, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					mEasyTrackerManager.caughtException(mContext, e);
					System.gc();
				}

				if (mBitmap == null) {
					bitmapSize.x = (int) (bitmapSize.x * 0.95f);
					bitmapSize.y = (int) (bitmapSize.y * 0.95f);
				}
			}

			if (mBitmap != null && bitmapSize.x > 0 && bitmapSize.y > 0) {
				Canvas canvas = new Canvas(mBitmap);

				// The scale factors map the full page onto the reduced bitmap. For example, a 5000
				// px page width drawn into 4096 px uses a scale of 0.8192.
				float mScaleX = (float) bitmapSize.x / picture.getWidth();
				float mScaleY = (float) bitmapSize.y / picture.getHeight();

				canvas.scale(mScaleX, mScaleY);
				picture.draw(canvas);

				Rect src = new Rect(0, 0, (int) (bitmapSize.x * mScaleX), (int) (bitmapSize.y * mScaleY));
				Rect dst = new Rect(0, 0, bitmapSize.x, bitmapSize.y);
				canvas.drawBitmap(mBitmap, src, dst, null);
			}
		}

		return mBitmap;
	}

	/**
	 * Prefers the page's og:image as the thumbnail, and otherwise draws the page itself.
	 */
	private Bitmap getCaptureThumbBitmap(WebView view) {
		String imgUrl = null;
		try {
			// 페이지의 og:image 메타 태그에서 썸네일 주소를 찾는다.
			Source source = new Source(new URL(mScrapItem.url_detail));
			source.fullSequentialParse();
			List<Element> allElement = source.getAllElements("meta");
			int size = allElement.size();
			for (int i = 0; i < size; i++) {
				
				Element imgElement = allElement.get(i);
				String attributeValue = imgElement.getAttributeValue("property");
				if (attributeValue != null && attributeValue.equals("og:image")) {
					imgUrl = imgElement.getAttributeValue("content");
					break;
				}
			}
			LogUtil.d("imgUrl : " + imgUrl);
		} catch (MalformedURLException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
			imgUrl = null;
		} catch (IOException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
			imgUrl = null;
		} catch (IndexOutOfBoundsException e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
			imgUrl = null;
		} catch (Exception e){
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
			imgUrl = null;
		}
		
		Bitmap thumbBitmap = null;
		if(imgUrl != null){
			thumbBitmap = getImageBitmap(imgUrl);
		}
		
		// The fallback draws the page at its own scale into a 200 by 200 bitmap, so the thumbnail
		// shows only the top-left 200 by 200 pixels of the page.
		if (imgUrl == null || thumbBitmap == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
				view.invalidate();
			}
			
			Picture picture = view.capturePicture();

			if (picture.getWidth() != 0 && picture.getHeight() != 0) {
				thumbBitmap = Bitmap.createBitmap(THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(thumbBitmap);
				picture.draw(canvas);
				canvas.drawBitmap(thumbBitmap, 0, 0, null);
			} else {
				thumbBitmap = null;
			}
		}

		return thumbBitmap;
	}

	/**
	 * Downloads and decodes an image. The result is null for a null URL, for any exception, which
	 * is reported, or when the data cannot be decoded.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bmImg = null;
		if(url == null){
			return null;
		}
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bmImg = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		}

		return bmImg;
	}

	public void showBar() {
		mScrapTitlebarLayout.setVisibility(View.VISIBLE);
	}

	public void hideBar() {
		mScrapTitlebarLayout.setVisibility(View.GONE);
	}

	/**
	 * Flips the title bar only between VISIBLE and GONE; any other visibility is left unchanged.
	 */
	public void toggleBar() {
		if (mScrapTitlebarLayout.getVisibility() == View.GONE) {
			mScrapTitlebarLayout.setVisibility(View.VISIBLE);
		} else if (mScrapTitlebarLayout.getVisibility() == View.VISIBLE) {
			mScrapTitlebarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles every server reply for this screen. Each success and failure first dismisses the
	 * loading dialog.
	 */
	private ICallBack mServerCallBack = new ICallBack() {

		@Override
		public void onSuccess(int cmdType, Response response) {
			stopLoading();

			if (cmdType == 2) { // 스크랩 목록
				ScrapListResponse msg = (ScrapListResponse) response;

				// Only the first scrap in the reply is used.
				if (msg.total_count > 0) {
					mScrapItem = msg.scraps.get(0);
					mScrapTitleTextView.setText(mScrapItem.title);

					// On the first reply only, the page is shown and loaded, and the favorite flag
					// and memo are copied. Later command 2 replies, such as those after tag
					// editing, just refresh the title and tags.
					if (mIsFirstRequest) {
						mWebView.setVisibility(View.VISIBLE);
						mPinchZoomImageView.setVisibility(View.GONE);
						ScrapViewerData.setCurrentWebView(true);
						mWebView.loadUrl(mScrapItem.url_detail);
						mFavorite = mScrapItem.favorite;
						mMemo = mScrapItem.memo;
						LogUtil.d("######### [서버에서 처음 전달 받은 메모] " + mMemo);
						changeMemoView();
						mIsFirstRequest = false;
					}

					// The old ids are cleared and then rebuilt from the reply. When the reply
					// carries no tag ids, the list stays empty.
					if (mScrapUserTagIds != null && mScrapUserTagIds.size() > 0) {
						mScrapUserTagIds.removeAll(mScrapUserTagIds);
					}

					if (msg.scraps.get(0).userTags != null) {
						if (msg.scraps.get(0).userTags.user_tag_ids != null) {
							mScrapUserTagIds = new ArrayList<String>();
							for (int i = 0; i < msg.scraps.get(0).userTags.user_tag_ids.size(); i++) {
								mScrapUserTagIds.add(msg.scraps.get(0).userTags.user_tag_ids.get(i));
							}
						} else {
							LogUtil.d("Tag ID null");
						}
					}

					// When the shared user tag list is empty, it is fetched with command 16 so tag
					// editing has data.
					mUserTagList = mUserTagListData.getUserTagList();
					// 스크랩 목록을 거치지 않고 바로 열린 경우 태그 편집에 쓸 사용자 태그 목록을 받는다.
					if (mUserTagList.isEmpty()) {
						Server.request(mContext, 16, new UserTagListRequest(), mServerCallBack);
					}
				} else {
					mCustomToast.show("스크랩이 존재하지 않습니다.");
					finish();
				}

			} else if (cmdType == 1) { // 스크랩 삭제

				// The deletion is recorded in ScrapViewerData for other screens before the
				// activity finishes.
				ScrapDeleteResponse msg = (ScrapDeleteResponse) response;
				ScrapViewerData.setScrapID(mScrapId);
				ScrapViewerData.isDeleteScrap(true);
				mCustomToast.show("스크랩이 삭제 되었습니다.");
				finish();

			} else if (cmdType == 15) { // 즐겨찾기

				// Command 15 only flips the local flag and shows the matching toast.
				if (mFavorite == 1) {
					mFavorite = 0;
					mCustomToast.show(mContext.getResources().getString(R.string.docviewer_favorite_cancel));
				} else {
					mFavorite = 1;
					mCustomToast.show(mContext.getResources().getString(R.string.docviewer_favorite_complete));
				}

			} else if (cmdType == 14) { // 메모 설정
				// mIsDeleteMemo is reset here, so the next save shows the normal toast.
				if (mIsDeleteMemo) {
					mIsDeleteMemo = false;
					mCustomToast.show(mContext.getResources().getString(R.string.docviewer_memo_delete_complete));
				} else {
					mCustomToast.show(mContext.getResources().getString(R.string.docviewer_memo_complete));
				}

				SetMemoResponse msg = (SetMemoResponse) response;
				LogUtil.d("######### [서버에서 전달 받은 메모] " + msg.memo);

				// The memo returned by the server replaces the local one and redraws the memo
				// panel and button.
				mMemo = msg.memo;
				changeMemoView();
			} else if (cmdType == 16) { // 사용자 태그 목록
				// The local list is refilled in server order, and the shared UserTagListData is
				// updated index by index.
				UserTagListResponse msg = (UserTagListResponse) response;
				mUserTagList.removeAll(mUserTagList);
				if(msg.userTagList != null){
					for (int i = 0; i < msg.userTagList.size(); i++) {
						mUserTagListData.updateUserTag(i, msg.userTagList.get(i));
						mUserTagList.add(msg.userTagList.get(i));
					}
				}
				
			}

		}

		@Override
		public void onProgress(int cmdType, int progressPercentage, int responseCur) {
		}

		@Override
		public void onException(int cmdType, Exception exception) {
			// Only a failed scrap fetch closes the viewer, since there is nothing to show; other
			// commands just show the network error toast.
			stopLoading();
			mCustomToast.show(getResources().getString(R.string.docviewer_network_error));
			if(cmdType == 2){
				finish();
			}
		}

		@Override
		public void onError(int cmdType, int resultCode, String error_msg) {
			stopLoading();

			mCmdType = cmdType;
			// Result code 20006 opens a one-button session dialog. Any other code shows the server
			// message, or a generic one when that message is empty, and closes the viewer when the
			// failed command was the scrap fetch.
			int errorCode = Integer.parseInt("20006");

			if (resultCode == errorCode) {
				String title = mContext.getResources().getString(R.string.docviewer_common_dialog_title);
				error_msg = mContext.getResources().getString(R.string.docviewer_messge_invalid_session_retry);
				showCommonDialog(title, error_msg, CommonDialog.DIALOG_TYPE.NONE, CommonDialog.DIALOG_BTN_COUNT.ONE, mDialogHandler);
			} else {
				if (error_msg == null || (error_msg != null && error_msg.length() <= 0)) {
					// 서버 메세지에 대해서, 표시조건에 부합되지 않을 경우
					error_msg = mContext.getResources().getString(R.string.docviewer_messge_error_server_request);
				}
				
				mCustomToast.show(error_msg);
				if (cmdType == 2) {
					finish();
				}
			}

		}

	};

	@SuppressLint("HandlerLeak")
	protected Handler mDeleteScrapHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001: // 확인 버튼
				ArrayList<String> scrap_ids = new ArrayList<String>();
				scrap_ids.add(mScrapId);
				ScrapDeleteRequest request = new ScrapDeleteRequest(scrap_ids);
				Server.request(mContext, 1, request, mServerCallBack);
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	protected Handler mDeleteMemoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001: // 확인 버튼
				ScrapMainActivity.needCallRequestScrapList = false;
				ScrapViewerData.setScrapID(mScrapId);
				setRequestMemo("");
				break;
			}
		}
	};

	/**
	 * When the upload service reports an image URL for this scrap, it is stored, so the next
	 * switch to image view downloads that image instead of capturing the page again.
	 */
	class UploadImageRegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent != null && "lg.uplusbox.docviewer.action.SCRAP_IMG_UPLOAD_RESULT".equals(intent.getAction())) {
				String scrapid = intent.getStringExtra("EXTRA_SCRAP_ID");
				String imageUrl = intent.getStringExtra("EXTRA_IMG_URL");
				if (mScrapItem != null && mScrapItem.scrap_id != null && mScrapItem.scrap_id.equals(scrapid)) {
					mScrapItem.img_url = imageUrl;
				}
			}
		}
	}

	/**
	 * goBackOrForward(-currentIndex) jumps to the first history entry, and clearHistory then drops
	 * the others; for example, index 3 moves back 3 steps to entry 0.
	 */
	private void clearWebViewHistory(WebView webView) {
		if (webView != null) {
			WebBackForwardList webBackForwardList = webView.copyBackForwardList();
			int currentIndex = webBackForwardList.getCurrentIndex();

			if ((currentIndex > 0) || (webView.canGoBack())) {
				webView.goBackOrForward(-currentIndex);
				webView.clearHistory();
			}
		}
	}

	/**
	 * Blocks the calling thread for 700 ms while the loading dialog is shown, and hides it
	 * afterwards.
	 */
	private void sleep() {
		startLoading();
		try {
			Thread.sleep(700);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopLoading();
	}
	
	/**
	 * Calls the named public no-argument WebView method reflectively. It does nothing when there
	 * is no WebView, and any reflection failure is reported and ignored.
	 */
	private void callHiddenWebViewMethod(String name){
		if (mWebView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			} catch (NoSuchMethodException e) {
				mEasyTrackerManager.caughtException(mContext, e);
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	        	mEasyTrackerManager.caughtException(mContext, e);
	        	e.printStackTrace();
	        } catch (IllegalAccessException e) {
	        	mEasyTrackerManager.caughtException(mContext, e);
	        	e.printStackTrace();
	        } catch (InvocationTargetException e) {
	        	mEasyTrackerManager.caughtException(mContext, e);
	        	e.printStackTrace();
	        }
		}
	}
}
