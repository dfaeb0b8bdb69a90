/*
 * Covers BackupInfoActivity's web page in three cases: the guide page opened from home, the
 * purchase page reached from the cloud-full dialog on the backup board, and the page's script
 * alerts. The page shown is read from the WebView shadow's last loaded URL. Alerts are fed
 * straight to the installed WebChromeClient with a JsResult whose completion is recorded. Screens
 * the app starts are found by class among the started intents and then built with host.open.
 */
package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The guide page from Home, and the purchase page offered when the cloud is full, and its script answers. */
@RunWith(RobolectricTestRunner.class)
public class BackupInfoTest {
    /**
     * Start of the purchase page address; the tests expect the activity to append imoryId and ctn
     * query parameters to it.
     */
    private static final String PURCHASE_URL = "http://mc.cloudbox.example/MusicSvr/musicCommDSWeb.xdo?cmd=joinMusicFree&";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Activity openFromService(int type) throws Exception {
        return host.open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", type))).get();
    }

    /**
     * Drains started intents and returns the first whose component class matches, dropping those
     * before it; returns null once the queue is empty.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(host.app).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                return i;
        return null;
    }

    /**
     * getLastLoadedUrl reports what loadUrl was last given, so no page content is needed.
     */
    private static String loadedUrl(Activity info) {
        return shadowOf((WebView) info.findViewById(R.id.backup_webview)).getLastLoadedUrl();
    }

    /** The item button of the list row titled so. */
    private static Button rowButton(View v, String title) {
        // When v is the title view with matching text, it climbs the parents until one contains a
        // row button and returns it, so the nearest enclosing row wins.
        if (v.getId() == R.id.listItem_title && title.contentEquals(((TextView) v).getText())) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent())
                if (p.findViewById(R.id.listItem_btn) != null)
                    return p.findViewById(R.id.listItem_btn);
        }
        // Otherwise it searches the children depth-first; for a view that is not a group the loop
        // condition ends at once and null is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = rowButton(((ViewGroup) v).getChildAt(i), title);
            if (b != null)
                return b;
        }
        return null;
    }

    @Test
    public void homeInfoButtonOpensGuidePage() throws Exception {
        Activity home = openFromService(0);
        home.findViewById(R.id.backup_home_btn_info).performClick();
        Activity info = host.open(nextStarted(BackupInfoActivity.class)).get();
        assertEquals("http://www.cloudbox.example/front/upload/nScreen/mobile/app_guide/autobackup.htm", loadedUrl(info));
    }

    @Test
    public void fullCloudOffersPurchasePageForUserAndPhone() throws Exception {
        // A quota of zero leaves this user's cloud full.
        host.user.quota = 0;
        ContentResolver r = host.app.getContentResolver();
        ContentValues v = new ContentValues();
        // One phone contact is added, built from a raw contact whose id comes from the insert's
        // URI, so the contacts row has data to back up.
        v.put(Data.RAW_CONTACT_ID, ContentUris.parseId(r.insert(RawContacts.CONTENT_URI, new ContentValues())));
        v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, "01099998888");
        r.insert(Data.CONTENT_URI, v);
        BackupSettingManager.getInstance(host.app).setIsGetServerData(false); // as in a new process: nothing loaded yet
        openFromService(0);
        Host.waitFor(() -> BackupSettingManager.getInstance(host.app).isGetServerData(), 10000);
        // Type 1 opens the backup board.
        Activity main = openFromService(1);
        // Waits until the contacts row button is enabled, so the click below does not come before
        // the board has loaded.
        Host.waitFor(() -> rowButton(main.getWindow().getDecorView(), "주소록").isEnabled(), 10000);

        rowButton(main.getWindow().getDecorView(), "주소록").performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // The second button of the two-button dialog leads to the purchase page.
        full.findViewById(R.id.dialog_button_two2).performClick();

        Intent buy = nextStarted(BackupInfoActivity.class);
        Activity info = host.open(buy).get();
        // The expected address carries the user's id and the phone number, and trim drops any
        // whitespace around the loaded URL before comparing.
        assertEquals(PURCHASE_URL + "imoryId=" + Host.IMORY_ID + "&ctn=" + HostPhone.PHONE_NUMBER, loadedUrl(info).trim());
    }

    private static boolean[] alert(Activity info, String message) {
        WebView web = info.findViewById(R.id.backup_webview);
        boolean[] confirmed = {false};
        // The JsResult callback runs on confirm or on cancel, so the flag shows only that the
        // alert was answered.
        JsResult result = new JsResult(res -> confirmed[0] = true);
        shadowOf(web).getWebChromeClient().onJsAlert(web, PURCHASE_URL, message, result);
        return confirmed;
    }

    @Test
    public void purchasePageScriptAnswers() throws Exception {
        // The ctn is passed with the +82 prefix; the expected URL shows it rewritten, so
        // +821012345678 becomes 01012345678.
        Intent buy = new Intent(host.app, BackupInfoActivity.class).putExtra("IMORYID", Host.IMORY_ID).putExtra("CTN", "+821012345678");
        Activity info = Robolectric.buildActivity(BackupInfoActivity.class, buy).setup().get();
        assertEquals(PURCHASE_URL + "imoryId=" + Host.IMORY_ID + "&ctn=01012345678", loadedUrl(info).trim());

        // A message the page does not map is shown as it is in a native alert, and the page stays
        // open after OK.
        boolean[] confirmed = alert(info, "이미 가입되어 있습니다.");
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("이미 가입되어 있습니다.", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the handling posted by the click before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
        assertFalse(info.isFinishing());

        // "success" is replaced by the join-success string, and the page finishes only once OK is
        // pressed.
        confirmed = alert(info, "success");
        AlertDialog joined = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.purchase_join_success), shadowOf(joined).getMessage().toString());
        assertFalse(info.isFinishing());
        joined.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0] && info.isFinishing());

        // These two answers are confirmed at once and close the page; each gets a new activity
        // because the previous one has finished.
        for (String answer : new String[] {"close", "cancel_join"}) {
            info = Robolectric.buildActivity(BackupInfoActivity.class, buy).setup().get();
            confirmed = alert(info, answer);
            assertTrue(answer, confirmed[0] && info.isFinishing());
        }
    }
}
