/*
 * Opens a document in the viewer through the docviewer service and drops the connection with a
 * CONNECTIVITY_ACTION broadcast. The viewer must show its network dialog and finish only after the
 * user taps OK.
 */
package lg.uboxtools.docviewer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import lg.uboxtools.R;
import lg.uboxtools.host.DocHost;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The docviewer's receiver hands a lost connection on to the open viewer, which tells the user and closes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectActionReceiverTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void lostConnectionReachesViewer() throws Exception {
        // A three-page document of 600×800 pages for the test user.
        DocHost.Doc doc = host.server.doc.addDocument(Host.USER_ID, "문서", 3, 600, 800);
        Activity viewer = host.open(host.startService(host.serviceIntent("DOCVIEWER_SERVICE").putExtra("EXTRA_UTILITY_SUB_TYPE", "DOCVIEWER")
                .putExtra("EXTRA_DOC_ID", doc.fileId).putExtra("EXTRA_DOC_TITLE", "문서"))).get();
        // The condition is never true, so this only lets 300 ms pass for the viewer to settle.
        Host.waitFor(() -> false, 300);

        HostPhone.setNetwork(host.app, false);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receiver and the dialog it leads to.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());
        assertEquals(viewer.getString(R.string.docviewer_network_dialog_msg), ((TextView) lost.findViewById(R.id.common_dialog_msg)).getText().toString());
        // The viewer stays open while the dialog waits.
        assertFalse(viewer.isFinishing());
        lost.findViewById(R.id.common_dialog_1btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping OK finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
