/*
 * Exercises the scrap viewer that the host opens through DOCVIEWER_SERVICE with sub type
 * SCRAPVIEWER. setUp adds one scrap to the fake server, and each test opens the viewer with
 * open(), then clicks buttons and dialogs or calls the WebView client directly, and finally checks
 * the scrap's fields on the server copy. The helpers share the viewer and web fields, so open()
 * must run before moreMenu or writeMemo. Dialogs are reached through ShadowDialog.getLatestDialog,
 * so each lookup reads from whichever dialog was shown last. Server changes arrive asynchronously,
 * which is why assertions on server data poll with Host.waitFor.
 */
package lg.uboxtools.docviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Set;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;
import lg.uboxtools.host.HostWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The scrap viewer started by the host app (SCRAPVIEWER): page, memo, tags, delete, share, image. */
@RunWith(RobolectricTestRunner.class)
public class ScrapViewerTest {
    private Host host;
    /**
     * The one scrap every test works on; its memo, tags and images are read back after the viewer
     * changes them on the server.
     */
    private DocHost.Scrap scrap;
    /**
     * Set by open() and null until then, like web.
     */
    private Activity viewer;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        // Installs the host app with version 4.2.0 and version code 1020 in the fake package
        // manager before any viewer opens.
        HostPhone.installApp(host.app, "lg.uplusbox", "4.2.0", 1020);
        scrap = host.server.doc.addScrap(Host.USER_ID, "스크랩", host.server.url("/page.html"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void open() throws Exception {
        // The service turns this intent into the activity intent it returns, and host.open creates
        // the viewer from it.
        Intent started = host.startService(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAPVIEWER")
                .putExtra("EXTRA_SCRAP_ID", scrap.id).putExtra("EXTRA_SCRAP_TITLE", scrap.title));
        viewer = host.open(started).get();
        web = viewer.findViewById(R.id.webWiew);
        // Every test starts only once the web view reports the scrap's detail URL.
        assertTrue(Host.waitFor(() -> scrap.urlDetail.equals(web.getUrl()), 5000));
    }

    /**
     * Opens the more menu, clicks the item with the given id, and returns the latest dialog: the
     * one that click showed, or the menu itself if it showed none.
     */
    private Dialog moreMenu(int item) {
        viewer.findViewById(R.id.scrap_menu_more_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void writeMemo(Dialog memoDialog, String text) throws Exception {
        ((TextView) memoDialog.findViewById(R.id.docviewer_memo_dialog_edittext)).setText(text);
        // Confirming sends the memo to the server; the poll on scrap.memo checks that the server
        // copy changed.
        memoDialog.findViewById(R.id.docviewer_memo_dialog_ok).performClick();
        assertTrue(Host.waitFor(() -> scrap.memo.equals(text), 5000));
        // A condition that never holds simply idles 100 ms, giving the viewer time to apply the
        // server reply to its memo view before the caller asserts on it.
        Host.waitFor(() -> false, 100);
    }

    @Test
    public void memoIsAddedAndEdited() throws Exception {
        open();
        assertEquals(View.VISIBLE, web.getVisibility());
        TextView memo = viewer.findViewById(R.id.memo_text);

        // The scrap starts without a memo, so the memo button opens the dialog that adds one.
        viewer.findViewById(R.id.scrap_menu_memo).performClick();
        writeMemo(ShadowDialog.getLatestDialog(), "읽어 볼 것");
        assertEquals("읽어 볼 것", memo.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.common_memo).getVisibility());

        // Tapping the shown memo reopens the dialog, prefilled with the current text, for editing.
        viewer.findViewById(R.id.memo_edit_layout).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("읽어 볼 것", ((TextView) edit.findViewById(R.id.docviewer_memo_dialog_edittext)).getText().toString());
        writeMemo(edit, "다 읽음");
        assertEquals("다 읽음", memo.getText().toString());
    }

    @Test
    public void deleteRemovesTheScrapAndCloses() throws Exception {
        open();
        // moreMenu returns the delete confirmation dialog, and its ok button sends the delete.
        moreMenu(R.id.more_menu_delete_scrap_layout).findViewById(R.id.common_dialog_2btn_ok).performClick();
        assertTrue(Host.waitFor(() -> host.server.doc.scraps(Host.USER_ID).isEmpty(), 5000));
        // Closing is checked after the server removal, with its own 2 s wait.
        assertTrue(Host.waitFor(viewer::isFinishing, 2000));
    }

    @Test
    public void memoDeleteEmptiesItAfterConfirm() throws Exception {
        // The memo is set on the server copy before open(), so the viewer loads it and shows the
        // memo area at once.
        scrap.memo = "지울 메모";
        open();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.common_memo).getVisibility());
        viewer.findViewById(R.id.memo_delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_2btn_ok).performClick();
        assertTrue(Host.waitFor(() -> scrap.memo.isEmpty(), 5000));
        // Once the memo is emptied, the memo area is hidden instead of being shown blank.
        assertEquals(View.GONE, viewer.findViewById(R.id.common_memo).getVisibility());
    }

    /** No image yet: the loaded page is captured 4 s after the switch, uploaded (10, 11), and the result is what the image view shows next. */
    @Test
    public void scrapWithoutImageGetsCapturedUploadedAndShown() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5)); // a phone has been up for a while
        open();
        HostWebView.finishLoading(web);
        ImageView image = viewer.findViewById(R.id.photoView);
        // With no stored image, switching to image mode schedules a capture instead of loading an
        // image.
        moreMenu(R.id.more_menu_toggle_layout);
        Host.waitFor(() -> false, 100);
        // After 100 ms no service has started, so the capture is still pending on the main looper.
        assertNull("captured at once", shadowOf(host.app).peekNextStartedService());
        // Advancing the main looper by the 4 s delay runs the capture, which shows the bitmap and
        // hides the page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        Bitmap captured = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The capture is taken at the width the fake web view reports, so its width equals
        // PAGE_WIDTH.
        assertEquals(HostWebView.PAGE_WIDTH, captured.getWidth());
        // peek leaves the upload intent queued, so runStartedServices below can still run it.
        Intent upload = shadowOf(host.app).peekNextStartedService();
        assertNotNull(upload);
        assertTrue(upload.getBooleanExtra("EXTRA_IS_IMAGE_UPLOAD", false));

        // Runs the queued upload service, which fills both image entries on the server copy.
        host.runStartedServices();
        assertTrue(Host.waitFor(() -> scrap.images[0][0].length() > 0 && scrap.images[1][0].length() > 0, 10000));
        // The fourth field of the first image entry carries the width as text and matches the
        // captured bitmap.
        assertEquals(String.valueOf(HostWebView.PAGE_WIDTH), scrap.images[0][3]);
        Host.waitFor(() -> false, 200);

        moreMenu(R.id.more_menu_toggle_layout); // back to the page
        assertEquals(View.VISIBLE, web.getVisibility());
        // The second switch finds a stored image and loads it from its URL instead of capturing
        // again.
        moreMenu(R.id.more_menu_toggle_layout); // the uploaded image, loaded from its URL
        assertTrue(Host.waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // A different Bitmap object shows the image came from the server and not from the kept
        // capture.
        assertTrue(shown != captured);
        // Only the aspect ratio is compared, within 0.01, because the shown image may be scaled;
        // for example a 2:1 page must show as about 2.0.
        assertEquals((double) HostWebView.PAGE_HEIGHT / HostWebView.PAGE_WIDTH, (double) shown.getHeight() / shown.getWidth(), 0.01);
        // The later toggles started no second upload.
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void tagsAreEditedFromTheUserTagList() throws Exception {
        DocHost.Tag travel = host.server.doc.addTag(Host.USER_ID, "여행", "FFFF01");
        DocHost.Tag food = host.server.doc.addTag(Host.USER_ID, "요리", "FFFF02");
        // The scrap starts tagged with the first tag only.
        scrap.tags.add(travel.id);
        open();
        assertTrue(Host.waitFor(() -> UserTagListData.getInstance().getUserTagList().size() == 2, 3000)); // the user's tags arrived
        Dialog edit = moreMenu(R.id.more_menu_tag_layout);
        ListView tags = edit.findViewById(R.id.userTagList);
        assertTrue(Host.waitFor(() -> tags.getChildCount() == 2, 3000));
        tags.performItemClick(tags.getChildAt(0), 0, 0); // off
        tags.performItemClick(tags.getChildAt(1), 1, 1); // on
        edit.findViewById(R.id.edit_save).performClick();
        // After saving, the server's tag set holds exactly the second tag: the first was removed
        // and the second added.
        assertTrue(Host.waitFor(() -> scrap.tags.equals(Set.of(food.id)), 5000));
    }

    @Test
    public void onlyVideoFileLinksGoToAVideoPlayer() throws Exception {
        open();
        String page = host.server.url("/navigation.html"); // "avi" in an ordinary page's name
        // Calling the client directly simulates a link tap; an ordinary page stays in the web view
        // and starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
        assertEquals(page, web.getUrl());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        String video = host.server.url("/clip.mp4");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, video);
        assertEquals("video/*", shadowOf(viewer).getNextStartedActivity().getType());
    }

    @Test
    public void shareSendsTheLinkToEachTarget() throws Exception {
        // Installs the messenger package so the messenger share button has a target app.
        HostPhone.installApp(host.app, "com.kakao.talk", "9.0.0", 9000);
        open();
        viewer.findViewById(R.id.scrap_menu_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kakao_share).performClick();
        // The messenger share starts KakaoTalkMsgActivity for a result, and the test builds that
        // activity by hand from the recorded intent.
        Intent message = shadowOf(viewer).getNextStartedActivityForResult().intent;
        ActivityController<KakaoTalkMsgActivity> kakao = Robolectric.buildActivity(KakaoTalkMsgActivity.class, message).setup();
        ((TextView) kakao.get().findViewById(R.id.kakao_msg_edit)).setText("꼭 보세요");
        kakao.get().findViewById(R.id.btn_kakao_ok).performClick();
        // Feeds the message activity's result back to the viewer as if it had returned, which
        // triggers the real send.
        shadowOf(viewer).receiveResult(message, shadowOf(kakao.get()).getResultCode(), shadowOf(kakao.get()).getResultIntent());
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.kakao.talk", sent.getPackage());
        // The typed message is wrapped in angle brackets and followed by a fixed line, a blank
        // line and the scrap's detail URL.
        assertEquals("<꼭 보세요>\n아래 링크를 눌러 확인하세요!\n\n" + scrap.urlDetail, sent.getStringExtra(Intent.EXTRA_TEXT));

        viewer.findViewById(R.id.scrap_menu_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.export_share).performClick();
        sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The export share names no package, which leaves the choice of app to the system.
        assertNull(sent.getPackage());
        assertEquals(scrap.urlDetail, sent.getStringExtra(Intent.EXTRA_TEXT));

        viewer.findViewById(R.id.scrap_menu_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.email_share).performClick();
        // The mail share is wrapped in another intent, and the mail intent itself is read from
        // that intent's EXTRA_INTENT.
        Intent mail = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(scrap.urlDetail, mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing by each of the three routes leaves the viewer open.
        assertFalse(viewer.isFinishing());
    }
}
