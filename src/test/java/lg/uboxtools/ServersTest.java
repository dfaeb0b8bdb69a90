/*
 * Checks one cloud usage request end to end. setUp starts a local host with one user whose quota
 * is 10,000,000 bytes, points the app's server host preference at it, and stores the session
 * values the request is sent with. The test adds a 3000-byte cloud file, calls requestUBoxUsage,
 * and waits for the listener's code before it reads the totals saved in the settings. tearDown
 * stops the host after each test.
 */
package lg.uboxtools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.host.HostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The cloud usage call, pointed at the server stand-in by PREF_SERVER_HOST: total and used space reach the settings. */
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
        // URLEncoder.encode turns "imory=1" into "imory%3D1", while the request below is passed
        // the raw IMORY.
        CommonUtils.setMyImoryId(ctx, java.net.URLEncoder.encode(IMORY)); // the host app hands it out encoded
        CommonUtils.setSessionType(ctx, "1");
        CommonUtils.setSessionID(ctx, "session1");
        CommonUtils.setUserID(ctx, USER);
        // Gives the app an active, connected Wi-Fi network, so any connectivity check it makes
        // under Robolectric passes.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds in all, and idles the main looper
     * each round so callbacks posted to it can run. Gives null if nothing arrived, which then
     * fails the caller's assertion.
     */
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
                // String.valueOf turns a null code into the text "null". A null reply therefore
                // still ends the wait and shows up in the failed assertion rather than as a
                // timeout.
                code.set(String.valueOf(c));
            }
        };
    }

    @Test
    public void usageCountsTheCloudFiles() throws Exception {
        host.cloud.addFile(USER, "", "photo", "a.jpg", new byte[3000]);
        AtomicReference<String> code = new AtomicReference<String>();
        new UBoxServerManager(ctx).requestUBoxUsage(into(code), "1", "session1", USER, IMORY);
        // The success code has to arrive first, because the settings are only read after the
        // callback has run.
        assertEquals("10000", await(code));
        BackupSettingManager settings = BackupSettingManager.getInstance(ctx);
        assertEquals(10000000L, settings.getUplusBoxSpace());
        // The used space equals the 3000-byte file added above, and the total equals the quota
        // given to addUser.
        assertEquals(3000L, settings.getUplusBoxUseSpace());
    }
}
