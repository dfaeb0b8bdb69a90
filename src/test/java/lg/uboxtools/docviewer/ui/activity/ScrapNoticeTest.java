/*
 * Drives the saved-scrap notification from end to end under Robolectric. Each test has the
 * notification posted through CommonUtils, fires its content intent and opens the activity it
 * starts. It then checks which screen that activity forwards to, which sign-in requests the fake
 * host recorded, and that the intermediate activity finishes. A fresh Host is started before each
 * test and stopped after it, so server data, sign-in requests and started intents never carry over
 * between tests. One test covers a valid session leading to the scrap list; the other covers an
 * expired session leading to the host app's home screen.
 */
package lg.uboxtools.docviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The "scrap saved" notification - the host app's sign-in, then the scrap list. */
@RunWith(RobolectricTestRunner.class)
public class ScrapNoticeTest {
    /**
     * Fake host environment for one test, set in setUp and stopped in tearDown; every helper reads
     * its app context, server and sign-in record.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The notice as UploadScrapActivity posts it once a scrap is saved; the user taps it. */
    private Activity tapNotice() throws Exception {
        CommonUtils.setNotificationString(host.app, "U+Box", "페이지를 저장하였습니다.", "페이지를 저장하였습니다.");
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getNotification(1234);
        // Sending the PendingIntent only records the started activity in Robolectric, so the next
        // line has to open it for its code to run.
        notice.contentIntent.send();
        // Opens the intermediate activity the notice targets; callers then read the activity it
        // starts next and check that it finishes itself.
        return host.open(shadowOf(host.app).getNextStartedActivity()).get();
    }

    private static ListView rows(Activity main) {
        return (ListView) main.findViewById(R.id.scrap_list);
    }

    /**
     * Polls for up to 5 s because the intermediate activity starts its target only after the
     * sign-in reply; the one-element array lets the lambda hand back the intent it found.
     */
    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(host.app).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    @Test
    public void noticeSignsInAndOpensListWithNewScrap() throws Exception {
        host.server.doc.addScrap(Host.USER_ID, "먼저 저장한 페이지", host.server.url("/first.html"));
        ActivityController<Activity> before = host.open(host.startService(host.serviceIntent("DOCVIEWER_SERVICE")
                .putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAPLIST")));
        assertTrue(Host.waitFor(() -> rows(before.get()).getChildCount() == 1, 5000));
        before.pause().stop(); // the user goes to the browser and saves a page from there

        host.server.doc.addScrap(Host.USER_ID, "저장한 페이지", host.server.url("/saved.html"));
        Activity dummy = tapNotice();
        Intent list = nextStarted();
        assertEquals(ScrapMainActivity.class.getName(), list.getComponent().getClassName());
        // Exactly one sign-in request, with value 0, means a valid session is used without asking
        // again.
        assertEquals(Arrays.asList(0), host.signIn.requests);
        assertTrue(dummy.isFinishing());

        ListView rows = rows(host.open(list).get()); // CLEAR_TOP: a new list screen replaces the old one
        // The old list is destroyed only after the new one is open, and the new list must still
        // load both scraps from the server.
        before.destroy();
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 2, 5000));
        // The scrap added after the first list was shown sits at row 0, so the newest scrap comes
        // first.
        assertEquals("저장한 페이지", ((TextView) rows.getChildAt(0).findViewById(R.id.scrap_title)).getText().toString());
    }

    @Test
    public void expiredSessionAsksAgainThenOpensHostHome() throws Exception {
        // With the session expired, the first sign-in attempt fails and a second request (1) is
        // expected before the host app is opened.
        host.server.expireSession(Host.USER_ID);
        PackageInfo hostApp = new PackageInfo();
        hostApp.packageName = "lg.uplusbox";
        hostApp.versionCode = 1000;
        // The host app package must be installed so its entry activity can be the screen started
        // after the second sign-in request.
        shadowOf(host.app.getPackageManager()).installPackage(hostApp);
        Activity dummy = tapNotice();
        Intent home = nextStarted();
        assertEquals("lg.uplusbox.controller.DummyEntryActivity", home.getComponent().getClassName());
        assertEquals(Arrays.asList(0, 1), host.signIn.requests);
        assertTrue(dummy.isFinishing());
    }
}
