/*
 * Checks that BackupDummyActivity, set up with an empty intent, starts BackupMainActivity with a
 * backup_type extra of 0 and is then finishing, so it only hands the user on.
 */
package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pass-through screen opens the backup board in backup mode and closes. */
@RunWith(RobolectricTestRunner.class)
public class BackupDummyTest {

    @Test
    public void forwardsToBackupAndCloses() {
        Activity dummy = Robolectric.buildActivity(BackupDummyActivity.class, new Intent()).setup().get();
        Intent next = shadowOf(dummy).getNextStartedActivity();
        assertEquals(BackupMainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default tells a missing extra apart from the expected 0.
        assertEquals(0, next.getIntExtra("backup_type", -1));
        assertTrue(dummy.isFinishing());
    }
}
