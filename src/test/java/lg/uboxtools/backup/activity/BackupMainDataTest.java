package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.provider.Telephony.Sms;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valdafen.BRService.BackupRestoreManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.AppDataManager;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.MediaDataManager;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.host.BackupHost;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

/**
 * B2/B3: the phone's data (contacts, call log, messages, calendar) backed up from the backup board to the
 * backup server and written back from the restore board, started as the host app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupMainDataTest {
    private static final String[] TYPES = {"contact", "call", "message", "calendar"};

    private Host host;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private BackupMainActivity board;
    /** Texts each data row has shown since the board opened. */
    private final Map<String, List<String>> shown = new HashMap<String, List<String>>();
    private final Set<TextView> watched = new HashSet<TextView>();
    /** Packages the app asked the system to make the default SMS app. */
    private final List<String> smsRequests = new ArrayList<String>();
    /** Other screens the board started for a result. */
    private final List<ShadowActivity.IntentForResult> forResult = new ArrayList<ShadowActivity.IntentForResult>();

    @Before
    public void setUp() throws Exception {
        // the app's managers are process singletons: each test starts with new ones, as a new process would
        for (Class<?> c : new Class<?>[] {BackupProcessManager.class, BackupSettingManager.class, DeviceInfoProcessManager.class,
                DeviceDataManager.class, AppDataManager.class, MediaDataManager.class, BackupRestoreManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /* ---------- the phone's data ---------- */

    private Uri insert(Uri uri, Object... keyValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2)
            values.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        return host.app.getContentResolver().insert(uri, values);
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> list = new ArrayList<String>();
        Cursor c = host.app.getContentResolver().query(uri, columns, null, null, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++)
                row.append(c.getString(i)).append('|');
            list.add(row.toString());
        }
        c.close();
        Collections.sort(list);
        return list;
    }

    private static final Uri[] TABLES = {Data.CONTENT_URI, Calls.CONTENT_URI, Sms.CONTENT_URI, Events.CONTENT_URI};
    private static final String[][] COLUMNS = {{Data.MIMETYPE, Data.DATA1}, {Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE},
            {Sms.ADDRESS, Sms.DATE, Sms.TYPE, Sms.BODY}, {Events.TITLE, Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE}};

    /** The phone's rows of a data type (TYPES order). */
    private List<String> phone(int type) {
        return rows(TABLES[type], COLUMNS[type]);
    }

    private void seedPhone() {
        for (String[] person : new String[][] {{"홍길동", "010-1234-5678"}, {"김철수", "02-987-6543"}}) {
            long raw = ContentUris.parseId(insert(RawContacts.CONTENT_URI, RawContacts.DELETED, 0));
            insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, person[0]);
            insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, person[1]);
        }
        insert(Calls.CONTENT_URI, Calls.NUMBER, "010-1234-5678", Calls.DATE, 1700000000000L, Calls.DURATION, 65, Calls.TYPE, Calls.INCOMING_TYPE);
        insert(Calls.CONTENT_URI, Calls.NUMBER, "02-987-6543", Calls.DATE, 1700000100000L, Calls.DURATION, 0, Calls.TYPE, Calls.MISSED_TYPE);
        insert(Sms.CONTENT_URI, Sms.ADDRESS, "010-1234-5678", Sms.DATE, 1700000000000L, Sms.TYPE, Sms.MESSAGE_TYPE_INBOX, Sms.BODY, "안녕하세요");
        insert(Sms.CONTENT_URI, Sms.ADDRESS, "010-1234-5678", Sms.DATE, 1700000100000L, Sms.TYPE, Sms.MESSAGE_TYPE_SENT, Sms.BODY, "반갑습니다");
        long calendar = ContentUris.parseId(insert(Calendars.CONTENT_URI, Calendars.ACCOUNT_NAME, HostPhone.GOOGLE_ACCOUNT, Calendars.ACCOUNT_TYPE, "com.google"));
        insert(Events.CONTENT_URI, Events.CALENDAR_ID, calendar, Events.TITLE, "팀 회의", Events.DTSTART, 1700000000000L,
                Events.DTEND, 1700003600000L, Events.EVENT_TIMEZONE, "Asia/Seoul");
    }

    private void clearPhone() {
        for (Uri uri : new Uri[] {RawContacts.CONTENT_URI, Calls.CONTENT_URI, Sms.CONTENT_URI, Events.CONTENT_URI})
            host.app.getContentResolver().delete(uri, null, null);
    }

    /* ---------- the screens ---------- */

    private Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = host.open(intent);
        screens.add(c);
        return c.get();
    }

    /** Destroys the screens that finished, as the system does. */
    private void closeFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(screens)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                screens.remove(c);
            }
        }
    }

    /** Opens the board as the host app does (UBoxUtilService type 1 backup, 2 restore), through home when that has not loaded yet. */
    private BackupMainActivity openBoard(int serviceType) throws Exception {
        Activity a = open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", serviceType)));
        if (a.isFinishing()) {
            Activity home = open(shadowOf(host.app).getNextStartedActivity());
            closeFinished();
            BackupSettingManager settings = BackupSettingManager.getInstance(host.app);
            assertTrue(Host.waitFor(() -> settings.isGetServerData(), 10000));
            home.findViewById(serviceType == 1 ? R.id.home_backup_btn : R.id.home_restore_btn).performClick();
            a = open(shadowOf(host.app).getNextStartedActivity());
        }
        board = (BackupMainActivity) a;
        for (String type : TYPES)
            shown.put(type, new ArrayList<String>());
        settle(() -> false, 300);
        forResult.clear();
        return board;
    }

    /** Records what each data row shows; the board draws its rows anew after each job, so new rows are watched as they come. */
    private void watchRows() {
        for (final String type : TYPES) {
            for (int id : new int[] {R.id.listItem_main_description, R.id.listItem_sub_description}) {
                TextView t = view(type).findViewById(id);
                if (watched.add(t)) {
                    t.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }
                        public void afterTextChanged(Editable s) { shown.get(type).add(s.toString()); }
                    });
                }
            }
        }
    }

    private void leaveBoard() {
        board.onBackPressed();
        closeFinished();
    }

    /**
     * Runs the app until the condition holds, answering its requests to change the default SMS app as the
     * system does when the user agrees.
     */
    private boolean settle(Callable<Boolean> condition, long ms) throws Exception {
        return Host.waitFor(() -> {
            watchRows();
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(board).getNextStartedActivityForResult()) != null) {
                if (Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(r.intent.getAction())) {
                    String pkg = r.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME);
                    smsRequests.add(pkg);
                    ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
                    shadowOf(board).receiveResult(r.intent, Activity.RESULT_OK, null);
                } else if (r.requestCode >= 0) {
                    forResult.add(r);
                }
            }
            return condition.call();
        }, ms);
    }

    /** No job runs and the board is not loading the server's list. */
    private static boolean idle() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof LoadingDialog && d.isShowing())
                return false;
        return !BackupProcessManager.getInstance(null).isProcessWorking();
    }

    private static BackupProcessManager.BackupListInfo row(String type) {
        for (BackupProcessManager.BackupListInfo info : BackupProcessManager.getInstance(null).getBackupListGroup("data").getListData())
            if (info.getType().equals(type))
                return info;
        throw new AssertionError(type);
    }

    private static View view(String type) {
        return row(type).getView();
    }

    /** What a data row shows: its visible description lines. */
    private static String text(String type) {
        TextView main = view(type).findViewById(R.id.listItem_main_description);
        TextView sub = view(type).findViewById(R.id.listItem_sub_description);
        return (main.getVisibility() == View.VISIBLE ? main.getText() : "") + (sub.getVisibility() == View.VISIBLE ? " " + sub.getText() : "");
    }

    private static void tap(String type) {
        view(type).findViewById(R.id.listItem_btn).performClick();
    }

    private static BackupDialog dialog() {
        BackupDialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof BackupDialog && d.isShowing())
                top = (BackupDialog) d;
        return top;
    }

    private static String dialogText() {
        BackupDialog d = dialog();
        TextView message = d == null ? null : (TextView) d.findViewById(R.id.dialog_message1);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the button labelled with the string in the dialog on top. */
    private void press(int label) throws Exception {
        assertTrue(host.app.getString(label), settle(() -> button(label) != null, 5000));
        button(label).performClick();
    }

    private static View button(int label) {
        BackupDialog d = dialog();
        if (d == null)
            return null;
        for (int id : new int[] {R.id.dialog_button_one, R.id.dialog_button_two1, R.id.dialog_button_two2}) {
            View b = d.findViewById(id);
            if (b != null && b.isShown() && Integer.valueOf(label).equals(b.getTag()))
                return b;
        }
        return null;
    }

    private List<BackupHost.Backup> backups() {
        List<BackupHost.Backup> kept = new ArrayList<BackupHost.Backup>();
        for (BackupHost.Backup b : host.server.backup.backups(Host.IMORY_ID))
            if (b.data != null)
                kept.add(b);
        return kept;
    }

    /* ---------- the jobs ---------- */

    @Test
    public void eachDataTypeComesBack() throws Exception {
        seedPhone();
        List<List<String>> before = new ArrayList<List<String>>();
        for (int i = 0; i < TYPES.length; i++)
            before.add(phone(i));

        // backup: the data "all" row backs up every supported item; web bookmarks are not supported from Android 6 on
        openBoard(1);
        assertEquals(host.app.getString(R.string.backup_default_not_supported), ((TextView) row("bookmark").getView()
                .findViewById(R.id.listItem_main_description)).getText().toString());
        BackupProcessManager.BackupListGroup data = BackupProcessManager.getInstance(null).getBackupListGroup("data");
        data.getListData().get(data.getListData().size() - 1).getView().findViewById(R.id.backup_btn_all).performClick();
        press(R.string.backup_button_name_dialog_backup);
        assertTrue(settle(() -> idle() && backups().size() == 4 && text("calendar").startsWith("마지막 백업"), 20000));
        String[] codes = {"1005", "1006", "1007", "1010"};
        String[] counts = {"2", "2", "2", "1"};
        for (int i = 0; i < TYPES.length; i++) {
            BackupHost.Backup b = backups().get(i);
            assertEquals(codes[i], b.get("SVC_GUBUN"));
            assertEquals(counts[i], b.get("DATA_CNT"));
            assertTrue(b.get("FILE_NAME").endsWith(".db.crypto"));
            assertFalse(new String(b.data, "ISO-8859-1").startsWith("SQLite format 3"));
            assertTrue(text(TYPES[i]), text(TYPES[i]).matches("마지막 백업 : .* \\(" + counts[i] + "개,.*\\)"));
            assertTrue(shown.get(TYPES[i]).contains(host.app.getString(R.string.backup_data_working_upload)));
        }

        // one more call, backed up from its own row: the call log now has two backups
        insert(Calls.CONTENT_URI, Calls.NUMBER, "112", Calls.DATE, 1700000200000L, Calls.DURATION, 5, Calls.TYPE, Calls.OUTGOING_TYPE);
        tap("call");
        assertTrue(settle(() -> idle() && backups().size() == 5 && text("call").contains("(3개,"), 20000));
        assertEquals("3", backups().get(4).get("DATA_CNT"));
        leaveBoard();

        clearPhone();
        openBoard(2);

        // call log: several backups, so the user picks one (the first one, with two calls)
        tap("call");
        assertTrue(settle(() -> !forResult.isEmpty(), 5000));
        ShadowActivity.IntentForResult select = forResult.remove(0);
        assertEquals(BackupDataSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        Activity chooser = open(select.intent);
        ExpandableListView list = chooser.findViewById(R.id.backup_list);
        int pick = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView count = list.getChildAt(i).findViewById(R.id.listItem_description1);
            if (count != null && count.getText().toString().equals("2개 데이터"))
                pick = i;
        }
        list.performItemClick(list.getChildAt(pick), pick, 0);
        chooser.findViewById(R.id.common_button_two2).performClick();
        shadowOf(board).receiveResult(select.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        closeFinished();
        press(R.string.backup_button_name_dialog_restore);
        assertTrue(settle(() -> idle() && before.get(1).equals(phone(1)) && text("call").startsWith("마지막 백업"), 20000));

        // contacts: into the Google account the user chooses
        tap("contact");
        press(R.string.backup_button_name_dialog_restore);
        assertEquals(host.app.getString(R.string.backup_dialog_title_account), ((TextView) dialog().findViewById(R.id.dialog_title_text)).getText().toString());
        press(R.string.backup_button_name_ok);
        assertTrue(settle(() -> idle() && before.get(0).equals(phone(0)) && text("contact").startsWith("마지막 백업"), 20000));
        assertEquals(Arrays.asList(HostPhone.GOOGLE_ACCOUNT + "|com.google|", HostPhone.GOOGLE_ACCOUNT + "|com.google|"),
                rows(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE));

        // messages: only once this app is the default SMS app, which it hands back afterwards
        tap("message");
        assertEquals(host.app.getString(R.string.restore_dialog_change_default_sms_warning), dialogText());
        press(R.string.backup_button_name_dialog_restore);
        assertTrue(settle(() -> idle() && before.get(2).equals(phone(2)) && smsRequests.size() == 2, 20000));
        assertEquals(Arrays.asList("lg.uboxtools", HostPhone.DEFAULT_SMS_APP), smsRequests);

        // calendar
        tap("calendar");
        press(R.string.backup_button_name_dialog_restore);
        assertTrue(settle(() -> idle() && before.get(3).equals(phone(3)) && text("calendar").startsWith("마지막 백업"), 20000));

        for (String type : TYPES) {
            assertTrue(type + shown.get(type), shown.get(type).contains(host.app.getString(R.string.backup_data_working_download)));
            assertTrue(type + shown.get(type), shown.get(type).contains("데이터를 복원하였습니다."));
        }
    }
}
