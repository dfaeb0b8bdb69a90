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
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.host.phone.PhoneData;
import lg.uboxtools.service.UBoxUtilService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    private Host() throws Exception {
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

    public void stop() {
        server.stop();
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

    /**
     * Runs a service the app started (e.g. shadowOf(app).getNextStartedService()), as the system would, and
     * lists it among the phone's running services (ActivityManager.getRunningServices), where Ion looks.
     */
    public Service runService(Intent intent) throws ClassNotFoundException {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>(am.getRunningServices(Integer.MAX_VALUE));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        info.started = true;
        running.add(info);
        shadowOf(am).setServices(running);
        @SuppressWarnings("unchecked")
        Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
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
