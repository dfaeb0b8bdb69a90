/*
 * Opens a three-page document with bookmarks on pages 1 and 3, then opens the bookmark list from
 * the viewer. In delete mode it removes page 1's bookmark, then taps the remaining row to jump to
 * page 3. The list activity is built from the intent the viewer started. Its result is handed back
 * to the viewer with receiveResult.
 */
package lg.uboxtools.docviewer.ui.activity;

import static lg.uboxtools.docviewer.ui.activity.DocViewerTest.openViewer;
import static lg.uboxtools.docviewer.ui.activity.DocViewerTest.text;
import static lg.uboxtools.docviewer.ui.activity.DocViewerTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bookmark list the viewer opens: delete mode and jumping to a bookmarked page. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkListTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        // Set before any viewer opens, so the viewer starts with this guide flag already true.
        PrefSetting.setPrefValue(host.app, "DOCVIEWER_COACHING_GUIDE", true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String row(ListView rows, int i) {
        // Builds row i's view from the adapter and reads its page label.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.txt_bookmark)).getText().toString();
    }

    @Test
    public void deletesChosenBookmarksAndJumpsToARemainingOne() throws Exception {
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "보고서.pptx", 3, 600, 800);
        // As the assertions below read it, index 3 of a page's array is its bookmark flag: 1 when
        // set, 0 when cleared.
        doc.pages.get(0)[3] = 1;
        doc.pages.get(2)[3] = 1;
        DocViewerActivity viewer = openViewer(host, doc).get();
        // Opening the document lands on page 1.
        assertTrue(Host.waitFor(() -> doc.lastReadPage == 1, 5000));

        viewer.findViewById(R.id.btn_list).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        BookMarkListActivity list = Robolectric.buildActivity(BookMarkListActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.docviewer_list);
        assertEquals(2, rows.getCount());
        assertEquals("1 P", row(rows, 0));
        assertEquals("3 P", row(rows, 1));

        list.findViewById(R.id.btn_list_delete_menu).performClick();
        // In delete mode, tapping row 0 selects it instead of jumping to its page.
        rows.performItemClick(null, 0, 0);
        list.findViewById(R.id.btn_list_delete).performClick();
        // The server's flag for page 1 clears, while page 3 keeps its flag.
        assertTrue(Host.waitFor(() -> doc.pages.get(0)[3] == 0, 5000));
        assertTrue(Host.waitFor(() -> rows.getCount() == 1, 5000));
        assertEquals(1, doc.pages.get(2)[3]);
        assertEquals("1개의 항목이 삭제 되었습니다.", toast());
        assertEquals("3 P", row(rows, 0));

        // Outside delete mode, a tap finishes the list with RESULT_OK and the chosen page in the
        // result intent.
        rows.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(viewer).receiveResult(open, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertTrue(Host.waitFor(() -> doc.lastReadPage == 3, 5000));
        // The viewer now shows page 3 of 3.
        assertEquals("3/3", text(viewer, R.id.bottom_page_count));

        // the viewer's own list follows the deletion
        viewer.findViewById(R.id.btn_list).performClick();
        // A new list opened from the viewer has only page 3 left.
        BookMarkListActivity again = Robolectric.buildActivity(BookMarkListActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        ListView left = again.findViewById(R.id.docviewer_list);
        assertEquals(1, left.getCount());
        assertEquals("3 P", row(left, 0));
    }
}
