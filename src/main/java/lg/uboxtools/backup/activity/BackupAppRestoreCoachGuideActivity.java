package lg.uboxtools.backup.activity;

import lg.uboxtools.R;

/**
 * 앱 복원 코치 가이드. BackupAppRestoreActivity (설치 모드)가 needBackupAppRestoreCoachGuide 가
 * true 일 때 띄운다. 동작은 앱 백업 코치 가이드와 같다.
 */
public class BackupAppRestoreCoachGuideActivity extends BackupAppBackupCoachGuideActivity {

	public BackupAppRestoreCoachGuideActivity() {
		mLayoutId = R.layout.backup_app_restore_coach_guide;
		mGuideId = "needBackupAppRestoreCoachGuide";
	}
}
