/*
 * Host stand-in (test and start class path only): brings up everything around the app that does not exist
 * here - the phone's state (HostPhone) and data (PhoneData), the servers (HostServer on 127.0.0.1, with the
 * app's PREF_SERVER_HOST setting pointed at it and this phone's model supported), and the host app's sign-in
 * (HostSignIn, signed in as the one user) - and starts the app the way the host app does, through
 * UBoxUtilService with its extras.
 */
package lg.uboxtools.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lg.uboxtools.backup.activity.BackupHomeActivity;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.network.NetworkManager;
import lg.uboxtools.docviewer.data.ScrapViewerData;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.docviewer.ui.activity.ScrapMainActivity;
import lg.uboxtools.docviewer.ui.fragment.ScrapListFragment;
import lg.uboxtools.host.phone.PhoneData;
import lg.uboxtools.service.UBoxUtilService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

public class Host {
    public static final String IMORY_ID = "imory_tester01";
    public static final String USER_ID = "tester01";
    public static final String SESSION_TYPE = "1";
    public static final String SESSION_ID = "session-tester01";
    public static final long QUOTA = 10L * 1024 * 1024 * 1024;

    public final Application app;
    public final HostServer server;
    public final HostServer.User user;
    public final HostSignIn signIn;
    private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
    private int startId;

    /** The app's process-wide singletons: Robolectric keeps statics from test to test, a new app process has none. */
    private static final String[] SINGLETONS = { "lg.uboxtools.backup.data.BackupProcessManager",
            "lg.uboxtools.backup.data.BackupSettingManager", "lg.uboxtools.backup.data.process.DeviceInfoProcessManager",
            "lg.uboxtools.backup.data.MediaDataManager", "lg.uboxtools.backup.data.AppDataManager",
            "lg.uboxtools.backup.data.DeviceDataManager", "lg.uboxtools.backup.data.EasyTrackerManager",
            "lg.uboxtools.docviewer.network.NetworkCheckManager", "lg.uboxtools.docviewer.data.UserTagListData",
            "com.valdafen.BRService.BackupRestoreManager" };

    /**
     * Gives the app the static state of a newly started process (a phone starts the app anew; Robolectric keeps
     * one class loader for all tests): no singletons, the backup job's flags and counts at their first values
     * (mIsProcessSuccess starts true), storage paths read anew, the screens' static flags cleared.
     */
    private static void freshProcess() throws Exception {
        for (String cls : SINGLETONS)
            setStatic(Class.forName(cls), "instance", null);
        for (Field f : BackupProcessManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.getName().startsWith("NetType"))
                continue;
            if (f.getType() == boolean.class)
                setStatic(BackupProcessManager.class, f.getName(), f.getName().equals("mIsProcessSuccess"));
            else if (f.getType() == int.class)
                setStatic(BackupProcessManager.class, f.getName(), 0);
            else if (f.getType() == long.class)
                setStatic(BackupProcessManager.class, f.getName(), 0L);
        }
        BackupProcessManager.mMediaWorkingState = BackupProcessManager.itemstate.None;
        String storage = Environment.getExternalStorageDirectory().toString();
        setStatic(BackupProcessManager.class, "mSDCard", storage);
        setStatic(BackupProcessManager.class, "dlpath", storage + "/U+백업 폴더");
        for (String f : new String[] { "isBackupBtn", "isRestoreBtn", "isManagerBtn", "mCalledFromcallSupportList",
                "isCallSupportListBackupBtn", "isCallSupportListRestoreBtn", "isCallSupportListManagerBtn",
                "misStartHomeGUid" })
            setStatic(BackupHomeActivity.class, f, false);
        setStatic(NetworkManager.class, "mUpDownloadCancel", false);
        BackupMainActivity.isAppRestore = false;
        ScrapMainActivity.currentState = ScrapMainActivity.mLastState = ScrapMainActivity.MODE_TAG_LIST;
        ScrapMainActivity.needCallRequestScrapList = ScrapMainActivity.isNeedUpdateTagList = true;
        ScrapMainActivity.mRefreshScrapList = false;
        ScrapListFragment.mIsNoteList = ScrapListFragment.misSpecificScrap = false;
        ScrapListFragment.mOriginalTagList = null;
        ScrapViewerData.setScrapID(null);
        ScrapViewerData.isDeleteScrap(false);
        ScrapViewerData.isScrapFromNoteList(false);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private Host() throws Exception {
        freshProcess();
        app = RuntimeEnvironment.getApplication();
        HostPhone.setUp(app);
        PhoneData.install();
        server = HostServer.start();
        user = server.addUser(IMORY_ID, USER_ID, SESSION_TYPE, SESSION_ID, QUOTA);
        server.backup.addSupportedModel(Build.MODEL);
        PrefSetting.setPrefValue(app, PrefSetting.PREF_SERVER_HOST, server.address());
        signIn = HostSignIn.install(app);
        signIn.signIn(IMORY_ID, USER_ID, SESSION_TYPE, SESSION_ID);
    }

    public static Host start() throws Exception {
        return new Host();
    }

    /** Stops the servers once the app's queued requests are answered (a test's late requests would else meet the next test's state). */
    public void stop() {
        try {
            quiet(9000);
        } catch (Exception e) {
            // the servers stop all the same
        }
        server.stop();
    }

    /**
     * Runs the main looper until the app's requests are answered and their results have run: AsyncTask's serial
     * queue, which carries them, reaches a marker while the main looper has nothing to run (a result may queue
     * the next request). False if that does not come within the time.
     */
    public static boolean quiet(long timeoutMs) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            main.idle();
            CountDownLatch marker = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(marker::countDown);
            boolean ran = false;
            while (!marker.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
                ran |= !main.isIdle();
                main.idle();
            }
            if (marker.getCount() == 0 && !ran && main.isIdle())
                return true;
        }
        return false;
    }

    /** The imory id as the host app hands it to the app: URL-encoded. */
    public static String encodedImoryId() {
        try {
            return URLEncoder.encode(IMORY_ID, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** UBoxUtilService's intent with the signed-in user's extras, as the host app sends it. */
    public Intent serviceIntent(String utilityType) {
        return new Intent(app, UBoxUtilService.class)
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_TYPE, utilityType)
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_IMORYID, encodedImoryId())
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_UTILITY_SESSIONTYPE, SESSION_TYPE)
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_UTILITY_SESSIONID, SESSION_ID)
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_UTILITY_USERID, USER_ID);
    }

    /** Starts UBoxUtilService with the intent; returns the activity intent it started (null if none). */
    public Intent startService(Intent intent) {
        Robolectric.buildService(UBoxUtilService.class, intent).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the services the app asked to start since the last call, as the system does (one instance each). */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            ServiceController controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService((Class<Service>) Class.forName(cls), intent).create();
                services.put(cls, controller);
                publishRunningServices();
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** ActivityManager.getRunningServices names the services started here, as a phone lists them. */
    private void publishRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (String cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), cls);
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Builds and shows the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Runs the main looper (with the app's threads and the servers working) until the condition holds. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call()))
                return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return Boolean.TRUE.equals(condition.call());
    }
}
