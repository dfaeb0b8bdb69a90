/*
 * Acts as a started, non-bindable entry point: the starting intent's type extra decides which
 * screen opens, and that screen is started in a fresh task. For BACKUP, an integer code picks one
 * of the backup activities and the imory id is forwarded as an extra. For DOCVIEWER, the imory id
 * is stored through CommonUtils and a sub type picks the document viewer, scrap upload, scrap
 * viewer or scrap list, with the matching extras copied over. Both of these paths write the
 * session type, id and user id through CommonUtils before starting the activity. PHOTO only shows
 * a toast. The extra key names are also read by ExampleActivity.
 */
package lg.uboxtools.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.valdafen.BRService.Util.BRSUtil;

import lg.uboxtools.backup.activity.BackupHomeActivity;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.activity.BackupSettingActivity;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.docviewer.ui.activity.DocViewerActivity;
import lg.uboxtools.docviewer.ui.activity.OldScrapViewerActivity;
import lg.uboxtools.docviewer.ui.activity.ScrapMainActivity;
import lg.uboxtools.docviewer.ui.activity.ScrapViewerActivity;
import lg.uboxtools.docviewer.ui.activity.UploadScrapActivity;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class UBoxUtilService extends Service {

	/**
	 * These are the values of the EXTRA_UTILITY_TYPE extra that onStart compares against.
	 */
	public final static String UBOXUTIL_SERVICE_TYPE_BACKUP = "BACKUP_SERVICE";
	public final static String UBOXUTIL_SERVICE_TYPE_DOCVIEWER = "DOCVIEWER_SERVICE";
	public final static String UBOXUTIL_SERVICE_TYPE_PHOTO = "PHOTO_SERVICE";

	/**
	 * These sub type values are only examined when the type is DOCVIEWER_SERVICE.
	 */
	public final static String UBOXUTIL_SUB_TYPE_SCRAPLIST 	= "SCRAPLIST";
	public final static String UBOXUTIL_SUB_TYPE_DOCVIEWER 	= "DOCVIEWER";
	public final static String UBOXUTIL_SUB_TYPE_SCRAP 		= "SCRAP";
	public final static String UBOXUTIL_SUB_TYPE_SCRAPVIEWER 	= "SCRAPVIEWER";

	public static final String EXTRA_REFRESH_SCRAP_LIST = "EXTRA_REFRESH_SCRAP_LIST";

	/**
	 * The DOC and SCRAP keys are read from the incoming intent and put back under the same names
	 * on the intent of the launched activity.
	 */
	public final static String UBOXUTIL_EXTRA_NAME_DOC_ID		= "EXTRA_DOC_ID";
	public final static String UBOXUTIL_EXTRA_NAME_DOC_TITLE 	= "EXTRA_DOC_TITLE";
	public final static String UBOXUTIL_EXTRA_NAME_DOC_IMORYID	= "EXTRA_DOC_IMORYID";
	public final static String UBOXUTIL_EXTRA_NAME_TYPE = "EXTRA_UTILITY_TYPE";
	public final static String UBOXUTIL_EXTRA_NAME_IMORYID = "EXTRA_UTILITY_IMORYID";
	public final static String UBOXUTIL_EXTRA_NAME_SUB_TYPE = "EXTRA_UTILITY_SUB_TYPE";
	public final static String UBOXUTIL_EXTRA_NAME_SCRAP_URL = "EXTRA_SCRAP_URL";
	public final static String UBOXUTIL_EXTRA_NAME_SCRAP_ID = "EXTRA_SCRAP_ID";
	public final static String UBOXUTIL_EXTRA_NAME_SCRAP_TITLE = "EXTRA_SCRAP_TITLE";
	public static final String UBOXUTIL_EXTRA_BACKUP_SERVICE_TYPE = "EXTRA_UTILITY_BACKUP_SERVICE_TYPE";

	public final static String UBOXUTIL_EXTRA_UTILITY_SESSIONTYPE = "EXTRA_UTILITY_SESSIONTYPE";
	public final static String UBOXUTIL_EXTRA_UTILITY_SESSIONID = "EXTRA_UTILITY_SESSIONID";
	public final static String UBOXUTIL_EXTRA_UTILITY_USERID = "EXTRA_UTILITY_USERID";

	public final static String UBOXUTIL_EXTRA_UBOX_HOME = "HOME";

	public final static String UBOXUTIL_EXTRA_UBOX_ENTRY_CHECK_LOCK = "EXTRA_ENTRY_CHECK_LOCK";
	public final static String UBOXUTIL_EXTRA_UBOX_HOME_PACKAGE = "lg.uplusbox.DummyEntryActivity";
	public final static String UBOXUTIL_EXTRA_UBOX_HOME_PACKAGE_NEW_VERSION = "lg.uplusbox.controller.DummyEntryActivity";
	public final static String UBOXUTIL_EXTRA_UBOX_PACKAGENAME = "lg.uplusbox";
	public final static String UBOXUTIL_EXTRA_UBOX_INSTALL_PAGE = "market://details?id=lg.uplusbox";


	/**
	 * Returning null means clients can start this service but cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public final static String USER_ID = "userid";
	public final static String SESSION_ID = "sessionid";
	public final static String SESSION_TYPE = "sessiontype";
	public final static String IMORY_ID = "imoryId";

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent falls through and nothing happens.
		if (intent != null) {

			String type = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_TYPE);
			String imoryID = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_IMORYID);
			// A missing backup type extra defaults to 0, which opens BackupHomeActivity.
			int backupServiceType = intent.getIntExtra(UBOXUTIL_EXTRA_BACKUP_SERVICE_TYPE, 0);

			String sessionType = intent.getStringExtra(UBOXUTIL_EXTRA_UTILITY_SESSIONTYPE);
			String sessionID   = intent.getStringExtra(UBOXUTIL_EXTRA_UTILITY_SESSIONID);
			String userID	   = intent.getStringExtra(UBOXUTIL_EXTRA_UTILITY_USERID);

			LogUtil.i("############### [폴더구조개선] sessionType : " + sessionType);
			LogUtil.i("############### [폴더구조개선] userID : " + userID);
			LogUtil.i("############### [폴더구조개선] imoryID : " + imoryID);

			if (type != null) {

				Intent i = null;
				Context context = getApplicationContext();

				// The debug flag is reapplied to both loggers on every start request that has a
				// type, before any branch runs.
				LogUtil.setDebug(BackupSettingManager.getDebugState(context));
				BRSUtil.setDebug(BackupSettingManager.getDebugState(context));

				if (type.equals(UBOXUTIL_SERVICE_TYPE_BACKUP)) {

					// Code 1 opens BackupMainActivity with backup_type 0, code 2 opens it with
					// backup_type 1, and code 3 opens BackupSettingActivity.
					if (backupServiceType == 0) {
						i = new Intent(context, BackupHomeActivity.class);

					} else if (backupServiceType == 1) {
						i = new Intent(context, BackupMainActivity.class);
						i.putExtra("backup_type", 0);

					} else if (backupServiceType == 2) {
						i = new Intent(context, BackupMainActivity.class);
						i.putExtra("backup_type", 1);

					} else if (backupServiceType == 3) {
						i = new Intent(context, BackupSettingActivity.class);
					}

				    // On this path the imory id travels as an intent extra, whereas the DOCVIEWER
				    // path stores it with setMyImoryId instead.
				    i.putExtra(UBOXUTIL_EXTRA_NAME_IMORYID, imoryID);

				   // 세션 정보
				    CommonUtils.setSessionType(context, sessionType);
				    // The session values are written before startActivity, so they are already
				    // stored when the launched screen opens.
				    CommonUtils.setSessionID(context, sessionID);
				    CommonUtils.setUserID(context, userID);

					// 아래 flag setting은 process의 task stack에 들어가지 않고, 독립적으로 실행되게 해준다
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// setFlags first replaces any earlier flags. CLEAR_TASK combined with NEW_TASK
					// then empties the target task, so the launched activity becomes its root.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);


				} else if (type.equals(UBOXUTIL_SERVICE_TYPE_DOCVIEWER)) {

					// These values are stored before the sub type is checked, so a missing or
					// unknown sub type still records them but launches nothing.
					CommonUtils.setMyImoryId(context, imoryID);
					CommonUtils.setSessionType(context, sessionType);
					CommonUtils.setSessionID(context, sessionID);
					CommonUtils.setUserID(context, userID);

					String subType = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_SUB_TYPE);
					if (subType != null) {

						if (subType.equals(UBOXUTIL_SUB_TYPE_DOCVIEWER)) {

							String docID = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_DOC_ID);
							String docTitle = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_DOC_TITLE);
							String docImoryID = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_DOC_IMORYID);

							i = new Intent(context, DocViewerActivity.class);
							i.putExtra(UBOXUTIL_EXTRA_NAME_DOC_ID, docID);
							i.putExtra(UBOXUTIL_EXTRA_NAME_DOC_TITLE, docTitle);
							i.putExtra(UBOXUTIL_EXTRA_NAME_DOC_IMORYID, docImoryID);

						} else if (subType.equals(UBOXUTIL_SUB_TYPE_SCRAP)) {

							String scrapUrl = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_SCRAP_URL);
							i = new Intent(context, UploadScrapActivity.class);
							i.putExtra(UBOXUTIL_EXTRA_NAME_SCRAP_URL, scrapUrl);
							
						} else if (subType.equals(UBOXUTIL_SUB_TYPE_SCRAPVIEWER)) {

							// When Tools.getAndroidOsVersion() returns 13 or less, the older scrap
							// viewer is used; any higher value selects ScrapViewerActivity.
							if (Tools.getAndroidOsVersion() <= 13) {
								i = new Intent(context, OldScrapViewerActivity.class);
							} else {
								i = new Intent(context, ScrapViewerActivity.class);
							}

							// Both viewer classes receive the same scrap id and title extras.
							String scrapID = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_SCRAP_ID);
							String scrapTitle = intent.getStringExtra(UBOXUTIL_EXTRA_NAME_SCRAP_TITLE);

							i.putExtra(UBOXUTIL_EXTRA_NAME_SCRAP_ID, scrapID);
							i.putExtra(UBOXUTIL_EXTRA_NAME_SCRAP_TITLE, scrapTitle);


						} else if (subType.equals(UBOXUTIL_SUB_TYPE_SCRAPLIST)) {

							i = new Intent(context, ScrapMainActivity.class);
						}

						// i is still null when the sub type matches none of the four constants.
						if (i != null) {

							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
						}
					}
				}
			}
			
			// Calling equals on the constant makes a null type skip this check. PHOTO starts no
			// activity and only shows a short toast.
			if (UBOXUTIL_SERVICE_TYPE_PHOTO.equals(type)) {

				Context context = getApplicationContext();
				Toast.makeText(context, "포토앨범이 U+포토 앱으로 업그레이드 되었습니다. 플레이스토어에서 U+포토앱을 다운받아 주세요! ", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
