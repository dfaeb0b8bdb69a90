package lg.uboxtools.backup.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import lg.uboxtools.R;
import lg.uboxtools.backup.adapter.HomeCoachGuidePagerAdapter;

/**
 * 백업 홈 코치 가이드. 두 장의 가이드를 넘겨 보며, 마지막 장의 닫기로 끝난다
 * (체크하고 닫으면 AGAIN_HOME_GUIDE 가 false 로 저장된다).
 */
public class BackupHomeCoachGuideActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coach_guide_home);

		ViewPager pager = (ViewPager) findViewById(R.id.coach_guide_pager);
		pager.setAdapter(new HomeCoachGuidePagerAdapter(getSupportFragmentManager()));
	}
}
