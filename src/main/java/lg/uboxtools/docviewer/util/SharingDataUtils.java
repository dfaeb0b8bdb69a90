/*
 * Builds ACTION_SEND intents that share either an image Uri or URL text with particular messenger
 * apps, an email app, or any app that handles sends. The app-specific senders first call
 * isPackageInstalled. It stores the requested app code in the static mPackageName. If the package
 * is missing, it starts showInstallDialogTask, whose onPostExecute calls Installdialog with the
 * static mContext and mPackageName. Each sender therefore assigns mContext before the install
 * check. Because these fields are shared, the latest call decides which context and app the dialog
 * uses.
 */
package lg.uboxtools.docviewer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import lg.uboxtools.docviewer.util.log.LogUtil;

public class SharingDataUtils {

	/**
	 * Context from the most recent send call; the install dialog task reads it when it runs.
	 */
	static Context mContext;
	/**
	 * App code from the latest isPackageInstalled call, later read by showInstallDialogTask.
	 */
	static int mPackageName = 0;

	/**
	 * App codes for isPackageInstalled and Installdialog; only KAKAOTALK, JOYN and WAGLE map to
	 * package names.
	 */
	public static int KAKAOTALK = 0;
	public static int JOYN = 1;
	public static int WAGLE = 2;
	public static int OTHERAPP = 3;
	public static int EMAIL = 4;

	public static String PACKAGE_NAME_KAKAOTALK = "com.kakao.talk";
	public static String PACKAGE_NAME_JOYN = "com.priralio.lte.mediashare";
	public static String PACKAGE_NAME_WAGLE = "com.Wagle";

	
	/**
	 * Opened by the install dialog's confirm button for JOYN, in place of a market details page.
	 */
	public static String LINK_JOYN_URL = "http://bit.ly/SZ4JfX";

	
	/** 카카오톡 이미지 공유하기 */
	public static void send_KakaoTalk(Context context, Uri sharedUri, String URL) {
		LogUtil.d("########################### 이미지공유");
		LogUtil.d("########################### sharedUri  : " + sharedUri);
		LogUtil.d("########################### URL  : " + URL);

		// Assigned before the install check so that a dialog started by that check uses this
		// context.
		mContext = context;
		if (isPackageInstalled(context, KAKAOTALK) == true) {
			// Exactly one of sharedUri and URL must be non-null. If both are null or both are set,
			// nothing is sent. A URL-only call goes to the text overload with an empty msg, so
			// only the default line precedes the URL.
			if (sharedUri == null && URL != null) {
				send_KakaoTalk(context, "", URL);
			}
			else if (sharedUri != null && URL == null) {
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
				intent.setPackage(PACKAGE_NAME_KAKAOTALK);
				mContext.startActivity(intent);
			}
		}
	}

	/** 카카오톡 URL 공유하기 */
	public static void send_KakaoTalk(Context context, String msg, String URL) {

		LogUtil.d("########################### URL 공유");
		LogUtil.d("########################### URL  : " + URL);

		mContext = context;
		if (isPackageInstalled(context, KAKAOTALK) == true) {
			String send_msg = null;

			// Example: msg "Report" gives "<Report>", a newline, then the default line; the text
			// ends with a blank line and the URL.
			if (msg == null || msg.length() <= 0) {
				send_msg = "아래 링크를 눌러 확인하세요!";
			}
			else {
				send_msg = "<" + msg + ">" + "\n" + "아래 링크를 눌러 확인하세요!";
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, send_msg + "\n\n" + URL);
			intent.setPackage(PACKAGE_NAME_KAKAOTALK);
			mContext.startActivity(intent);

		}
	}

	/** Joyn 공유하기 */
	public static void send_Joyn(Context context, Uri sharedUri, String URL) {

		mContext = context;
		if (isPackageInstalled(context, JOYN) == true) {
			if (sharedUri == null && URL != null) {
				// URL is appended to the msg query parameter without encoding. The intent carries
				// only this data Uri with no package, so it resolves through the custom scheme.
				LogUtil.d("열러들어옴?");
				Uri uri = Uri.parse("lguplusjoynlink://com.priralio.lte.mediashare?&osInfo=android&senderId=com.priralio.box.docviewer&senderName=Jisoo&senderVersion=1.0&msg="
						+ URL);

				Intent intent_Joyn = new Intent();
				intent_Joyn.setAction(Intent.ACTION_SEND);
				intent_Joyn.setData(uri);
				context.startActivity(intent_Joyn);
			}
			else if (sharedUri != null && URL == null) {
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
				intent.setPackage(PACKAGE_NAME_JOYN);
				mContext.startActivity(intent);
			}
		}
	}

	/** 왁글 공유하기 */
	public static void send_wagle(Context context, Uri sharedUri, String URL) {

		mContext = context;
		if (isPackageInstalled(context, WAGLE) == true) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);

			// A non-empty URL takes precedence over sharedUri. If neither is usable, the intent
			// still starts with no type or extra.
			if (URL != null && URL.length() > 0) {
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, URL);
			}
			else if (sharedUri != null && sharedUri.toString().length() > 0) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
			}
			intent.setPackage(PACKAGE_NAME_WAGLE);

			context.startActivity(intent);
		}
	}

	/** 기타 공유하기 */
	public static void send_otherApp(Context context, Uri sharedUri, String URL) {
		mContext = context;
		// There is no install check and no package, so any app handling ACTION_SEND may receive
		// this.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);

		if (URL != null && URL.length() > 0) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, URL);
		}
		else if (sharedUri != null && sharedUri.toString().length() > 0) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
		}

		mContext.startActivity(intent);
	}

	/** Email 공유하기 */
	public static void send_Email(Context context, Uri sharedUri, String URL) {
		mContext = context;
		Intent i = new Intent(Intent.ACTION_SEND);
		
		if (URL != null && URL.length() > 0) {
			i.putExtra(android.content.Intent.EXTRA_EMAIL, "");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			i.setType("message/rfc822");
			i.putExtra(android.content.Intent.EXTRA_TEXT, URL);
		}
		else if (sharedUri != null && sharedUri.toString().length() > 0) {
			i.setType("image/*");
			i.putExtra(Intent.EXTRA_STREAM, sharedUri);
		}

		context.startActivity(Intent.createChooser(i, "이메일 전송"));
	}

	/**
	 * 해당 패키지가 있는지 확인한다. 그리고 만약 해당 앱이 설치가 안되어 있다면, 다운로드 유도할 것!
	 */
	public static boolean isPackageInstalled(Context context, int pkgName) {
		// Starts true and turns false only when the package lookup throws NameNotFoundException.
		boolean isPackage = true;
		String PackageName = null;

		mPackageName = pkgName;

		if (pkgName == KAKAOTALK) {
			PackageName = PACKAGE_NAME_KAKAOTALK;
		}
		else if (pkgName == JOYN) {
			PackageName = PACKAGE_NAME_JOYN;
		}
		else if (pkgName == WAGLE) {
			PackageName = PACKAGE_NAME_WAGLE;
		}

		try {
			context.getPackageManager().getPackageInfo(PackageName, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.i("###############" + " NameNotFoundException");

			// onPostExecute runs on the UI thread, so the dialog appears after this method has
			// already returned false.
			new showInstallDialogTask().execute();
			isPackage = false;
		}

		return isPackage;
	}

	/**
	 * 어플이 설치 되어 있지 않으면, 설치 다이얼로그를 호출한다. 확인을 누르면, 해당앱의 마켓으로 이동한다.
	 */
	public static void Installdialog(final Context context, final int pkgName) {
		// 메세지 설정
		String message = "어플이 설치 되어있지 않습니다. 설치하시겠습니까?";

		// 다이얼로그 생성 및 구성
		try {
		// The dialog is built and shown in one chain. Its message TextView is then looked up to
		// set the text to 20dip. Any exception is logged and swallowed.
		TextView messageText = (TextView) new AlertDialog.Builder(context).setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 패키지명으로 마켓 접근
				if (pkgName == KAKAOTALK) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME_KAKAOTALK));
					context.startActivity(intent);
				}
				else if (pkgName == JOYN) {
					Intent intent_Joyn = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(LINK_JOYN_URL));
					context.startActivity(intent_Joyn);
				}
				// This is a plain if, but the codes are distinct, so at most one branch opens a
				// page.
				if (pkgName == WAGLE) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME_WAGLE));
					context.startActivity(intent);
				}
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			// The cancel button does nothing extra; AlertDialog buttons dismiss the dialog on
			// their own.
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show().findViewById(android.R.id.message);

			messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		}
		catch (Exception e) {
			Log.e("U+Box", "Exception : " + e.getMessage());
		}
	}

	/**
	 * Does no background work and only defers Installdialog to onPostExecute. It reads the static
	 * mContext and mPackageName at that point, so a send call made before it runs changes which
	 * app is offered.
	 */
	public static class showInstallDialogTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			LogUtil.d("열러들어옴?");
			Installdialog(mContext, mPackageName);
		}
	}

}
