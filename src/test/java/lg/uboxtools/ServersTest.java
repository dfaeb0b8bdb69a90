/*
 * Waits outside the build (".pending") for classes still excluded: BackupServerManager, UBoxServerManager,
 * NetworkManager, DataTransferServerManager (they need BackupProcessManager, DeviceInfoProcessManager,
 * Utils, AppDataManager, MediaDataManager), docviewer Server (Ion/gson-xml imports, ICallBack, IonLog),
 * CommonUtils, and the Robolectric shadow for android.util.Xml.parse. Rename to ServersTest.java then.
 */
package lg.uboxtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.MediaDataManager;
import lg.uboxtools.backup.data.transfer.DataTransferServerInterface;
import lg.uboxtools.backup.data.transfer.DataTransferServerManager;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.docviewer.server.Server;
import lg.uboxtools.docviewer.server.callback.ICallBack;
import lg.uboxtools.docviewer.server.request.ScrapListRequest;
import lg.uboxtools.docviewer.server.request.SetBookmarkRequest;
import lg.uboxtools.docviewer.server.request.ViewDocRequest;
import lg.uboxtools.docviewer.server.response.ViewDocResponse;
import lg.uboxtools.docviewer.server.response.base.Response;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.host.BackupHost;
import lg.uboxtools.host.CloudHost;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.HostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's server classes, pointed at the server stand-in by PREF_SERVER_HOST. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    private static final String IMORY = "imory=1", USER = "user1";
    private Context ctx;
    private HostServer host;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        host = HostServer.start();
        host.addUser(IMORY, USER, "1", "session1", 10000000L);
        PrefSetting.setPrefValue(ctx, PrefSetting.PREF_SERVER_HOST, host.address());
        CommonUtils.setMyImoryId(ctx, java.net.URLEncoder.encode(IMORY)); // the host app hands it out encoded
        CommonUtils.setSessionType(ctx, "1");
        CommonUtils.setSessionID(ctx, "session1");
        CommonUtils.setUserID(ctx, USER);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private static ServerManager.UBoxServerInterface into(final AtomicReference<String> code) {
        return new ServerManager.UBoxServerInterface() {
            @Override
            public void onResponseData(String c, String msg) {
                code.set(String.valueOf(c));
            }
        };
    }

    private static DataTransferServerInterface transferInto(final AtomicReference<String> code) {
        return new DataTransferServerInterface() {
            @Override
            public void onProgress(String key, String dataUri, int percent) {
            }

            @Override
            public void onComplete(String key, String dataUri, String c, String message) {
                code.set(String.valueOf(c));
            }
        };
    }

    @Test
    public void backupListUploadDownloadDelete() throws Exception {
        byte[] contacts = new byte[800];
        contacts[7] = 42;
        File file = new File(ctx.getCacheDir(), "contact.db");
        Files.write(file.toPath(), contacts);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SVC_GUBUN", "1005");
        params.put("SVC_DETAIL2", "20030002");
        params.put("FILE_NAME", "contact.db");
        params.put("CATEGORY", "1");
        params.put("MODEL", "robolectric");
        params.put("DATA_CNT", "3");
        AtomicReference<String> up = new AtomicReference<String>();
        new DataTransferServerManager(ctx).uploadBackupFile(transferInto(up), "k1", params, IMORY, file.getPath(), "BRS_CONTACT");
        assertEquals("0", await(up));
        BackupHost.Backup stored = host.backup.backups(IMORY).get(0);
        assertArrayEquals(contacts, stored.data);

        AtomicReference<String> list = new AtomicReference<String>();
        new BackupServerManager(ctx).requestBackupList(into(list), IMORY);
        assertEquals("0", await(list));
        assertEquals(stored.get("FILE_ID"), DeviceDataManager.getInstance().getAddressBackupList().get(0).getListData().get(0).getFileID());

        File restored = new File(ctx.getCacheDir(), "restored.db");
        AtomicReference<String> down = new AtomicReference<String>();
        new DataTransferServerManager(ctx).downloadBackupFile(transferInto(down), "k2", IMORY, stored.get("FILE_ID"),
                stored.get("UPDD_ID"), "contact", restored.getPath(), "BRS_CONTACT");
        assertEquals("0", await(down));
        assertArrayEquals(contacts, Files.readAllBytes(restored.toPath()));

        AtomicReference<String> del = new AtomicReference<String>();
        new BackupServerManager(ctx).deleteBackupFile(into(del), IMORY, stored.get("FILE_ID"), stored.get("UPDD_ID"), "1005");
        assertEquals("0", await(del));
        assertTrue(host.backup.backups(IMORY).isEmpty());
    }

    @Test
    public void regularBackupSettingsAreSavedAndRead() throws Exception {
        AtomicReference<String> set = new AtomicReference<String>();
        new BackupServerManager(ctx).requestSetRegularBackupInfo(into(set), IMORY, "3", "2");
        assertEquals("0", await(set));
        assertEquals(2, host.backup.regularBackup(IMORY)[2]);
        AtomicReference<String> get = new AtomicReference<String>();
        new BackupServerManager(ctx).requestGetRegularBackupInfo(into(get), IMORY);
        assertEquals("0", await(get));
        assertEquals(2, BackupServerManager.regularBackupServerInfo.getMessageCycle());
    }

    @Test
    public void usageCountsTheCloudFiles() throws Exception {
        host.cloud.addFile(USER, "", "photo", "a.jpg", new byte[3000]);
        AtomicReference<String> code = new AtomicReference<String>();
        new UBoxServerManager(ctx).requestUBoxUsage(into(code), "1", "session1", USER, IMORY);
        assertEquals("10000", await(code));
        BackupSettingManager settings = BackupSettingManager.getInstance(ctx);
        assertEquals(10000000L, settings.getUplusBoxSpace());
        assertEquals(3000L, settings.getUplusBoxUseSpace());
    }

    @Test
    public void cloudListUploadDownload() throws Exception {
        host.cloud.addFile(USER, "스마트폰 백업 폴더/DCIM", "photo", "old.jpg", new byte[700]);
        AtomicReference<String> list = new AtomicReference<String>();
        UBoxServerManager ubox = new UBoxServerManager(ctx);
        ubox.getCloudFileList(into(list), "1", "session1", USER, IMORY);
        assertEquals("10000", await(list));
        MediaDataManager media = MediaDataManager.getInstance();
        assertEquals(1, media.getCloudPhotoList().size());
        assertEquals("old.jpg", media.getCloudPhotoList().get(0).getFilneName());

        File sd = Environment.getExternalStorageDirectory();
        new File(sd, "DCIM").mkdirs();
        UBoxServerManager.mSDCard = sd.getPath(); // as BackupProcessManager sets it before a media backup
        File photo = new File(sd, "DCIM/새 사진.jpg");
        byte[] bytes = new byte[1500];
        bytes[3] = 9;
        Files.write(photo.toPath(), bytes);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("srcName", java.net.URLEncoder.encode("새 사진.jpg"));
        params.put("upload_width", "10");
        params.put("upload_height", "10");
        AtomicReference<String> up = new AtomicReference<String>();
        ubox.UBoxPhonetoCloud(into(up), null, IMORY, "1500", photo.getPath(), "photo", "1", "1", "WIFI", "1", "session1", USER, params);
        assertEquals("10000", await(up));
        CloudHost.CloudFile sent = null;
        for (CloudHost.CloudFile f : host.cloud.files(USER))
            if (f.name.equals("새 사진.jpg")) sent = f;
        assertEquals("DCIM", sent.folder.name);
        assertArrayEquals(bytes, sent.data());

        File back = new File(ctx.getCacheDir(), "back.jpg");
        AtomicReference<String> down = new AtomicReference<String>();
        ubox.UBoxCloudtoPhone(into(down), null, host.url("/file/c" + sent.id), back.getPath(), "photo/0", "1", "1", "1500");
        assertEquals("10000", await(down));
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void documentCommandsAndExpiredSession() throws Exception {
        DocHost.Doc doc = host.doc.addDocument(USER, "문서", 3, 60, 80);
        ArrayList<SetBookmarkRequest.BookMarkItem> items = new ArrayList<SetBookmarkRequest.BookMarkItem>();
        SetBookmarkRequest.BookMarkItem item = new SetBookmarkRequest.BookMarkItem();
        item.page_no = "2";
        item.bookmark = "1";
        items.add(item);
        final AtomicReference<Object> result = new AtomicReference<Object>();
        ICallBack callBack = new ICallBack() {
            public void onSuccess(int cmd, Response r) { result.set(r); }
            public void onError(int cmd, int code, String msg) { result.set(code); }
            public void onException(int cmd, Exception e) { result.set(e); }
            public void onProgress(int cmd, int progress, int total) {}
        };
        Server.request(ctx, 3, new SetBookmarkRequest(doc.fileId, items), callBack);
        assertTrue(await(result) instanceof Response);
        assertEquals(1, doc.pages.get(1)[3]);

        result.set(null);
        Server.request(ctx, 8, new ViewDocRequest(doc.fileId, null), callBack);
        ViewDocResponse view = (ViewDocResponse) await(result);
        assertEquals(3, view.total_count);
        assertEquals(1, view.docPages.get(1).bookmark);
        assertTrue(view.docPages.get(0).img_url.startsWith(host.url("/file/")));

        host.expireSession(USER);
        result.set(null);
        Server.request(ctx, 2, new ScrapListRequest("1", "20", "1", null), callBack);
        assertEquals(20006, await(result));
    }
}
