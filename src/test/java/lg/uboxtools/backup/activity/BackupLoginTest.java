/*
 * Exercises the session exchange between the backup home and the host app's sign-in, which
 * host.signIn models by answering login requests and sending logouts. The tests cover an expired
 * session renewed through the host, a different user after re-login, a session refused twice and
 * no signed-in user. They also cover a logout with no screen listening and a logout with home in
 * front, including the exit path that opens the host app or its store page. Setup clears shared
 * home state through BackupHomeTest.leaveHomes so each home loads from the servers.
 */
package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The session hand-over with the host app (REQUEST/RESPONSE_UBOX_LOGIN, LOGOUT) on the backup home. */
@RunWith(RobolectricTestRunner.class)
public class BackupLoginTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
        BackupHomeTest.leaveHomes(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Activity openHome() throws Exception {
        return host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0))).get();
    }

    private static String dialogText() {
        // Gives the message of the top backup dialog, or null when none is showing.
        return BackupHomeTest.dialog() == null ? null : BackupHomeTest.text(BackupHomeTest.dialog(), R.id.dialog_message1);
    }

    /**
     * Waits up to five seconds for the expected message, then returns whatever is shown, so a
     * failed wait reports the actual text in the assert.
     */
    private String waitForDialog(int message) throws Exception {
        String text = host.app.getString(message);
        Host.waitFor(() -> text.equals(dialogText()), 5000);
        return dialogText();
    }

    @Test
    public void expiredSessionIsRenewedThroughTheHostAndHomeFinishesLoading() throws Exception {
        host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "contact.db", new byte[600], "MODEL", android.os.Build.MODEL, "DATA_CNT", "3");
        String fresh = host.server.newSession(Host.USER_ID); // the start extras' session has ended; the host app holds a new one
        // The host's sign-in now answers with the fresh session for the same user.
        host.signIn.signIn(Host.IMORY_ID, Host.USER_ID, Host.SESSION_TYPE, fresh);

        Activity home = openHome();
        TextView date = home.findViewById(R.id.home_backup_date);
        // Home has finished loading once the date label starts with the last-backup heading.
        assertTrue(Host.waitFor(() -> date.getText().toString().startsWith("마지막 백업일"), 8000));
        // requests lists what home asked of the host, in order; a single 0 means one renewal was
        // enough.
        assertEquals(Arrays.asList(0), host.signIn.requests);
        assertEquals(Host.USER_ID, CommonUtils.getUserID(home));
        assertEquals(fresh, CommonUtils.getSessionID(home));
        // The renewed session must reach both the common login store and the backup settings.
        assertEquals(fresh, BackupSettingManager.getInstance(home).getSessionID());
        assertNull(dialogText());
    }

    @Test
    public void anotherUserAfterReLoginShowsUserChanged() throws Exception {
        // A second user with a live session is registered, the current user's session ends, and
        // the host then hands over the other user.
        host.server.addUser("imory_other02", "other02", "1", "session-other02", Host.QUOTA);
        host.server.expireSession(Host.USER_ID);
        host.signIn.signIn("imory_other02", "other02", "1", "session-other02");
        openHome();
        assertEquals(host.app.getString(R.string.backup_dialog_message_change_userid), waitForDialog(R.string.backup_dialog_message_change_userid));
    }

    @Test
    public void sessionRefusedTwiceShowsSessionExpired() throws Exception {
        host.server.expireSession(Host.USER_ID); // the host app keeps answering with the ended session
        openHome();
        assertEquals(host.app.getString(R.string.backup_dialog_message_expired_session), waitForDialog(R.string.backup_dialog_message_expired_session));
        // Home asks twice, 0 and then 1, before it gives up with the expired-session dialog.
        assertEquals(Arrays.asList(0, 1), host.signIn.requests);
    }

    @Test
    public void noSignInAnswerShowsLoggedOut() throws Exception {
        host.server.expireSession(Host.USER_ID);
        host.signIn.signIn(null, null, null, null); // nobody is signed in on the host app
        openHome();
        assertEquals(host.app.getString(R.string.backup_dialog_message_logout_ubox), waitForDialog(R.string.backup_dialog_message_logout_ubox));
    }

    @Test
    public void logoutWithNoScreenOpenClearsTheStoredLogin() throws Exception {
        PrefSetting.setPrefValue(host.app, "PREF_UBOX_TOOLS_SESSION_ID", Host.SESSION_ID); // stored by an earlier run
        UBoxToolsLoginReceiver.setListener(null); // no screen of this process has set one
        host.signIn.signOut(host.app);
        // Idling delivers the logout before the stored session is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CommonUtils.getSessionID(host.app));
    }

    @Test
    public void logoutShowsLoggedOutAndOpensTheHostAppOrItsStorePage() throws Exception {
        Activity home = openHome();
        assertTrue(BackupHomeTest.loaded(home, 5000));

        host.signIn.signOut(host.app);
        assertEquals(host.app.getString(R.string.backup_dialog_message_logout_ubox), waitForDialog(R.string.backup_dialog_message_logout_ubox));
        // The stored session is already cleared when the dialog appears.
        assertNull(CommonUtils.getSessionID(home));
        BackupHomeTest.dialog().findViewById(R.id.dialog_button_two2).performClick();
        // The dialog's second button starts a screen with EXIT_HOME set; the same intent is
        // reopened below for both the missing and the installed host app.
        Intent exitHome = shadowOf(host.app).getNextStartedActivity();
        assertTrue(exitHome.getBooleanExtra("EXIT_HOME", false));

        // the host app is missing: its store page
        host.open(exitHome);
        assertEquals(host.app.getString(R.string.backup_dialog_message_install_ubox), waitForDialog(R.string.backup_dialog_message_install_ubox));
        BackupHomeTest.dialog().findViewById(R.id.dialog_button_two2).performClick();
        // With no host app installed, the dialog's second button opens the store page for its
        // package.
        assertEquals("market://details?id=lg.uplusbox", shadowOf(host.app).getNextStartedActivity().getDataString());

        // the host app is installed: its home
        PackageInfo hostApp = new PackageInfo();
        hostApp.packageName = "lg.uplusbox";
        hostApp.versionCode = 1000;
        // A package of that name in the shadow package manager is enough for the app to find the
        // host app.
        shadowOf(host.app.getPackageManager()).installPackage(hostApp);
        Activity second = host.open(exitHome).get();
        Intent hostHome = shadowOf(host.app).getNextStartedActivity();
        // Reopened with EXIT_HOME, the screen starts the host app's entry screen with HOME set and
        // finishes itself.
        assertEquals("lg.uplusbox.controller.DummyEntryActivity", hostHome.getComponent().getClassName());
        assertTrue(hostHome.getBooleanExtra("HOME", false));
        assertTrue(second.isFinishing());
    }

    /** A logout after a sub-screen has closed shows "logged out" on Home. */
    @Test
    public void logoutAfterASubScreenClosedShowsLoggedOutOnHome() throws Exception {
        ActivityController<Activity> home = host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0)));
        assertTrue(BackupHomeTest.loaded(home.get(), 5000));
        // Home goes to the background while a sub-screen opens, finishes and is destroyed, then
        // home comes back; the logout listener must still reach home after this.
        home.pause().stop();
        ActivityController<Activity> info = host.open(new Intent(host.app, BackupInfoActivity.class));
        info.get().finish();
        info.pause().stop().destroy();
        home.restart().resume();

        host.signIn.signOut(host.app);
        assertEquals(host.app.getString(R.string.backup_dialog_message_logout_ubox), waitForDialog(R.string.backup_dialog_message_logout_ubox));
    }
}
