/*
 * Host stand-in (test and start class path only) for the phone's state, which Robolectric leaves empty:
 * connected Wi-Fi (and a mobile network with a state), a charged battery, free storage, a phone number,
 * a Google account, the app's runtime permissions granted, a default SMS app, and a task list that names
 * the activity on top (ActivityManager.getRunningTasks), as a phone reports them.
 * Call setUp() once per test (Robolectric resets its shadows between tests) and before the app starts.
 */
package lg.uboxtools.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;

public class HostPhone {
    public static final String PHONE_NUMBER = "01012345678";
    public static final String GOOGLE_ACCOUNT = "tester@gmail.com";
    public static final String DEFAULT_SMS_APP = "com.android.mms";

    private static final long BLOCKS = 16L * 1024 * 1024;       // 64 GB of 4 kB blocks
    private static final long FREE_BLOCKS = 8L * 1024 * 1024;   // 32 GB free

    public static void setUp(Application app) throws Exception {
        setNetwork(app, true);
        setBattery(app, 80, true);

        for (String path : new String[] { Environment.getExternalStorageDirectory().getPath(),
                Environment.getDataDirectory().getPath(), app.getFilesDir().getPath() }) {
            ShadowStatFs.registerStats(path, (int) BLOCKS, (int) FREE_BLOCKS, (int) FREE_BLOCKS);
        }

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(PHONE_NUMBER);

        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));

        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (pi.requestedPermissions != null)
            shadowOf(app).grantPermissions(pi.requestedPermissions);

        ShadowTelephony.ShadowSms.setDefaultSmsPackage(DEFAULT_SMS_APP);

        trackTasks(app);
    }

    /** Installs another app (e.g. the host app lg.uplusbox or a messenger) at the given version. */
    public static void installApp(Context context, String packageName, String versionName, int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionName = versionName;
        pi.versionCode = versionCode;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(pi);
    }

    /** Wi-Fi connected (active) and mobile present but idle; or no network at all. */
    public static void setNetwork(Context context, boolean wifiConnected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                wifiConnected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, wifiConnected,
                wifiConnected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifiConnected ? wifi : null); // null also drops every network info: set them after
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    public static void setBattery(Context context, int level, boolean charging) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }

    /** Keeps ActivityManager's task list naming the first live activity as base and the last resumed one as top. */
    private static void trackTasks(final Application app) {
        final List<Activity> live = new ArrayList<Activity>();
        final Activity[] top = new Activity[1];
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { live.add(a); top[0] = a; publish(); }
            public void onActivityResumed(Activity a) { top[0] = a; publish(); }
            public void onActivityDestroyed(Activity a) {
                live.remove(a);
                if (top[0] == a) top[0] = live.isEmpty() ? null : live.get(live.size() - 1);
                publish();
            }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }

            private void publish() {
                ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
                if (live.isEmpty()) {
                    shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
                    return;
                }
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.baseActivity = new ComponentName(app, live.get(0).getClass());
                task.topActivity = new ComponentName(app, top[0].getClass());
                task.numActivities = live.size();
                shadowOf(am).setTasks(Collections.singletonList(task));
            }
        });
    }
}
