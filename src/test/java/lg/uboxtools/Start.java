package lg.uboxtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import lg.uboxtools.host.Host;
import lg.uboxtools.service.UBoxUtilService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README "Start"): starts the app as the host app does - UBoxUtilService with the extras
 * given as -DEXTRA_...=value - with the host stand-ins up, shows the screen the service opens, prints its
 * texts, toasts and dialog, and writes screenshots. Kept out of the plain test run (pom: surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        try {
            Intent service = host.serviceIntent(System.getProperty("EXTRA_UTILITY_TYPE", "BACKUP_SERVICE"));
            for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
                String name = e.getKey().toString();
                if (!name.startsWith("EXTRA_"))
                    continue;
                if (name.equals(UBoxUtilService.UBOXUTIL_EXTRA_BACKUP_SERVICE_TYPE))
                    service.putExtra(name, Integer.parseInt(e.getValue().toString()));
                else
                    service.putExtra(name, e.getValue().toString());
            }
            if ("DOCVIEWER".equals(service.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SUB_TYPE))
                    && !service.hasExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_ID)) {
                // a converted document for the viewer to open
                service.putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_ID,
                        host.server.doc.addDocument(Host.USER_ID, "예제 문서", 3, 600, 800).fileId);
                service.putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_TITLE, "예제 문서");
            }
            System.out.println("== start: " + service.getExtras());

            Intent started = host.startService(service);
            Host.waitFor(() -> false, 300);
            if (started == null) {
                System.out.println("== no screen started");
                printToasts();
                return;
            }
            Activity activity = host.open(started).get();
            Host.waitFor(() -> false, Long.getLong("wait", 3000));

            System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            View decor = activity.getWindow().getDecorView();
            printTexts(decor, "  ");
            printToasts();
            String out = System.getProperty("screenshot", "target/screen.png");
            shoot(decor, out);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog:");
                View dv = dialog.getWindow().getDecorView();
                printTexts(dv, "  ");
                shoot(dv, out.replace(".png", "-dialog.png"));
            }
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null)
                System.out.println("== the screen started: " + next);
        } finally {
            host.stop();
        }
    }

    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText().toString().replace("\n", " / "));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i), indent);
    }

    private static void printToasts() {
        if (ShadowToast.getLatestToast() != null)
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void shoot(View v, String path) throws Exception {
        if (v.getWidth() == 0 || v.getHeight() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
