/*
 * Covers the viewer's crop and share paths. setUp opens a three-page 600×800 document and waits
 * for the first page's bitmap. longPress holds a touch on the page until the crop layout shows.
 * renderCrop taps a crop button, then uses reflection to call the callback the viewer gave the
 * renderer, passing a 200×100 bitmap as the cropped frame. Each test then checks the cloud upload,
 * the share intents, or the files in the doc_crop folder.
 */
package lg.uboxtools.docviewer.ui.activity;

import static lg.uboxtools.docviewer.ui.activity.DocViewerTest.idleFor;
import static lg.uboxtools.docviewer.ui.activity.DocViewerTest.openViewer;
import static lg.uboxtools.docviewer.ui.activity.DocViewerTest.pageView;
import static lg.uboxtools.docviewer.ui.activity.DocViewerTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.pagecurl.PageCurlView;
import lg.uboxtools.docviewer.pagecurl.callback.PageCropBitmapCallBack;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.docviewer.util.memory.MemoryTools;
import lg.uboxtools.host.CloudHost;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A long-pressed crop of the page saved to the cloud or shared, and the whole page shared. */
@RunWith(RobolectricTestRunner.class)
public class DocViewerShareTest {
    private Host host;
    private DocHost.Doc doc;
    private DocViewerActivity viewer;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        PrefSetting.setPrefValue(host.app, "DOCVIEWER_COACHING_GUIDE", true);
        doc = host.server.doc.addDocument(Host.USER_ID, "보고서.pptx", 3, 600, 800);
        viewer = openViewer(host, doc).get();
        // Waits for both an adapter and page 0's bitmap, so crop and share have a page to work on.
        assertTrue(Host.waitFor(() -> pageView(viewer).getAdapter() != null && pageView(viewer).getAdapter().getPageBitmap(0) != null, 5000));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void longPress() {
        long t = SystemClock.uptimeMillis();
        // Sends only a DOWN event with no UP; the 1-second idle lets the long-press timeout fire.
        pageView(viewer).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        idleFor(1000);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.crop_image_layout).getVisibility());
    }

    /** The crop callback the viewer handed to the GL renderer (null if none). */
    private PageCropBitmapCallBack rendererCropCallBack() throws Exception {
        // Private fields are read by reflection: first the renderer held by the page view, then
        // the crop callback it holds.
        Field f = PageCurlView.class.getDeclaredField("mPageCurlRendererES2");
        f.setAccessible(true);
        Object renderer = f.get(pageView(viewer));
        Field cb = renderer.getClass().getDeclaredField("mPageCropBitmapCallBack");
        cb.setAccessible(true);
        return (PageCropBitmapCallBack) cb.get(renderer);
    }

    /** Plays the renderer: it reads the cropped frame back and calls the viewer with it. */
    private void renderCrop(int buttonId) throws Exception {
        viewer.findViewById(buttonId).performClick();
        Bitmap crop = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A solid colour, so the image decodes to a known 200×100 bitmap.
        crop.eraseColor(0xff336699);
        rendererCropCallBack().onCompleteCrop(crop, 200, 100);
    }

    private static Bitmap read(Uri uri) throws Exception {
        // try-with-resources closes the stream after decoding; decodeStream returns null for data
        // it can't decode.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private File[] cropFiles() {
        // Looks in doc_crop under external memory when it is available, otherwise under internal
        // memory; the null that listFiles gives for a missing folder becomes an empty array.
        File[] files = new File((MemoryTools.IsExternalMemoryAvailable() ? MemoryTools.getExternalMemoryPath()
                : MemoryTools.getInternalMemoryPath(viewer)) + "/doc_crop").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void savesACropToTheCloud() throws Exception {
        longPress();
        renderCrop(R.id.btn_crop_save);
        assertTrue(Host.waitFor(() -> "잘라낸 이미지를 클라우드에 저장하였습니다.".equals(toast()), 5000));
        // The user's first cloud file sits in the document's folder and is named after the
        // document, with a .jpg suffix.
        CloudHost.CloudFile saved = host.server.cloud.files(Host.USER_ID).get(0);
        assertEquals(doc.folderId, saved.folder.id);
        assertTrue(saved.name, saved.name.matches("보고서_.*\\.jpg"));
        Bitmap image = BitmapFactory.decodeByteArray(saved.data(), 0, saved.data().length);
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());
        // A local copy with the same name is kept in the crop folder.
        assertEquals(saved.name, cropFiles()[0].getName());
    }

    @Test
    public void sharesTheWholePageWithAnotherApp() throws Exception {
        viewer.findViewById(R.id.btn_share).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.share_list_layout).getVisibility());
        viewer.findViewById(R.id.other_share_layout).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null, 5000));
        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNull(send.getPackage());
        Bitmap page = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The whole page at its 600×800 size, not a crop.
        assertEquals(600, page.getWidth());
        assertEquals(800, page.getHeight());
    }

    @Test
    public void refusesWhenTheCloudHasNoRoom() throws Exception {
        // A quota of 100 bytes is too small for the crop, so nothing is uploaded.
        host.user.quota = 100;
        longPress();
        renderCrop(R.id.btn_crop_save);
        assertTrue(Host.waitFor(() -> "클라우드 저장 공간이 부족합니다.".equals(toast()), 5000));
        assertTrue(host.server.cloud.files(Host.USER_ID).isEmpty());
    }

    @Test
    public void cropShareOffersTheStoreWithoutTheMessengerAndSendsWithIt() throws Exception {
        longPress();
        renderCrop(R.id.btn_crop_share);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.share_dialog).getVisibility());
        // The messenger app isn't installed yet, so the viewer offers to install it.
        viewer.findViewById(R.id.kakao_share).performClick();
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("어플이 설치 되어있지 않습니다. 설치하시겠습니까?", shadowOf(install).getMessage().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The positive button opens the store page for that package.
        assertEquals(Uri.parse("market://details?id=com.kakao.talk"), shadowOf(viewer).getNextStartedActivity().getData());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.kakao.talk";
        // Once the package is installed, the same steps send the crop instead of offering the
        // install.
        shadowOf(viewer.getPackageManager()).installPackage(messenger);
        longPress();
        renderCrop(R.id.btn_crop_share);
        viewer.findViewById(R.id.kakao_share).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null, 5000));
        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.kakao.talk", send.getPackage());
        // The sent image is the 200-wide crop.
        assertEquals(200, read(send.getParcelableExtra(Intent.EXTRA_STREAM)).getWidth());
    }

    @Test
    public void cancelLeavesThePageAsItWas() throws Exception {
        longPress();
        viewer.findViewById(R.id.btn_crop_cancel).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.crop_image_layout).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.bottom_page_count).getVisibility());
        // Cancel clears the renderer's callback and writes no crop file.
        assertNull(rendererCropCallBack());
        assertEquals(0, cropFiles().length);
    }
}
