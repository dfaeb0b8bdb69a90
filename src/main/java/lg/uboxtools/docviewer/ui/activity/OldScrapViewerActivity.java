/*
 * Shows one saved scrap, first as a live web page and then, on request, as a still image. onCreate
 * checks the login values and asks the server for the scrap (command 2). Its callback loads the
 * scrap's detail URL into the WebView and records the read date (command 9). The toggle button
 * switches to the image view. If the scrap already has an image URL, that image is downloaded;
 * otherwise the loaded page is captured after a delay, saved as JPEG files and handed to
 * UploadScrapService, whose result broadcast stores the new image URL on the scrap. Fullscreen
 * video, the share menu, the rotation lock and the Back key all act on shared fields such as
 * mScrapItem, mIsUploadImg and the fullscreen views.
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
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.server.Server;
import com.koushikdutta.async.future.FutureCallback;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import com.koushikdutta.ion.Ion;
import lg.uboxtools.docviewer.server.request.ScrapListRequest;
import lg.uboxtools.docviewer.server.request.SetLastReadDateRequest;
import lg.uboxtools.docviewer.server.response.ScrapListResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.service.UploadScrapService;
import lg.uboxtools.docviewer.ui.activity.base.CommonActivity;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.ui.view.PinchZoomImageView;
import lg.uboxtools.docviewer.util.SharingDataUtils;
import lg.uboxtools.docviewer.util.log.LogUtil;
import lg.uboxtools.docviewer.util.memory.MemoryTools;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

@SuppressLint("NewApi")
public class OldScrapViewerActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Size in pixels of the thumbnail written beside each capture; these constants are also the
	 * thumbnail size passed to the upload service.
	 */
	private static final int THUMB_IMAGE_HEIGHT = 200;
	private static final int THUMB_IMAGE_WIDTH = 200;
	/**
	 * The activity's own orientation codes, kept in mScreenOrientation while the rotation lock is
	 * on; they are not ActivityInfo values.
	 */
	public static int PORTRAIT = 1;
	public static int LANDSCAPE = 2;
	int mScreenOrientation = PORTRAIT;
	/**
	 * True while the rotation lock is on; onConfigurationChanged then forces the orientation saved
	 * in mScreenOrientation.
	 */
	boolean mIsDisplayLock = false;

	private Context mContext; // Context
	// 이미지 업로드 완료 메시지를 받는 Receiver
	private UploadImageRegisterReceiver mUploadImageRegisterReceiver;

	private RelativeLayout mBodyLayout; // Body
	private LinearLayout mScrapTitlebarLayout; // Titlebar
	private LinearLayout mScrapFuctionbarLayout; // Function Layout

	private LinearLayout mShareListLayout; // Share List Layout
	private Button mScrapMenuToggleBtn; // Toggle Button
	private Button mScrapShareBtn; // Share Button
	private LinearLayout mScrapShareLayout; // Share Layout
	private LinearLayout mShareKakaoLayout; // Share Kakao Layout
	private LinearLayout mShareOtherLayout; // Share Other Layout
	private Button mScrapLockBtn; // Lock Button
	private LinearLayout mScrapLockLayout; // Lock Layout

	private LoadingDialog mLoadingDialog;
	private CustomToast mCustomToast;
	private TextView mScrapTitleTextView; // Title Text
	private String mScrapId, mScrapTitle, mAction; // Scrap Id, Title, Action
	private ScrapListResponse.Scrap mScrapItem; // Scrap Item
	/**
	 * Holds the scrap returned by the first server response; it stays null until that response
	 * arrives, so the handlers that read it assume loading has finished.
	 */
	private String mImoryId;

	private WebView mWebView; // WebView
	private PinchZoomImageView mPinchZoomImageView; // 이미지뷰어
	/**
	 * Set by onProgressChanged: true once the page reports 100% progress, false while it is still
	 * loading. It decides whether a capture waits the short or the long delay.
	 */
	boolean mIsReadyCapture = false; // 체크용
	/**
	 * Arms the capture: the delayed message only captures and uploads when this is true, and it
	 * clears the flag first so each arming yields at most one upload.
	 */
	boolean mIsUploadImg = false; // 체크용

	private CommonDialog mDialog;
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

	/**
	 * Largest bitmap side allowed. Downloaded images and page captures are scaled so that neither
	 * side goes past this value.
	 */
	private int mTextureSize = 0;

	/**
	 * mStartTime is taken in onCreate and mEndTime at the first window focus; the difference is
	 * reported as the page load time.
	 */
	private long mStartTime = 0, mEndTime = 0;
	private int mWindowFocusChangedCount = 0;

	// 웹뷰 캡처 지연 시간
	private final long CAPTURE_DELAY_MIN_TIME = 4000; // 4초
	/**
	 * The capture waits 4 s after the page has finished loading, and up to 30 s while it is still
	 * loading; onProgressChanged swaps a pending 30 s wait for a fresh 4 s one when loading
	 * completes.
	 */
	private final long CAPTURE_DELAY_MAX_TIME = 30000; // 30초

	private final int CAPTURE_DELAY_CODE = 7001; // 웹뷰 캡처 딜레이 코드
	/**
	 * Runs on the main thread after the delay. It switches to the image view, draws the whole page
	 * into a bitmap, shows it, and starts the save-and-upload step. Messages are removed before
	 * each new one is sent, so only the most recent request fires.
	 */
	private Handler mCaptureDelayHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAPTURE_DELAY_CODE: {
				if (mIsUploadImg) {
					mIsUploadImg = false;
					mPinchZoomImageView.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
					mScrapMenuToggleBtn
							.setBackgroundResource(R.drawable.docviewer_bt_viewchoice_selector);

					// getCaptureFullBitmap fills imgSize with the final bitmap size, which is
					// later sent to the upload service as the full image width and height.
					Point imgSize = new Point(0, 0);
					Bitmap bitmap = getCaptureFullBitmap(mWebView, imgSize);
					mPinchZoomImageView.setImageBitmap(bitmap);

					mScrapMenuToggleBtn
							.setBackgroundResource(R.drawable.docviewer_bt_webview_selector);
					uploadScrapImage(mWebView, bitmap, imgSize);

					stopLoading();
				}
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docviewer_old_scrapviewer_main);
		mContext = this;
		setContext(mContext);

		mStartTime = System.currentTimeMillis();

		mCustomToast = new CustomToast(mContext);
		mLoadingDialog = new LoadingDialog(mContext);

		// Any missing login value shows the two-button logout dialog instead of loading; the
		// receiver and the layout are then never set up, which is why onDestroy checks the
		// receiver for null.
		if (CommonUtils.getUserID(mContext) == null || CommonUtils.getSessionType(mContext) == null
				|| CommonUtils.getSessionID(mContext) == null) {
			String title = mContext.getResources().getString(
					R.string.docviewer_common_dialog_title);
			String msg = mContext.getResources().getString(
					R.string.docviewer_messge_ubox_logout_message);
			showCommonDialog(title, msg, CommonDialog.DIALOG_TYPE.NONE,
					CommonDialog.DIALOG_BTN_COUNT.TWO, mDialogHandler);
		} else {
			mScrapId = getIntent().getStringExtra("EXTRA_SCRAP_ID");
			LogUtil.i("########### [mScrapId] " + mScrapId);

			// Without a scrap id there is nothing to request, so the activity closes.
			if (mScrapId == null)
				finish();
			else {
				// GA
				mAction = mContext.getResources().getString(
						R.string.google_analytics_ScrapViewerActivity);
				mEasyTrackerManager.setScreenView(mContext.getResources().getString(
						R.string.google_analytics_ScrapViewerActivity));

				// 예외처리
				if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
					mUncaughtExceptionHandler = new ExceptionReporter(
							mEasyTrackerManager.getEasyTracker(), GAServiceManager.getInstance(),
							Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());

					Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
				}

				mScrapTitle = getIntent().getStringExtra("EXTRA_SCRAP_TITLE");

				mTextureSize = CommonUtils.getMaximumTextureSize();

				initLayout();

				// 이미지 업로드 완료 Receiver 등록
				mUploadImageRegisterReceiver = new UploadImageRegisterReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("lg.uplusbox.docviewer.action.SCRAP_IMG_UPLOAD_RESULT");
				// From API 33 the receiver must declare whether it is exported; it is registered
				// as not exported, so only broadcasts from this app reach it.
				if(Build.VERSION.SDK_INT >= 33) {
					registerReceiver(mUploadImageRegisterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(mUploadImageRegisterReceiver, filter);
				}

				// 스크랩 정보 조회
				startLoading();

				// Command type 2 must match the case handled in mServerCallBack.onSuccess.
				ScrapListRequest request = new ScrapListRequest("1", "1", "1", mScrapId);
				Server.request(mContext, 2, request, mServerCallBack);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setContext(mContext);
		UBoxToolsLoginReceiver.setListener(mLoginEventListener);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Reflectively calls WebView.onResume so that a paused page resumes its work.
		callHiddenWebViewMethod("onResume");
	}

	@Override
	public void onPause() {
		LogUtil.d("onPause()");
		super.onPause();
		if (mWebView != null) {
			try {
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
						.invoke(mWebView, (Object[]) null);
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
			}
		}
		// Leaving while a video is fullscreen removes the fullscreen container, tells the page the
		// custom view is hidden and restores the saved orientation. If no custom view exists, the
		// method returns before the second reflective onPause call.
		if (isFullScreen) {
			isFullScreen = false;
			if (mCustomView == null) {
				LogUtil.d("mCustomView is null");
				return;
			}
			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			decor.removeView(mFullscreenContainer);

			mFullscreenContainer = null;
			mCustomView = null;
			mCustomViewCallback.onCustomViewHidden();
			mActivity.setRequestedOrientation(mOriginalOrientation);
		}
		callHiddenWebViewMethod("onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoading();
		if (mActivity != null)
			mActivity.setRequestedOrientation(mOriginalOrientation);
		// Pending capture messages are dropped so that no capture runs against a destroyed
		// WebView.
		mCaptureDelayHandler.removeCallbacksAndMessages(null);

		if (mUploadImageRegisterReceiver != null) {
			unregisterReceiver(mUploadImageRegisterReceiver);
		}

		// Frees the cached bitmaps held by Ion and the image view's bitmap, so they are not kept
		// after the viewer closes.
		Ion.getDefault(mContext).getBitmapCache().clear();

		if (mPinchZoomImageView != null)
			mPinchZoomImageView.setImageBitmap(null);

		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mEndTime = System.currentTimeMillis();
		Log.d("", "mWindowFocusChangedCount : " + mWindowFocusChangedCount);
		// Only the first focus change is counted. Example: created at 1000 ms and focused at 3500
		// ms, the reported load time is 2.5 seconds; later focus changes report nothing.
		if (mWindowFocusChangedCount <= 0) {
			Log.d("", "LoadTime = " + ((double) (mEndTime - mStartTime) / 1000.0) + "초");
			mWindowFocusChangedCount += 1;
			mEasyTrackerManager.setPageLoadTime(mStartTime, mEndTime, "Page Load Time", mAction);
		}
	}

	/**
	 * WebView 초기화
	 * */

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		// Set this setting for aligning page content with web view itself
		// (width)
		// 아래 코드 추가 ( 스크린 회전 시, width align )
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Hides the on-screen zoom buttons but keeps pinch zoom. Below API 11 it hides the
		// container of the reflective ZoomButtonsController; later versions call
		// setDisplayZoomControls(false). Failures are reported and ignored.
		try {
			if (Build.VERSION.SDK_INT < 11) {
				ZoomButtonsController zoom_controll = (ZoomButtonsController) mWebView.getClass()
						.getMethod("getZoomButtonsController").invoke(mWebView);
				zoom_controll.getContainer().setVisibility(View.GONE);
			} else {
				webSettings.getClass().getMethod("setDisplayZoomControls", boolean.class)
						.invoke(webSettings, false);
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
		webSettings.setUseWideViewPort(true);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomWebChromeClient(this));

		// Only logs what kind of element was tapped when the finger lifts. Returning false lets
		// the WebView handle the touch as usual.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v != null && event != null && event.getAction() == MotionEvent.ACTION_UP) {
					WebView.HitTestResult hr = (((WebView) v).getHitTestResult());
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
				return false;
			}
		});
	}

	/**
	 * Takes over every link the page follows: the method always returns true, so this code alone
	 * decides what is loaded.
	 */
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			LogUtil.e("shouldOverrideUrlLoading url : " + url);

			if (!url.contains("intent://")) {
				if (mPreURL != null) {
					if (mPreURL.equals(url)) {
						view.goBack();
					} else
						view.loadUrl(url);
				} else
					view.loadUrl(url);

				mPreURL = url;

				// Links whose path ends in .flv, .mp4 or .avi are also opened in an external video
				// player, in addition to being loaded in the WebView.
				String path = String.valueOf(Uri.parse(url).getPath());
				if (path.endsWith(".flv") || path.endsWith(".mp4") || path.endsWith(".avi")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					view.getContext().startActivity(intent);
				}

				// rtsp links are parsed as intents; clearing the component and the selector means
				// the system picks any app that handles the data.
				if (url.contains("rtsp://")) {
					try {
						Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						i.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							i.setSelector(null);
						}
						startActivity(i);
					} catch (URISyntaxException e) {
						mEasyTrackerManager.caughtException(mContext, e);
						e.printStackTrace();
					}
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private Activity mActivity;
	private View mCustomView;
	private FullscreenHolder mFullscreenContainer;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private int mOriginalOrientation;
	private boolean isFullScreen = false;

	private String mPreURL = null;

	/**
	 * Handles the page's fullscreen video and its load progress. The constructor stores the
	 * activity that the fullscreen views are added to.
	 */
	class CustomWebChromeClient extends WebChromeClient {
		public CustomWebChromeClient(Activity activity) {
			mActivity = activity;
		}

		// Solve the JavaScript's alert no response
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return super.onJsAlert(view, url, message, result);
		}

		// If the video will play, it is triggered.
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

			LogUtil.e("############## onShowCustomView");
			isFullScreen = true;
			// Only one fullscreen view is allowed: a second request is refused at once through its
			// callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				// The fullscreen container covers the whole window because it is added to the
				// decor view. The orientation saved here is restored when the view is hidden, and
				// setting it again right away leaves it unchanged.
				mOriginalOrientation = mActivity.getRequestedOrientation();
				FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
				mFullscreenContainer = new FullscreenHolder(mActivity);
				mFullscreenContainer.addView(view, FrameLayout.LayoutParams.MATCH_PARENT);
				decor.addView(mFullscreenContainer, FrameLayout.LayoutParams.MATCH_PARENT);
				mCustomView = view;
				mCustomViewCallback = callback;

				mActivity.setRequestedOrientation(mOriginalOrientation);
			}
		}

		// If the video leaves full screen, it is triggered.
		@Override
		public void onHideCustomView() {

			LogUtil.e("############## onHideCustomView");

			// The same teardown also runs in onPause and onBackPressed: remove the container,
			// clear the fields, notify the callback.
			isFullScreen = false;
			if (mCustomView != null) {

				FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
				decor.removeView(mFullscreenContainer);

				mFullscreenContainer = null;
				mCustomView = null;
				mCustomViewCallback.onCustomViewHidden();

				mActivity.setRequestedOrientation(mOriginalOrientation);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (view.getProgress() < 100) {
				mIsReadyCapture = false;
			} else {
				// 스크랩 상세(URL) > 스크랩된 URL 주소 비교
				mIsReadyCapture = true;

				// A finished page triggers a capture only when the WebView is on the scrap's own
				// URL, not on a page the user moved to. The earlier message is replaced, so it
				// fires 4 s after the last completed load. The handler does nothing unless
				// mIsUploadImg is set.
				if (mScrapItem.url_detail.equals(mWebView.getUrl())) {
					mCaptureDelayHandler.removeCallbacksAndMessages(null);
					mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler
							.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MIN_TIME);
				}
			}
		}
	}

	/**
	 * Black backdrop for fullscreen video. It consumes every touch, so taps do not reach the views
	 * underneath.
	 */
	static class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));

		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	/**
	 * Both content views start hidden; the server response later shows the WebView.
	 */
	private void initLayout() {
		mWebView = (WebView) findViewById(R.id.webWiew);
		initWebView();
		mWebView.setVisibility(View.GONE);

		mPinchZoomImageView = (PinchZoomImageView) findViewById(R.id.photoView);
		mPinchZoomImageView.setVisibility(View.GONE);

		mBodyLayout = (RelativeLayout) findViewById(R.id.scrap_body_layout);
		mScrapTitlebarLayout = (LinearLayout) findViewById(R.id.scrap_title_bar);
		mScrapFuctionbarLayout = (LinearLayout) findViewById(R.id.scrap_fuction_bar);

		mShareListLayout = (LinearLayout) findViewById(R.id.share_list_layout);

		mScrapMenuToggleBtn = (Button) findViewById(R.id.scrap_menu_toggle);
		mScrapShareBtn = (Button) findViewById(R.id.scrap_menu_share);
		mScrapLockBtn = (Button) findViewById(R.id.scrap_menu_lock);

		mScrapShareLayout = (LinearLayout) findViewById(R.id.scrap_menu_share_layout);
		mScrapLockLayout = (LinearLayout) findViewById(R.id.scrap_menu_lock_layout);

		mShareKakaoLayout = (LinearLayout) findViewById(R.id.kakao_share_layout);
		mShareOtherLayout = (LinearLayout) findViewById(R.id.other_share_layout);

		mScrapTitleTextView = (TextView) findViewById(R.id.scrap_menu_title);
		// Shows the title from the intent until the server response replaces it with the scrap's
		// own title.
		mScrapTitleTextView.setText(mScrapTitle);

		mScrapMenuToggleBtn.setOnClickListener(this);
		mScrapShareBtn.setOnClickListener(this);
		mScrapLockBtn.setOnClickListener(this);
		mShareKakaoLayout.setOnClickListener(this);
		mShareOtherLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// kakao talk 공유
		case R.id.kakao_share_layout:
			mEasyTrackerManager.setButtonEvent("ScrapViewer", mAction, mContext.getResources()
					.getString(R.string.docviewer_kakao_share));
			Intent intent = new Intent(OldScrapViewerActivity.this, KakaoTalkMsgActivity.class);
			intent.putExtra("SCRAP_TITLE", mScrapItem.title);
			// The message typed in KakaoTalkMsgActivity comes back through onActivityResult, which
			// sends it with the scrap's URL.
			startActivityForResult(intent, SharingDataUtils.KAKAOTALK);

			mShareListLayout.setVisibility(View.GONE);
			break;
		// 다른 서비스 공유 목록
		case R.id.other_share_layout:
			mEasyTrackerManager.setButtonEvent("ScrapViewer", mAction, mContext.getResources()
					.getString(R.string.docviewer_export_share));
			SharingDataUtils.send_otherApp(OldScrapViewerActivity.this, null, mScrapItem.url_detail);

			mShareListLayout.setVisibility(View.GONE);
			break;
		// 스크랩 보기 모드 전환
		case R.id.scrap_menu_toggle:
			// Records which way the switch goes before toggleScrapViewMode changes the visibility.
			if (mWebView.getVisibility() == View.VISIBLE) {
				LogUtil.d("Webview --> ImageView");
				mEasyTrackerManager.setButtonEvent("ScrapViewer", mAction, mContext.getResources()
						.getString(R.string.google_analytics_ImageView));
			} else {
				LogUtil.d("ImageView --> Webview");
				mEasyTrackerManager.setButtonEvent("ScrapViewer", mAction, mContext.getResources()
						.getString(R.string.google_analytics_WebView));
			}

			toggleScrapViewMode();
			break;
		// 스크랩 공유
		case R.id.scrap_menu_share_layout:
		case R.id.scrap_menu_share:
			if (mShareListLayout.getVisibility() == View.GONE)
				mShareListLayout.setVisibility(View.VISIBLE);
			else if (mShareListLayout.getVisibility() == View.VISIBLE)
				mShareListLayout.setVisibility(View.GONE);
			break;
		// 자동 회전 설정 > 현재 자동 회전 설정 유무와 상관 없이 토글
		case R.id.scrap_menu_lock_layout:
		case R.id.scrap_menu_lock:
			// Unlocking hands rotation back to the sensor. Locking saves the current orientation
			// and turns sensor rotation off; onConfigurationChanged then pins the saved
			// orientation.
			if (mIsDisplayLock) {
				mIsDisplayLock = false;
				mCustomToast.show("회전 잠금이 해제 되었습니다.");
				mScreenOrientation = getCurScreenOrientation();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				mScrapLockBtn.setBackgroundResource(R.drawable.docviewer_r_unlock_selector);
			} else {
				if (!mIsDisplayLock) {
					mIsDisplayLock = true;
					mCustomToast.show("회전 잠금 되었습니다.");
					mScreenOrientation = getCurScreenOrientation();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

					mScrapLockBtn.setBackgroundResource(R.drawable.docviewer_r_lock_selector);

					mEasyTrackerManager
							.setButtonEvent(
									"ScrapViewer",
									mAction,
									mContext.getResources().getString(
											R.string.google_analytics_Lock));
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SharingDataUtils.KAKAOTALK && resultCode == RESULT_OK) {
			String result = data.getStringExtra("KAKAOMSG");

			SharingDataUtils.send_KakaoTalk(OldScrapViewerActivity.this, result,
					mScrapItem.url_detail);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 잠금 모드가 설정되있는 경우
		if (mIsDisplayLock) {
			// Re-applies the saved orientation so that a configuration change cannot rotate a
			// locked screen.
			if (mScreenOrientation == PORTRAIT) {
				LogUtil.d("PORTRAIT로 고정");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (mScreenOrientation == LANDSCAPE) {
				LogUtil.d("LANDSCAPE 고정");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			// When not locked, a visible image is reset to its starting scale for the new screen
			// size and the body is laid out again.
			if (mPinchZoomImageView.getVisibility() == View.VISIBLE) {
				mPinchZoomImageView.setInitValue(false);
				mBodyLayout.requestLayout();
			}
		}
	}

	/**
	 * 잠금 상태에 따라 강제로 세로와 가로 전환시의 현 사용자 환경(방향)과 동일하게 맞추기 위한 메소드
	 * */
	private int getCurScreenOrientation() {
		// Any orientation other than landscape, such as undefined, is treated as PORTRAIT.
		Configuration config = getResources().getConfiguration();
		return config.orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT
				: config.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE
						: PORTRAIT;
	}

	@Override
	public void onBackPressed() {
		try {
			// The order of the checks matters. A null or non-http page closes the viewer.
			// Otherwise Back leaves fullscreen video first, then closes the share list, then goes
			// back in history. On the scrap's own URL, or with no history, it finishes. If an
			// exception is thrown, for example because no scrap has loaded yet, it is reported and
			// the key press has no effect.
			if (mScrapItem.url_detail == null || mWebView.getUrl() == null) {
				finish();
				return;
			}

			LogUtil.e("[Jiwoo] LoadURL : " + mScrapItem.url_detail);
			LogUtil.e("[Jiwoo] mWebView URL : " + mWebView.getUrl());

			if (mWebView.getUrl().contains("http://") || mWebView.getUrl().contains("https://")) {

				if (isFullScreen) {
					FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
					decor.removeView(mFullscreenContainer);

					mFullscreenContainer = null;
					mCustomView = null;
					mCustomViewCallback.onCustomViewHidden();
					isFullScreen = false;
				} else if (mShareListLayout.getVisibility() == View.VISIBLE)
					mShareListLayout.setVisibility(View.GONE);
				else {
					// 방문한 웹뷰의 기록이 있는 경우
					if (mWebView.canGoBack()) {
						LogUtil.e("[Jiwoo] canGoBack");

						// 홈으로 가는 경우, 이전 화면 더이상 필요 없음
						if (mWebView.getUrl().equals(mScrapItem.url_detail)) {
							finish();
						} else
							mWebView.goBack();
					}

					else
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
	 * Looks up a public no-argument WebView method by name and invokes it; any failure is reported
	 * and skipped.
	 */
	private void callHiddenWebViewMethod(String name) {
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

	/**
	 * 미디어 재생 종료하기 위한 메소드
	 * */
	public void stopMediaPlayer() {
		MediaPlayer player = new MediaPlayer();

		LogUtil.e("player.isPlaying() : " + player.isPlaying());

		if (player.isPlaying()) {
			player.stop();
		}
	}

	/**
	 * 스크랩 URL <-> 이미지 뷰어 전환
	 * */
	private void toggleScrapViewMode() {
		// Going from web page to image has two routes. If the scrap already has an image URL, that
		// image is downloaded. Otherwise the page is captured: mIsUploadImg is armed and a capture
		// is scheduled, which later shows the image and uploads it.
		if (mWebView.getVisibility() == View.VISIBLE) {

			if (mScrapItem.img_url != null && mScrapItem.img_url.length() > 0) {
				startLoading();

				clearWebViewHistory(mWebView);

				// URL-Encode
				String fullImageUrl = mScrapItem.img_url;
				// Only the last path segment is URL-encoded, so the slashes of the directory part
				// stay intact. Example: .../files/my img.jpg becomes .../files/my+img.jpg. A URL
				// ending in "/" is used as it is.
				int lastDashIdx = fullImageUrl.lastIndexOf("/");
				if (lastDashIdx >= 0 && ((lastDashIdx + 1) < fullImageUrl.length())) {
					String prevDashUri = fullImageUrl.substring(0, lastDashIdx + 1);
					String postDashUri = fullImageUrl.substring(lastDashIdx + 1,
							fullImageUrl.length());
					try {
						postDashUri = URLEncoder.encode(postDashUri, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						mEasyTrackerManager.caughtException(mContext, e);
						e.printStackTrace();
					}
					fullImageUrl = prevDashUri + postDashUri;
				}

				Ion.with(this, fullImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap result) {
						// The view switches to the image even when the download fails; in that
						// case it shows an empty image.
						if (e != null)
							LogUtil.e(e.getLocalizedMessage());
						stopLoading();

						// 화면 전환: WebView > Image
						mPinchZoomImageView.setVisibility(View.VISIBLE);
						mWebView.setVisibility(View.GONE);
						mScrapMenuToggleBtn.setBackgroundResource(R.drawable.docviewer_bt_webview_selector);

						if (e != null)
							mPinchZoomImageView.setImageBitmap(null);
						else {
							// Images wider or taller than the texture limit are passed through
							// CommonUtils.resizeBitmap with the limit as both bounds before
							// display.
							if (result.getWidth() > mTextureSize
									|| result.getHeight() > mTextureSize) {
								Bitmap bitmap = CommonUtils.resizeBitmap(result, mTextureSize,
										mTextureSize);
								Log.e("", "################### resizeBitmap : " + bitmap);
								if (bitmap != null) {
									LogUtil.e("getWidth : " + bitmap.getWidth());
									LogUtil.e("getHeight : " + bitmap.getHeight());
								}
								mPinchZoomImageView.setImageBitmap(bitmap);
							} else
								mPinchZoomImageView.setImageBitmap(result);
						}
					}
				});
			} else {
				mCaptureDelayHandler.removeCallbacksAndMessages(null);

				// WebView -> Image 전환 함과 동시에 WebView History 상 문제로
				// URL 현재 있는 경우 Image -> WebView 전환 시
				// URL Refresh 하지 않도록 처리
				if (mScrapItem.url_detail.equals(mWebView.getUrl())) {
					mIsUploadImg = true;

					if (mIsReadyCapture) {
						startLoading();

						mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler
								.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MIN_TIME);
					} else {
						startLoading();

						mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler
								.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MAX_TIME);
					}
				} else {
					startLoading();

					clearWebViewHistory(mWebView);
					mWebView.loadUrl(mScrapItem.url_detail);
					mIsUploadImg = true;
					mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler
							.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MAX_TIME);
				}
			}
		} else {
			// Returning to the web view drops any pending capture, clears history and reloads the
			// scrap's URL.
			if (mPinchZoomImageView.getVisibility() == View.VISIBLE) {
				stopLoading();

				mCaptureDelayHandler.removeCallbacksAndMessages(null);
				// 화면 전환: Image > WebView
				mPinchZoomImageView.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mScrapMenuToggleBtn.setBackgroundResource(R.drawable.docviewer_bt_viewchoice_selector);

				clearWebViewHistory(mWebView);
				mWebView.loadUrl(mScrapItem.url_detail);
			}
		}
	}

	/**
	 * Both helpers check isShowing, so repeated calls do not open a second dialog or cancel a
	 * closed one.
	 */
	private void startLoading() {
		if (mLoadingDialog != null && !mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	private void stopLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.cancel();
	}

	/**
	 * Server CallBack
	 * */
	private ICallBack mServerCallBack = new ICallBack() {
		@Override
		public void onSuccess(int cmdType, Response response) {
			switch (cmdType) {
			// 스크랩 목록 조회
			case 2: {
				ScrapListResponse scrapListResponse = (ScrapListResponse) response;
				// Only the first scrap in the response is used. An empty result closes the viewer
				// with a message.
				if (scrapListResponse.total_count > 0) {
					mScrapItem = scrapListResponse.scraps.get(0);
					LogUtil.d("mScrapItem.title : " + mScrapItem.title);

					mScrapTitleTextView.setText(mScrapItem.title);

					// 화면 전환: WebView 표시
					mWebView.setVisibility(View.VISIBLE);
					mPinchZoomImageView.setVisibility(View.GONE);
					mScrapMenuToggleBtn
							.setBackgroundResource(R.drawable.docviewer_bt_viewchoice_selector);

					mWebView.loadUrl(mScrapItem.url_detail);

					stopLoading();

					// 마지막 읽은 날짜 셋팅하기
					SetLastReadDateRequest request = new SetLastReadDateRequest(mScrapId, "1", "0");
					// The read-date update passes no callback, so its result is not handled.
					Server.request(mContext, 9, request, null);
				}
				// 스크랩이 존재하지 않는 경우
				else {
					stopLoading();
					mCustomToast.show("스크랩이 존재하지 않습니다.");
					finish();
				}
			}
				break;

			}
		}

		@Override
		public void onProgress(int cmdType, int progress, int total) {
		}

		// A request exception, such as a network failure, closes the viewer after a toast.
		@Override
		public void onException(int cmdType, Exception e) {
			stopLoading();
			mCustomToast.show("네트워크 오류입니다.");
			finish();
		}

		@Override
		public void onError(int cmdType, int errorCode, String errorMsg) {
			stopLoading();
			// 유효하지 않은 session인 경우에 대한 예외처리
			if (errorCode == Integer.parseInt("20006")) {

				errorMsg = mContext.getResources().getString(
						R.string.docviewer_messge_invalid_session_retry);
				String title = mContext.getResources().getString(
						R.string.docviewer_common_dialog_title);
				showCommonDialog(title, errorMsg, CommonDialog.DIALOG_TYPE.NONE,
						CommonDialog.DIALOG_BTN_COUNT.ONE, mDialogHandler);
			} else {
				if (errorMsg == null || (errorMsg != null && errorMsg.length() <= 0)) {
					errorMsg = mContext.getResources().getString(
							R.string.docviewer_messge_error_server_request);
				}
				mCustomToast.show(errorMsg);

				finish();
			}
		}
	};

	/**
	 * Carry the capture from uploadScrapImage to mScrapImageUploadHandler, which reads them when
	 * its message runs.
	 */
	WebView uploadScrapView = null;
	Bitmap uploadScrapBitmap = null;
	Point uploadScrapImgSize = null;

	/**
	 * A null bitmap, for example from a zero-size page, skips the upload completely. Older pending
	 * upload messages are removed so only the latest capture is saved.
	 */
	private void uploadScrapImage(WebView view, Bitmap bitmap, Point imgSize) {
		if (bitmap != null) {

			uploadScrapView = view;
			uploadScrapBitmap = bitmap;
			uploadScrapImgSize = imgSize;

			Log.e("#########", "Before mScrapImageUploadHandler");
			mScrapImageUploadHandler.removeCallbacksAndMessages(null);
			mScrapImageUploadHandler.sendEmptyMessage(0);
		}
	}

	// 캡처 이미지와 썸네일을 파일로 저장한 뒤 업로드 서비스 시작
	private Handler mScrapImageUploadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// The thumbnail is needed before anything is written; if no thumbnail can be made, no
			// files are saved and no upload starts.
			Bitmap thumbBitmap = getCaptureThumbBitmap(uploadScrapView);
			if (thumbBitmap != null) {
				String capturePath = null;
				// Files go into a scrap_capture folder on external storage when it is available,
				// otherwise in internal storage. They are named <scrapId>.jpg and
				// <scrapId>_thumb.jpg, and earlier files with those names are deleted first.
				if (MemoryTools.IsExternalMemoryAvailable())
					capturePath = MemoryTools.getExternalMemoryPath() + "/scrap_capture";
				else
					capturePath = MemoryTools.getInternalMemoryPath(mContext) + "/scrap_capture";

				File captureDir = new File(capturePath);
				if (!captureDir.exists() || !captureDir.isDirectory()) {
					captureDir.mkdir();
				}

				String fullImgName = mScrapId + ".jpg";
				String thumbImgName = mScrapId + "_thumb.jpg";

				String fullImgFilePath = capturePath + "/" + fullImgName;
				String thumbImgFilePath = capturePath + "/" + thumbImgName;

				File fullImgFile = new File(fullImgFilePath);
				if (fullImgFile.exists()) {
					fullImgFile.delete();
				}
				File thumbImgFile = new File(thumbImgFilePath);
				if (thumbImgFile.exists()) {
					thumbImgFile.delete();
				}

				try {
					FileOutputStream fullFileOut = new FileOutputStream(fullImgFilePath);
					// Both images are written as JPEG at quality 100. If a file cannot be opened
					// or written, the method returns without starting the service.
					uploadScrapBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fullFileOut);
					fullFileOut.close();

					FileOutputStream thumbFileOut = new FileOutputStream(thumbImgFilePath);
					thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbFileOut);
					thumbFileOut.close();

					if (thumbBitmap != null)
						thumbBitmap.recycle();
				} catch (FileNotFoundException e) {
					mEasyTrackerManager.caughtException(mContext, e);
					e.printStackTrace();
					return;
				} catch (IOException e) {
					mEasyTrackerManager.caughtException(mContext, e);
					e.printStackTrace();
					return;
				}
				Log.e("#########", "Before startScrapImageUploadService");
				// The full image size passed here is the size after scaling and any memory
				// shrinking in getCaptureFullBitmap.
				startScrapImgUploadService(fullImgFilePath, uploadScrapImgSize.x,
						uploadScrapImgSize.y, thumbImgFilePath, THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT);
			}
		};
	};

	private void startScrapImgUploadService(String fullImgFilePath, int fullImgWidth,
			int fullImgHeight, String thumbImgFilePath, int thumbImgWidth, int thumbImgHeight) {
		// The extras tell UploadScrapService which scrap the files belong to and that the viewer
		// started the upload; its result comes back as the broadcast handled by
		// UploadImageRegisterReceiver.
		Intent serviceIntent = new Intent(OldScrapViewerActivity.this, UploadScrapService.class);
		serviceIntent.setAction("lg.uplusbox.docviewer.action.UPLOAD_SCRAP_SERVICE");
		serviceIntent.putExtra("EXTRA_IS_IMAGE_UPLOAD", true);
		serviceIntent.putExtra("EXTRA_IS_CALLED_VIEWER", true);
		serviceIntent.putExtra("EXTRA_SCRAP_ID", mScrapId);
		serviceIntent.putExtra("EXTRA_FULL_IMG_PATH", fullImgFilePath);
		serviceIntent.putExtra("EXTRA_FULL_IMG_WIDTH", fullImgWidth);
		serviceIntent.putExtra("EXTRA_FULL_IMG_HEIGHT", fullImgHeight);
		serviceIntent.putExtra("EXTRA_THUMB_IMG_PATH", thumbImgFilePath);
		serviceIntent.putExtra("EXTRA_THUMB_IMG_WIDTH", THUMB_IMAGE_WIDTH);
		serviceIntent.putExtra("EXTRA_THUMB_IMG_HEIGHT", THUMB_IMAGE_HEIGHT);
		startService(serviceIntent);
	}

	/**
	 * Stores the uploaded image URL on the current scrap when the broadcast's scrap id matches, so
	 * the next switch to the image view downloads it instead of capturing the page again. Results
	 * for other scraps are ignored.
	 */
	class UploadImageRegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent != null
					&& "lg.uplusbox.docviewer.action.SCRAP_IMG_UPLOAD_RESULT".equals(intent.getAction())) {
				String scrapId = intent.getStringExtra("EXTRA_SCRAP_ID");
				String imgUrl = intent.getStringExtra("EXTRA_IMG_URL");

				if (mScrapItem != null && mScrapItem.scrap_id != null
						&& mScrapItem.scrap_id.equals(scrapId)) {
					mScrapItem.img_url = imgUrl;
				}
			}
		}
	}

	private Bitmap getCaptureFullBitmap(WebView view, Point imgSize) {

		// On KitKat and later the view is invalidated first, so that capturePicture records the
		// page as it is now.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.invalidate();
		}

		Picture picture = view.capturePicture();

		Bitmap bitmap = null;
		// A page of zero width or height makes the method return null.
		if (picture.getWidth() != 0 && picture.getHeight() != 0) {

			imgSize.x = picture.getWidth();
			imgSize.y = picture.getHeight();

			// Each side is capped at the texture limit, keeping the aspect ratio. Example with a
			// limit of 4096: 1080x6000 becomes 737x4096 (1080*4096/6000 = 737.28, truncated), and
			// 5000x3000 becomes 4096x2457.
			if (imgSize.x > mTextureSize || imgSize.y > mTextureSize) {
				if (imgSize.x > mTextureSize) {
					int y = imgSize.y * mTextureSize / imgSize.x;
					imgSize.x = mTextureSize;
					imgSize.y = y;
				}
				if (imgSize.y > mTextureSize) {
					int x = imgSize.x * mTextureSize / imgSize.y;
					imgSize.y = mTextureSize;
					imgSize.x = x;
				}
			}

			// 메모리 부족 시 크기를 5%씩 줄여가며 재시도
			while (bitmap == null) {
				try {
					bitmap = Bitmap.createBitmap(imgSize.x, imgSize.y, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					mEasyTrackerManager.caughtException(mContext, e);
					System.gc();
				}
				if (bitmap == null) {
					imgSize.x = (int) (imgSize.x * 0.95f);
					imgSize.y = (int) (imgSize.y * 0.95f);
				}
			}

			if (bitmap != null && imgSize.x > 0 && imgSize.y > 0) {
				Canvas canvas = new Canvas(bitmap);

				// The scale maps the full page onto the final bitmap. Example: 737/1080 gives
				// about 0.68 horizontally, so the whole page width fits.
				float mScaleX = imgSize.x / (float) picture.getWidth();
				float mScaleY = imgSize.y / (float) picture.getHeight();

				canvas.scale(mScaleX, mScaleY);
				picture.draw(canvas);

				Rect src = new Rect(0, 0, (int) (imgSize.x * mScaleX), (int) (imgSize.y * mScaleY));
				Rect dst = new Rect(0, 0, imgSize.x, imgSize.y);
				canvas.drawBitmap(bitmap, src, dst, null);
			}
		}
		return bitmap;
	}

	private Bitmap getCaptureThumbBitmap(WebView view) {

		String imgUrl = null;

		// The thumbnail prefers the page's Open Graph image: the detail URL is fetched and parsed,
		// and the content of the first meta tag whose property is og:image is used. Any failure
		// falls back to the page capture below.
		try {
			Source source = new Source(new URL(mScrapItem.url_detail));
			source.fullSequentialParse();

			List<Element> allElement = (List<Element>) source.getAllElements("meta");
			for (int i = 0; i < allElement.size(); i++) {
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
		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			imgUrl = null;
			e.printStackTrace();
		}

		Bitmap thumbBitmap = null;
		if (imgUrl != null) {
			thumbBitmap = getImageBitmap(imgUrl);
		}
		// Fallback: the page picture is drawn into a 200x200 bitmap without scaling, so the
		// thumbnail shows the top-left 200x200 pixels of the page.
		if (imgUrl == null || thumbBitmap == null) {
			Picture picture = view.capturePicture();

			if (picture.getWidth() != 0 && picture.getHeight() != 0) {
				thumbBitmap = Bitmap.createBitmap(THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT,
						Bitmap.Config.ARGB_8888);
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
	 * Downloads the URL and decodes it. Null is returned for a null URL, for any exception, or
	 * when the data cannot be decoded.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bitmap = null;
		if (url == null) {
			bitmap = null;
		} else {
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bitmap = BitmapFactory.decodeStream(bis);

				bis.close();
				is.close();
			} catch (Exception e) {
				mEasyTrackerManager.caughtException(mContext, e);
				e.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}

	private void clearWebViewHistory(WebView webView) {
		if (webView != null) {
			WebBackForwardList list = webView.copyBackForwardList();
			// Moves back to the first history entry and then clears the history, so that Back
			// cannot return to pages visited earlier.
			if (list.getCurrentIndex() > 0 || webView.canGoBack()) {
				webView.goBackOrForward(-list.getCurrentIndex());
				webView.clearHistory();
			}
		}
	}

	/**
	 * Toggles only when both bars share the same visibility; if one is shown and the other hidden,
	 * nothing changes. Hiding the bars also closes the share list.
	 */
	public void toggleBar() {
		if (mScrapTitlebarLayout.getVisibility() == View.GONE
				&& mScrapFuctionbarLayout.getVisibility() == View.GONE) {
			mScrapTitlebarLayout.setVisibility(View.VISIBLE);
			mScrapFuctionbarLayout.setVisibility(View.VISIBLE);
		} else if (mScrapTitlebarLayout.getVisibility() == View.VISIBLE
				&& mScrapFuctionbarLayout.getVisibility() == View.VISIBLE) {
			mScrapTitlebarLayout.setVisibility(View.GONE);
			mScrapFuctionbarLayout.setVisibility(View.GONE);

			mShareListLayout.setVisibility(View.GONE);
		}
	}

	public void showBar() {
		mScrapTitlebarLayout.setVisibility(View.VISIBLE);
		mScrapFuctionbarLayout.setVisibility(View.VISIBLE);
	}

	public void hideBar() {
		mScrapTitlebarLayout.setVisibility(View.GONE);
		mScrapFuctionbarLayout.setVisibility(View.GONE);
	}
}
