/*
 * Exercises the regular-backup settings screen under Robolectric. Choices made through row dialogs
 * are saved to the server's regularBackup array, the services the app started then arm one alarm
 * per kind, and firing an alarm runs the backup and posts a notification. The tests also check
 * what the screen and settings keep when the server cannot be reached, and how the cycles and
 * network mode that home reads from the server appear. Each test starts a fresh Host and stops it
 * at the end, and the alarm and notification helpers come from RegularBackupServiceTest.
 */
package lg.uboxtools.backup.activity;

import static lg.uboxtools.backup.data.RegularBackupServiceTest.DAY;
import static lg.uboxtools.backup.data.RegularBackupServiceTest.alarms;
import static lg.uboxtools.backup.data.RegularBackupServiceTest.fire;
import static lg.uboxtools.backup.data.RegularBackupServiceTest.lastNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.CustomSettingExpandableListView;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.RegularBackupServiceTest;
import lg.uboxtools.host.BackupHost;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Regular-backup settings saved on the server and armed as alarms; the alarm runs the backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Activity openSettings() throws Exception {
        // Service type 3 opens the settings screen straight from the service intent.
        return host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 3))).get();
    }

    /**
     * Group 0 holds the cycles (child 0 contacts, 1 call log, 2 messages, as the tests use them)
     * and group 1 holds the network mode.
     */
    private static View row(Activity settings, int group, int child) {
        return ((CustomSettingExpandableListView) settings.findViewById(R.id.backup_list)).getChildView(group, child);
    }

    private static String value(Activity settings, int group, int child) {
        return ((TextView) row(settings, group, child).findViewById(R.id.listItem_description)).getText().toString();
    }

    /** Taps a row and picks a choice in its dialog with OK. */
    private static void choose(Activity settings, int group, int child, int choice) {
        row(settings, group, child).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // choice is looked up as a view id inside the dialog and clicked before OK.
        dialog.findViewById(choice).performClick();
        // OK is found among the dialog's touchable views by its tag, which holds the OK string's
        // resource id.
        for (View v : dialog.getWindow().getDecorView().getTouchables())
            if (Integer.valueOf(R.string.backup_button_name_ok).equals(v.getTag()))
                v.performClick();
    }

    @Test
    public void contactsEverySevenDaysAreBackedUpWhenTheAlarmFires() throws Exception {
        RegularBackupServiceTest.addContact(host.app, "홍길동");
        Activity settings = openSettings();
        assertEquals("사용안함", value(settings, 0, 0));
        // Choice 1 on the contacts cycle shows 7일 and stores 1 at index 0 of the server's array;
        // choice 1 on the network mode shows LTE+Wi-Fi and stores 1 at index 5.
        choose(settings, 0, 0, 1);
        assertTrue(Host.waitFor(() -> value(settings, 0, 0).equals("7일"), 5000));
        assertEquals(1, host.server.backup.regularBackup(Host.IMORY_ID)[0]);
        choose(settings, 1, 0, 1);
        assertTrue(Host.waitFor(() -> value(settings, 1, 0).equals("LTE+Wi-Fi"), 5000));
        assertEquals(1, host.server.backup.regularBackup(Host.IMORY_ID)[5]);

        // Runs the services the app started, which arm the alarms; the contacts alarm repeats
        // every 7 days.
        host.runStartedServices();
        ScheduledAlarm alarm = alarms(host.app).get("contact");
        assertEquals(7 * DAY, alarm.interval);
        fire(alarm);
        assertTrue(Host.waitFor(() -> lastNotification(host.app) != null, 10000));
        assertEquals("<주소록> 정기백업이 완료되었습니다.", lastNotification(host.app));
        // The single contact added on the phone is reported in DATA_CNT.
        BackupHost.Backup backup = host.server.backup.backups(Host.IMORY_ID).get(0);
        assertEquals("20030001", backup.get("BACKUP_TYPE"));
        assertEquals("1005", backup.get("SUB_CATEGORY"));
        assertEquals("1", backup.get("DATA_CNT"));
    }

    @Test
    public void aServerFailureShowsTheToastAndKeepsTheCycle() throws Exception {
        Activity settings = openSettings();
        // The host is stopped before the choice so saving fails; the row keeps 사용안함, the cycle
        // stays -1 and no service is started.
        host.stop();
        choose(settings, 0, 2, 3);
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(settings.getString(R.string.backup_message_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("사용안함", value(settings, 0, 2));
        assertEquals(-1, BackupSettingManager.getInstance(host.app).getBackupCycle("message"));
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void homeTakesTheCyclesFromTheServer() throws Exception {
        // Index 1 is the call log; home reads 2 there as a 15-day cycle, the started services arm
        // it, and the settings row shows it.
        host.server.user(Host.USER_ID).regularBackup[1] = 2; // call log every 15 days, set on another phone
        host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0)));
        assertTrue(Host.waitFor(() -> BackupSettingManager.getInstance(host.app).getBackupCycle("call") == 2, 5000));
        host.runStartedServices();
        assertEquals(15 * DAY, alarms(host.app).get("call").interval);
        assertEquals("15일", value(openSettings(), 0, 1));
    }

    /** A network mode the server left at -1 is shown as the first choice. */
    @Test
    public void networkModeMinusOneFromTheServerShowsTheFirstChoice() throws Exception {
        // Index 5 holds the network mode; -1 is kept locally, and the row shows option 0 of
        // backup_select_setting_option.
        host.user.regularBackup[5] = -1;
        host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0)));
        assertTrue(Host.waitFor(() -> BackupSettingManager.getInstance(host.app).getRegularBackupNetworkMode() == -1, 5000));
        Activity settings = openSettings();
        assertEquals(settings.getResources().getStringArray(R.array.backup_select_setting_option)[0], value(settings, 1, 0));
    }
}
