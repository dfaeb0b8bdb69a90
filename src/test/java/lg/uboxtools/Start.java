/*
 * Runs the app once, as a host would, and reports what it shows. It builds the service intent from
 * system properties and adds example content when a viewer or scrap sub type is asked for without
 * an id. It then starts the service through Host and follows each screen of the app's own package
 * that the current screen starts, finishing web page loads and running started services between
 * hops. On the last screen it prints the visible texts, the latest toast and any showing dialog,
 * and saves PNGs of the window and the dialog. The host is stopped in finally however the run
 * ends.
 */
package lg.uboxtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostWebView;
import lg.uboxtools.service.UBoxUtilService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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
            // The utility type defaults to BACKUP_SERVICE when no EXTRA_UTILITY_TYPE property is
            // set.
            Intent service = host.serviceIntent(System.getProperty("EXTRA_UTILITY_TYPE", "BACKUP_SERVICE"));
            for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
                String name = e.getKey().toString();
                if (!name.startsWith("EXTRA_"))
                    continue;
                // Only the backup service type is put as an int, and every other EXTRA_ property
                // as a string. A non-numeric value for it throws NumberFormatException and ends
                // the run.
                if (name.equals(UBoxUtilService.UBOXUTIL_EXTRA_BACKUP_SERVICE_TYPE))
                    service.putExtra(name, Integer.parseInt(e.getValue().toString()));
                else
                    service.putExtra(name, e.getValue().toString());
            }
            // Example content is added only when the matching id was not given, so an explicit -D
            // value always wins; the scrap cases below follow the same rule.
            if ("DOCVIEWER".equals(service.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SUB_TYPE))
                    && !service.hasExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_ID)) {
                // a converted document for the viewer to open
                service.putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_ID,
                        host.server.doc.addDocument(Host.USER_ID, "예제 문서", 3, 600, 800).fileId);
                service.putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_TITLE, "예제 문서");
            }
            if ("SCRAPVIEWER".equals(service.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SUB_TYPE))
                    && !service.hasExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SCRAP_ID)) {
                // a page saved in the user's scrap book
                DocHost.Scrap scrap = host.server.doc.addScrap(Host.USER_ID, "예제 스크랩", examplePage(host));
                service.putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SCRAP_ID, scrap.id);
                service.putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SCRAP_TITLE, scrap.title);
            }
            if ("SCRAP".equals(service.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SUB_TYPE))
                    && !service.hasExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SCRAP_URL))
                service.putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SCRAP_URL, examplePage(host)); // a page to save
            System.out.println("== start: " + service.getExtras());

            Intent started = host.startService(service);
            // The condition never holds, so this only lets the started work run for the full 300
            // ms.
            Host.waitFor(() -> false, 300);
            // A null intent means the service opened no screen, so only a toast can be reported.
            if (started == null) {
                System.out.println("== no screen started");
                printToasts();
                return;
            }
            Activity activity = host.open(started).get();
            // The "wait" property, 3000 ms by default, sets each settle time here and in
            // nextScreen.
            Host.waitFor(() -> false, Long.getLong("wait", 3000));
            Intent next;
            // Ends at the first screen after which no further screen of this package is started.
            while ((next = nextScreen(host, activity)) != null) {
                System.out.println("== screen: " + activity.getClass().getName() + " started " + next.getComponent().getClassName());
                activity = host.open(next).get();
                Host.waitFor(() -> false, Long.getLong("wait", 3000));
            }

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
                // For example, "target/screen.png" becomes "target/screen-dialog.png".
                shoot(dv, out.replace(".png", "-dialog.png"));
            }
            // A start that nextScreen left queued, such as one into another package, is still
            // there and is printed here.
            next = shadowOf(activity).peekNextStartedActivity();
            if (next != null)
                System.out.println("== the screen started: " + next);
        } finally {
            host.stop();
        }
    }

    /**
     * The host's part once the screen is up: its web views finish loading their pages, then the services the
     * app started run. Gives the next screen of this app that was started meanwhile (null if none).
     */
    private static Intent nextScreen(Host host, Activity activity) throws Exception {
        // The looper is advanced only when some page was forced to finish, which gives the
        // screen's post-load delays up to 2 seconds to run.
        if (finishLoading(activity.getWindow().getDecorView()))
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the screen's delays after a page load
        host.runStartedServices();
        Intent[] next = new Intent[1];
        // peek leaves the intent queued; the one-slot array lets the lambda hand it out of the
        // wait.
        Host.waitFor(() -> (next[0] = shadowOf(host.app).peekNextStartedActivity()) != null, Long.getLong("wait", 3000));
        // An intent with no component, or one for another package, ends the walk and stays queued.
        if (next[0] == null || next[0].getComponent() == null
                || !next[0].getComponent().getPackageName().equals(host.app.getPackageName()))
            return null;
        // Takes the same intent off the queue, so the next round does not see it again.
        return shadowOf(host.app).getNextStartedActivity();
    }

    private static boolean finishLoading(View v) {
        // A WebView counts when it has a URL and its progress is below 100. The |= keeps the
        // result true if any descendant was finished.
        boolean loaded = false;
        if (v instanceof WebView && ((WebView) v).getUrl() != null
                && ((WebView) v).getProgress() < 100) {
            HostWebView.finishLoading((WebView) v);
            loaded = true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                loaded |= finishLoading(((ViewGroup) v).getChildAt(i));
        return loaded;
    }

    /** Serves a web page with a title and an image on the server stand-in; gives its URL. */
    private static String examplePage(Host host) throws Exception {
        // The image is served first, so its URL can go into both the og:image tag and the body's
        // img.
        String image = host.server.putPage("/example.png", "image/png",
                Files.readAllBytes(Paths.get("src/main/res/drawable/scrap_icon_01.png")));
        String html = "<html><head><meta charset=\"UTF-8\"><title>예제 페이지</title>"
                + "<meta property=\"og:title\" content=\"예제 페이지\"><meta property=\"og:image\" content=\"" + image + "\">"
                + "</head><body>예제 본문<img src=\"" + image + "\"></body></html>";
        return host.server.putPage("/example.html", "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void printTexts(View v, String indent) {
        // An invisible view ends the walk for its whole subtree, so texts inside hidden containers
        // are not printed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Newlines become " / ", so each text stays on one output line.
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
        // Bitmap.createBitmap throws for a zero width or height, so a view that was never laid out
        // is skipped.
        if (v.getWidth() == 0 || v.getHeight() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File file = new File(path);
        // getAbsoluteFile gives a bare name such as "screen.png" a parent directory to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
