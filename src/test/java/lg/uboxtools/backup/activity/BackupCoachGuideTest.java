package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;

import lg.uboxtools.R;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backup/restore coach guide opens on the board's first visit, and stops once closed with its box ticked. */
@RunWith(RobolectricTestRunner.class)
public class BackupCoachGuideTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupScreens.resetProcessState();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Closes the guide on its last page, with the box ticked or not. */
    private void closeGuide(Intent started, boolean tick) throws Exception {
        Activity guide = BackupScreens.open(host, started).get();
        ((ViewPager) guide.findViewById(R.id.coach_guide_pager)).setCurrentItem(1);
        Host.waitFor(() -> guide.findViewById(R.id.backup_bt_close) != null, 2000);
        if (tick)
            guide.findViewById(R.id.backup_home_common_check).performClick();
        guide.findViewById(R.id.backup_bt_close).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void restoreGuideStopsOnlyWhenClosedWithBoxTicked() throws Exception {
        host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "BRS_CONTACT-1700000000000.db.crypto", new byte[1024],
                "MODEL", Build.MODEL, "DATA_CNT", "2"); // something to restore
        BackupScreens.openMain(host, 1);
        Intent guide = BackupScreens.nextStarted(host, BackupRestoreCoachingActivity.class);
        assertEquals(1, guide.getIntExtra("TYPE", -1));
        closeGuide(guide, false);

        BackupScreens.openMain(host, 1); // closed without the tick: it comes again
        closeGuide(BackupScreens.nextStarted(host, BackupRestoreCoachingActivity.class), true);

        BackupScreens.openMain(host, 1);
        assertNull(BackupScreens.nextStarted(host, BackupRestoreCoachingActivity.class));
        BackupScreens.openMain(host, 0); // the backup guide is kept apart
        assertEquals(0, BackupScreens.nextStarted(host, BackupRestoreCoachingActivity.class).getIntExtra("TYPE", -1));
    }
}
