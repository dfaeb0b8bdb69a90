package lg.uboxtools.backup.data;

import android.os.Handler;
import android.os.Message;
import lg.uboxtools.backup.common.Utils;

public class BackupProcessManager {

	private Handler mUIHandler = null;

	/**
	 * Immutable snapshot of one item's uri, state and result. The fields are set only in the
	 * constructor.
	 */
	public class LayerStateInfo
	{
		private int mState;
		private int mResult;
		private String mUri;

		public LayerStateInfo(String uri, int state, int result)
		{
			mState = state;
			mResult = result;
			mUri = uri;
		}
		public int getState()
		{
			return mState;
		}

		public int getResult()
		{
			return mResult;
		}

		public String getUri()
		{
			return mUri;
		}
	}
	
	/**
	 * Non-static inner class: it reads mUIHandler of the enclosing manager, so it can only be
	 * created through a manager instance. Its implicit constructor binds it to the Looper of the
	 * creating thread.
	 */
	public class BackupProcessHandler extends Handler {
		/**
		 * Codes are not contiguous: 24 and 33 to 39 are unused, and 300 is declared after 301. Any
		 * new code must differ from every value here, or two messages become indistinguishable.
		 */
		public static final int MESSAGE_PROGRESS_DEVICE = 1;
		public static final int MESSAGE_PROGRESS_SERVER = 2;
		public static final int MESSAGE_FILE_SIZE = 3;
		public static final int MESSAGE_WORKING_FAIL = 4;
		public static final int MESSAGE_HAVE_NOT_DATA = 5;
		public static final int MESSAGE_UPLOAD_FAIL = 6;
		public static final int MESSAGE_DOWNLOAD_FAIL = 7;
		public static final int MESSAGE_MEDIA_FILE_SIZE = 8;
		public static final int MESSAGE_PROGRESS_FILE_DELETE = 9;
		public static final int MESSAGE_BACKUP_APP_COMPLETE = 10;
		public static final int MESSAGE_RESTORE_APP_COMPLETE = 11;
		public static final int MESSAGE_RESTORE_APP_GOOGLEINSTALLER_COMPLETE = 12;
		public static final int MESSAGE_RESTORE_APP_GOOGLEINSTALLER_FAIL = 13;
		public static final int MESSAGE_RESTORE_APP_UPLUSINSTALLER_COMPLETE = 14;
		public static final int MESSAGE_RESTORE_APP_UPLUSINSTALLER_FAIL = 15;
		public static final int MESSAGE_DESCRIPTION_ACCOUNT_FAIL = 16;
		public static final int MESSAGE_DESCRIPTION_UPLUS_INSTALL_FAIL = 17;
		public static final int MESSAGE_REGULAR_BACKUP_COMPLETE = 18;
		public static final int MESSAGE_MEDIA_FILE_COUNT = 19;
		public static final int MESSAGE_MEDIA_FILE_LAST_TIME = 20;
		public static final int MESSAGE_GROUP_WORK_COMPLETE = 21;
		public static final int MESSAGE_ALL_WORK_COMPLETE = 22;
		public static final int MESSAGE_WORKING_CANCEL = 23;
		public static final int MESSAGE_PROGRESS_MEDIA_COUNT_TITLE = 25;
		public static final int MESSAGE_WORKING_CANCEL_DISABLE = 26;
		public static final int MESSAGE_NEXT_IS_NOT = 27;
		public static final int MESSAGE_DISCONNECTED_WIFI = 28;
		public static final int MESSAGE_DISCONNECTED_WIFI_CANCEL = 29;
		public static final int MESSAGE_DISCONNECTED_MOBILE = 30;
		public static final int MESSAGE_APP_DESCRIPTION = 31;
		public static final int MESSAGE_APP_FILE_NOT_FOUND = 32;
		
		public static final int MESSAGE_MEDIA_PROGRESS = 40;
		public static final int MESSAGE_MEDIA_BACKUP_COMPLETE = 41;
		public static final int MESSAGE_MEDIA_RESTORE_COMPLETE = 42;
		public static final int MESSAGE_MEDIA_WORKING_CANCEL = 43;
		public static final int MESSAGE_REFRESH_MEDIA = 44;
		public static final int MESSAGE_NEED_MEDIA_MOUNTED = 45;
		public static final int MESSAGE_REFRESH_CLOUDLIST = 46;
		public static final int MESSAGE_MEDIA_BACKUP_FAIL = 47;
		public static final int MESSAGE_NEED_LOGIN_INFO = 48;
		public static final int MESSAGE_LOGOUT_UBOX = 49;

		public static final int MESSAGE_DATA_STANDBY = 200;
		public static final int MESSAGE_DATA_PROGRESS = 201;
		public static final int MESSAGE_DATA_PROGRESS_FILE_DELETE = 202;
		public static final int MESSAGE_DATA_COMPLETE = 203;
		
		public static final int MESSAGE_TRANSFER_PROGRESS = 205;
		public static final int MESSAGE_TRANSFER_COMPLETE = 206;
		public static final int MESSAGE_DATA_TRANSFER_ALL_COMPLETE = 207;
		
		public static final int MESSAGE_MEDIA_BACKUP_EXCEED_CAPACITY_COMPLETE = 301;
		public static final int MESSAGE_TOAST_POPUP = 300;
		
		// Forwards every message to the UI handler, if one is set
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mUIHandler!= null) {
			    // Only the fields are handed on, and they are read during this call, because the
			    // Looper recycles msg once handleMessage returns. With no UI handler set, the
			    // message is dropped.
			    Utils.sendHandleMessage(mUIHandler, msg.arg1, msg.arg2, msg.what, msg.obj);
			}
		}

	}

	public enum itemstate
	{
		None,
		Waiting,	// 작업 대기 상태
		/*
		 * No Backup Item
		 */
		NoneBRitem,
		Working,
		Blocking,
		Complete,
		Canceled,
		UpCancel,
		DownCancel,
		Deleted,
		Retrywait,
		NetError,
		NetErrorCancel,
		UnKnownError
	}

}
