/*
 * Drives the media backup and restore boards under Robolectric against the servers Host provides.
 * addMedia writes files to external storage and registers them in the MediaStore, and openBoard
 * reaches the board through the service intent or the home screen. The tests then click buttons on
 * the media rows and read the results back from the rows' texts, the cloud's file tree, the latest
 * notification and the shown dialogs. Each test gets a fresh Host in setUp, and screens opened
 * through open are recorded so tearDown can close them newest first before stopping the host.
 */
package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.AppDataManager;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.MediaDataManager;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.host.CloudHost;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Photos, videos and music backed up to the cloud's backup folder and restored from it, from the backup board. */
@RunWith(RobolectricTestRunner.class)
public class BackupMediaTest {
    /**
     * Name of the cloud folder that holds backed-up media; a cloud path is this name, a slash,
     * then the file's path below the storage root.
     */
    private static final String BACKUP_FOLDER = "스마트폰 백업 폴더";

    private Host host;
    /**
     * Every controller opened through open(), in opening order, so tearDown can destroy them in
     * reverse.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
    }

    @After
    public void tearDown() {
        // the user leaves the screens (their static state is cleared as on the phone)
        for (int i = screens.size() - 1; i >= 0; i--)
            screens.get(i).pause().stop().destroy();
        host.stop();
    }

    @Test
    public void mediaBackedUpThenRestoredThroughTheBoard() throws Exception {
        // Two files of each kind, sized so each row's summary can be checked: photos 1000+1200 =
        // 2200 bytes, 2200/1024 ≈ 2.15KB; movies 3000+3100 = 6100 bytes ≈ 5.96KB; music 2000+2100
        // = 4100 bytes ≈ 4.00KB, shown as 4KB.
        File[] files = {
                addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", 1000),
                addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", 1200),
                addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/c.mp4", 3000),
                addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/d.mp4", 3100),
                addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/e.mp3", 2000),
                addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/f.mp3", 2100)};
        // Cloud file type expected for each entry of files, in the same order.
        String[] types = {"photo", "photo", "movie", "movie", "music", "music"};
        // Contents kept before the phone copies are deleted, to compare with the cloud copies and
        // later with the restored files.
        List<byte[]> bytes = new ArrayList<byte[]>();
        for (File f : files)
            bytes.add(Files.readAllBytes(f.toPath()));

        // Backup board (service type 1); the all-button on the last media row starts the run that
        // puts all six files in the cloud.
        openBoard(1);
        allButton().performClick();
        // The photo row must show the first of its two files in progress within 5 s; the music
        // row's final summary is then taken as the end of the run.
        assertTrue(Host.waitFor(() -> "2개 파일 중 1개 백업중".equals(text(row("photo"), R.id.listItem_sub_description)), 5000));
        waitForText("music", R.id.listItem_sub_description, "(2개,4KB)", 15000);

        // All six files must be in the cloud, each found under its phone path, with the expected
        // type and identical bytes.
        List<CloudHost.CloudFile> cloud = host.server.cloud.files(Host.USER_ID);
        assertEquals(6, cloud.size());
        for (int i = 0; i < files.length; i++) {
            CloudHost.CloudFile c = cloudFile(phonePath(files[i]));
            assertEquals(types[i], c.type);
            assertArrayEquals(bytes.get(i), c.data());
        }
        // After a finished backup the main text shows the last-backup time and the sub text the
        // file count and total size.
        assertTrue(text(row("photo"), R.id.listItem_main_description).startsWith("마지막 백업 : "));
        assertEquals("(2개,2.15KB)", text(row("photo"), R.id.listItem_sub_description));
        assertEquals("(2개,5.96KB)", text(row("movie"), R.id.listItem_sub_description));

        // the phone loses them; the restore board brings them back where they were
        for (File f : files)
            assertTrue(f.delete());
        // Empties every media store row as well, so the phone holds neither the files nor their
        // entries.
        host.app.getContentResolver().delete(MediaStore.Files.getContentUri("external"), null, null);
        // Restore board (service type 2); the run is done when the music notice reports 2 of 2
        // restored.
        openBoard(2);
        allButton().performClick();
        assertTrue(Host.waitFor(() -> "<음악> 2/2 복원이 완료되었습니다.".equals(notice()), 15000));
        // Paths handed to the media scanner by broadcast; each restored file must be among them
        // and hold its original bytes at its original path.
        List<String> scanned = new ArrayList<String>();
        for (Intent i : shadowOf(host.app).getBroadcastIntents())
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                scanned.add(i.getData().getPath());
        for (int i = 0; i < files.length; i++) {
            assertArrayEquals(bytes.get(i), Files.readAllBytes(files[i].toPath()));
            assertTrue(scanned.contains(files[i].getPath()));
        }
    }

    @Test
    public void fileTheCloudHoldsIsNotSentAgain() throws Exception {
        File a = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", 1000);
        File b = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", 1200);
        byte[] held = Files.readAllBytes(a.toPath());
        // Only a.jpg is put in the cloud beforehand, under the folder its phone path maps to.
        host.server.cloud.addFile(Host.USER_ID, BACKUP_FOLDER + "/DCIM/Camera", "photo", "a.jpg", held);

        openBoard(1);
        // The photo row's own button backs up photos only.
        row("photo").findViewById(R.id.listItem_btn).performClick();
        waitForText("photo", R.id.listItem_sub_description, "(2개,2.15KB)", 10000);

        // assertSame: the cloud still holds the very array added above, so a.jpg was not uploaded
        // over it; only b.jpg was sent, giving two files.
        assertSame(held, cloudFile("DCIM/Camera/a.jpg").data());
        assertArrayEquals(Files.readAllBytes(b.toPath()), cloudFile("DCIM/Camera/b.jpg").data());
        assertEquals(2, host.server.cloud.files(Host.USER_ID).size());
    }

    // a folder another phone made after the board read the cloud's folder list
    @Test
    public void folderTheCloudAlreadyHoldsGivesItsId() throws Exception {
        // The folder is made directly in the cloud; asking to create DCIM under its parent must
        // return the existing folder's id rather than a new one.
        CloudHost.Folder dcim = host.server.cloud.folder(Host.USER_ID, BACKUP_FOLDER + "/DCIM");
        String[] session = {Host.SESSION_TYPE, Host.SESSION_ID, Host.USER_ID};
        assertEquals(dcim.id, new UBoxServerManager(host.app).createBackupMediaFolder(session, dcim.parent.id, "DCIM"));
    }

    @Test
    public void partialDownloadIsResumed() throws Exception {
        // 3000 bytes of the pattern i*7 truncated to a byte, so a range copied to the wrong offset
        // differs.
        byte[] photo = new byte[3000];
        for (int i = 0; i < photo.length; i++)
            photo[i] = (byte) (i * 7);
        host.server.cloud.addFile(Host.USER_ID, BACKUP_FOLDER + "/DCIM/Camera", "photo", "a.jpg", photo);
        host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "contact.db", new byte[600], "MODEL", Build.MODEL, "DATA_CNT", "1");
        // the first 1000 bytes came down before (marked, to tell them from a new download)
        byte[] had = Arrays.copyOf(photo, 1000);
        Arrays.fill(had, 0, 10, (byte) 'x');
        // The partial file lies where the cloud copy restores to: DCIM/Camera/a.jpg under the
        // storage root.
        File part = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        part.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(had);
        }

        openBoard(2);
        row("photo").findViewById(R.id.listItem_btn).performClick();
        assertTrue(Host.waitFor(() -> "<사진> 1/1 복원이 완료되었습니다.".equals(notice()), 10000));

        byte[] restored = Files.readAllBytes(part.toPath());
        // A resumed download keeps the first 1000 bytes with their 10 marks and takes bytes 1000
        // to 2999 from the cloud; a fresh download would overwrite the marks.
        assertArrayEquals(had, Arrays.copyOf(restored, 1000));
        assertArrayEquals(Arrays.copyOfRange(photo, 1000, 3000), Arrays.copyOfRange(restored, 1000, restored.length));
    }

    @Test
    public void fullCloudStopsTheBackup() throws Exception {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", 1000);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", 1200);
        openBoard(1);
        host.user.quota = 1500; // filled from elsewhere after the board read the usage

        // With 1500 bytes of quota, a.jpg (1000) fits but a.jpg plus b.jpg (2200) does not, so the
        // run must stop at photo 2 of 2 with one file uploaded, the no-space dialog shown and no
        // process left working.
        row("photo").findViewById(R.id.listItem_btn).performClick();
        assertTrue(Host.waitFor(() -> "백업이 취소되었습니다".equals(text(row("photo"), R.id.listItem_main_description)), 10000));

        assertNotNull(cloudFile("DCIM/Camera/a.jpg"));
        assertEquals(1, host.server.cloud.files(Host.USER_ID).size());
        assertEquals("저장공간이 부족하여<사진>2/2 백업 중 백업이 취소 되었습니다.", notice());
        assertTrue(dialogShown(host.app.getString(R.string.backup_dialog_message_backup_no_avaliable_cloud_size)));
        assertFalse(BackupProcessManager.getInstance(host.app).isProcessWorking());
    }

    @Test
    public void cancelStopsTheBackupAfterTheFileInHand() throws Exception {
        // Three 1000-byte photos, so a cancel during the first file still leaves work undone.
        for (String name : new String[] {"a", "b", "c"})
            addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/" + name + ".jpg", 1000);
        openBoard(1);
        row("photo").findViewById(R.id.listItem_btn).performClick();
        assertTrue(Host.waitFor(() -> "3개 파일 중 1개 백업중".equals(text(row("photo"), R.id.listItem_sub_description)), 5000));

        // The row's delete button asks for confirmation before cancelling.
        row("photo").findViewById(R.id.listItem_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_two2).performClick(); // 확인

        // The notice ends with the count out of 3 reached when the cancel took effect; how many
        // were sent depends on timing, so only fewer than 3 is asserted.
        assertTrue(Host.waitFor(() -> notice() != null && notice().endsWith("/3 백업 중 백업이 취소되었습니다."), 5000));
        waitForText("photo", R.id.listItem_main_description, "백업이 취소되었습니다", 5000);
        assertTrue(host.server.cloud.files(Host.USER_ID).size() < 3);
        assertFalse(BackupProcessManager.getInstance(host.app).isProcessWorking());
    }

    @Test
    public void networkLossHoldsTheBackup() throws Exception {
        for (String name : new String[] {"a", "b", "c"})
            addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/" + name + ".jpg", 1000);
        openBoard(1);
        row("photo").findViewById(R.id.listItem_btn).performClick();
        assertTrue(Host.waitFor(() -> "3개 파일 중 1개 백업중".equals(text(row("photo"), R.id.listItem_sub_description)), 5000));

        // Wi-Fi goes; the servers can no longer be reached
        HostPhone.setNetwork(host.app, false);
        // The server address also points at port 1 on the loopback address, where requests cannot
        // be answered.
        PrefSetting.setPrefValue(host.app, PrefSetting.PREF_SERVER_HOST, "127.0.0.1:1");

        // The backup is held, not cancelled: the photo entry waits in Retrywait and the Wi-Fi
        // dialog names the backup button.
        assertTrue(Host.waitFor(() -> notice() != null && notice().startsWith("네트워크 상태가 불안정하여 <사진>"), 10000));
        assertTrue(notice().endsWith("/3 시도 중 백업이 중단되었습니다."));
        assertEquals(BackupProcessManager.itemstate.Retrywait,
                BackupProcessManager.getInstance(host.app).getBackupListGroup("media").getBackupInfo("photo").getListState());
        assertTrue(dialogShown(host.app.getString(R.string.backup_message_wifi_disconneted, host.app.getString(R.string.backup_button_name_backup))));
    }

    /* ---------------- helpers ---------------- */



    /** A file on the phone's storage and its media store row. */
    private File addMedia(Uri table, String path, int size) throws Exception {
        // Content is path.hashCode() plus the index, truncated to bytes, so files with different
        // paths hold different bytes, exactly size of them.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++)
            data[i] = (byte) (path.hashCode() + i);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        // The row records the file's absolute path, name and size in the given table.
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getPath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        v.put(MediaStore.MediaColumns.SIZE, size);
        host.app.getContentResolver().insert(table, v);
        return f;
    }

    /**
     * Starts the board as the host app does (service type 1 backup, 2 restore). Until the server's data is
     * read the board hands over to the home screen; there the user taps backup or restore.
     */
    private void openBoard(int serviceType) throws Exception {
        // The service type rides on the service intent; if the board finishes at once, the home
        // route below is taken.
        Activity board = open(host.startService(host.serviceIntent("BACKUP_SERVICE")
                .putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", serviceType)));
        if (board.isFinishing()) {
            Activity home = open(started(BackupHomeActivity.class));
            // Home must have read the server data before its button is tapped.
            assertTrue(Host.waitFor(() -> BackupSettingManager.getInstance(host.app).isGetServerData(), 5000));
            home.findViewById(serviceType == 1 ? R.id.home_backup_btn : R.id.home_restore_btn).performClick();
            // One-element array so the lambda can keep the intent it found.
            Intent[] tapped = new Intent[1];
            assertTrue(Host.waitFor(() -> (tapped[0] = started(BackupMainActivity.class)) != null, 5000));
            board = open(tapped[0]);
        }
        // backup_type is the service type minus one: 0 for backup, 1 for restore.
        assertEquals(serviceType - 1, board.getIntent().getIntExtra("backup_type", -1));
        // A condition that never holds just lets 300 ms pass so the board can settle; the result
        // is ignored.
        Host.waitFor(() -> false, 300);
    }

    private Activity open(Intent intent) throws Exception {
        // Recorded so tearDown destroys it.
        ActivityController<Activity> screen = host.open(intent);
        screens.add(screen);
        return screen.get();
    }

    /** The next activity of the class the app started (others started before it are passed over), or null. */
    private Intent started(Class<?> cls) {
        // Each call takes the next intent off Robolectric's started-activity queue, so the intents
        // skipped here are gone for later calls.
        for (Intent i = shadowOf(host.app).getNextStartedActivity(); i != null; i = shadowOf(host.app).getNextStartedActivity())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                return i;
        return null;
    }

    /** Whether a message dialog with this text is on the screen. */
    private static boolean dialogShown(String message) {
        // Only dialogs still showing count, and the text is read from dialog_message1.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View text = d.findViewById(R.id.dialog_message1);
            if (d.isShowing() && text instanceof TextView && message.equals(((TextView) text).getText().toString()))
                return true;
        }
        return false;
    }

    private View row(String type) {
        return BackupProcessManager.getInstance(host.app).getBackupListGroup("media").getBackupInfo(type).getView();
    }

    private View allButton() {
        List<BackupProcessManager.BackupListInfo> rows = BackupProcessManager.getInstance(host.app).getBackupListGroup("media").getListData();
        // The all-button sits in the view of the media group's last row.
        return rows.get(rows.size() - 1).getView().findViewById(R.id.backup_btn_all);
    }

    /** The text of the app's notification (one at a time), or null. */
    private String notice() {
        List<Notification> shown = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Reads EXTRA_TEXT of the last notification listed; null when none is listed.
        return shown.isEmpty() ? null : String.valueOf(shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Waits until the media row (redrawn now and then) shows the text. */
    private void waitForText(String type, int id, String expected, long ms) throws Exception {
        Host.waitFor(() -> expected.equals(text(row(type), id)), ms);
        // Asserting again after the wait makes a timeout fail with the expected and actual text.
        assertEquals(expected, text(row(type), id));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The phone path below the storage root, as the backup folder keeps it. */
    private static String phonePath(File f) {
        // Skips the root path and the separator after it: <root>/DCIM/Camera/a.jpg gives
        // DCIM/Camera/a.jpg.
        return f.getPath().substring(Environment.getExternalStorageDirectory().getPath().length() + 1);
    }

    /** The cloud file at the path below the backup folder, or null. */
    private CloudHost.CloudFile cloudFile(String path) {
        for (CloudHost.CloudFile c : host.server.cloud.files(Host.USER_ID)) {
            String p = c.name;
            // Prepends folder names up to, but not including, the folder with no parent, so a.jpg
            // in Camera in DCIM in the backup folder gives BACKUP_FOLDER/DCIM/Camera/a.jpg.
            for (CloudHost.Folder f = c.folder; f.parent != null; f = f.parent)
                p = f.name + "/" + p;
            if (p.equals(BACKUP_FOLDER + "/" + path))
                return c;
        }
        return null;
    }
}
