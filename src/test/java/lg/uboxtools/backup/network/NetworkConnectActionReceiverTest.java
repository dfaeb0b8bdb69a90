/*
 * Checks how the backup screens react to connectivity broadcasts. network() changes the shadow
 * network state through HostPhone, sends CONNECTIVITY_ACTION and idles the main looper, so the
 * receiver has run before the test continues. Screens are opened as the host app opens them: by
 * starting the backup service with a screen type, 0 for Home and 1 for the board here. Each test
 * then asserts what the open screen shows after the connection comes back, or, with no screen
 * open, what the receiver stored.
 */
package lg.uboxtools.backup.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** When the connection comes back, the open backup screen loads its lists again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectActionReceiverTest {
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

    private Activity openFromService(int type) throws Exception {
        // get() returns the activity built from the intent the service started.
        return host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", type))).get();
    }

    private void network(boolean connected) {
        HostPhone.setNetwork(host.app, connected);
        // Changing the state alone does nothing here; the receiver learns of it only from this
        // broadcast.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOpenedOfflineLoadsWhenConnectionReturns() throws Exception {
        // A server backup for this user and this device's model, so a successful load changes
        // Home's last backup date line.
        host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "contact.db", new byte[] {1, 2, 3}, "MODEL", Build.MODEL, "DATA_CNT", "1");
        network(false);
        Activity home = openFromService(0);
        // Opened offline, Home shows its default text for having no backup.
        assertEquals(home.getString(R.string.backup_default_none_backup), text(home, R.id.home_backup_date));
        network(true);
        // After reconnecting, the date line switches to the last backup date once the reload
        // finishes.
        assertTrue(Host.waitFor(() -> text(home, R.id.home_backup_date).startsWith("마지막 백업일"), 10000));
    }

    /** The board reloads usage and backup lists 3 s after the connection returns; the screen shows them when it resumes. */
    @Test
    public void backupBoardReloadsWhenConnectionReturns() throws Exception {
        BackupSettingManager.getInstance(host.app).setIsGetServerData(false); // as in a new process: nothing loaded yet
        openFromService(0);
        // Home's first load must finish before the board opens, so the board starts from loaded
        // data.
        Host.waitFor(() -> BackupSettingManager.getInstance(host.app).isGetServerData(), 10000);
        ActivityController<Activity> board = host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 1)));
        assertTrue(Host.waitFor(() -> text(board.get(), R.id.backup_space).contains("/ 10GB"), 5000));
        network(false);
        // The quota is changed while offline, so only the reload after reconnecting can show 5 GB
        // (5 × 1024³ bytes).
        host.user.quota = 5L * 1024 * 1024 * 1024;
        network(true);
        // Lets the 3-second delay before the reload pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The stored space equal to the new quota shows that the reload has reached the settings.
        Host.waitFor(() -> BackupSettingManager.getInstance(host.app).getUplusBoxSpace() == host.user.quota, 5000);
        // The board shows the stored value when it resumes, so pause and resume are what put 5GB
        // on screen.
        board.pause().resume();
        assertTrue(text(board.get(), R.id.backup_space).contains("/ 5GB"));
    }

    /** With no screen open, a returning connection is just recorded. */
    @Test
    public void connectionReturnsWithNoScreenOpen() throws Exception {
        network(false);
        network(true);
        // The connection state the receiver recorded matches what checkNetwork reports now.
        assertEquals(BackupSettingManager.getInstance(host.app).checkNetwork(), BackupSettingManager.getInstance(host.app).getPreConnectNetwork());
    }
}
