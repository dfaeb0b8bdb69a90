/*
 * Reacts to connectivity broadcasts by reading the current network code from BackupSettingManager
 * and storing it as the previous code for the next broadcast. When the code moves away from
 * "9999", it asks whichever of BackupHomeActivity or BackupMainActivity is the top activity of the
 * foreground task to reload its list through a static call. The stored previous code is the only
 * state kept between broadcasts, so it is read before being overwritten.
 */
package lg.uboxtools.backup.network;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Iterator;
import java.util.List;

import lg.uboxtools.backup.activity.BackupHomeActivity;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class NetworkConnectActionReceiver extends BroadcastReceiver {

	String action;

	@Override
	public void onReceive(Context context, Intent intent) {
		action = intent.getAction();
		BackupSettingManager backupSettingManager = BackupSettingManager
				.getInstance(context);
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			String state = backupSettingManager.checkNetwork();
			LogUtil.d("Current NetWork : " + state);

			// With code "9999" only the previous code is recorded, and no activity is told to
			// reload.
			if (state.equals("9999")) {
				backupSettingManager.setPreConnectNetwork("9999");
			} else {

				if (state.equals("9003")) {
					backupSettingManager.setWiFi(true);
				}

				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
						.getRunningTasks(7);
				// only the foreground task is checked
				Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfo.iterator();
				// An empty task list gives null here, so neither reload branch runs.
				ActivityManager.RunningTaskInfo runningTaskInfo = iterator.hasNext() ? iterator.next() : null;
				if (runningTaskInfo != null && runningTaskInfo.topActivity.getClassName().equals(
						"lg.uboxtools.backup.activity.BackupHomeActivity")) {
					// Reload happens only when leaving "9999": with previous "9999", current
					// "9003" and BackupHomeActivity on top, callSupportList runs; with previous
					// "9003", nothing is called.
					if (backupSettingManager.getPreConnectNetwork() != null
							&& backupSettingManager.getPreConnectNetwork()
									.equals("9999")) {
						BackupHomeActivity.callSupportList();
					}
				} else if (runningTaskInfo != null && runningTaskInfo.topActivity.getClassName()
						.equals("lg.uboxtools.backup.activity.BackupMainActivity")) {
					if (backupSettingManager.getPreConnectNetwork() != null
							&& backupSettingManager.getPreConnectNetwork()
									.equals("9999")) {
						BackupMainActivity.callBackupList();
					}
				}

				// Stored after the checks above, because they must still see the old code.
				backupSettingManager.setPreConnectNetwork(state);

				LogUtil.d("backupSettingManager.getPreConnectNetwork() : "
						+ backupSettingManager.getPreConnectNetwork());
				LogUtil.d("Current NetWork : "
						+ backupSettingManager.checkNetwork());
			}

		}
	}

}
