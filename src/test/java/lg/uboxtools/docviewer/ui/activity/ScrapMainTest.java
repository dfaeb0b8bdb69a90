/*
 * Robolectric tests of the scrap book, which the host app opens by sending the service intent with
 * the SCRAPLIST sub type. Each test seeds scraps and tags into the fake server and drives the
 * screen: list rows, sorting, 20-row paging, the row menu (title edit, delete, tag edit, share),
 * tag-bar mode, the user-tag edit dialog and the tag grid tab. Afterwards it checks both the rows
 * on screen and the server's records. The main and list fields are set when the scrap book is
 * opened, and the row, title, chip and menu helpers all read them. That means opening has to come
 * first in every test. Helpers look rows up by their visible title.
 */
package lg.uboxtools.docviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.data.ScrapViewerData;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.ui.fragment.ScrapListFragment;
import lg.uboxtools.docviewer.ui.view.TwoWayView;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The scrap book started by the host app (SCRAPLIST): scrap list, paging, sort, row menu, tag bar, tag grid. */
@RunWith(RobolectricTestRunner.class)
public class ScrapMainTest {
    /**
     * Set by open, or by a test that builds the activity itself. Every view helper reads these
     * fields, so they must be set before any of those helpers is called.
     */
    private Host host;
    private Activity main;
    private ListView list;


    @Before
    public void setUp() throws Exception {
        host = Host.start();
        // Installs the host app's package before every test, with version name 4.2.0 and version
        // code 1020.
        HostPhone.installApp(host.app, "lg.uplusbox", "4.2.0", 1020);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<DocHost.Scrap> seed(int count) {
        List<DocHost.Scrap> scraps = new ArrayList<>();
        // Scrap i gets the title 스크랩i and its own page URL on the fake server. The returned list
        // keeps creation order, so get(1) is 스크랩2.
        for (int i = 1; i <= count; i++)
            scraps.add(host.server.doc.addScrap(Host.USER_ID, "스크랩" + i, host.server.url("/page" + i + ".html")));
        return scraps;
    }

    private void open(int rows) throws Exception {
        // The same service is used as for the document viewer, but the SCRAPLIST sub type makes it
        // open the scrap book.
        Intent started = host.startService(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAPLIST"));
        main = host.open(started).get();
        list = main.findViewById(R.id.scrap_list);
        // Waits until at least this many rows are laid out. A ListView only has children for the
        // rows it has drawn, so this is not the adapter count.
        assertTrue(Host.waitFor(() -> list.getChildCount() >= rows, 5000));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> t = new ArrayList<>();
        // Reads only the rows that are laid out. Titles beyond the visible rows are not included.
        for (int i = 0; i < list.getChildCount(); i++)
            t.add(text(list.getChildAt(i), R.id.scrap_title));
        return t;
    }

    private View row(String title) {
        // Returns the first laid-out row whose title matches exactly, or null if there is none.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.scrap_title).equals(title))
                return list.getChildAt(i);
        return null;
    }

    private List<String> chips(String title) {
        List<String> t = new ArrayList<>();
        // The row must be on screen. For a title that no row shows, row returns null and this
        // lookup fails.
        ViewGroup g = row(title).findViewById(R.id.scrap_tags_layout);
        for (int i = 0; i < g.getChildCount(); i++)
            t.add(((TextView) g.getChildAt(i)).getText().toString());
        return t;
    }

    private Dialog rowMenu(String title, int item) {
        // The "more" button on the row opens the menu dialog, and clicking an item there may open
        // another dialog. Returning the latest dialog after the click gives the caller whatever
        // that item opened, such as the delete confirmation or the tag editor.
        row(title).findViewById(R.id.more_memu).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void sortBy(int position) throws Exception {
        // A RoboMenu is filled through onCreatePanelMenu, the same way the activity fills its
        // options menu. Item 0 opens the sort dialog. The test waits for the two sort entries and
        // then taps one of them; position 1 is oldest first.
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.sort_listView);
        assertTrue(Host.waitFor(() -> sorts.getChildCount() == 2, 2000));
        sorts.getChildAt(position).findViewById(R.id.sort_layout).performClick();
    }

    /** Opens the "set tag" bar and picks a slot. */
    private void pickTagSlot(int slot) throws Exception {
        // Opens the tag bar, waits until the requested slot has a view, and then clicks it with
        // the slot number as both the position and the id.
        main.findViewById(R.id.setting_tag).performClick();
        TwoWayView bar = main.findViewById(R.id.scrap_tag_h_list);
        assertTrue(Host.waitFor(() -> bar.getChildCount() > slot, 3000));
        bar.performItemClick(bar.getChildAt(slot), slot, slot);
    }

    /** The flying-tag animation ends and the rows are drawn again. */
    private void settle() throws Exception {
        // Two seconds of main-looper time finish the animation, and the short real pause lets work
        // posted off the main thread land before rows are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor(() -> false, 100);
    }

    /**
     * Fills the name field of a tag-name dialog and saves it. The same dialog is used for creating
     * and for renaming a tag.
     */
    private void rename(Dialog nameDialog, String name) {
        ((TextView) nameDialog.findViewById(R.id.newTag_Name)).setText(name);
        nameDialog.findViewById(R.id.newTag_save).performClick();
    }

    private GridView tagTab() throws Exception {
        // Switches to the tag tab. The short pause lets the tab's views come up before the grid is
        // looked up, and the wait then holds until the first card is drawn.
        main.findViewById(R.id.tag_bg_image).performClick();
        Host.waitFor(() -> false, 100);
        GridView grid = main.findViewById(R.id.staggeredGridView);
        assertTrue(Host.waitFor(() -> grid.getChildCount() > 0, 5000));
        return grid;
    }

    private static List<String> cards(GridView grid) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            // The card whose newTag_layout is visible is the add-tag card and is written as "+".
            // Every other card is written as its name and its scrap-count text, for example
            // "여행/스크랩 2".
            t.add(card.findViewById(R.id.newTag_layout).getVisibility() == View.VISIBLE ? "+"
                    : text(card, R.id.tagName) + "/" + text(card, R.id.scrapCount));
        }
        return t;
    }

    @Test
    public void listSortRenameTagAndDelete() throws Exception {
        List<DocHost.Scrap> scraps = seed(3);
        scraps.get(2).memo = "메모";
        open(3);
        // The default order is newest first, so the last scrap created is at the top.
        assertEquals(List.of("스크랩3", "스크랩2", "스크랩1"), titles());
        // The URL column shows only the host of the scrap's address.
        assertEquals("127.0.0.1", text(row("스크랩3"), R.id.scrap_url));
        // The memo is shown with the [메모] prefix.
        assertEquals("[메모]메모", text(row("스크랩3"), R.id.scrap_memo));

        sortBy(1); // oldest first
        assertTrue(Host.waitFor(() -> titles().equals(List.of("스크랩1", "스크랩2", "스크랩3")), 5000));

        rowMenu("스크랩2", R.id.more_menu_edit_title_layout);
        // Title editing is started for a result. The test builds the editor itself, types the new
        // title, taps OK, and hands the editor's result code and intent back to main as the system
        // would.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ScrapTitleEditDialogActivity> editor = Robolectric.buildActivity(ScrapTitleEditDialogActivity.class, edit).setup();
        ((TextView) editor.get().findViewById(R.id.title_edit_text)).setText("새 제목");
        editor.get().findViewById(R.id.scrap_edit_ok).performClick();
        shadowOf(main).receiveResult(edit, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        assertTrue(Host.waitFor(() -> row("새 제목") != null, 5000));
        // scraps.get(1) is 스크랩2, and its record on the server carries the new title.
        assertEquals("새 제목", scraps.get(1).title);

        pickTagSlot(0); // an empty slot: its tag is created first
        row("새 제목").findViewById(R.id.scrap_item_layout).performClick();
        assertTrue(Host.waitFor(() -> scraps.get(1).tags.size() == 1, 5000));
        // The tag created from slot 0 is stored with the colour FFFF01.
        assertEquals("FFFF01", host.server.doc.tags(Host.USER_ID).get(0).color);
        settle();
        assertEquals(1, chips("새 제목").size());
        // Closes the tag bar, so the delete below is done outside tag mode.
        main.findViewById(R.id.btn_settag_close).performClick();

        rowMenu("스크랩1", R.id.more_menu_delete_scrap_layout).findViewById(R.id.common_dialog_2btn_ok).performClick();
        assertTrue(Host.waitFor(() -> host.server.doc.scraps(Host.USER_ID).size() == 2, 5000));
        // The list is still sorted oldest first: the renamed 스크랩2 comes first, then 스크랩3.
        assertTrue(Host.waitFor(() -> titles().equals(List.of("새 제목", "스크랩3")), 5000));
    }

    @Test
    public void rowShowsThumbnailAndTagChips() throws Exception {
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "문서", 1, 400, 300);
        DocHost.Tag travel = host.server.doc.addTag(Host.USER_ID, "여행", "FFFF01");
        DocHost.Tag longName = host.server.doc.addTag(Host.USER_ID, "주말맛집목록", "FFFF02");
        DocHost.Scrap scrap = seed(1).get(0);
        // Points one of the scrap's image entries at a page image of the seeded document on the
        // fake server, so the row has a thumbnail to load.
        scrap.images[1][0] = host.server.url("/file/d" + doc.fileId + "_1.jpg");
        scrap.tags.add(travel.id);
        scrap.tags.add(longName.id);
        open(1);
        assertTrue(Host.waitFor(() -> chips("스크랩1").size() == 2, 3000));
        // Worked example: the six-character name 주말맛집목록 is shown as its first four characters
        // followed by "...". The shorter name 여행 is shown whole.
        assertEquals(List.of("여행", "주말맛집..."), chips("스크랩1"));
        ImageView thumb = row("스크랩1").findViewById(R.id.scrap_image);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertTrue(Host.waitFor(() -> { // Picasso hands over finished images in batches, a moment later
            // Each check first advances the looper by 250 ms, so image results posted to the main
            // thread get delivered while the test polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return thumb.getDrawable() != null;
        }, 5000));
    }

    @Test
    public void tagBarTagsAndUntagsARowWithAnExistingTag() throws Exception {
        DocHost.Tag travel = host.server.doc.addTag(Host.USER_ID, "여행", "FFFF01");
        DocHost.Scrap scrap = seed(1).get(0);
        open(1);
        // Slot 0 already holds the seeded tag 여행, so tapping the row adds that tag and no new tag
        // is created.
        pickTagSlot(0);
        row("스크랩1").findViewById(R.id.scrap_item_layout).performClick();
        assertTrue(Host.waitFor(() -> scrap.tags.equals(Set.of(travel.id)), 5000));
        settle();
        assertEquals(List.of("여행"), chips("스크랩1"));

        // A second tap on the same row with the same slot still picked removes the tag again.
        row("스크랩1").findViewById(R.id.scrap_item_layout).performClick();
        assertTrue(Host.waitFor(() -> scrap.tags.isEmpty(), 5000));
        settle();
        assertEquals(List.of(), chips("스크랩1"));
        // Removing the tag from the scrap leaves the tag itself on the server.
        assertEquals(1, host.server.doc.tags(Host.USER_ID).size());
        assertTrue(shadowOf(main).getNextStartedActivity() == null); // tag mode: the row does not open the viewer
    }

    @Test
    public void userTagEditDialogRenamesAndCreatesTags() throws Exception {
        DocHost.Tag travel = host.server.doc.addTag(Host.USER_ID, "여행", "FFFF01");
        seed(1);
        open(1);
        main.findViewById(R.id.setting_tag).performClick();
        main.findViewById(R.id.btn_usertag_edit).performClick();
        Dialog tagsDialog = ShadowDialog.getLatestDialog();
        ListView tags = tagsDialog.findViewById(R.id.userTagList);
        // More than two rows means the one seeded tag plus the empty slots after it.
        assertTrue(Host.waitFor(() -> tags.getChildCount() > 2, 3000));
        assertEquals("여행", text(tags.getChildAt(0), R.id.tagName));

        tags.getChildAt(0).findViewById(R.id.tagEdit).performClick();
        rename(ShadowDialog.getLatestDialog(), "해외여행");
        assertTrue(Host.waitFor(() -> travel.name.equals("해외여행"), 5000));
        assertTrue(Host.waitFor(() -> text(tags.getChildAt(0), R.id.tagName).equals("해외여행"), 5000)); // the list is reloaded
        tags.getChildAt(1).findViewById(R.id.tagEdit).performClick(); // the next slot has no tag yet
        rename(ShadowDialog.getLatestDialog(), "음악");
        assertTrue(Host.waitFor(() -> host.server.doc.tags(Host.USER_ID).size() == 2, 5000));
        assertEquals("음악", host.server.doc.tags(Host.USER_ID).get(1).name);
        // Worked example: the tag created from slot 1 gets FFFF02, which differs from slot 0's
        // FFFF01.
        assertEquals("FFFF02", host.server.doc.tags(Host.USER_ID).get(1).color);
        assertTrue(Host.waitFor(() -> text(tags.getChildAt(1), R.id.tagName).equals("음악"), 5000));

        // Saving the dialog refreshes the tag bar, so slots 0 and 1 show the renamed tag and the
        // new one.
        tagsDialog.findViewById(R.id.edit_save).performClick();
        settle();
        TwoWayView bar = main.findViewById(R.id.scrap_tag_h_list);
        assertTrue(Host.waitFor(() -> text(bar.getChildAt(1), R.id.tv_tag_name).equals("음악"), 3000));
        assertEquals("해외여행", text(bar.getChildAt(0), R.id.tv_tag_name));
    }

    @Test
    public void rowTagEditDialogReplacesTheScrapsTags() throws Exception {
        DocHost.Tag travel = host.server.doc.addTag(Host.USER_ID, "여행", "FFFF01");
        DocHost.Scrap scrap = seed(1).get(0);
        scrap.tags.add(travel.id);
        open(1);
        Dialog edit = rowMenu("스크랩1", R.id.more_menu_edit_tag_layout);
        ListView tags = edit.findViewById(R.id.userTagList);
        // Tapping a row in this dialog toggles that tag for this scrap only. Nothing reaches the
        // server until save is pressed.
        assertTrue(Host.waitFor(() -> tags.getChildCount() > 2, 3000));
        tags.performItemClick(tags.getChildAt(0), 0, 0); // 여행 off
        tags.performItemClick(tags.getChildAt(2), 2, 2); // an empty slot on: created, then added
        edit.findViewById(R.id.edit_save).performClick();
        assertTrue(Host.waitFor(() -> host.server.doc.tags(Host.USER_ID).size() == 2, 5000));
        // The second server tag is the one created from the dialog's slot 2, and it gets FFFF03.
        // The user-tag dialog gave its slot 1 the colour FFFF02, so in these dialogs the colour
        // follows the slot position, not how many tags exist.
        String created = host.server.doc.tags(Host.USER_ID).get(1).id;
        assertEquals("FFFF03", host.server.doc.tags(Host.USER_ID).get(1).color);
        // Saving replaces the scrap's whole tag set: 여행 is gone and only the new tag remains.
        assertTrue(Host.waitFor(() -> scrap.tags.equals(Set.of(created)), 5000));
        // The wait also requires the fragment's static misSpecificScrap flag to be false.
        assertTrue(Host.waitFor(() -> chips("스크랩1").size() == 1 && !ScrapListFragment.misSpecificScrap, 5000)); // the row is fetched again
    }

    @Test
    public void shareSendsTheRowLinkToEachTarget() throws Exception {
        // Installs the package that the kakao_share target sends to, so that share option can
        // complete.
        HostPhone.installApp(host.app, "com.kakao.talk", "9.0.0", 9000);
        DocHost.Scrap scrap = seed(1).get(0);
        open(1);
        rowMenu("스크랩1", R.id.more_menu_send_scrap_layout).findViewById(R.id.kakao_share).performClick();
        // The message composer is started for a result with the scrap title as an extra. The test
        // drives it and feeds its result back, just like the title editor.
        Intent message = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("스크랩1", message.getStringExtra("EXTRA_SCRAP_TITLE"));
        ActivityController<KakaoTalkMsgActivity> kakao = Robolectric.buildActivity(KakaoTalkMsgActivity.class, message).setup();
        ((TextView) kakao.get().findViewById(R.id.kakao_msg_edit)).setText("보세요");
        kakao.get().findViewById(R.id.btn_kakao_ok).performClick();
        shadowOf(main).receiveResult(message, shadowOf(kakao.get()).getResultCode(), shadowOf(kakao.get()).getResultIntent());
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.kakao.talk", sent.getPackage());
        // The text sent is the typed message in angle brackets, a fixed line, a blank line and
        // then the scrap's urlDetail.
        assertEquals("<보세요>\n아래 링크를 눌러 확인하세요!\n\n" + scrap.urlDetail, sent.getStringExtra(Intent.EXTRA_TEXT));

        rowMenu("스크랩1", R.id.more_menu_send_scrap_layout).findViewById(R.id.export_share).performClick();
        sent = shadowOf(main).getNextStartedActivity();
        // The export target sends a plain ACTION_SEND carrying only the link.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(scrap.urlDetail, sent.getStringExtra(Intent.EXTRA_TEXT));

        rowMenu("스크랩1", R.id.more_menu_send_scrap_layout).findViewById(R.id.email_share).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, and that inner intent has the
        // rfc822 type and the link as its text.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(scrap.urlDetail, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rowOpensTheViewerAndAScrapDeletedThereLeavesTheList() throws Exception {
        List<DocHost.Scrap> scraps = seed(2);
        // The activity is built here rather than through open, because the test needs the
        // controller to stop and restart main around the viewer.
        Intent started = host.startService(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "SCRAPLIST"));
        ActivityController<Activity> mainController = host.open(started);
        main = mainController.get();
        list = main.findViewById(R.id.scrap_list);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2, 5000));

        row("스크랩2").findViewById(R.id.scrap_item_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ScrapViewerActivity.class.getName(), open.getComponent().getClassName());
        // The viewer receives the id of 스크랩2, which is scraps.get(1).
        assertEquals(scraps.get(1).id, open.getStringExtra("EXTRA_SCRAP_ID"));

        // Main is paused and stopped while the viewer runs, as it would be when the viewer covers
        // it.
        mainController.pause().stop();
        Activity viewer = Robolectric.buildActivity(ScrapViewerActivity.class, open).setup().get();
        Host.waitFor(() -> false, 300);
        viewer.findViewById(R.id.scrap_menu_more_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_delete_scrap_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_2btn_ok).performClick();
        assertTrue(Host.waitFor(viewer::isFinishing, 5000));
        // Restarting main makes the list reload, and the scrap deleted in the viewer is no longer
        // in it.
        mainController.restart().resume();
        assertTrue(Host.waitFor(() -> titles().equals(List.of("스크랩1")), 3000));
    }

    @Test
    public void scrollingLoadsTheNextPageAndSortingStartsAgain() throws Exception {
        seed(25);
        open(1);
        // Twenty-five scraps are seeded, but the first page loads only 20 of them.
        assertEquals(20, list.getAdapter().getCount());
        // Selecting the last loaded row asks for the next page, which brings the count from 20 to
        // 25.
        list.setSelection(19);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 25, 5000));
        list.setSelection(24);
        Host.waitFor(() -> false, 300);
        assertEquals(25, list.getAdapter().getCount()); // all loaded: no more requests

        sortBy(1);
        // Sorting starts over from the first page: the count drops back to 20 and the oldest
        // scrap, 스크랩1, comes first.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 20 && titles().get(0).equals("스크랩1"), 5000));
        list.setSelection(19);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 25, 5000));
    }

    @Test
    public void tagGridCreatesRenamesAndDeletesTags() throws Exception {
        DocHost.Tag travel = host.server.doc.addTag(Host.USER_ID, "여행", "FFFF01");
        DocHost.Tag food = host.server.doc.addTag(Host.USER_ID, "요리", "FFFF02");
        List<DocHost.Scrap> scraps = seed(2);
        // Both scraps carry 여행 and none carries 요리, which gives the counts 2 and 0 on the cards.
        scraps.get(0).tags.add(travel.id);
        scraps.get(1).tags.add(travel.id);
        open(2);
        GridView grid = tagTab();
        assertEquals(List.of("여행/스크랩 2", "요리/스크랩 0", "+"), cards(grid));

        grid.getChildAt(2).findViewById(R.id.tempImage).performClick(); // the new-tag card
        rename(ShadowDialog.getLatestDialog(), "음악");
        assertTrue(Host.waitFor(() -> cards(grid).equals(List.of("여행/스크랩 2", "요리/스크랩 0", "음악/스크랩 0", "+")), 5000));
        assertEquals("FF0003", host.server.doc.tags(Host.USER_ID).get(2).color); // the third tag's colour

        // Through the second card's menu (요리), the tag is renamed with the shared name dialog.
        grid.getChildAt(1).findViewById(R.id.showMoreMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_tag_layout).performClick();
        rename(ShadowDialog.getLatestDialog(), "맛집");
        assertTrue(Host.waitFor(() -> food.name.equals("맛집"), 5000));
        assertTrue(Host.waitFor(() -> cards(grid).get(1).equals("맛집/스크랩 0"), 3000));

        // Deleting the first card (여행) and confirming removes the tag from the server and strips
        // it from both scraps.
        grid.getChildAt(0).findViewById(R.id.showMoreMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_menu_delete_scrap_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_2btn_ok).performClick();
        assertTrue(Host.waitFor(() -> host.server.doc.tags(Host.USER_ID).size() == 2, 5000));
        assertTrue(scraps.get(0).tags.isEmpty());
        // The remaining cards move up, and the add-tag card stays last.
        assertTrue(Host.waitFor(() -> cards(grid).equals(List.of("맛집/스크랩 0", "음악/스크랩 0", "+")), 3000));
    }

    @Test
    public void tagOpensItsScrapsAndBackReturnsToTheGrid() throws Exception {
        DocHost.Tag travel = host.server.doc.addTag(Host.USER_ID, "여행", "FFFF01");
        // Twenty-three scraps are seeded and the first 22 are tagged 여행, so 스크랩23 stays out of the
        // tag's list.
        List<DocHost.Scrap> scraps = seed(23);
        for (int i = 0; i < 22; i++)
            scraps.get(i).tags.add(travel.id);
        open(1);
        GridView grid = tagTab();
        // Tapping a card's image opens that tag's scraps inside the same activity, in the
        // scrap_list view.
        grid.getChildAt(0).findViewById(R.id.tempImage).performClick();
        Host.waitFor(() -> false, 100);
        ListView notes = main.findViewById(R.id.scrap_list);
        // The first page holds 20 of the tag's 22 scraps.
        assertTrue(Host.waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 20, 5000));
        assertEquals("여행", text(main.findViewById(R.id.scrap_tag_layout), R.id.scrap_tag_name));
        // Newest first: 스크랩22 is the newest scrap carrying the tag, because 스크랩23 is untagged.
        assertEquals("스크랩22", text(notes.getChildAt(0), R.id.scrap_title));
        notes.setSelection(19);
        // Paging also works inside a tag's list, bringing the count from 20 to 22.
        assertTrue(Host.waitFor(() -> notes.getAdapter().getCount() == 22, 5000));

        // Back leaves the tag's list and shows the grid again without finishing the activity.
        main.onBackPressed();
        Host.waitFor(() -> false, 100);
        GridView back = main.findViewById(R.id.staggeredGridView);
        // Two cards are expected: 여행 and the add-tag card.
        assertTrue(Host.waitFor(() -> back.getChildCount() == 2, 5000));
        assertFalse(main.isFinishing());
    }
}
