/*
 * Opens the backup home and Main screens through Host and checks when their coach guides start.
 * The home guide holds back the home's server check until the guide returns. The backup/restore
 * guide, started with TYPE 0 or 1, keeps coming back until it is closed with its box ticked.
 * closeGuide is the shared step: it opens a started guide, moves to the second page where the
 * close button is, optionally ticks the box, and closes the guide. Each test starts a fresh host
 * and then resets the process state.
 */
package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.host.BackupHost;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The coach guides - the home's and the backup/restore board's - open on the first visit, and stop once closed
 * with their box ticked.
 */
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
    public void homeGuideHoldsTheServerCheckUntilClosedAndStopsOnceTicked() throws Exception {
        // A contact backup from this device model gives the home a last backup date to show.
        BackupHost.Backup b = host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "contact.db", new byte[600],
                "MODEL", Build.MODEL, "DATA_CNT", "3");
        BackupSettingManager settings = BackupSettingManager.getInstance(host.app);
        ActivityController<Activity> home = BackupScreens.open(host,
                host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0)));
        Intent guide = BackupScreens.nextStarted(host, BackupHomeCoachGuideActivity.class);
        // The home is paused while the guide is on top, and 500 ms pass without the server check
        // running.
        home.pause();
        Host.waitFor(() -> false, 500);
        assertFalse(settings.isGetServerData()); // the check waits for the guide

        closeGuide(guide, true);
        // Handing the guide's result back and resuming the home lets it run its check, which has 5
        // s to set the flag.
        shadowOf(home.get()).receiveResult(guide, Activity.RESULT_CANCELED, null);
        home.resume();
        assertTrue(Host.waitFor(() -> settings.isGetServerData(), 5000));
        // The date comes from the server backup's BACKUP_DATE, formatted by Utils.getDateFormat
        // and placed after a newline.
        assertEquals("마지막 백업일\n" + Utils.getDateFormat(Long.parseLong(b.get("BACKUP_DATE"))),
                ((TextView) home.get().findViewById(R.id.home_backup_date)).getText().toString());

        // The flag is cleared so that the next assertion shows the check ran again, this time with
        // no guide in the way.
        settings.setIsGetServerData(false);
        BackupScreens.openHome(host); // ticked: the next start opens no guide
        assertNull(BackupScreens.nextStarted(host, BackupHomeCoachGuideActivity.class));
        assertTrue(settings.isGetServerData());
    }

    @Test
    public void restoreGuideStopsOnlyWhenClosedWithBoxTicked() throws Exception {
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // home guide ticked off
        host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "BRS_CONTACT-1700000000000.db.crypto", new byte[1024],
                "MODEL", Build.MODEL, "DATA_CNT", "2"); // something to restore
        BackupScreens.openMain(host, 1);
        Intent guide = BackupScreens.nextStarted(host, BackupRestoreCoachingActivity.class);
        // TYPE 1 marks the restore guide; the backup guide gets 0.
        assertEquals(1, guide.getIntExtra("TYPE", -1));
        closeGuide(guide, false);

        BackupScreens.openMain(host, 1); // closed without the tick: it comes again
        closeGuide(BackupScreens.nextStarted(host, BackupRestoreCoachingActivity.class), true);

        BackupScreens.openMain(host, 1);
        assertNull(BackupScreens.nextStarted(host, BackupRestoreCoachingActivity.class));
        BackupScreens.openMain(host, 0); // the backup guide is kept apart
        // Ticking off the restore guide leaves the backup guide untouched, so type 0 still starts
        // it.
        assertEquals(0, BackupScreens.nextStarted(host, BackupRestoreCoachingActivity.class).getIntExtra("TYPE", -1));
    }

    @Test
    public void restoreGuideTurnedWhileOpenStillClosesAndTicks() throws Exception {
        ActivityController<Activity> guide = BackupScreens.open(host,
                new Intent(host.app, BackupRestoreCoachingActivity.class).putExtra("TYPE", 1));
        // recreate destroys and rebuilds the activity, so the pager, check box and button must be
        // found again on guide.get().
        guide.recreate(); // the phone is turned: the pages are made again by the framework
        ((ViewPager) guide.get().findViewById(R.id.coach_guide_pager)).setCurrentItem(1);
        Host.waitFor(() -> guide.get().findViewById(R.id.backup_bt_close) != null, 2000);
        guide.get().findViewById(R.id.backup_home_common_check).performClick();
        guide.get().findViewById(R.id.backup_bt_close).performClick();
        assertTrue(guide.get().isFinishing());
        // False is the stored value for a guide that should not come back, in the same way
        // "AGAIN_HOME_GUIDE" is set to false in the other test.
        assertFalse(BackupSettingManager.getInstance(host.app).getCoachGuide("AGAIN_RESTORE_GUIDE"));
    }
}
