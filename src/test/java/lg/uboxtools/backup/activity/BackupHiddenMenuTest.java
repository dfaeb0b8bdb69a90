/*
 * Drives the settings screen and the hidden menu through a shared Host, which starts the app's
 * service, opens the screens it asks for and fakes the backup server. The first test checks that
 * only the exact twelve-key volume sequence starts the hidden menu. The second turns on the menu's
 * "all supported" and debug choices. It then reopens home in a fresh-process state and expects the
 * debug flags set and the data and app rows marked supported. Setup marks the home coach guide as
 * seen so no guide covers the screens.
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
import android.view.KeyEvent;
import android.widget.ListView;

import com.valdafen.BRService.Util.BRSUtil;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.docviewer.util.log.LogUtil;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The volume-key sequence in the settings opens the hidden menu; its choices are stored and take effect. */
@RunWith(RobolectricTestRunner.class)
public class BackupHiddenMenuTest {
    /**
     * Short names keep the press sequences below readable as patterns of up and down keys.
     */
    private static final int U = KeyEvent.KEYCODE_VOLUME_UP, D = KeyEvent.KEYCODE_VOLUME_DOWN;
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
    }

    @After
    public void tearDown() {
        // the app's singletons outlive the test: leave the menu's settings as a new install has them
        BackupSettingManager.getInstance(host.app).setAllSupported(false);
        BackupSettingManager.setDebugState(host.app, false);
        LogUtil.setDebug(false);
        BRSUtil.setDebug(false);
        host.stop();
    }

    /**
     * host.startService returns the intent the service started and host.open builds that screen;
     * type 3 gives the settings screen the volume test presses keys on.
     */
    private Activity openFromService(int type) throws Exception {
        return host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", type))).get();
    }

    /**
     * Each key is sent as a down and then an up event, so a handler that acts on either sees the
     * press.
     */
    private static void press(Activity a, int... keys) {
        for (int key : keys) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void volumeSequenceOpensMenu() throws Exception {
        Activity setting = openFromService(3);
        // With earlier starts cleared, the null check below can only reflect this key sequence.
        shadowOf(host.app).clearNextStartedActivities();
        // These twelve keys differ from the menu's sequence only in the last two, so a near miss
        // must start nothing.
        press(setting, U, U, U, D, D, D, U, U, D, D, D, U);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        press(setting, U, U, U, D, D, D, U, U, D, D, U, D);
        assertEquals(BackupHiddenMenuActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allSupportedAndDebugStoredAndTakeEffect() throws Exception {
        // The fake server registers this device's model with its data kinds before any home loads,
        // so the support lookup has an entry for the device.
        host.server.backup.addSupportedModel(Build.MODEL, "ADDR", "HISTORY", "MSG", "CALENDAR", "BOOKMARK", "APP");
        Activity menu = host.open(new Intent(host.app, BackupHiddenMenuActivity.class)).get();
        ListView supported = menu.findViewById(R.id.supprted_list);
        ListView debug = menu.findViewById(R.id.debug_list);
        // Item 1 of each list is the choice that turns the setting on, as the asserts after OK
        // confirm.
        shadowOf(supported).performItemClick(1);
        shadowOf(debug).performItemClick(1);
        menu.findViewById(R.id.btn_ok).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(menu.getString(R.string.backup_message_restart_app), ShadowToast.getTextOfLatestToast());
        assertTrue(BackupSettingManager.getInstance(host.app).getAllSupported());
        assertTrue(BackupSettingManager.getDebugState(host.app));

        LogUtil.setDebug(false);
        BRSUtil.setDebug(false);
        BackupSettingManager.getInstance(host.app).setIsGetServerData(false); // as in a new process: nothing loaded yet
        // Opening home is what applies the stored debug state, so the flags cleared just above
        // must be set again by the app itself.
        openFromService(0);
        assertEquals(1, LogUtil.getDebug());
        assertTrue(BRSUtil.getDebug());
        // Waits up to 10 s for home's server load, which fills the process manager's lists read
        // below.
        Host.waitFor(() -> BackupSettingManager.getInstance(host.app).isGetServerData(), 10000);
        BackupProcessManager pm = BackupProcessManager.getInstance(host.app);
        for (String type : new String[] {"contact", "call", "message", "calendar", "bookmark"})
            assertTrue(type, pm.getListData().get(pm.getListGroupIndex("data")).getBackupInfo(type).isSupported());
        assertTrue(pm.getListData().get(pm.getListGroupIndex("app")).getBackupInfo("app").isSupported());
    }
}
