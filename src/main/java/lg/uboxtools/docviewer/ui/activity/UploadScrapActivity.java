/*
 * Loads a URL from the launching intent into a WebView in a mostly transparent activity and asks a
 * background service to register the page. When a broadcast returns the new scrap id, it saves a
 * thumbnail and a full-page capture as JPEG files, starts the same service again to upload them,
 * and closes. Timing rests on three handlers and shared flags: progress reaching 100 records when
 * the page became ready, each page finish schedules a full capture two seconds later, and the
 * delay handler triggers the upload 1.5 s after readiness or after a 30 s fallback. mScrapId and
 * mIsUploadImg gate the upload so it runs only after registration succeeded and at most once per
 * loaded URL. A separate server request registers the scrap's user tags.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.ScrapTagRegistRequest;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.service.UploadScrapService;
import lg.uboxtools.docviewer.ui.activity.base.CommonActivity;
import lg.uboxtools.docviewer.ui.view.CustomToast;
import lg.uboxtools.docviewer.util.log.LogUtil;
import lg.uboxtools.docviewer.util.memory.MemoryTools;

import org.apache.commons.validator.routines.UrlValidator;

public class UploadScrapActivity extends CommonActivity {

	private static final String TAG = UploadScrapActivity.class.getSimpleName();
	private Context mContext;
	private WebView mWebView;
	private WebSettings mWebSettings;
	private CustomToast mCustomToast;
	private String mDetailUrl;
	private String mImoryId;
	/**
	 * True only while the WebView reports 100 % progress; a new load drops it back to false.
	 */
	private boolean mIsReadyCapture;
	/**
	 * Wall-clock time when progress last reached 100, used by the receiver to work out how much of
	 * the 1.5 s settle time has already passed.
	 */
	private long mReadyCaptureTime;
	
	/**
	 * Set by the register-result broadcast and reset for each new intent, so no upload can start
	 * before registration succeeds.
	 */
	private String mScrapId;
	private ScrapRegisterReceiver mScrapRegisterReceiver;
	
	/**
	 * The upload waits at least MIN after the page completes; MAX is the fallback used when
	 * completion has not been seen.
	 */
	private final long CAPTURE_DELAY_MIN_TIME = 1500l;
	private final long CAPTURE_DELAY_MAX_TIME = 30000l;
	/**
	 * Delay before starting the register service, and before the full capture after each page
	 * finish.
	 */
	private final long BASE_HANDLER_DELAY_TIME = 2000l;
	/**
	 * Set once images are handed to the upload service, so a later delay message or broadcast does
	 * not upload again.
	 */
	private boolean mIsUploadImg;
	private final int CAPTURE_DELAY_CODE = 7001;
	
	private final static int THUMB_IMAGE_WIDTH = 200;
	private final static int THUMB_IMAGE_HEIGHT = 200;
	/**
	 * Static so other code can hand over a thumbnail through setCaptureThumbBitmap before capture;
	 * it is shared by all instances and cleared in onDestroy.
	 */
	private static Bitmap mCaptureThumbBitmap = null;
	/**
	 * Replaced by a new capture two seconds after every page finish, so the most recently finished
	 * page wins.
	 */
	private Bitmap mCaptureFullitmap;
	private int mTextureSize = 0;

	/***
	 * Uploads the captured images once the capture delay has passed.
	 */
	private Handler mCaptureDelayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAPTURE_DELAY_CODE:
				// A fallback message can fire before the scrap id arrives; then nothing happens
				// and the receiver schedules the upload again.
				if(mScrapId != null && !mIsUploadImg) {
					uploadScrapImage(mWebView);
				}
				break;
			}
		};
	};

	private Handler mCaptureFullBitmapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("############### mStartScrapRegisterServiceHandler");
			WebView wv = (WebView)msg.obj;
			// The Handler is created on the main thread, so the capture reads the WebView on that
			// thread.
			mCaptureFullitmap = getCaptureFullBitmap(wv);
		}
	};

	private Handler mStartScrapRegisterServiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("############### mStartScrapRegisterServiceHandler");
			startScrapRegisterService();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		LogUtil.d("##################### onCreate");

		String model = android.os.Build.MODEL;
		// Drops the last character of the model string (for example "ABC1" becomes "ABC") and
		// applies the transparent theme to every model except one exact match; setTheme must
		// precede setContentView.
		model = model.substring(0, model.length() - 1);
		LogUtil.d("model = " + model);
		if (model.equals("SM-N900")) {
		} else {
			setTheme(R.style.Theme_Transparent2);
		}
		
		setContentView(R.layout.docviewer_upload_scrap_main); 
		mContext = this;
		mCustomToast = new CustomToast(mContext);
		mDetailUrl = getIntent().getStringExtra("EXTRA_SCRAP_URL");
		mIsReadyCapture = false;
		mIsUploadImg = false;

		// A missing or invalid URL finishes before the receiver is registered, so
		// mScrapRegisterReceiver stays null, which onDestroy checks.
		if(mDetailUrl == null) {
			toastMessage("URL 주소가 존재하지 않습니다.");
			finish();
		} else if(!isValidUrl(mDetailUrl)) {
			toastMessage("잘못된 URL 주소입니다.");
			finish();
		} else {
			initWebView(mDetailUrl);
			mScrapRegisterReceiver = new ScrapRegisterReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("lg.uplusbox.docviewer.action.SCRAP_REGISTER_RESULT");
			// On API 33 and above the receiver is registered as not exported, so only broadcasts
			// sent from within the app reach it.
			if(Build.VERSION.SDK_INT >= 33) {
				registerReceiver(mScrapRegisterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mScrapRegisterReceiver, filter);
			}
			
			// Registration starts two seconds later, while the page is already loading.
			mStartScrapRegisterServiceHandler.sendEmptyMessageDelayed(0, BASE_HANDLER_DELAY_TIME);
		} 
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d("##################### onNewIntent");

		if(intent != null) {
			// Flags and scrap id are reset so a previous page's state cannot trigger an upload for
			// the new URL; the receiver from onCreate is reused.
			mDetailUrl = intent.getStringExtra("EXTRA_SCRAP_URL");
			mIsReadyCapture = false;
			mIsUploadImg = false;
			mScrapId = null;
			
			if(mDetailUrl == null) {
				toastMessage("URL 주소가 존재하지 않습니다.");
				finish();
			} else if(!isValidUrl(mDetailUrl)) {
				toastMessage("잘못된 URL 주소입니다.");
				finish();
			} else {
				setIntent(intent);
				initWebView(mDetailUrl);
				mStartScrapRegisterServiceHandler.sendEmptyMessageDelayed(0, BASE_HANDLER_DELAY_TIME);
			} 
		}
	}
	
	/**
	 * clear webView history.
	 */
	private void clearWebViewHistory(WebView webView) {
		if(webView != null) {
			// copyBackForwardList is a snapshot; goBackOrForward(-index) jumps to the first entry
			// (index 3 steps back 3), and clearHistory then drops the rest.
			WebBackForwardList webBackForwardList = webView.copyBackForwardList();
			if(webBackForwardList.getCurrentIndex() > 0 || webView.canGoBack()) {
				webView.goBackOrForward(-webBackForwardList.getCurrentIndex());
				webView.clearHistory();
			}
		}
	}

	/****
	 * start the scrap register service.
	 */
	private void startScrapRegisterService() {
		// Registration request without image data; the receiver registered in onCreate listens for
		// the result broadcast carrying the scrap id.
		Intent intent = new Intent(this, UploadScrapService.class);
		intent.setAction("lg.uplusbox.docviewer.action.UPLOAD_SCRAP_SERVICE");
		intent.putExtra("EXTRA_IS_IMAGE_UPLOAD", false);
		intent.putExtra("EXTRA_DETAIL_URL", mDetailUrl);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume(); 
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		// Each pause sends the whole task to the background without finishing the activity, so
		// pending handler messages still fire.
		moveTaskToBack(true); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e("################## onDestroy");

		// Removing queued messages keeps delayed callbacks from touching the WebView or starting
		// services after destruction.
		mCaptureDelayHandler.removeCallbacksAndMessages(null);
		mStartScrapRegisterServiceHandler.removeCallbacksAndMessages(null);
		mCaptureFullBitmapHandler.removeCallbacksAndMessages(null);
		if (mScrapRegisterReceiver != null) {
			unregisterReceiver(mScrapRegisterReceiver);
		}
		// Cleared so a later instance does not pick up this page's thumbnail.
		mCaptureThumbBitmap = null;
	}

	/**
	 * initialize WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		// On a new intent the same WebView from the layout is reused; its history is rewound and
		// cleared first.
		if(mWebView != null) {
			clearWebViewHistory(mWebView);
		}
		
		mWebView = (WebView)findViewById(R.id.webview);
		mWebSettings = mWebView.getSettings();
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		
		mWebView.loadUrl(url);
		LogUtil.e("####### detailUrl = " + url);
		
		// Queues the 30 s fallback upload; onProgressChanged replaces it with a 1.5 s message once
		// the page completes and a scrap id exists.
		mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MAX_TIME);
	}

	/**
	 * check Valid url.
	 */
	private boolean isValidUrl(String url) {
		UrlValidator urlValidator = new UrlValidator();
		// A default UrlValidator accepts only the http, https and ftp schemes.
		return urlValidator.isValid(url);
	}

	/**
	 * save thumbnail image & full image and upload them.
	 */
	private void uploadScrapImage(final WebView wv) {
		// Without a scrap id or WebView the method returns with nothing written, and the activity
		// stays open.
		if(mScrapId != null && wv != null) {
			/*** make scrap_capture dir */
			String scrapCaptureDir = null;
			if(MemoryTools.IsExternalMemoryAvailable()) {
				scrapCaptureDir = MemoryTools.getExternalMemoryPath() + "/" + "scrap_capture";
			} else {
				scrapCaptureDir = MemoryTools.getInternalMemoryPath(mContext) + "/" + "scrap_capture";
			}
			File scrapCaptureDirFile = new File(scrapCaptureDir);
			if(!scrapCaptureDirFile.exists() || !scrapCaptureDirFile.isDirectory()){
				// mkdir creates only the last level, so the parent storage path must already
				// exist.
				scrapCaptureDirFile.mkdir();
			}

			/*** make thumbnail image */
			Bitmap thumbImgBitmap = null;
			String thumbImgfileFullPath = null;
			String thumbImgFileName = null;

			thumbImgFileName =  mScrapId + "_thumb.jpg";
			thumbImgfileFullPath = scrapCaptureDir + "/" + thumbImgFileName;
			// The scrap id comes from a broadcast and becomes part of a filename; a path that
			// resolves outside scrap_capture, such as one containing "../", stops the upload.
			if(!isInsideDir(scrapCaptureDirFile, new File(thumbImgfileFullPath))) {
				LogUtil.e("invalid scrap id : " + mScrapId);
				return;
			}

			// Prefers the handed-over static thumbnail and falls back to drawing the WebView
			// picture into a 200x200 bitmap.
			thumbImgBitmap = getCaptureThumbBitmap(wv);
			Log.d("", "########### [uploadScrapImage] thumbBitmap : " + thumbImgBitmap);
			if(thumbImgBitmap == null) {
				thumbImgBitmap = getCaptureThumbFromWebview(wv);
				Log.d("", "########### [uploadScrapImage] thumbBitmap : " + thumbImgBitmap);
			}
			File thumbImgfile = new File(thumbImgfileFullPath);
			if(thumbImgfile.exists()){
				thumbImgfile.delete();
			}
			Log.d("", "########### [uploadScrapImage] thumbImgfilePath : " + thumbImgfileFullPath);

			FileOutputStream out = null;
			// Any failure here, including a null thumbnail making compress throw into the generic
			// catch, returns before the upload, so mIsUploadImg stays false and the activity stays
			// open.
			try {
				out = new FileOutputStream(thumbImgfileFullPath);
				thumbImgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			/*** make full image */
			Bitmap fullImgBitmap = null;
			String fullImgfileFullPath = null;
			String fullImgFileName = null;

			fullImgFileName =  mScrapId + ".jpg";
			fullImgfileFullPath = scrapCaptureDir + "/" + fullImgFileName;
			if(!isInsideDir(scrapCaptureDirFile, new File(fullImgfileFullPath))) {
				LogUtil.e("invalid scrap id : " + mScrapId);
				return;
			}
			
			// Null if no page finish has yet been followed by its two-second capture.
			fullImgBitmap = mCaptureFullitmap;
			Log.d("", "########### [uploadScrapImage] FullBitmap : " + fullImgBitmap);

			if(fullImgBitmap != null) {
				File fullImgfile = new File(fullImgfileFullPath);
				if(fullImgfile.exists()){
					fullImgfile.delete();
				}
				Log.d("", "########### [uploadScrapImage] fullImgfilePath : " + fullImgfileFullPath);
				try {
					out = new FileOutputStream(fullImgfileFullPath);
					fullImgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();

					if(fullImgBitmap != null) {
						// The bitmap is recycled right after it is written, while the field still
						// refers to it.
						fullImgBitmap.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} finally {
					if(out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			/*** image upload */
			if(fullImgBitmap == null) {
				LogUtil.i("################### FullImage is Null So, Just Upload thumbnailImage");
				startScrapImgUploadService(fullImgfileFullPath, 0, 0, thumbImgfileFullPath, THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT);
			} else {
				LogUtil.i("################### Upload FullImage & thumbnailImage");
				startScrapImgUploadService(fullImgfileFullPath, fullImgBitmap.getWidth(), fullImgBitmap.getHeight(), thumbImgfileFullPath, THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT);
			}

			// Set before finishing, so any delay message or broadcast still queued finds the
			// upload done.
			mIsUploadImg = true;
			final Activity activity = (android.app.Activity)mContext;
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					activity.finish();
				}
			});
		}
	}
	private boolean isInsideDir(File dir, File file) {
		try {
			// The appended separator makes the prefix test match only real children: for dir
			// /a/scrap_capture, /a/scrap_capture2/x.jpg fails and /a/scrap_capture/x.jpg passes.
			// Canonicalisation resolves ".." and symlinks first, and an I/O error counts as
			// outside.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	private Bitmap getCaptureThumbFromWebview(WebView wv){
		LogUtil.d("########## [getCaptureThumbBitmap]");

		if(Build.VERSION.SDK_INT >= 19) // KK
		{
			wv.invalidate();
		}
		Bitmap thumbBitmap = null;	
		// The picture records the whole page at full size; drawing it unscaled into the 200x200
		// bitmap keeps only its top-left 200x200 area. An empty picture yields null.
		Picture pic = wv.capturePicture();

		// Picture 객체를 그려서 bitmap 객체로 변환

		if (pic.getWidth() != 0 && pic.getHeight() != 0) {
			thumbBitmap = Bitmap.createBitmap(THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(thumbBitmap);
			pic.draw(canvas);
			canvas.drawBitmap(thumbBitmap, 0, 0, null);
		}

		return thumbBitmap;
	}

	/***
	 * full bitmap
	 */
	@SuppressLint("NewApi")
	private Bitmap getCaptureFullBitmap(WebView wv) {
		Bitmap fullBitmap = null;		
		
		Log.d("", "########### [getCaptureFullBitmap] url : " + wv.getUrl());

		if(Build.VERSION.SDK_INT >= 19) // KK
		{
			wv.invalidate();
		}

		Point imgSize = new Point(0, 0);
		Picture pic = wv.capturePicture();

		// Picture 객체를 그려서 bitmap 객체로 변환

		if (pic.getWidth() != 0 && pic.getHeight() != 0) {
			imgSize.x = pic.getWidth();
			imgSize.y = pic.getHeight();
			LogUtil.d("########## picture.getWidth() : " + pic.getWidth() + "/picture.getHeight() : " + pic.getHeight());

			float mScaleX;
			float mScaleY;
			// shrink the size by 5% after each failed allocation
			while (fullBitmap == null) {
				try {
					fullBitmap = Bitmap.createBitmap(imgSize.x, imgSize.y, Bitmap.Config.ARGB_8888);
				}catch (OutOfMemoryError e3) {

					mEasyTrackerManager.caughtException(mContext, e3);
					System.gc();
				} 

				if(fullBitmap == null){
					imgSize.x= (int)((float)imgSize.x *0.95);
					imgSize.y= (int)((float)imgSize.y *0.95);
				}
			}           

			if (fullBitmap != null && imgSize.x > 0 && imgSize.y > 0){
				Canvas canvas = new Canvas(fullBitmap);
				// Scaling by the shrink ratio (902/1000 = 0.902 in that example) draws the whole
				// page into the smaller bitmap.
				mScaleX = (float)imgSize.x / (float) pic.getWidth();
				mScaleY = (float)imgSize.y / (float) pic.getHeight();

				canvas.scale(mScaleX, mScaleY);
				pic.draw(canvas);

				Rect src = new Rect( 0, 0, (int) (imgSize.x * mScaleX), (int) (imgSize.y * mScaleY));
				Rect dest = new Rect(0, 0, imgSize.x, imgSize.y);
				canvas.drawBitmap(fullBitmap, src,dest,null);
			}

		}

		return fullBitmap;
	}

	public static void setCaptureThumbBitmap(Bitmap thumbBitmap) {
		// Another component can supply a thumbnail ahead of the upload; it is used only if it is
		// not recycled by then.
		mCaptureThumbBitmap = thumbBitmap;
	}

	private Bitmap getCaptureThumbBitmap(WebView wv){
		// An absent or recycled bitmap returns null, so the caller falls back to a WebView
		// capture.
		if(mCaptureThumbBitmap != null && !mCaptureThumbBitmap.isRecycled()) {
			return mCaptureThumbBitmap;
		} else {
			return null;
		}
	}

	/***
	 * start the upload service for the saved images.
	 */
	private void startScrapImgUploadService(String fullImgfilePath, int fullImgWidth, int fullImgHeight,
			String thumbImgfilePath, int thumbImgWidth, int thumbImgHeight) {
		// Uses the same action as registration, with the image flag set, the scrap id, and both
		// file paths and sizes; the thumbnail size extras always carry the 200x200 constants.
		Intent intent = new Intent(this, UploadScrapService.class);
		intent.setAction("lg.uplusbox.docviewer.action.UPLOAD_SCRAP_SERVICE");
		intent.putExtra("EXTRA_IS_IMAGE_UPLOAD", true);
		intent.putExtra("EXTRA_IS_CALLED_VIEWER", false);
		intent.putExtra("EXTRA_SCRAP_ID", mScrapId);
		intent.putExtra("EXTRA_FULL_IMG_PATH", fullImgfilePath);
		intent.putExtra("EXTRA_FULL_IMG_WIDTH", fullImgWidth);
		intent.putExtra("EXTRA_FULL_IMG_HEIGHT", fullImgHeight);
		intent.putExtra("EXTRA_THUMB_IMG_PATH", thumbImgfilePath);
		intent.putExtra("EXTRA_THUMB_IMG_WIDTH", THUMB_IMAGE_WIDTH);
		intent.putExtra("EXTRA_THUMB_IMG_HEIGHT", THUMB_IMAGE_HEIGHT);
		startService(intent);
	}

	/*****************************************************************************************************/

	class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("", "########### [shouldOverrideUrlLoading] url : " + url);

			if(!url.contains("intent://")) {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("", "########### [onPageFinished] url : " + url);

			// Each finished page queues its own capture two seconds later, carrying the view in
			// msg.obj.
			Message msg = new Message();
			msg.obj = view;
			mCaptureFullBitmapHandler.sendMessageDelayed(msg, BASE_HANDLER_DELAY_TIME);
		}
	}

	class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			LogUtil.i("####### newProgress = " + view.getProgress());

			if (view.getProgress() < 100) {
				mIsReadyCapture = false;
			} else {
				mIsReadyCapture = true;
				mReadyCaptureTime = System.currentTimeMillis();
				LogUtil.i("###### mScrapId : " + mScrapId + "/mIsUploadImg : " + mIsUploadImg);
				if(mScrapId != null && !mIsUploadImg) {
					mCaptureDelayHandler.removeCallbacksAndMessages(null);
					mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MIN_TIME);
				}
			}
		}
	}

	/***
	 * receives the scrap register result.
	 */
	class ScrapRegisterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String action = intent.getAction();
				if("lg.uplusbox.docviewer.action.SCRAP_REGISTER_RESULT".equals(action)) {
					ArrayList<String> userTagIds = intent.getStringArrayListExtra("EXTRA_SCRAP_ADD_USER_TAGS");
					LogUtil.d("userTagIds : " + userTagIds);
					String detailUrl = intent.getStringExtra("EXTRA_DETAIL_URL");
					// Overwritten by every result broadcast; a null id here means registration
					// failed.
					mScrapId = intent.getStringExtra("EXTRA_SCRAP_ID");
					
					if(mScrapId != null) {
						CommonUtils.setNotificationString(mContext, "U+Box", "페이지를 저장하였습니다.", "페이지를 저장하였습니다.");
						
						if(userTagIds != null && userTagIds.size() > 0) {
							requestScrapTagRegist(userTagIds);
						}
						
						// Capture is driven only by a result for the URL now loaded; results for
						// an earlier URL still notify and register tags.
						if(detailUrl.equals(mDetailUrl)) {
							
							if(!mIsUploadImg) {
								
								// Example: a result arriving 400 ms after readiness reschedules
								// the upload for the remaining 1100 ms; when the page is not ready
								// and nothing is queued, the 30 s fallback is queued instead.
								long elapsedTime = System.currentTimeMillis() - mReadyCaptureTime;
								
								if(mIsReadyCapture && elapsedTime >= CAPTURE_DELAY_MIN_TIME) {
									mCaptureDelayHandler.removeCallbacksAndMessages(null);

									uploadScrapImage(mWebView);
								} else if(mIsReadyCapture) {
									mCaptureDelayHandler.removeCallbacksAndMessages(null);
									mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MIN_TIME - elapsedTime);
								} else if(!mCaptureDelayHandler.hasMessages(CAPTURE_DELAY_CODE)) {
									mCaptureDelayHandler.sendMessageDelayed(mCaptureDelayHandler.obtainMessage(CAPTURE_DELAY_CODE), CAPTURE_DELAY_MAX_TIME);
								}
							}
						}
					} else {
						CommonUtils.setNotificationString(mContext, "U+Box", "페이지 저장을 실패하였습니다.", "페이지 저장을 실패하였습니다.");
						
						// Failure closes the activity only when it concerns the URL now shown.
						if(detailUrl.equals(mDetailUrl)) {

							finish();
						}
					}
				}
			}
		}
	}
	
	/**********************  서버연동관련   **************************************/

	/***
	 * register the user tags of the scrap.
	 */
	private void requestScrapTagRegist(ArrayList<String> userTags) {
		ScrapTagRegistRequest scrapTagRegistRequest = null;		

		// Sent with command code 22, which mServerCallBack matches; the shared tag list is cleared
		// right after sending, without waiting for the response.
		scrapTagRegistRequest = new ScrapTagRegistRequest("1", mScrapId, userTags);

		Server.request(mContext, 22, scrapTagRegistRequest, mServerCallBack);
		UserTagListData userTagListData = UserTagListData.getInstance();
		userTagListData.removeAllScrapUserTag();
	}

	/**
	 * Reacts only to command 22: success is only logged, an exception shows the network-error
	 * string, and a server error shows its message after a prefix.
	 */
	private ICallBack mServerCallBack = new ICallBack() {

		@Override
		public void onSuccess(int cmd, Response response) {
			if(cmd == 22) {
				LogUtil.d("스크랩 등록 성공");				
			}
		}

		@Override
		public void onProgress(int cmd, int progress, int total) {
		}

		@Override
		public void onException(int cmd, Exception e) { 
			if(cmd == 22) {
				mCustomToast.show(mContext.getResources().getString(R.string.docviewer_network_error)); 
			}
		}

		@Override
		public void onError(int cmd, int errorCode, String errorMessage) {
			if(cmd == 22) {
				mCustomToast.show("[태그등록실패]" + errorMessage);
			}
		}
	};
	/************************* 기타 ******************************************/
	private void sleep() {
		try {
			// Blocks the calling thread for 600 ms and only prints any exception.
			Thread.sleep(600);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toastMessage(String message) {
		// mCustomToast is null only before onCreate creates it; the platform Toast is the
		// fallback.
		if(mCustomToast == null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		} else {
			mCustomToast.show(message);
		}
	}
}
