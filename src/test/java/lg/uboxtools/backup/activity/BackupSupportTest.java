/*
 * Checks what the two device support screens show once Home has loaded the server's support list.
 * setUp registers two models on the fake server: the running device's model with two unsupported
 * items, and one other model with one. Each test calls openHome first so the list is in place. It
 * then builds a support activity and reads its TextViews by id. The expected strings fix both the
 * item names the screens derive from the server codes and the order of the model rows.
 */
package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the app's server data loaded (Home), the device support screens show this phone's model and OS and
 * what the server's support list says it can't back up or restore.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSupportTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so server data and app state don't carry
     * from one test to the next.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
        // Build.MODEL is the model of the device the test runs on, so the screens treat this row
        // as "my device"; its two codes are the two items named in the unsupported lines below.
        host.server.backup.addSupportedModel(Build.MODEL, "MSG", "BOOKMARK");
        host.server.backup.addSupportedModel("SM-G920", "CALENDAR");
    }

    /** Opens Home, which loads the server's data (support list included). */
    private void openHome() throws Exception {
        // Without clearing the flag, the wait below could pass at once on data loaded earlier, and
        // Home would not fetch the list again.
        BackupSettingManager.getInstance(host.app).setIsGetServerData(false); // as in a new process: nothing loaded yet
        host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0)));
        // The result is not asserted, so a timeout shows up only as failures in the screen
        // assertions that follow.
        Host.waitFor(() -> BackupSettingManager.getInstance(host.app).isGetServerData(), 10000);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void supportScreenShowsDeviceAndSupportList() throws Exception {
        openHome();
        Activity a = host.open(new Intent(host.app, BackupSupportActivity.class)).get();
        assertEquals("-모델이름 : " + Build.MODEL, text(a, R.id.mydevice_model));
        assertEquals("-OS 버전 : " + Build.VERSION.RELEASE, text(a, R.id.mydevice_os));
        assertEquals("- 백업 불가능한 항목 : 메시지, 웹북마크", text(a, R.id.mydevice_backup));
        assertEquals("- 복원 불가능한 항목 : 메시지, 웹북마크", text(a, R.id.mydevice_restore));
        // Rows follow the order the models were added, so SM-G920 is second; its only code,
        // calendar, shows X, and message shows O.
        assertEquals("SM-G920", text(a, R.id.model_name_02));
        assertEquals("X", text(a, R.id.model_calendar_02));
        assertEquals("O", text(a, R.id.model_message_02));
    }

    @Test
    public void deviceInfoScreenShowsUnsupportedItems() throws Exception {
        openHome();
        Activity a = host.open(new Intent(host.app, BackupDeviceInfoActivity.class)).get();
        assertEquals("모델명 : " + Build.MODEL, text(a, R.id.device_model));
        assertEquals(a.getString(R.string.backup_message_backup_not_support) + " 메세지, 웹북마크,", text(a, R.id.backup_not_support));
        assertEquals(a.getString(R.string.backup_message_restore_not_support) + " 메세지, 웹북마크,", text(a, R.id.restore_not_support));
    }

    @Test
    public void supportListLongerThanTheScreenShowsItsFirstFourModels() throws Exception {
        // Adds MODEL-3 through MODEL-6, making six models in all; only four row ids are checked,
        // and they must hold the first four in the order they were registered.
        for (int i = 3; i <= 6; i++)
            host.server.backup.addSupportedModel("MODEL-" + i);
        openHome();
        Activity a = host.open(new Intent(host.app, BackupSupportActivity.class)).get();
        assertEquals(Build.MODEL, text(a, R.id.model_name_01));
        assertEquals("SM-G920", text(a, R.id.model_name_02));
        assertEquals("MODEL-3", text(a, R.id.model_name_03));
        assertEquals("MODEL-4", text(a, R.id.model_name_04));
    }
}
