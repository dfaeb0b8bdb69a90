/*
 * Follows a web page being saved as a scrap. The host starts DOCVIEWER_SERVICE with sub type SCRAP
 * and a URL, and the upload screen loads and captures the page. A started service reads the page
 * and opens the title editor through DummyActivity, and confirming the title registers the scrap
 * on the fake server, posts a notification and uploads images. startScrap must come before
 * titleEditor, because the editor only appears after the started services run. Robolectric neither
 * runs started services nor moves looper time by itself, so the tests call host.runStartedServices
 * and advance the main looper by hand at each step.
 */
package lg.uboxtools.docviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.util.memory.MemoryTools;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;
import lg.uboxtools.host.HostWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Saving a web page as a scrap, from the host app's start to the scrap on the server. */
@RunWith(RobolectricTestRunner.class)
public class UploadScrapTest {
    /**
     * Fresh fake host per test; the tests that call startScrap twice reuse the same server and
     * app.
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

    /**
     * Serves an HTML page at the given path with the given head, encoded in the given charset, so
     * the charset the head declares can differ from UTF-8; the URL from putPage is returned.
     */
    private String page(String path, String head, Charset charset) {
        String html = "<html><head>" + head + "</head><body>본문</body></html>";
        return host.server.putPage(path, "text/html", html.getBytes(charset));
    }

    /** The host app starts the scrap with the URL; the page loads in the screen's web view. */
    private Activity startScrap(String url) throws Exception {
        Intent started = host.startService(host.serviceIntent("DOCVIEWER_SERVICE")
                .putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAP").putExtra("EXTRA_SCRAP_URL", url));
        Activity upload = host.open(started).get();
        // A refused URL makes the screen finish at once, so nothing is loaded and no service is
        // run.
        if (upload.isFinishing())
            return upload;
        HostWebView.finishLoading((WebView) upload.findViewById(R.id.webview));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // captures the page, starts the register service
        // Runs the register service that the capture step started.
        host.runStartedServices();
        return upload;
    }

    /** The service reads the page and opens the title editor through DummyActivity. */
    private Activity titleEditor() throws Exception {
        Intent[] next = new Intent[1];
        // Waits up to 10 s for the service to fetch the page and start DummyActivity.
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(host.app).getNextStartedActivity()) != null, 10000));
        Activity dummy = host.open(next[0]).get();
        // DummyActivity starts the editor itself, so the editor is opened from the intent it
        // recorded.
        return host.open(shadowOf(dummy).getNextStartedActivity()).get();
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1234);
        // Returns null when no notification with id 1234 exists, so callers can poll for it to
        // arrive.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void savesPageWithTitleTagAndImages() throws Exception {
        HostPhone.installApp(host.app, "lg.uplusbox", "4.2.0", 1020);
        DocHost.Tag tag = host.server.doc.addTag(Host.USER_ID, "뉴스", "FFFF03");
        String img = host.server.putPage("/news/photo.png", "image/png",
                Files.readAllBytes(Paths.get("src/main/res/drawable/scrap_icon_01.png")));
        String url = page("/news/1.html", "<meta charset=\"UTF-8\"><meta property=\"og:title\" content=\"오늘의 뉴스\">"
                + "<meta property=\"og:image\" content=\"" + img + "\">", StandardCharsets.UTF_8);

        Activity upload = startScrap(url);
        Activity edit = titleEditor();
        EditText title = (EditText) edit.findViewById(R.id.title_edit_text);
        // The title field is prefilled from the page's og:title.
        assertEquals("오늘의 뉴스", title.getText().toString());
        title.setText("오늘의 뉴스 (저장)");
        edit.findViewById(R.id.add_tag_Text_layout).performClick(); // the user's tags (cmd 16)
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.userTagList);
        assertTrue(Host.waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() > 0, 5000));
        int position = 0; // the list shows the 15 colour slots; the user's tag sits in its colour's slot
        // Searches the slots by user_tag_id because the tag's position depends on its colour, not
        // on the order it was added.
        while (!tag.id.equals(((UserTagListResponse.UserTagList) tags.getAdapter().getItem(position)).user_tag_id))
            position++;
        tags.performItemClick(null, position, 0);
        // Saves the tag choice first; confirming the title then starts registration with that tag.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_save).performClick();
        edit.findViewById(R.id.scrap_edit_ok).performClick();

        // registered (cmd 0) with its tag (cmd 22), then the screenshot and thumbnail go up (cmd 10, 11)
        assertTrue(Host.waitFor(() -> host.server.doc.scraps(Host.USER_ID).size() == 1, 10000));
        DocHost.Scrap scrap = host.server.doc.scraps(Host.USER_ID).get(0);
        assertEquals("오늘의 뉴스 (저장)", scrap.title);
        assertEquals(url, scrap.urlDetail);
        assertTrue(Host.waitFor(() -> scrap.tags.contains(tag.id), 5000));
        // The success notice is posted once registration succeeds, before the images are uploaded.
        assertEquals("페이지를 저장하였습니다.", notificationText());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the capture waits until the page has shown 1.5 s
        // The upload screen finishes only after its capture has run.
        assertTrue(upload.isFinishing());
        // Runs the image upload service that the capture started.
        host.runStartedServices();
        assertTrue(Host.waitFor(() -> scrap.images[0][0].length() > 0 && scrap.images[1][0].length() > 0, 10000));
        // Captures go to a scrap_capture folder under external storage when it is available and
        // under internal storage otherwise; the test makes the same choice to find them.
        File captures = new File(MemoryTools.IsExternalMemoryAvailable() ? MemoryTools.getExternalMemoryPath()
                : MemoryTools.getInternalMemoryPath(host.app), "scrap_capture");
        assertTrue(Host.waitFor(() -> captures.list().length == 0, 5000)); // deleted once uploaded
        // The service was run twice in this test, so a receiver registered on each start would be
        // counted twice here.
        long titleReceivers = shadowOf(host.app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("lg.uboxtools.GET_SCRAP_TITLE")).count();
        assertEquals(1, titleReceivers); // the service started twice listens once
    }

    @Test
    public void longTitleKeepsLongestFittingPrefix() throws Exception {
        // a 301-character ASCII title is cut to the 300 characters that fit and saved so
        String url = page("/long.html", "<meta property=\"og:title\" content=\"제목\">", StandardCharsets.UTF_8);
        startScrap(url);
        Activity edit = titleEditor();
        EditText title = (EditText) edit.findViewById(R.id.title_edit_text);
        // Builds 301 'a' characters by replacing the zero chars of a fresh array.
        title.setText(new String(new char[301]).replace('\0', 'a'));
        // The edit field itself drops the 301st character, so only 300 are kept.
        assertEquals(300, title.getText().length());
        edit.findViewById(R.id.scrap_edit_ok).performClick();
        assertTrue(Host.waitFor(() -> host.server.doc.scraps(Host.USER_ID).size() == 1, 10000));
        // The server stores all 300 characters, so nothing is cut further on the way.
        assertEquals(300, host.server.doc.scraps(Host.USER_ID).get(0).title.length());
    }

    @Test
    public void captureWaitsForThePageStillLoading() throws Exception {
        // a scrap registered before the page has loaded is captured only once the page has shown 1.5 s
        String img = host.server.putPage("/slow/photo.png", "image/png",
                Files.readAllBytes(Paths.get("src/main/res/drawable/scrap_icon_01.png")));
        String url = page("/slow.html", "<meta property=\"og:title\" content=\"느린 페이지\">"
                + "<meta property=\"og:image\" content=\"" + img + "\">", StandardCharsets.UTF_8);
        // Started by hand instead of through startScrap, so the page load is never finished before
        // registration.
        Intent started = host.startService(host.serviceIntent("DOCVIEWER_SERVICE")
                .putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAP").putExtra("EXTRA_SCRAP_URL", url));
        Activity upload = host.open(started).get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // starts the register service; the page is still loading
        host.runStartedServices();
        titleEditor().findViewById(R.id.scrap_edit_ok).performClick();
        assertTrue(Host.waitFor(() -> host.server.doc.scraps(Host.USER_ID).size() == 1, 10000));
        DocHost.Scrap scrap = host.server.doc.scraps(Host.USER_ID).get(0);
        assertTrue(Host.waitFor(() -> "페이지를 저장하였습니다.".equals(notificationText()), 5000)); // the result has arrived
        // Registration has finished, yet the screen stays open because the capture is still
        // waiting for the page.
        assertFalse(upload.isFinishing());
        HostWebView.finishLoading((WebView) upload.findViewById(R.id.webview));
        // 1.5 s after loading finishes, the capture runs and the screen closes.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(upload.isFinishing());
        host.runStartedServices();
        // Waits for the second image entry, filled by the upload service after the late capture.
        assertTrue(Host.waitFor(() -> scrap.images[1][0].length() > 0, 10000));
    }

    @Test
    public void titleComesFromEucKrPageOrHostName() throws Exception {
        // The page is encoded in EUC-KR and declares it, so the title matches only if the page is
        // decoded with that charset.
        String euckr = page("/kr.html", "<meta charset=\"EUC-KR\"><meta property=\"og:title\" content=\"한글 제목\">",
                Charset.forName("EUC-KR"));
        startScrap(euckr);
        assertEquals("한글 제목", ((EditText) titleEditor().findViewById(R.id.title_edit_text)).getText().toString());

        // Without og:title, the plain title tag is ignored and the editor falls back to the
        // server's host name.
        String plain = page("/plain.html", "<title>무시</title>", StandardCharsets.UTF_8);
        startScrap(plain);
        String hostName = host.server.address();
        assertEquals(hostName, ((EditText) titleEditor().findViewById(R.id.title_edit_text)).getText().toString());
    }

    @Test
    public void invalidUrlIsRefused() throws Exception {
        // A URL containing spaces is refused before anything loads.
        Activity upload = startScrap("http://not a url");
        assertTrue(upload.isFinishing());
        // The toast uses a custom view, so its text is read from the toast_message view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertEquals("잘못된 URL 주소입니다.", toast.getText().toString());
        // No service is started for a refused URL.
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void failedRegistrationPostsFailureNotice() throws Exception {
        String url = page("/n.html", "<meta property=\"og:title\" content=\"제목\">", StandardCharsets.UTF_8);
        Activity upload = startScrap(url);
        Activity edit = titleEditor();
        // Expiring the session after the editor is open makes the registration request fail.
        host.server.expireSession(Host.USER_ID);
        edit.findViewById(R.id.scrap_edit_ok).performClick();
        // The failure notice uses the same notification id, so the poll waits for any text and the
        // next line checks which one it is.
        assertTrue(Host.waitFor(() -> notificationText() != null, 10000));
        assertEquals("페이지 저장을 실패하였습니다.", notificationText());
        // The upload screen closes even when registration fails.
        assertTrue(upload.isFinishing());
        assertFalse(host.server.doc.scraps(Host.USER_ID).size() > 0);
    }
}
