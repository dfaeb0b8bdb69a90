/*
 * Robolectric tests for deleting backups through the manager screens, run against an in-process
 * host whose server holds the seeded backups. Each test seeds contact and app backups on the
 * server, opens home, taps its Manager button, then opens a per-type screen from the manager's
 * list to tick and delete backups. Each test checks the toast, the rows left on screen, the
 * manager's count row and the server's stored file names. openManager must run first, since it
 * sets the manager controller that openRow and backToManager pause and resume.
 */
package lg.uboxtools.backup.activity;

import static lg.uboxtools.backup.activity.BackupScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.host.BackupHost;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home's Manager button lists backups per type; data and app backups are deleted on the server from their screens. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    /**
     * Positions in the manager's list: contacts are row 0 and apps row 5, and the third test taps
     * row 1 as the call log.
     */
    private static final int CONTACT_ROW = 0, APP_ROW = 5;
    private Host host;
    private ActivityController<Activity> manager;

    @Before
    public void setUp() throws Exception {
        // Runs before Host.start, so each test starts its host from the same process state.
        resetProcessState();
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
    }

    @After
    public void tearDown() {
        // Stops the host started in setUp, so no test shares a host with the next one.
        host.stop();
    }

    /**
     * Stores a contact backup whose DATA_CNT the screens show as its count: a count of 4 appears
     * as "[4개 데이터]", and its content length is 600 + count, so 604 bytes.
     */
    private BackupHost.Backup seedContacts(String fileName, int count) {
        return host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", fileName, new byte[600 + count],
                "MODEL", Build.MODEL, "DATA_CNT", String.valueOf(count));
    }

    /**
     * Stores an app backup as pkg + ".apk", the name that stored() later reports; APP_NAME is the
     * text its row shows, such as "[Alpha]".
     */
    private BackupHost.Backup seedApp(String pkg, String name) {
        return host.server.backup.addBackup(Host.IMORY_ID, "2", "1012", pkg + ".apk", new byte[1000], "APP_NAME", name,
                "AUTH_TYPE", "2", "AUTH_DATA", "tester@gmail.com", "INSTALL_DATE", "1000", "VERSION", "1.2|3", "PACKAGE", pkg);
    }

    /**
     * Collects the FILE_NAME of every backup the server holds for the test user, which the tests
     * use to check what a delete really removed.
     */
    private List<String> stored() {
        List<String> names = new ArrayList<String>();
        for (BackupHost.Backup b : host.server.backup.backups(Host.IMORY_ID))
            names.add(b.get("FILE_NAME"));
        return names;
    }

    /** Home, then its Manager button. */
    private ListView openManager() throws Exception {
        Activity home = openHome(host);
        home.findViewById(R.id.home_btn_manager).performClick();
        // Keeps the controller in the manager field, since the pause and resume helpers act on it.
        manager = open(host, nextStarted(host, BackupManagerActivity.class));
        return manager.get().findViewById(R.id.backup_list);
    }

    private static String row(ListView list, int position) {
        // Builds the row view fresh, passing no view to reuse, and flattens its text, so the
        // manager's current count for that type is read.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Taps a row of the manager's list; the screen it opens covers the manager. */
    private Activity openRow(ListView list, int position, Class<?> screen) throws Exception {
        // Clicks by position with no view and id 0, as a user tap would reach the list's item
        // listener.
        list.performItemClick(null, position, 0);
        Activity opened = open(host, nextStarted(host, screen)).get();
        // Pauses the manager as if the new screen covered it, so that a later resume runs its
        // resume path.
        manager.pause();
        return opened;
    }

    private void backToManager(Activity screen) {
        screen.findViewById(R.id.common_button_three3).performClick(); // cancel
        // Resuming is what lets the manager's row show the new count; the tests read the row only
        // after this call.
        manager.resume();
    }

    /** Ticks the shown row holding the text. */
    private static void tickRow(android.view.ViewGroup list, String text) {
        // Only looks at child views that exist, so a row the list hasn't laid out can't be ticked;
        // every matching row gets ticked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                list.getChildAt(i).findViewById(R.id.listItem_checkbox).performClick();
    }

    private static void confirmDelete(Activity screen, String question) {
        // The second button starts the delete; the dialog holding the question must then be
        // confirmed with "확인".
        screen.findViewById(R.id.common_button_three2).performClick();
        press(dialogWith(question), "확인");
    }

    @Test
    public void deletesOneDataAndOneAppBackup() throws Exception {
        seedContacts("BRS_CONTACT_3.db", 3);
        seedContacts("BRS_CONTACT_4.db", 4);
        seedApp("com.example.alpha", "Alpha");
        seedApp("com.example.beta", "Beta");
        ListView list = openManager();
        // Two contact backups are counted as "[2개 데이터]" on the contacts row.
        assertEquals("[주소록][2개 데이터]", row(list, CONTACT_ROW));
        assertEquals("[내 앱][2개 앱]", row(list, APP_ROW));

        Activity data = openRow(list, CONTACT_ROW, BackupDataDeleteActivity.class);
        ExpandableListView files = data.findViewById(R.id.backup_list);
        assertTrue(screen(data), screen(data).contains("[4개 데이터]") && screen(data).contains("[3개 데이터]"));
        tickRow(files, "[4개 데이터]");
        confirmDelete(data, "선택한 백업 데이터를 삭제하시겠습니까?");
        // The delete is judged done only when its toast shows, so the check waits for it rather
        // than reading the latest toast at once.
        assertTrue(Host.waitFor(() -> "선택한 백업 데이터가 삭제되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(screen(data), !screen(data).contains("[4개 데이터]") && screen(data).contains("[3개 데이터]"));
        backToManager(data);
        assertEquals("[주소록][1개 데이터]", row(list, CONTACT_ROW));

        Activity apps = openRow(list, APP_ROW, BackupAppRestoreActivity.class);
        // The app screen opened from the manager labels its second button as delete.
        assertEquals("[삭제]", texts(apps.findViewById(R.id.common_button_three2)));
        tickRow(apps.findViewById(R.id.backup_list), "[Alpha]");
        confirmDelete(apps, "선택한 앱 백업을 삭제하시겠습니까?");
        assertTrue(Host.waitFor(() -> "선택한 앱 백업이 삭제되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(screen(apps), !screen(apps).contains("[Alpha]") && screen(apps).contains("[Beta]"));
        backToManager(apps);
        assertEquals("[내 앱][1개 앱]", row(list, APP_ROW));

        // Four backups were seeded and one of each type deleted, so only the unticked two remain
        // on the server.
        List<String> kept = stored();
        assertEquals(2, kept.size());
        assertTrue(kept.toString(), kept.contains("BRS_CONTACT_3.db") && kept.contains("com.example.beta.apk"));
    }

    @Test
    public void selectAllDeletesEveryBackupOfTheType() throws Exception {
        seedContacts("BRS_CONTACT_1.db", 3);
        seedContacts("BRS_CONTACT_2.db", 4);
        seedApp("com.example.alpha", "Alpha");
        seedApp("com.example.beta", "Beta");
        ListView list = openManager();

        Activity data = openRow(list, CONTACT_ROW, BackupDataDeleteActivity.class);
        // The first button selects every backup of the type, which changes the question to its
        // "delete all" form.
        data.findViewById(R.id.common_button_three1).performClick();
        confirmDelete(data, "백업 데이터를 모두 삭제하시겠습니까?");
        assertTrue(Host.waitFor(() -> "백업 데이터가 모두 삭제되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After deleting every backup the screen closes itself, so the manager is resumed without
        // pressing cancel.
        assertTrue(data.isFinishing());
        manager.resume();
        assertEquals("[주소록][데이터 없음]", row(list, CONTACT_ROW));

        Activity apps = openRow(list, APP_ROW, BackupAppRestoreActivity.class);
        apps.findViewById(R.id.common_button_three1).performClick();
        confirmDelete(apps, "앱 백업을 모두 삭제하시겠습니까?");
        assertTrue(Host.waitFor(() -> "앱 백업이 모두 삭제되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(apps.isFinishing());
        manager.resume();
        assertEquals("[내 앱][데이터 없음]", row(list, APP_ROW));
        // All four seeded backups are gone from the server.
        assertEquals(0, stored().size());
    }

    @Test
    public void nothingToManageOrNothingTickedDeletesNothing() throws Exception {
        seedContacts("BRS_CONTACT_1.db", 3);
        seedApp("com.example.alpha", "Alpha");
        ListView list = openManager();
        // A type with no backups shows a toast and opens no screen, as the null from nextStarted
        // confirms.
        list.performItemClick(null, 1, 0); // call log: no backups
        assertEquals("백업된 데이터가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(host, BackupDataDeleteActivity.class));

        Activity data = openRow(list, CONTACT_ROW, BackupDataDeleteActivity.class);
        // Pressing delete with nothing ticked only shows a toast; no dialog is confirmed.
        data.findViewById(R.id.common_button_three2).performClick();
        assertEquals("삭제할 백업 데이터를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        backToManager(data);
        Activity apps = openRow(list, APP_ROW, BackupAppRestoreActivity.class);
        apps.findViewById(R.id.common_button_three2).performClick();
        assertEquals("삭제할 앱을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        // Neither the tap on an empty type nor the deletes with nothing ticked removed anything
        // from the server.
        assertEquals(2, stored().size());
    }

    @Test
    public void serverErrorKeepsTheBackupListed() throws Exception {
        BackupHost.Backup contacts = seedContacts("BRS_CONTACT_1.db", 3);
        BackupHost.Backup app = seedApp("com.example.alpha", "Alpha");
        ListView list = openManager();
        // The manager already loaded its list, so both backups stay on screen while the server no
        // longer has them.
        synchronized (host.server) { // gone from the server behind the app's back: del.jsp answers an error
            host.user.backups.remove(contacts);
            host.user.backups.remove(app);
        }

        Activity data = openRow(list, CONTACT_ROW, BackupDataDeleteActivity.class);
        data.findViewById(R.id.common_button_three1).performClick();
        confirmDelete(data, "백업 데이터를 모두 삭제하시겠습니까?");
        assertTrue(Host.waitFor(() -> "데이터 삭제에 실패 했습니다. 잠시 후 다시 시도해 주세요".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(screen(data), screen(data).contains("[3개 데이터]"));
        backToManager(data);
        // After the failed delete the manager still counts the contact backup.
        assertEquals("[주소록][1개 데이터]", row(list, CONTACT_ROW));

        Activity apps = openRow(list, APP_ROW, BackupAppRestoreActivity.class);
        tickRow(apps.findViewById(R.id.backup_list), "[Alpha]");
        // With the only app ticked, the expected question is the "delete all" form.
        confirmDelete(apps, "앱 백업을 모두 삭제하시겠습니까?");
        assertTrue(Host.waitFor(() -> "앱 백업을 삭제하지 못했습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the failure the app stays listed and the selection count shows zero again.
        assertTrue(screen(apps), screen(apps).contains("[Alpha]") && screen(apps).contains("[선택한 앱 0개]"));
    }

    /** The delete screen opened without a type closes and is torn down cleanly. */
    @Test
    public void deleteScreenWithoutATypeClosesCleanly() throws Exception {
        // The intent carries no extras, so the screen gets no backup type.
        ActivityController<Activity> data = host.open(new Intent(host.app, BackupDataDeleteActivity.class));
        assertTrue(data.get().isFinishing());
        // Runs the rest of the lifecycle on the finishing screen to check that teardown completes
        // without error.
        data.pause().stop().destroy();
    }
}
