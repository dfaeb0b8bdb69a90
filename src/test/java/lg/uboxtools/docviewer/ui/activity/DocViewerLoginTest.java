/*
 * Opens a document, signs the user out in the host app, and checks the viewer's reaction. A
 * CommonDialog shows the logout message. Once the host app's package is installed, OK starts the
 * host app's entry activity and finishes the viewer.
 */
package lg.uboxtools.docviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.ui.dialog.CommonDialog;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The session hand-over with the host app on the docviewer screens (CommonActivity's listener): the host app's logout. */
@RunWith(RobolectricTestRunner.class)
public class DocViewerLoginTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static Dialog dialog() {
        // The last of the shown dialogs that is still showing, or null if none is.
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                top = d;
        return top;
    }

    @Test
    public void logoutShowsItsDialogAndOkOpensTheHostApp() throws Exception {
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "문서", 3, 600, 800);
        Activity viewer = host.open(host.startService(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "DOCVIEWER")
                .putExtra("EXTRA_DOC_ID", doc.fileId).putExtra("EXTRA_DOC_TITLE", "문서"))).get();
        // Lets 500 ms pass, then clears the activity starts made while opening, so
        // getNextStartedActivity later returns only the start caused by the logout.
        Host.waitFor(() -> false, 500);
        shadowOf(host.app).clearNextStartedActivities();

        host.signIn.signOut(host.app);
        // The dialog appears asynchronously after sign-out.
        assertTrue(Host.waitFor(() -> dialog() instanceof CommonDialog, 3000));
        assertEquals(host.app.getString(R.string.docviewer_messge_ubox_logout_message),
                ((TextView) dialog().findViewById(R.id.common_dialog_msg)).getText().toString());

        // Registers the host app's package, with version code 1000, in the shadow PackageManager
        // before OK is tapped.
        PackageInfo hostApp = new PackageInfo();
        hostApp.packageName = "lg.uplusbox";
        hostApp.versionCode = 1000;
        shadowOf(host.app.getPackageManager()).installPackage(hostApp);
        dialog().findViewById(R.id.common_dialog_2btn_ok).performClick();
        Host.waitFor(() -> false, 300);
        Intent hostHome = shadowOf(host.app).getNextStartedActivity();
        // OK starts the host app's entry activity and finishes the viewer.
        assertEquals("lg.uplusbox.controller.DummyEntryActivity", hostHome.getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }
}
