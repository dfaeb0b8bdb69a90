/*
 * Opens the backup home through the app's service against a faked backup server. It checks what
 * home loads and shows: the last backup date, the per-type backup cycles, server notices, the
 * support limits for an unknown model, and the dialogs for no backup, no network and no session.
 * Each home opened is kept so teardown can take it through pause, stop and destroy, which releases
 * the shared process manager. The static helpers leaveHomes, loaded, dialog and text are also used
 * by other test classes.
 */
package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.host.BackupHost;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;
import lg.uboxtools.service.UBoxUtilService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The backup home, opened by UBoxUtilService (BACKUP_SERVICE, type 0), loads the user's backup state from the servers. */
@RunWith(RobolectricTestRunner.class)
public class BackupHomeTest {
    private Host host;
    /**
     * Controllers of every home opened in a test, in opening order, so teardown can end each one's
     * lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
        leaveHomes(host);
    }

    /** Homes left open by earlier test classes keep the shared managers' state: let it go, as a closing home does. */
    static void leaveHomes(Host host) {
        // Destroying the process manager and clearing the server-data flag make the next home load
        // from the servers instead of reusing another class's state.
        BackupProcessManager.getInstance(host.app).destroy();
        BackupSettingManager.getInstance(host.app).setIsGetServerData(false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy(); // the user leaves: the home lets go of the shared process manager
        host.stop();
    }

    /**
     * Keeps the controller as well as returning the activity, because teardown needs the
     * controller to close the screen.
     */
    private Activity openHome(Intent service) throws Exception {
        ActivityController<Activity> c = host.open(host.startService(service));
        opened.add(c);
        return c.get();
    }

    private Activity openHome() throws Exception {
        return openHome(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0));
    }

    /** Waits (up to ms) until the home has loaded the servers' data. */
    static boolean loaded(Activity home, long ms) throws Exception {
        // Returns false on timeout, which the negative tests use to show that no load happened
        // within the wait.
        return Host.waitFor(() -> BackupSettingManager.getInstance(home).isGetServerData(), ms);
    }

    /** The message dialog on top (loading dialogs aside), or null. */
    static BackupDialog dialog() {
        // Walks every shown dialog and keeps the last BackupDialog that is still showing, so the
        // latest in the shown list wins; other dialog classes, such as loading dialogs, are
        // skipped.
        BackupDialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof BackupDialog && d.isShowing())
                top = (BackupDialog) d;
        return top;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String minutesFromNow(int minutes) {
        // Formats as yyyyMMddHHmm, the form the notice start and end take; minutesFromNow(-60)
        // gives the time an hour ago, and the long multiplier keeps large offsets from overflowing
        // int.
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    @Test
    public void homeShowsTheLastBackupDateAndTheServersCycles() throws Exception {
        // Trailing arguments are key/value pairs stored with the backup; BACKUP_DATE is not among
        // them, so the fake server supplies it and the label is checked against that value.
        BackupHost.Backup b = host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "contact.db", new byte[600],
                "MODEL", android.os.Build.MODEL, "DATA_CNT", "3");
        host.user.regularBackup[1] = 2; // call log every 15 days
        Activity home = openHome();
        assertTrue(loaded(home, 5000));
        // The expected label is the fixed heading, a line break, then Utils.getDateFormat applied
        // to the stored millisecond value.
        assertEquals("마지막 백업일\n" + Utils.getDateFormat(Long.parseLong(b.get("BACKUP_DATE"))), text(home, R.id.home_backup_date));
        assertTrue(Host.waitFor(() -> BackupSettingManager.getInstance(home).getBackupCycle("call") == 2, 5000)); // the cycles answer may come last
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        // With a backup on the server the restore button starts the board; without one it shows
        // the no-backup dialog instead, as a later test checks.
        host.server.backup.addBackup(Host.IMORY_ID, "2", "1012", "app.apk", new byte[600], "APP_NAME", "앱", "AUTH_TYPE", "0",
                "AUTH_DATA", "", "INSTALL_DATE", "0", "VERSION", "1.0|1", "PACKAGE", "com.example.app");
        Activity home = openHome();
        assertTrue(loaded(home, 5000));
        // Each row holds the button id, the screen it must start and the expected backup_type
        // extra, with -1 meaning the extra is absent.
        Object[][] buttons = {{R.id.home_backup_btn, BackupMainActivity.class, 0}, {R.id.home_restore_btn, BackupMainActivity.class, 1},
                {R.id.home_btn_manager, BackupManagerActivity.class, -1}, {R.id.backup_home_btn_info, BackupInfoActivity.class, -1},
                {R.id.backup_home_btn_setting, BackupSettingActivity.class, -1}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            Intent next = shadowOf(host.app).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            assertEquals(button[2], next.getIntExtra("backup_type", -1));
            // Advancing the main looper a second keeps the next click from being ignored as a
            // double click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        }
    }

    @Test
    public void activeNoticeShowsItsDialogAndOkClosesHome() throws Exception {
        host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "contact.db", new byte[600], "MODEL", android.os.Build.MODEL, "DATA_CNT", "3");
        // The notice window runs from an hour ago to an hour ahead, so it is active now.
        host.server.backup.setNotice(minutesFromNow(-60), minutesFromNow(60), "서버점검안내", "점검중입니다");
        Activity home = openHome();
        assertTrue(Host.waitFor(() -> dialog() != null, 5000));
        assertEquals("서버점검안내", text(dialog(), R.id.dialog_message1));
        assertEquals("점검중입니다", text(dialog(), R.id.dialog_message2));
        // While the notice is up, home must not have marked the server data as loaded.
        assertFalse(BackupSettingManager.getInstance(home).isGetServerData());
        dialog().findViewById(R.id.dialog_button_one).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pastNoticeLetsHomeLoad() throws Exception {
        // This window ended an hour ago, so the notice must be ignored: home loads and no dialog
        // appears.
        host.server.backup.setNotice(minutesFromNow(-120), minutesFromNow(-60), "지난점검", "끝났습니다");
        Activity home = openHome();
        assertTrue(loaded(home, 5000));
        assertNull(dialog());
    }

    @Test
    public void unsupportedModelTakesOnlySupportedCycles() throws Exception {
        ShadowBuild.setModel("LG-F800L"); // not in the server's support list
        host.user.regularBackup[0] = 1; // contacts every 7 days
        host.user.regularBackup[1] = 3; // call log every 30 days
        Activity home = openHome();
        assertTrue(loaded(home, 5000));
        assertTrue(Host.waitFor(() -> BackupSettingManager.getInstance(home).getBackupCycle("contact") == 1, 5000)); // the cycles answer may come last
        // The call-log cycle set on the server must not be taken for an unsupported model, while
        // the contacts cycle checked above is.
        assertNotEquals(3, BackupSettingManager.getInstance(home).getBackupCycle("call"));
    }

    @Test
    public void noBackupShowsNoneAndRestoreSaysSo() throws Exception {
        Activity home = openHome();
        assertTrue(loaded(home, 5000));
        assertEquals(host.app.getString(R.string.backup_default_none_backup), text(home, R.id.home_backup_date));
        home.findViewById(R.id.home_restore_btn).performClick();
        assertEquals(host.app.getString(R.string.backup_dialog_message_no_backup_data), text(dialog(), R.id.dialog_message1));
        // No screen is started; the dialog takes the board's place.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheNetworkError() throws Exception {
        HostPhone.setNetwork(host.app, false);
        Activity home = openHome();
        String error = host.app.getString(R.string.backup_message_network_error);
        assertTrue(ShadowToast.showedToast(error));
        // A one-second wait is enough to show home never finished loading, since loaded returns
        // false instead of throwing.
        assertFalse(loaded(home, 1000));
        // The reset lets the latest-toast check below see only the toast from the info button.
        ShadowToast.reset();
        home.findViewById(R.id.backup_home_btn_info).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void noSessionShowsLoggedOut() throws Exception {
        // A null session id in the start extras models a start with nobody signed in.
        Activity home = openHome(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0)
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_UTILITY_SESSIONID, (String) null));
        assertEquals(host.app.getString(R.string.backup_dialog_message_logout_ubox), text(dialog(), R.id.dialog_message1));
        assertFalse(loaded(home, 1000));
    }
}
