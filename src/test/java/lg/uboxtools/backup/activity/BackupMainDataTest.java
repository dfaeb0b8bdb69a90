/*
 * Runs real backup and restore jobs for contacts, call log, messages and calendar through
 * BackupMainActivity, against the fake backup server and Robolectric's content providers. The test
 * keeps its own screen stack: open pauses the screen on top, closeFinished destroys finished
 * screens and resumes the one below, and openBoard clears the stack and starts the board through
 * the service, going through home when sent there. settle polls the app while granting default-SMS
 * requests and collecting other for-result starts. watchRows records every text each data row
 * shows, so passing states can be checked afterwards. The later tests cover the battery,
 * cloud-space and phone-space checks and what rows show when a job is cut short.
 */
package lg.uboxtools.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdafen.BRService.BackupRestoreManager;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The phone's data (contacts, call log, messages, calendar) backed up from the backup board to the
 * backup server and written back from the restore board, started as the host app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupMainDataTest {
    /**
     * This order is shared with TABLES and COLUMNS and with the codes and counts in the first
     * test, so index i names the same type everywhere.
     */
    private static final String[] TYPES = {"contact", "call", "message", "calendar"};

    private Host host;
    /**
     * Screens this test has opened, bottom first; the last one is on top.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Screens that open has paused and stopped; closeFinished uses it so these are not paused
     * again and so it knows which one to resume.
     */
    private final Set<ActivityController<? extends Activity>> background = new HashSet<ActivityController<? extends Activity>>();
    private BackupMainActivity board;
    /** Texts each data row has shown since the board opened. */
    private final Map<String, List<String>> shown = new HashMap<String, List<String>>();
    /**
     * TextViews that already have a watcher, so redrawn rows get one and old views never get a
     * second.
     */
    private final Set<TextView> watched = new HashSet<TextView>();
    /** Packages the app asked the system to make the default SMS app. */
    private final List<String> smsRequests = new ArrayList<String>();
    /**
     * Started intents drained from the shadow but not yet returned by started, kept so a later
     * call can still claim them.
     */
    private final List<Intent> starts = new ArrayList<Intent>();
    /** Other screens the board started for a result. */
    private final List<ShadowActivity.IntentForResult> forResult = new ArrayList<ShadowActivity.IntentForResult>();

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        BackupSettingManager.getInstance(host.app).setCoachGuide("AGAIN_HOME_GUIDE", false); // a returning user: home guide ticked off
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : screens)
            c.get().finish();
        closeFinished();
        host.stop();
    }

    /* ---------- the phone's data ---------- */

    private Uri insert(Uri uri, Object... keyValues) {
        // Arguments alternate column name and value, and each value is stored in string form, so
        // 65 goes in as "65".
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2)
            values.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        return host.app.getContentResolver().insert(uri, values);
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> list = new ArrayList<String>();
        // Each row becomes its column values, each followed by a bar; sorting the list makes the
        // before-and-after comparison independent of row order after a restore.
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
    /**
     * Columns compared before backup and after restore, one array per TABLES entry.
     */
    private static final String[][] COLUMNS = {{Data.MIMETYPE, Data.DATA1}, {Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE},
            {Sms.ADDRESS, Sms.DATE, Sms.TYPE, Sms.BODY}, {Events.TITLE, Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE}};

    /** The phone's rows of a data type (TYPES order). */
    private List<String> phone(int type) {
        return rows(TABLES[type], COLUMNS[type]);
    }

    private void seedPhone() {
        // Seeds two contacts, two calls, two messages and one event, which are the counts 2, 2, 2,
        // 1 the first test expects on the server.
        for (String[] person : new String[][] {{"홍길동", "010-1234-5678"}, {"김철수", "02-987-6543"}}) {
            // Each contact is a raw contact plus a name row and a phone row tied to its id.
            long raw = ContentUris.parseId(insert(RawContacts.CONTENT_URI, RawContacts.DELETED, 0));
            insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, person[0]);
            insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, person[1]);
        }
        insert(Calls.CONTENT_URI, Calls.NUMBER, "010-1234-5678", Calls.DATE, 1700000000000L, Calls.DURATION, 65, Calls.TYPE, Calls.INCOMING_TYPE);
        insert(Calls.CONTENT_URI, Calls.NUMBER, "02-987-6543", Calls.DATE, 1700000100000L, Calls.DURATION, 0, Calls.TYPE, Calls.MISSED_TYPE);
        insert(Sms.CONTENT_URI, Sms.ADDRESS, "010-1234-5678", Sms.DATE, 1700000000000L, Sms.TYPE, Sms.MESSAGE_TYPE_INBOX, Sms.BODY, "안녕하세요");
        insert(Sms.CONTENT_URI, Sms.ADDRESS, "010-1234-5678", Sms.DATE, 1700000100000L, Sms.TYPE, Sms.MESSAGE_TYPE_SENT, Sms.BODY, "반갑습니다");
        // Events need a calendar, created here under the phone's Google account.
        long calendar = ContentUris.parseId(insert(Calendars.CONTENT_URI, Calendars.ACCOUNT_NAME, HostPhone.GOOGLE_ACCOUNT, Calendars.ACCOUNT_TYPE, "com.google"));
        insert(Events.CONTENT_URI, Events.CALENDAR_ID, calendar, Events.TITLE, "팀 회의", Events.DTSTART, 1700000000000L,
                Events.DTEND, 1700003600000L, Events.EVENT_TIMEZONE, "Asia/Seoul");
    }

    private void clearPhone() {
        // Emptying these tables lets each restore be checked against the rows recorded before the
        // backup.
        for (Uri uri : new Uri[] {RawContacts.CONTENT_URI, Calls.CONTENT_URI, Sms.CONTENT_URI, Events.CONTENT_URI})
            host.app.getContentResolver().delete(uri, null, null);
    }

    /* ---------- the screens ---------- */

    /** Shows the screen an intent names over the one on top, which goes to the background. */
    private Activity open(Intent intent) throws Exception {
        // The current top is moved to the background only if it is not already finishing; a
        // finishing one is left for closeFinished.
        if (!screens.isEmpty() && !top().isFinishing())
            background.add(screens.get(screens.size() - 1).pause().stop());
        ActivityController<? extends Activity> c = host.open(intent);
        screens.add(c);
        return c.get();
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** Destroys the screens that finished and brings back the one below, as the system does. */
    private void closeFinished() {
        // Read before the loop removes screens, because top() refers to another screen once the
        // list changes.
        boolean topFinished = !screens.isEmpty() && top().isFinishing();
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(screens)) {
            // A screen already in the background was paused and stopped by open, so it is only
            // destroyed; one still in front goes through pause and stop first.
            if (c.get().isFinishing()) {
                (background.remove(c) ? c : c.pause().stop()).destroy();
                screens.remove(c);
            }
        }
        // The new top is resumed only when the old top was the one that finished and the new top
        // was in the background, as when the chooser closes and the board comes back.
        if (topFinished && !screens.isEmpty() && background.remove(screens.get(screens.size() - 1)))
            screens.get(screens.size() - 1).restart().resume();
    }

    /** Opens the board as the host app does (UBoxUtilService type 1 backup, 2 restore), through home when that has not loaded yet. */
    private BackupMainActivity openBoard(int serviceType) throws Exception {
        // the service starts the board with FLAG_ACTIVITY_CLEAR_TASK, once the screens' requests are answered
        assertTrue(Host.quiet(10000));
        // Every open screen is finished first, standing in for the clear-task start.
        for (ActivityController<? extends Activity> c : screens)
            c.get().finish();
        closeFinished();
        Activity a = open(host.startService(host.serviceIntent("BACKUP_SERVICE").putExtra("EXTRA_UTILITY_BACKUP_SERVICE_TYPE", serviceType)));
        // If the service's screen is already finishing, the service sent the user through home;
        // once home has loaded, its backup or restore button starts the board.
        if (a.isFinishing()) {
            Activity home = open(started(BackupHomeActivity.class));
            closeFinished();
            BackupSettingManager settings = BackupSettingManager.getInstance(host.app);
            assertTrue(Host.waitFor(() -> settings.isGetServerData(), 10000));
            home.findViewById(serviceType == 1 ? R.id.home_backup_btn : R.id.home_restore_btn).performClick();
            a = open(started(BackupMainActivity.class));
        }
        board = (BackupMainActivity) a;
        for (String type : TYPES)
            shown.put(type, new ArrayList<String>());
        // A condition that never holds makes settle run the full 300 ms, so the board draws its
        // rows and the watchers attach; forResult is then cleared so only later requests count.
        settle(() -> false, 300);
        forResult.clear();
        return board;
    }

    /** Records what each data row shows; the board draws its rows anew after each job, so new rows are watched as they come. */
    private void watchRows() {
        for (final String type : TYPES) {
            for (int id : new int[] {R.id.listItem_main_description, R.id.listItem_sub_description}) {
                TextView t = view(type).findViewById(id);
                // add returns false for a view already watched, so each TextView gets a single
                // watcher.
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

    /** The last screen of the class the app started since it was last asked (null if none). */
    private Intent started(Class<?> screen) {
        Intent i;
        // Drains new starts first, then searches the kept list from its end and removes the match,
        // so one intent is never returned twice.
        while ((i = shadowOf(host.app).getNextStartedActivity()) != null)
            starts.add(0, i);
        for (int k = starts.size() - 1; k >= 0; k--)
            if (starts.get(k).getComponent() != null && starts.get(k).getComponent().getClassName().equals(screen.getName()))
                return starts.remove(k);
        return null;
    }

    private void leaveBoard() {
        // Back press is the user's way out; closeFinished destroys the board if it finished and
        // resumes whatever is below.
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
                // A request to change the default SMS app is granted as the system would: its
                // package becomes the default and RESULT_OK goes back to the board.
                if (Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(r.intent.getAction())) {
                    String pkg = r.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME);
                    smsRequests.add(pkg);
                    ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
                    shadowOf(board).receiveResult(r.intent, Activity.RESULT_OK, null);
                } else if (r.requestCode >= 0) {
                    // Other starts with a non-negative request code are real for-result starts and
                    // are kept for the test; plain starts use -1 and are skipped.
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
        // Idle means no loading dialog is showing and the process manager reports no job running.
        return !BackupProcessManager.getInstance(null).isProcessWorking();
    }

    private static BackupProcessManager.BackupListInfo row(String type) {
        // Looks the type up in the data group's list; a missing type fails the test with the type
        // as the message.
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
        // Hidden lines count as empty, and the sub line, when visible, is added after a space.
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
        // If the top dialog has no message view, this gives null as well.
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
            // Buttons are matched by the string resource id stored in their tag, not by their
            // text, and only buttons on screen count.
            if (b != null && b.isShown() && Integer.valueOf(label).equals(b.getTag()))
                return b;
        }
        return null;
    }

    private List<BackupHost.Backup> backups() {
        List<BackupHost.Backup> kept = new ArrayList<BackupHost.Backup>();
        // Only entries that hold a file are counted, so backups() measures what was actually
        // uploaded.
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
        // The bookmark row shows the not-supported text instead of a backup state.
        assertEquals(host.app.getString(R.string.backup_default_not_supported), ((TextView) row("bookmark").getView()
                .findViewById(R.id.listItem_main_description)).getText().toString());
        BackupProcessManager.BackupListGroup data = BackupProcessManager.getInstance(null).getBackupListGroup("data");
        // The "all" button sits in the last item of the data group.
        data.getListData().get(data.getListData().size() - 1).getView().findViewById(R.id.backup_btn_all).performClick();
        press(R.string.backup_button_name_dialog_backup);
        // One backup per type is expected, and the wait ends once the calendar, last in order,
        // shows its last-backup line.
        assertTrue(settle(() -> idle() && backups().size() == 4 && text("calendar").startsWith("마지막 백업"), 20000));
        // Server codes and entry counts per type in TYPES order; contacts, for example, are 1005
        // with the 2 people seedPhone added.
        String[] codes = {"1005", "1006", "1007", "1010"};
        String[] counts = {"2", "2", "2", "1"};
        for (int i = 0; i < TYPES.length; i++) {
            BackupHost.Backup b = backups().get(i);
            assertEquals(codes[i], b.get("SVC_GUBUN"));
            assertEquals(counts[i], b.get("DATA_CNT"));
            // The .db.crypto name and the missing SQLite file header show the upload is not the
            // plain database file.
            assertTrue(b.get("FILE_NAME").endsWith(".db.crypto"));
            assertFalse(new String(b.data, "ISO-8859-1").startsWith("SQLite format 3"));
            assertTrue(text(TYPES[i]), text(TYPES[i]).matches("마지막 백업 : .* \\(" + counts[i] + "개,.*\\)"));
            // The watchers caught the uploading text at some point, even though the row has since
            // moved on.
            assertTrue(shown.get(TYPES[i]).contains(host.app.getString(R.string.backup_data_working_upload)));
        }

        // one more call, backed up from its own row: the call log now has two backups
        insert(Calls.CONTENT_URI, Calls.NUMBER, "112", Calls.DATE, 1700000200000L, Calls.DURATION, 5, Calls.TYPE, Calls.OUTGOING_TYPE);
        tap("call");
        // Three calls now: the two seeded ones plus the one just inserted.
        assertTrue(settle(() -> idle() && backups().size() == 5 && text("call").contains("(3개,"), 20000));
        assertEquals("3", backups().get(4).get("DATA_CNT"));
        leaveBoard();

        clearPhone();
        openBoard(2);

        // call log: several backups, so the user picks one (the first one, with two calls)
        tap("call");
        // With two call-log backups on the server, the row asks for a choice through a for-result
        // screen.
        assertTrue(settle(() -> !forResult.isEmpty(), 5000));
        ShadowActivity.IntentForResult select = forResult.remove(0);
        assertEquals(BackupDataSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        Activity chooser = open(select.intent);
        ExpandableListView list = chooser.findViewById(R.id.backup_list);
        int pick = -1;
        // Picks the row whose description gives 2 entries, that is, the first call-log backup.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView count = list.getChildAt(i).findViewById(R.id.listItem_description1);
            if (count != null && count.getText().toString().equals("2개 데이터"))
                pick = i;
        }
        list.performItemClick(list.getChildAt(pick), pick, 0);
        chooser.findViewById(R.id.common_button_two2).performClick();
        // The chooser's result is handed back to the board by hand, as the system would when the
        // chooser finishes.
        shadowOf(board).receiveResult(select.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        closeFinished();
        press(R.string.backup_button_name_dialog_restore);
        // The call-log restore succeeded once the call log matches the rows recorded before the
        // backup exactly.
        assertTrue(settle(() -> idle() && before.get(1).equals(phone(1)) && text("call").startsWith("마지막 백업"), 20000));

        // contacts: into the Google account the user chooses
        tap("contact");
        press(R.string.backup_button_name_dialog_restore);
        // The second dialog asks for the account, and OK takes the Google account it offers.
        assertEquals(host.app.getString(R.string.backup_dialog_title_account), ((TextView) dialog().findViewById(R.id.dialog_title_text)).getText().toString());
        press(R.string.backup_button_name_ok);
        assertTrue(settle(() -> idle() && before.get(0).equals(phone(0)) && text("contact").startsWith("마지막 백업"), 20000));
        // Both restored raw contacts belong to that account.
        assertEquals(Arrays.asList(HostPhone.GOOGLE_ACCOUNT + "|com.google|", HostPhone.GOOGLE_ACCOUNT + "|com.google|"),
                rows(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE));

        // messages: only once this app is the default SMS app, which it hands back afterwards
        tap("message");
        assertEquals(host.app.getString(R.string.restore_dialog_change_default_sms_warning), dialogText());
        press(R.string.backup_button_name_dialog_restore);
        // Two SMS requests are expected: first making this app the default, then handing the role
        // back to the phone's own default app.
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

        // the whole phone, from the board's bottom button: the restore summary lists what came back
        clearPhone();
        // Cleared so the whole-phone restore's requests are counted alone.
        smsRequests.clear();
        board.findViewById(R.id.backup_btn_all).performClick();
        press(R.string.backup_button_name_dialog_restore);
        press(R.string.backup_button_name_ok); // contacts into the Google account
        assertTrue(settle(() -> host.app.getString(R.string.restore_dialog_change_default_sms_warning_all).equals(dialogText()), 20000));
        press(R.string.backup_button_name_dialog_restore);
        Intent[] summary = {null};
        // The summary screen is started once every job in the whole-phone restore has finished.
        assertTrue(settle(() -> (summary[0] = started(BackupCompleteActivity.class)) != null, 30000));
        assertEquals(Arrays.asList("lg.uboxtools", HostPhone.DEFAULT_SMS_APP), smsRequests);
        for (int i : new int[] {0, 2, 3})
            assertEquals(before.get(i), phone(i));
        assertEquals(3, phone(1).size()); // the call log's last backup
        List<String> lines = new ArrayList<String>();
        LinearLayout dataLines = open(summary[0]).findViewById(R.id.group_data_text);
        for (int i = 0; i < dataLines.getChildCount(); i++)
            lines.add(((TextView) dataLines.getChildAt(i)).getText().toString());
        // The first five lines give the restored counts for the four types and report bookmarks as
        // not restorable on this device.
        assertEquals(Arrays.asList("주소록 : 2개 중 2개 복원 완료", "통화목록 : 3개 중 3개 복원 완료", "메시지 : 2개 중 2개 복원 완료",
                "캘린더 : 1개 중 1개 복원 완료", "웹북마크 : 미 지원 단말로 복원 불가"), lines.subList(0, 5));
    }

    /**
     * True only when exactly the given buttons of the row are shown, listed in the fixed order
     * item, delete, refresh.
     */
    private static boolean shows(String type, int... buttons) {
        List<Integer> visible = new ArrayList<Integer>();
        for (int id : new int[] {R.id.listItem_btn, R.id.listItem_delete_btn, R.id.listItem_refresh_btn})
            if (view(type).findViewById(id).isShown())
                visible.add(id);
        List<Integer> expected = new ArrayList<Integer>();
        for (int id : buttons)
            expected.add(id);
        return visible.equals(expected);
    }

    @Test
    public void aJobStartsOnlyWithBatteryAndSpace() throws Exception {
        seedPhone();
        host.user.quota = 0; // a full cloud
        // An existing contacts backup on the server, so a backup count of 1 means nothing was
        // added and the restore board has something to restore.
        host.server.backup.addBackup(Host.IMORY_ID, "1", "1005", "BRS_CONTACT-1700000000000.db.crypto", new byte[1024],
                "MODEL", Build.MODEL, "DATA_CNT", "2");
        openBoard(1);
        String row = text("contact");

        // 20 % and not charging: no backup
        HostPhone.setBattery(host.app, 20, false);
        tap("contact");
        // At 20 % and not charging the backup is refused with the low-battery dialog; the 21 %
        // step below shows where the limit lies.
        assertEquals(host.app.getString(R.string.backup_dialog_message_batt_low, host.app.getString(R.string.backup_button_name_backup)), dialogText());
        press(R.string.backup_button_name_ok);

        // 21 %: the battery lets it go on, the cloud has no room for it
        HostPhone.setBattery(host.app, 21, false);
        tap("contact");
        assertEquals(host.app.getString(R.string.backup_dialog_message_backup_no_avaliable_cloud_size), dialogText());
        // Cancelling leaves the row as it was and adds no backup, as the asserts below confirm.
        press(R.string.backup_button_name_dialog_backup_cancel);
        settle(() -> false, 300);
        assertEquals(row, text("contact"));
        assertEquals(1, backups().size());
        leaveBoard();

        // a restore needs 500 MB free on the phone
        ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), 499 * 256, 499 * 256, 499 * 256);
        clearPhone();
        // ShadowStatFs uses 4096-byte blocks, so 499 × 256 blocks leave 499 MB free, just under
        // the limit, and the restore below is refused.
        openBoard(2);
        tap("contact");
        assertEquals(host.app.getString(R.string.backup_dialog_message_restore_no_avaliable_memory_size), dialogText());
        press(R.string.backup_button_name_ok);
        settle(() -> false, 300);
        assertEquals(row, text("contact"));
        assertTrue(phone(0).isEmpty());
    }

    @Test
    public void aJobCutShortLeavesItsRowAsTheCodeSays() throws Exception {
        seedPhone();
        openBoard(1);
        synchronized (host.server) { // the backup server answers nothing while this is held
            BackupProcessManager.BackupListGroup data = BackupProcessManager.getInstance(null).getBackupListGroup("data");
            data.getListData().get(data.getListData().size() - 1).getView().findViewById(R.id.backup_btn_all).performClick();
            press(R.string.backup_button_name_dialog_backup);
            // While the server is blocked, contacts show as backing up and the calendar waits its
            // turn.
            assertTrue(settle(() -> text("contact").contains("백업중") && text("calendar").equals("백업 대기중"), 5000));

            // the charger comes off at 15 %: a warning, the job goes on
            HostPhone.setBattery(host.app, 15, false);
            // The disconnect broadcast makes the board check the battery again mid-job; at 15 % it
            // only warns.
            host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            assertTrue(settle(() -> host.app.getString(R.string.backup_dialog_message_batt_low_warning,
                    host.app.getString(R.string.backup_button_name_backup)).equals(dialogText()), 5000));
            press(R.string.backup_button_name_ok);

            // a waiting item is cancelled from its row
            assertTrue(shows("calendar", R.id.listItem_delete_btn));
            // The waiting calendar item is cancelled from its delete button, after which its row
            // offers the item button again.
            view("calendar").findViewById(R.id.listItem_delete_btn).performClick();
            assertTrue(settle(() -> host.app.getString(R.string.backup_default_backup_wait_cancel).equals(text("calendar")), 2000));
            assertTrue(shows("calendar", R.id.listItem_btn));

            // the board cannot be left while a job runs
            board.onBackPressed();
            // Back press during a job shows an alert instead of leaving; after OK the board stays
            // open.
            assertEquals(String.format(host.app.getString(R.string.backup_message_back_key_data_alert), "백업", "백업"), dialogText());
            press(R.string.backup_button_name_ok);
            assertFalse(board.isFinishing());
        }
        // Once the server answers again the remaining jobs finish, and the cancelled calendar
        // still shows no backup.
        assertTrue(settle(() -> idle() && text("message").startsWith("마지막 백업"), 20000));
        assertEquals(host.app.getString(R.string.backup_default_none_backup), text("calendar"));
        List<String> kinds = new ArrayList<String>();
        for (BackupHost.Backup b : backups())
            kinds.add(b.get("SVC_GUBUN"));
        // Only contacts, call log and messages were uploaded.
        assertEquals(Arrays.asList("1005", "1006", "1007"), kinds);

        // the transfer host refuses the file: the row stops and offers a retry, which goes through once the host takes it
        HostPhone.setBattery(host.app, 80, true);
        // A non-null refuseUploads makes the fake server refuse uploads with the given code.
        host.server.backup.refuseUploads = "9999";
        tap("calendar");
        assertTrue(settle(() -> idle() && text("calendar").equals(host.app.getString(R.string.backup_default_backup_wait_stop)), 10000));
        assertTrue(shows("calendar", R.id.listItem_refresh_btn));
        // The refused upload added nothing to the server.
        assertEquals(3, backups().size());
        host.server.backup.refuseUploads = null;
        view("calendar").findViewById(R.id.listItem_refresh_btn).performClick();
        assertTrue(settle(() -> idle() && text("calendar").startsWith("마지막 백업"), 10000));
        // After the retry the fourth backup is the calendar's.
        assertEquals("1010", backups().get(3).get("SVC_GUBUN"));

        // the network is lost: the row stops with its dialog, whose retry goes through once the network is back
        HostPhone.setNetwork(host.app, false);
        tap("call");
        String network = String.format(host.app.getString(R.string.backup_message_exception_network_error), "백업");
        assertTrue(settle(() -> network.equals(dialogText()), 10000));
        // The stopped row shows the stop text and, as checked next, only its refresh button.
        assertEquals(host.app.getString(R.string.backup_default_backup_wait_stop), text("call"));
        assertTrue(shows("call", R.id.listItem_refresh_btn));
        assertEquals(4, backups().size());
        HostPhone.setNetwork(host.app, true);
        // The dialog's retry goes through now that the network is back, giving a fifth backup.
        press(R.string.backup_button_name_retry);
        assertTrue(settle(() -> idle() && backups().size() == 5 && text("call").startsWith("마지막 백업"), 10000));
    }
}
