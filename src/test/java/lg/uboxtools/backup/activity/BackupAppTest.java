/*
 * Drives app backup and restore through Host. Each test installs test apps or seeds server
 * backups, opens Main for backup (type 0) or restore (type 1), taps its app row and works the
 * listing screen, then the manager screen that does the upload or install. Results are checked on
 * the screens' texts, the toasts and dialogs, the backups stored on the local server, and the
 * intents the app starts. setUp calls resetProcessState and starts a fresh host, and tearDown
 * stops it, so no two tests share a host.
 */
package lg.uboxtools.backup.activity;

import static lg.uboxtools.backup.activity.BackupScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Apps backed up from Main's "my apps" row, restored and installed; sort, selection, missing APK, failed install. */
@RunWith(RobolectricTestRunner.class)
public class BackupAppTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        resetProcessState();
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Taps the app row on Main opened with the given type, then opens the screen that the tap
     * started, which must be of the given class.
     */
    private Activity openAppScreen(int type, Class<?> screen) throws Exception {
        tapAppRow(openMain(host, type));
        return open(host, nextStarted(host, screen)).get();
    }

    /** Waits for the next install request the app makes (an activity or the carrier's installer service). */
    private Intent awaitInstallRequest(boolean carrier) throws Exception {
        // Each poll takes one started intent off the queue, so intents of other types are dropped.
        // Only the APK MIME type is kept, and the wait fails after 10 s.
        Intent[] got = new Intent[1];
        Host.waitFor(() -> {
            Intent i = carrier ? shadowOf(host.app).getNextStartedService() : shadowOf(host.app).getNextStartedActivity();
            if (i != null && "application/vnd.android.package-archive".equals(i.getType()))
                got[0] = i;
            return got[0] != null;
        }, 10000);
        assertNotNull("no install request", got[0]);
        return got[0];
    }

    private BackupHost.Backup seedAppBackup(String pkg, String name, int size) {
        // Seeds a backup in category "2" holding the given number of bytes as the APK. VERSION
        // uses the "1.2|3" form that a fresh backup in backsUpTwoAppsAndRestoresThem is shown to
        // store.
        return host.server.backup.addBackup(Host.IMORY_ID, "2", "1012", pkg + ".apk", new byte[size], "APP_NAME", name,
                "AUTH_TYPE", "2", "AUTH_DATA", "tester@gmail.com", "INSTALL_DATE", "1000", "VERSION", "1.2|3", "PACKAGE", pkg);
    }

    @Test
    public void backsUpTwoAppsAndRestoresThem() throws Exception {
        Map<String, byte[]> apks = new HashMap<String, byte[]>();
        // The third argument is the size and the fourth the install date, as the sort test shows.
        // The APK bytes are kept per package so they can be compared with the upload and, later,
        // with the installed file.
        apks.put("com.example.alpha", Files.readAllBytes(installApp(host.app, "com.example.alpha", "Alpha", 2000, 1000).toPath()));
        apks.put("com.example.beta", Files.readAllBytes(installApp(host.app, "com.example.beta", "Beta", 3000, 2000).toPath()));

        Activity pick = openAppScreen(0, BackupAppBackupActivity.class);
        assertNotNull(nextStarted(host, BackupAppBackupCoachGuideActivity.class));
        // Beta's 3000 bytes show as 2.93KB (3000 / 1024 = 2.93), and its version shows as v1.2,
        // the part before "|".
        assertTrue(screen(pick), screen(pick).contains("[Beta][백업 내역 없음][v1.2][(2.93KB)]"));
        pick.findViewById(R.id.common_button_three1).performClick(); // select all
        // With both apps selected, 2000 + 3000 = 5000 bytes, shown as 4.88KB.
        assertTrue(screen(pick), screen(pick).contains("[선택한 앱 2개][용량 4.88KB]"));
        pick.findViewById(R.id.common_button_three2).performClick();
        Activity progress = open(host, nextStarted(host, BackupAppManagerActivity.class)).get();
        assertTrue(Host.waitFor(() -> screen(progress).contains("[앱 백업이 완료되었습니다.]"), 15000));
        assertTrue(screen(progress), screen(progress).contains("[Beta][백업 완료]") && screen(progress).contains("[Alpha][백업 완료]"));

        // Each upload must be an app backup in category "2", keep the version string whole, and
        // carry exactly the installed APK bytes, matched through its PACKAGE.
        List<BackupHost.Backup> stored = host.server.backup.backups(Host.IMORY_ID);
        assertEquals(2, stored.size());
        for (BackupHost.Backup b : stored) {
            assertEquals("2", b.get("CATEGORY"));
            assertEquals("1.2|3", b.get("VERSION"));
            assertArrayEquals(apks.get(b.get("PACKAGE")), b.data);
        }

        // a phone without the apps restores them
        uninstallApp(host.app, "com.example.alpha");
        uninstallApp(host.app, "com.example.beta");
        // In restore mode, Main now sums the two server backups: 2 apps, 4.88KB.
        BackupMainActivity main = openMain(host, 1);
        assertTrue(appRowText(main), appRowText(main).contains("(2개,4.88KB)"));
        tapAppRow(main);
        Activity choose = open(host, nextStarted(host, BackupAppRestoreActivity.class)).get();
        assertNotNull(nextStarted(host, BackupAppRestoreCoachGuideActivity.class));
        choose.findViewById(R.id.common_button_three1).performClick();
        choose.findViewById(R.id.common_button_three2).performClick(); // install
        ActivityController<Activity> manager = open(host, nextStarted(host, BackupAppManagerActivity.class));
        // One install request is expected per app, each an ACTION_VIEW on a local file named after
        // its package whose bytes must match the backup.
        for (int n = 0; n < 2; n++) {
            Intent install = awaitInstallRequest(false);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            File apk = new File(install.getData().getPath());
            String pkg = apk.getName().replace(".apk", "");
            assertArrayEquals(apks.get(pkg), Files.readAllBytes(apk.toPath()));
            manager.pause(); // the system installer is on top until the package is added
            // The package-added broadcast reports that app as installed; idling the main looper
            // delivers it before the screen resumes.
            host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
            shadowOf(Looper.getMainLooper()).idle();
            manager.resume();
        }
        assertTrue(Host.waitFor(() -> screen(manager.get()).contains("[앱 복원이 완료되었습니다.]"), 10000));
        assertTrue(screen(manager.get()), screen(manager.get()).contains("[Alpha][복원 완료]") && screen(manager.get()).contains("[Beta][복원 완료]"));
    }

    @Test
    public void sortDialogOrdersByDateSizeAndName() throws Exception {
        // Install dates 1000, 2000 and 3000 with sizes 1000, 3000 and 2000 give three different
        // orders.
        installApp(host.app, "com.example.alpha", "alpha", 1000, 1000);
        installApp(host.app, "com.example.bravo", "Bravo", 3000, 2000);
        installApp(host.app, "com.example.charlie", "Charlie", 2000, 3000);
        Activity pick = openAppScreen(0, BackupAppBackupActivity.class);
        ListView list = pick.findViewById(R.id.backup_list);
        // The default order is newest first by install date: Charlie 3000, Bravo 2000, alpha 1000.
        assertArrayEquals(new String[] {"Charlie", "Bravo", "alpha"}, names(list));
        sortBy(pick, "용량순");
        // By size: Bravo 3000, Charlie 2000, alpha 1000.
        assertArrayEquals(new String[] {"Bravo", "Charlie", "alpha"}, names(list));
        sortBy(pick, "이름순");
        // By name with case ignored, lowercase alpha comes before Bravo, where a plain character
        // order would put it last.
        assertArrayEquals(new String[] {"alpha", "Bravo", "Charlie"}, names(list));
        sortBy(pick, "최신순");
        assertArrayEquals(new String[] {"Charlie", "Bravo", "alpha"}, names(list));
    }

    private void sortBy(Activity screen, String label) {
        screen.findViewById(R.id.backup_sorting).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.sort_dialog_list);
        // The position is looked up in the same string array the dialog lists; an unknown label
        // gives -1.
        int i = Arrays.asList(screen.getResources().getStringArray(R.array.backup_sort_list)).indexOf(label);
        options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] names(ListView list) {
        // Measuring and laying out make the ListView create its row views. Only rows that fit in
        // 480×800 are read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        String[] r = new String[list.getChildCount()];
        for (int i = 0; i < r.length; i++)
            r[i] = ((TextView) list.getChildAt(i).findViewById(R.id.listItem_title)).getText().toString();
        return r;
    }

    // an app with two launcher activities is listed and counted once
    @Test
    public void appWithTwoLauncherActivitiesListedOnce() throws Exception {
        installApp(host.app, "com.example.alpha", "Alpha", 1000, 1000);
        ResolveInfo second = new ResolveInfo();
        second.activityInfo = new ActivityInfo();
        second.activityInfo.packageName = "com.example.alpha";
        second.activityInfo.name = "com.example.alpha.Second";
        // Adds a second launcher entry for the same package; LAUNCHER comes from BackupScreens.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(LAUNCHER, second);
        Activity pick = openAppScreen(0, BackupAppBackupActivity.class);
        assertArrayEquals(new String[] {"Alpha"}, names(pick.findViewById(R.id.backup_list)));
        pick.findViewById(R.id.common_button_three1).performClick(); // select all
        // Selecting all still counts that package once.
        assertTrue(screen(pick), screen(pick).contains("[선택한 앱 1개]"));
    }

    @Test
    public void nothingSelectedStartsNothing() throws Exception {
        installApp(host.app, "com.example.alpha", "Alpha", 1000, 1000);
        Activity pick = openAppScreen(0, BackupAppBackupActivity.class);
        // With nothing ticked, the start button only shows a toast and no manager screen opens;
        // restore below is checked the same way.
        pick.findViewById(R.id.common_button_three2).performClick();
        assertEquals("백업할 앱을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(host, BackupAppManagerActivity.class));

        // A server backup gives the restore list one entry, left unselected.
        seedAppBackup("com.example.gamma", "Gamma", 1000);
        Activity choose = openAppScreen(1, BackupAppRestoreActivity.class);
        choose.findViewById(R.id.common_button_three2).performClick();
        assertEquals("설치할 앱을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(host, BackupAppManagerActivity.class));
    }

    @Test
    public void apkGoneBeforeUploadStopsThatApp() throws Exception {
        File apk = installApp(host.app, "com.example.alpha", "Alpha", 1000, 1000);
        Activity pick = openAppScreen(0, BackupAppBackupActivity.class);
        pick.findViewById(R.id.common_button_three1).performClick();
        // The APK is removed after it was listed and selected but before the upload starts.
        assertTrue(apk.delete());
        pick.findViewById(R.id.common_button_three2).performClick();
        Activity progress = open(host, nextStarted(host, BackupAppManagerActivity.class)).get();
        Dialog[] notice = new Dialog[1];
        assertTrue(Host.waitFor(() -> (notice[0] = dialogWith("Alpha 앱이 삭제되어 백업할 수 없습니다.")) != null, 10000));
        press(notice[0], "확인");
        assertTrue(screen(progress), Host.waitFor(() -> screen(progress).contains("[Alpha][백업이 중단되었습니다]"), 5000));
        // No stored backup holds data, so nothing of the app was uploaded.
        for (BackupHost.Backup b : host.server.backup.backups(Host.IMORY_ID))
            assertNull(b.data);
    }

    @Test
    public void carrierInstallerFailureMarksAppFailed() throws Exception {
        TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name must be set before the host restarts, so that the new process reads
        // it.
        shadowOf(tm).setNetworkOperatorName("LG U+");
        host.stop();
        host = Host.start(); // the app's process starts on this carrier's phone
        seedAppBackup("com.example.gamma", "Gamma", 1000);
        Activity choose = openAppScreen(1, BackupAppRestoreActivity.class);
        choose.findViewById(R.id.common_button_three1).performClick();
        choose.findViewById(R.id.common_button_three2).performClick();
        Activity progress = open(host, nextStarted(host, BackupAppManagerActivity.class)).get();
        Intent install = awaitInstallRequest(true);
        // Under this operator the install goes to an installer service instead of an activity, and
        // the file it names must exist on disk.
        assertEquals("com.priralio.installer.service.InstallService", install.getComponent().getClassName());
        assertTrue(new File(install.getData().getPath()).isFile());
        // The installer's result broadcast, with code 808, must move Gamma's row to the
        // install-failed state.
        host.app.sendBroadcast(new Intent("android.lgt.intent.event.INSTALL_RESULT").putExtra("INSTALL_RESULT", 808));
        assertTrue(Host.waitFor(() -> screen(progress).contains("[Gamma][설치 오류로 설치 실패]"), 10000));
    }
}
