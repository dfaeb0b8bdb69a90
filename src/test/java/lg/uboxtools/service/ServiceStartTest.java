/*
 * Checks how service intents are routed to screens. startAndOpen hands an intent to the service,
 * asserts the activity class of the intent it returns, opens that activity and idles briefly so
 * its start-up work can run. Backup service types 0 to 3 and the four document sub types each map
 * to one screen, while the photo service returns no intent and only shows a toast. Each test gets
 * a fresh Host, and setUp switches the home coach guide off before any screen opens.
 */
package lg.uboxtools.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import lg.uboxtools.backup.activity.BackupHomeActivity;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.activity.BackupSettingActivity;
import lg.uboxtools.docviewer.ui.activity.DocViewerActivity;
import lg.uboxtools.docviewer.ui.activity.ScrapMainActivity;
import lg.uboxtools.docviewer.ui.activity.ScrapViewerActivity;
import lg.uboxtools.docviewer.ui.activity.UploadScrapActivity;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each way the host app starts the app opens the screen the service names, and it comes up. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {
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

    private Activity startAndOpen(Intent service, Class<?> expected) throws Exception {
        Intent started = host.startService(service);
        // host.startService returns the activity intent the service would start, and its component
        // names the chosen screen.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity a = host.open(started).get();
        // Idles 300 ms so the opened screen's asynchronous start-up can run before the next start.
        Host.waitFor(() -> false, 300);
        return a;
    }

    @Test
    public void backupStartsOpenTheirScreens() throws Exception {
        startAndOpen(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0), BackupHomeActivity.class);
        // Types 1 and 2 both open BackupMainActivity and differ only in backup_type: type 1 passes
        // 0 and type 2 passes 1.
        Activity backup = startAndOpen(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 1), BackupMainActivity.class);
        assertEquals(0, backup.getIntent().getIntExtra("backup_type", -1));
        Activity restore = startAndOpen(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 2), BackupMainActivity.class);
        assertEquals(1, restore.getIntent().getIntExtra("backup_type", -1));
        // Type 3 opens the backup settings screen.
        startAndOpen(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 3), BackupSettingActivity.class);
    }

    @Test
    public void docviewerStartsOpenTheirScreens() throws Exception {
        // The document must exist on the server for the viewer to stay open, as the next assertion
        // checks.
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "문서", 3, 600, 800);
        Activity viewer = startAndOpen(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "DOCVIEWER")
                .putExtra("EXTRA_DOC_ID", doc.fileId).putExtra("EXTRA_DOC_TITLE", "문서"), DocViewerActivity.class);
        assertFalse(viewer.isFinishing());
        startAndOpen(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAP")
                .putExtra("EXTRA_SCRAP_URL", host.server.url("/page.html")), UploadScrapActivity.class);
        // The scrap viewer needs an existing scrap id, so a scrap is added first.
        DocHost.Scrap scrap = host.server.doc.addScrap(Host.USER_ID, "스크랩", host.server.url("/page.html"));
        startAndOpen(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAPVIEWER")
                .putExtra("EXTRA_SCRAP_ID", scrap.id).putExtra("EXTRA_SCRAP_TITLE", "스크랩"), ScrapViewerActivity.class);
        // The list screen needs no id and opens from the sub type alone.
        startAndOpen(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAPLIST"), ScrapMainActivity.class);
    }

    @Test
    public void photoServiceOnlyShowsItsNotice() {
        // The photo service yields no screen to open.
        assertNull(host.startService(host.serviceIntent("PHOTO_SERVICE")));
        // Only the opening words of the toast are checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("포토앨범이"));
    }
}
