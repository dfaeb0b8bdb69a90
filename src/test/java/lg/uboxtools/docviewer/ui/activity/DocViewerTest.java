/*
 * Robolectric tests that start the document viewer the way the host app does, by sending the
 * service intent and opening the activity it launches, against the fake server kept by Host. Each
 * test seeds one document with a given page count, conversion status or expired session, then
 * checks what the viewer shows. Covered are the title and page counter, the first-run coaching
 * guide, the resume prompt, paging, bookmarks, the conversion wait and error paths, the
 * session-expiry return to the host app, seek-bar snapping and whether the page effect is kept.
 * The static helpers read views, the latest custom toast and the CommonDialog on screen, and click
 * its buttons.
 */
package lg.uboxtools.docviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.pagecurl.PageCurlView;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading a document in DocViewerActivity, started by the host app through UBoxUtilService. */
@RunWith(RobolectricTestRunner.class)
public class DocViewerTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so documents, sessions and preferences on
     * the fake server do not carry over from one test to the next.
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

    /** Opens the viewer as the host app does. */
    static ActivityController<DocViewerActivity> openViewer(Host host, DocHost.Doc doc) throws Exception {
        // The sub type selects the document viewer, and the id, title and IMORY_ID extras identify
        // the document. host.startService hands back the intent the service started, and host.open
        // builds that intent into the activity.
        Intent started = host.startService(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "DOCVIEWER")
                .putExtra("EXTRA_DOC_ID", doc.fileId).putExtra("EXTRA_DOC_TITLE", doc.title).putExtra("EXTRA_DOC_IMORYID", Host.IMORY_ID));
        ActivityController<DocViewerActivity> c = host.open(started);
        // The condition never holds, so this wait acts as a short fixed pause that lets the
        // viewer's first requests land before the caller starts asserting.
        Host.waitFor(() -> false, 300);
        return c;
    }

    /** The GL page view the viewer shows under its bars. */
    static PageCurlView pageView(Activity a) {
        // Relies on the page view being the first child of the content frame. A layout that puts
        // anything before it makes this cast fail.
        return (PageCurlView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Text of the app's custom toast last shown. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The app's toasts carry a custom view, so the text is read from R.id.toast_message rather
        // than from the toast itself. Returns null when no toast has been shown yet.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The app's message dialog on screen, if any. */
    static Dialog commonDialog() {
        Dialog shown = null;
        // Walks every dialog shown so far and keeps the last one that is a CommonDialog still
        // showing. Dismissed dialogs and other dialog types are skipped, and the result is null
        // when none is left.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof CommonDialog && d.isShowing())
                shown = d;
        return shown;
    }

    static String dialogMessage() {
        Dialog d = commonDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.common_dialog_msg)).getText().toString();
    }

    static void clickDialog(int buttonId) {
        // A CommonDialog must be showing. Idling the main looper afterwards runs the work the
        // click posted before the test checks its effects.
        commonDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAtLastReadPageTurnsAPageAndBookmarksIt() throws Exception {
        // A three-page document whose saved reading position is page 2.
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "보고서.pptx", 3, 600, 800);
        doc.lastReadPage = 2;
        ActivityController<DocViewerActivity> c = openViewer(host, doc);
        DocViewerActivity a = c.get();
        assertEquals("보고서.pptx", text(a, R.id.txt_title));
        // Until the resume prompt is answered the counter still reads page 1, even though the
        // saved page is 2.
        assertEquals("1/3", text(a, R.id.bottom_page_count));

        // first time: the coaching guide comes up; the continue prompt waits for it
        idleFor(600);
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(DocviewerCoachingGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The viewer is paused while the guide runs and resumed only after the guide's result is
        // delivered, matching the order the system would use.
        c.pause();
        ActivityController<DocviewerCoachingGuideActivity> g = Robolectric.buildActivity(DocviewerCoachingGuideActivity.class, guide).setup();
        g.get().findViewById(R.id.coach_bt_close).performClick();
        g.pause().stop().destroy();
        shadowOf(a).receiveResult(guide, Activity.RESULT_OK, new Intent());
        c.resume();
        idleFor(600);
        assertNull("the guide shows once", shadowOf(a).getNextStartedActivity());

        assertEquals("마지막으로 읽은 페이지부터 이어서 보시겠습니까?", dialogMessage());
        clickDialog(R.id.common_dialog_2btn_ok);
        PageCurlView view = pageView(a);
        // getPageBitmap takes a zero-based index, so index 1 is the second page and the counter
        // then reads 2/3.
        assertTrue(Host.waitFor(() -> view.getAdapter().getPageBitmap(1) != null, 5000));
        assertEquals("2/3", text(a, R.id.bottom_page_count));

        // the renderer turns the page at the end of a curl
        view.shiftPagesForward();
        // The viewer reports the new page to the server, so the fake document's lastReadPage
        // moving from 2 to 3 shows that the turn went through.
        assertTrue(Host.waitFor(() -> doc.lastReadPage == 3, 5000));
        assertEquals("3/3", text(a, R.id.bottom_page_count));

        a.findViewById(R.id.btn_bookmark).performClick();
        // In the fake document each page is an int array, and slot 3 turns to 1 when that page is
        // bookmarked. Index 2 is page 3.
        assertTrue(Host.waitFor(() -> doc.pages.get(2)[3] == 1, 5000));
        // No other page picked up a bookmark.
        assertEquals(0, doc.pages.get(0)[3] + doc.pages.get(1)[3]);
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.selected_bookmark).getVisibility() == View.VISIBLE, 5000));
        a.findViewById(R.id.btn_list).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        BookMarkListActivity l = Robolectric.buildActivity(BookMarkListActivity.class, list).setup().get();
        android.widget.ListView rows = l.findViewById(R.id.docviewer_list);
        assertEquals(1, rows.getCount());
        // The bookmark list has a single row, and that row labels the page number with " P".
        assertEquals("3 P", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_bookmark)).getText().toString());
    }

    @Test
    public void waitsWhileConvertingThenShowsThePages() throws Exception {
        // With this preference set, the coaching-guide step from the first test does not come into
        // play and the conversion prompt is reached directly.
        PrefSetting.setPrefValue(host.app, "DOCVIEWER_COACHING_GUIDE", true);
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "회의록.docx", 3, 600, 800);
        doc.transStatus = 1;
        DocViewerActivity a = openViewer(host, doc).get();
        assertNull(dialogMessage());
        // The first still-converting reply is retried without a prompt. Only after that does the
        // wait dialog appear.
        idleFor(5000); // one silent retry
        assertTrue(Host.waitFor(() -> dialogMessage() != null, 5000));
        assertEquals("문서를 변환하고 있습니다.\n계속 기다리시겠습니까?", dialogMessage());
        // The status changes before "continue" is pressed, so the next poll after the click finds
        // the document converted.
        doc.transStatus = 3;
        clickDialog(R.id.common_dialog_2btn_ok);
        // Twenty seconds of looper time let the viewer's delayed poll run and load the pages.
        idleFor(20000);
        assertTrue(Host.waitFor(() -> pageView(a).getAdapter() != null && pageView(a).getAdapter().getPageBitmap(0) != null, 5000));
        assertEquals("1/3", text(a, R.id.bottom_page_count));
        assertFalse(a.isFinishing());
    }

    @Test
    public void notYetConvertingThenContinueKeepsWaiting() throws Exception {
        // a document whose conversion has not started (status 0) keeps waiting after "continue", then shows
        PrefSetting.setPrefValue(host.app, "DOCVIEWER_COACHING_GUIDE", true);
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "회의록.docx", 3, 600, 800);
        doc.transStatus = 0;
        DocViewerActivity a = openViewer(host, doc).get();
        idleFor(5000); // one silent retry
        assertTrue(Host.waitFor(() -> dialogMessage() != null, 5000));
        doc.transStatus = 3;
        clickDialog(R.id.common_dialog_2btn_ok);
        assertFalse(a.isFinishing());
        idleFor(20000);
        assertTrue(Host.waitFor(() -> pageView(a).getAdapter() != null && pageView(a).getAdapter().getPageBitmap(0) != null, 5000));
        assertEquals("1/3", text(a, R.id.bottom_page_count));
    }

    @Test
    public void conversionErrorIsToldAndClosesTheViewer() throws Exception {
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "깨진문서.hwp", 1, 600, 800);
        // Status 9 together with a server message makes the viewer show that message as a toast
        // and then finish.
        doc.transStatus = 9;
        doc.transErrorMsg = "변환할 수 없는 문서입니다.";
        DocViewerActivity a = openViewer(host, doc).get();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("변환할 수 없는 문서입니다.", toast());
    }

    @Test
    public void sessionErrorSendsTheUserBackToTheHostApp() throws Exception {
        // Registers a package under the host app's name, so the viewer can send the user back to
        // it after the session error.
        PackageInfo hostApp = new PackageInfo();
        hostApp.packageName = "lg.uplusbox";
        hostApp.versionCode = 1000;
        shadowOf(host.app.getPackageManager()).installPackage(hostApp);
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "보고서.pptx", 3, 600, 800);
        // Every request for this user now gets a session-expired reply.
        host.server.expireSession(Host.USER_ID);
        DocViewerActivity a = openViewer(host, doc).get();
        assertTrue(Host.waitFor(() -> dialogMessage() != null, 5000));
        assertEquals("세션이 만료되었습니다.\n다시 시도해 주세요.", dialogMessage());
        clickDialog(R.id.common_dialog_1btn_ok);
        Intent home = shadowOf(a).getNextStartedActivity();
        // The home intent targets the host app's entry activity and sets the HOME extra to true.
        assertEquals("lg.uplusbox.controller.DummyEntryActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("HOME", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void seekBarMovesToAPageAndThePageEffectIsKept() throws Exception {
        PrefSetting.setPrefValue(host.app, "DOCVIEWER_COACHING_GUIDE", true);
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "보고서.pptx", 3, 600, 800);
        ActivityController<DocViewerActivity> c = openViewer(host, doc);
        DocViewerActivity a = c.get();
        // Opening a document with no saved page reports page 1 to the server.
        assertTrue(Host.waitFor(() -> doc.lastReadPage == 1, 5000));

        SeekBar bar = a.findViewById(R.id.page_seekbar);
        bar.setProgress(250); // 100 steps a page for short documents: snaps back to page 3
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // by hand. Worked example: progress 250 falls on page index 2, which snaps back to
        // progress 2 × 100 = 200 and page 3.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(Host.waitFor(() -> doc.lastReadPage == 3, 5000));
        assertEquals(200, bar.getProgress());
        assertEquals("3/3", text(a, R.id.bottom_page_count));

        a.findViewById(R.id.btn_slide).performClick();
        a.findViewById(R.id.page_slide_layout).performClick();
        assertEquals("슬라이드 효과로 설정되었습니다.", toast());
        // The first viewer is destroyed and a new one is opened, so the check below shows that the
        // slide choice was stored and not only held by the old activity.
        c.pause().stop().destroy();

        DocViewerActivity again = openViewer(host, doc).get();
        // The pressed radio drawable marks slide as the selected effect, and the normal drawable
        // marks the book effect as not selected.
        assertEquals(R.drawable.musicstore_btn_redio_pre,
                shadowOf(((ImageView) again.findViewById(R.id.page_slide_selected)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.musicstore_btn_redio_nor,
                shadowOf(((ImageView) again.findViewById(R.id.page_book_effect_selected)).getDrawable()).getCreatedFromResId());
    }
}
