package lg.uboxtools.backup.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import lg.uboxtools.R;
import lg.uboxtools.backup.adapter.BackupRestoreCoachingPagerAdapter;

/**
 * 백업/복원 코칭 가이드. BackupMainActivity 가 처음 열릴 때 extra TYPE (0 백업, 1 복원)으로 띄운다.
 * 두 번째 장에서 체크하고 닫으면 AGAIN_BACKUP_GUIDE / AGAIN_RESTORE_GUIDE 가 false 로 저장되어
 * 다시 뜨지 않는다.
 */
public class BackupRestoreCoachingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_restore_coaching_layout);

		BackupRestoreCoachingPagerAdapter adapter = new BackupRestoreCoachingPagerAdapter(getSupportFragmentManager());
		adapter.setContext(this);
		adapter.setType(getIntent().getIntExtra("TYPE", 0));

		ViewPager pager = (ViewPager) findViewById(R.id.coach_guide_pager);
		pager.setAdapter(adapter);
	}
}
