package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;

/** B6: the app backup coach guide shows until it is closed with "don't show again" ticked. */
@RunWith(RobolectricTestRunner.class)
public class BackupCoachGuideTest {

    @Test
    public void appBackupGuideStopsOnlyWhenClosedWithBoxTicked() {
        BackupSettingManager settings = BackupSettingManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(settings.getCoachGuide("needBackupAppBackupCoachGuide"));

        Activity guide = Robolectric.buildActivity(BackupAppBackupCoachGuideActivity.class).setup().get();
        guide.findViewById(R.id.coach_bt_close).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(settings.getCoachGuide("needBackupAppBackupCoachGuide"));

        guide = Robolectric.buildActivity(BackupAppBackupCoachGuideActivity.class).setup().get();
        guide.findViewById(R.id.coach_checkbox).performClick();
        guide.findViewById(R.id.coach_bt_close).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(settings.getCoachGuide("needBackupAppBackupCoachGuide"));
    }
}
