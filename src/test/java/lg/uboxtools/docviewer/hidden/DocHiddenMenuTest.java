/*
 * Tests the docviewer's hidden settings menu. The first test opens the scrap book through the
 * docviewer service and enters a six-press volume key sequence. In the menu it picks a server,
 * debug trace and the imory login type, then saves. It checks that the stored choice changes the
 * request URL and the fields of the next scrap list request on the fake server. The other two
 * tests build the menu directly: leaving with back stores nothing, and saving without tapping a
 * server keeps the stored one.
 */
package lg.uboxtools.docviewer.hidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.docviewer.server.ion.IonLog;
import lg.uboxtools.docviewer.server.request.constant.Command;
import lg.uboxtools.docviewer.server.request.constant.RequestUrl;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The docviewer hidden menu, opened by the volume keys on the scrap book. */
@RunWith(RobolectricTestRunner.class)
public class DocHiddenMenuTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        BackupSettingManager.setDebugState(host.app, false); // kept outside the app's files between tests
        host.stop();
    }

    private Activity scrapBook() throws Exception {
        // Asks the docviewer service for its scrap list screen and returns the activity it starts.
        return host.open(host.startService(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAPLIST"))).get();
    }

    /** The fields of the last scrap list request the server got. */
    private Map<String, List<String>> lastScrapList() {
        // Goes through every received request in order and keeps the last one whose cmd is
        // scrapList; null if there is none.
        Map<String, List<String>> last = null;
        for (Map<String, List<String>> fields : host.server.received())
            if (fields.get("cmd").contains("scrapList"))
                last = fields;
        return last;
    }

    @Test
    public void keySequenceOpensMenuAndSavedSettingsApplyToNextRequest() throws Exception {
        Activity main = scrapBook();
        // The first scrap list request carries the session id; this is the baseline the saved
        // settings change later.
        assertTrue(Host.waitFor(() -> lastScrapList() != null, 5000));
        assertTrue(lastScrapList().containsKey("sessionid"));
        // Up, up, down, down, up, down; each key is sent as a down event followed by an up event.
        int[] keys = {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN};
        for (int key : keys) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Finishing the sequence starts the hidden menu and finishes the scrap book.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DocHiddenMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        Activity menu = host.open(next).get();
        ListView servers = (ListView) menu.findViewById(R.id.hidden_menu_server_list);
        // Taps row 1, passing 1 as both position and id.
        servers.performItemClick(servers.getAdapter().getView(1, null, servers), 1, 1); // Alpha
        menu.findViewById(R.id.hidden_menu_debug_trace_radio_btn).performClick();
        menu.findViewById(R.id.hidden_menu_login_type_imory_radio_btn).performClick();
        menu.findViewById(R.id.hidden_menu_save).performClick();
        // The toast confirms the save, and the menu closes.
        assertEquals("설정이 저장 되었습니다.\n앱을 재 구동 해주십시오.", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());

        // the server chosen, where the server setting does not override it
        String standIn = PrefSetting.getPrefValue(host.app, PrefSetting.PREF_SERVER_HOST, (String) null);
        // The host setting is cleared only while the URL is built, and is put back on the
        // following lines so later requests go where they went before.
        PrefSetting.setPrefValue(host.app, PrefSetting.PREF_SERVER_HOST, (String) null);
        // The URL now comes from the server picked in the menu.
        assertEquals("http://203.0.113.1/scrap.im", RequestUrl.get(host.app, Command.SCRAP_LIST));
        PrefSetting.setPrefValue(host.app, PrefSetting.PREF_SERVER_HOST, standIn);

        // the next request sends the imory id instead of the session, with the debug log on
        int before = host.server.received().size();
        scrapBook();
        // Waits for a request newer than the count taken before; its fields must contain imoryId.
        assertTrue(Host.waitFor(() -> host.server.received().size() > before && lastScrapList() != null
                && lastScrapList().containsKey("imoryId"), 5000));
        // With the imory login type, the user's id is sent in place of the session id.
        assertEquals(Host.IMORY_ID, lastScrapList().get("imoryId").get(0));
        assertFalse(lastScrapList().containsKey("sessionid"));
        // Debug trace turned the IonLog debug flag on.
        assertTrue(IonLog.debug);
    }

    @Test
    public void leavingWithoutSavingKeepsSettings() throws Exception {
        // Built directly, without going through the service or the key sequence.
        ActivityController<DocHiddenMenuActivity> menu = Robolectric.buildActivity(DocHiddenMenuActivity.class).setup();
        ListView servers = (ListView) menu.get().findViewById(R.id.hidden_menu_server_list);
        // Picks row 5 and the imory login type, then leaves with back instead of saving.
        servers.performItemClick(servers.getAdapter().getView(5, null, servers), 5, 5);
        menu.get().findViewById(R.id.hidden_menu_login_type_imory_radio_btn).performClick();
        menu.get().onBackPressed();
        menu.pause().stop().destroy();
        assertEquals("설정이 저장 되지 않았습니다.", ShadowToast.getTextOfLatestToast());
        // -1 is the default, so no server was stored, and the request-param flag keeps its default
        // of true.
        assertEquals(-1, PrefSetting.getPrefValue(host.app, PrefSetting.PREF_DOC_HIDDEN_SERVER, -1));
        assertTrue(PrefSetting.getPrefValue(host.app, PrefSetting.PREF_DOC_HIDDEN_SERVER_REQUEST_PARAM, true));
    }

    @Test
    public void savingWithoutPickingAServerKeepsTheStoredOne() throws Exception {
        // saving other settings without tapping a server row keeps the server already stored
        PrefSetting.setPrefValue(host.app, PrefSetting.PREF_DOC_HIDDEN_SERVER, 1);
        // Server 1 is already stored; only debug trace is changed before saving.
        ActivityController<DocHiddenMenuActivity> menu = Robolectric.buildActivity(DocHiddenMenuActivity.class).setup();
        menu.get().findViewById(R.id.hidden_menu_debug_trace_radio_btn).performClick();
        menu.get().findViewById(R.id.hidden_menu_save).performClick();
        // Still 1, so an untouched server list does not overwrite the stored choice.
        assertEquals(1, PrefSetting.getPrefValue(host.app, PrefSetting.PREF_DOC_HIDDEN_SERVER, -1));
    }
}
