package lg.uboxtools.backup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;

/**
 * 앱 백업 코치 가이드. BackupAppBackupActivity 가 needBackupAppBackupCoachGuide 가 true 일 때 띄운다.
 * "다시 보지 않기"를 체크하고 닫으면 그 값을 false 로 저장해 다시 뜨지 않는다.
 */
public class BackupAppBackupCoachGuideActivity extends Activity {
	protected int mLayoutId = R.layout.backup_app_backup_coach_guide;
	protected String mGuideId = "needBackupAppBackupCoachGuide";

	private CheckBox mShowAgainCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);

		mShowAgainCheckBox = (CheckBox) findViewById(R.id.coach_checkbox);
		findViewById(R.id.coach_bt_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 체크하지 않고 닫으면 저장된 값은 그대로 두어 다음에 다시 뜬다.
				if (mShowAgainCheckBox.isChecked()) {
					BackupSettingManager.getInstance(BackupAppBackupCoachGuideActivity.this).setCoachGuide(mGuideId, false);
				}
				finish();
			}
		});
	}
}
