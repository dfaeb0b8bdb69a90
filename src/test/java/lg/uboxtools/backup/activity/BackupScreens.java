package lg.uboxtools.backup.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.CustomExpandableListView;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.host.Host;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: the backup screens as a user reaches them (the app's process-wide state is reset by Host.start). */
class BackupScreens {
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    /** The screens of the task, as opened by open(). */
    private static final List<ActivityController<Activity>> task = new ArrayList<ActivityController<Activity>>();

    private BackupScreens() {
    }

    /** A new task: no screens opened yet. */
    static void resetProcessState() {
        task.clear();
    }

    /** Installs a launcher app whose APK (size bytes) lies at its sourceDir; returns the APK. */
    static File installApp(Application app, String pkg, String label, int size, long updated) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++)
            bytes[i] = (byte) (pkg.hashCode() + i);
        out.write(bytes);
        out.close();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 3;
        pi.versionName = "1.2";
        pi.lastUpdateTime = updated;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(LAUNCHER, ri);
        return apk;
    }

    static void uninstallApp(Application app, String pkg) {
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(LAUNCHER, pkg);
    }

    /** Shows the activity an intent names, on top of the task. */
    static ActivityController<Activity> open(Host host, Intent intent) throws Exception {
        ActivityController<Activity> screen = host.open(intent);
        task.add(screen);
        return screen;
    }

    /**
     * Opens Home as the host app does (the service starts it clearing the task, so earlier screens are
     * destroyed), waits for its server data and presses backup (0) or restore (1); returns Main.
     */
    static BackupMainActivity openMain(Host host, int type) throws Exception {
        Activity home = openHome(host);
        home.findViewById(type == 0 ? R.id.home_backup_btn : R.id.home_restore_btn).performClick();
        BackupMainActivity main = (BackupMainActivity) open(host, nextStarted(host, BackupMainActivity.class)).get();
        Host.quiet(10000);
        return main;
    }

    static Activity openHome(Host host) throws Exception {
        Host.quiet(10000); // the screens' requests are answered before the screens close
        Intent home = host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", 0));
        for (int i = task.size() - 1; i >= 0; i--)
            task.remove(i).pause().stop().destroy(); // as the system closes them: paused, stopped, destroyed
        Activity a = open(host, home).get();
        Host.waitFor(() -> BackupSettingManager.getInstance(host.app).isGetServerData(), 10000);
        return a;
    }

    /** Touches the "my apps" row of Main's list, as a finger does. */
    static void tapAppRow(BackupMainActivity main) {
        View row = ((CustomExpandableListView) main.findViewById(R.id.backup_main_list)).getChildView(2, 0);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static String appRowText(BackupMainActivity main) {
        return texts(((CustomExpandableListView) main.findViewById(R.id.backup_main_list)).getChildView(2, 0));
    }

    /** The next activity started of that class (others started before it are skipped), or null. */
    static Intent nextStarted(Host host, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(host.app).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                return i;
        return null;
    }

    /** The visible texts of a view tree, each in brackets, in layout order. */
    static String texts(View v) {
        if (v instanceof TextView)
            return "[" + ((TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (c.getVisibility() == View.VISIBLE)
                b.append(texts(c));
        }
        return b.toString();
    }

    static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of each row of a list, top to bottom. */
    static String[] rows(ViewGroup list) {
        String[] r = new String[list.getChildCount()];
        for (int i = 0; i < r.length; i++)
            r[i] = texts(list.getChildAt(i));
        return r;
    }

    /** The showing dialog whose texts contain the given text, or null. */
    static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text))
                return shown.get(i);
        return null;
    }

    /** Presses the button labelled so in a dialog. */
    static void press(Dialog d, String label) {
        for (int id : new int[] {R.id.dialog_button_one, R.id.dialog_button_two1, R.id.dialog_button_two2}) {
            Button b = d.findViewById(id);
            if (b != null && b.isShown() && label.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + texts(d.getWindow().getDecorView()));
    }
}
