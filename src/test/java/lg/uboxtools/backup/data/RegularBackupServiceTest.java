/*
 * Drives the scheduled backup service through Robolectric's shadow AlarmManager,
 * NotificationManager and TelephonyManager. setUp pins the local clock to a known half hour by
 * swapping the default time zone. Each test then starts the service the way settings does, or
 * sends a boot broadcast, and reads the alarms back keyed by the action of their PendingIntent.
 * The helpers alarms, fire, lastNotification and addContact are public and static and take only a
 * Context. tearDown puts back the time zone captured at construction before it stops the host,
 * because the default zone is shared by the whole JVM.
 */
package lg.uboxtools.backup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.host.Host;
import lg.uboxtools.host.HostPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The rules of the scheduled run - when the alarm is set, when a fired alarm is skipped, re-arming after a boot. */
@RunWith(RobolectricTestRunner.class)
public class RegularBackupServiceTest {
    /**
     * Milliseconds; DAY is 86,400,000.
     */
    public static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Captured when the test object is built, before setUp changes the zone, so tearDown restores
     * the real default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        setLocalTime(10);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        host.stop();
    }

    /** Drops the app's singletons, as a new process would (they hold the previous test's context and phone). */


    /** The alarms set, by the data type they fire for. */
    public static Map<String, ScheduledAlarm> alarms(Context context) {
        Map<String, ScheduledAlarm> alarms = new HashMap<String, ScheduledAlarm>();
        // Keyed by intent action, so if two alarms carry the same action only the one listed last
        // is kept.
        for (ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            alarms.put(shadowOf(a.operation).getSavedIntent().getAction(), a);
        return alarms;
    }

    /** Fires the alarm and lets the 5 seconds pass after which the service asks the host app to sign in. */
    public static void fire(ScheduledAlarm alarm) throws Exception {
        // Sending the PendingIntent only queues the service's work; the idle on the next line runs
        // it, including the step delayed by 5 seconds.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    public static String lastNotification(Context context) {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // null when nothing was posted; otherwise the text extra of the last notification in the
        // list.
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    public static void addContact(Context context, String name) {
        ContentValues v = new ContentValues();
        // The raw contact is inserted first, with empty values, to get the id the name row points
        // to; v is then filled with only the data columns for the second insert.
        long raw = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, v));
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** Puts the default time zone where the local time now is hour:30. */
    private static void setLocalTime(int hour) {
        // The minute of the UTC day, 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // Minutes to add to UTC so that local time reads hour:30; the double modulo keeps the
        // result in 0..1439. Example: hour 10 at 08:00 UTC (utcMinute 480) gives 630 - 480 = 150,
        // an offset of +2:30.
        long offset = ((hour * 60 + 30 - utcMinute) % 1440 + 1440) % 1440;
        // Offsets above twelve hours become negative, so 1380 minutes becomes -60; the zone then
        // stays within half a day of UTC.
        if (offset > 720)
            offset -= 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "local"));
    }

    /** Settings' start of the service for one type and cycle. */
    private void setCycle(String type, int days) {
        // Each call builds a new service instance and runs create and startCommand on it directly.
        Robolectric.buildService(RegularBackupService.class, new Intent(host.app, RegularBackupService.class)
                .putExtra(RegularBackupService.Regular_Backup_Data_Type, type)
                .putExtra(RegularBackupService.Regular_Backup_Time, days)).create().startCommand(0, 1);
    }

    @Test
    public void alarmsSetAtNightMoveToTheMorning() {
        // Pairs of local hour and expected extra hours. Set at 21:30, the alarm lands 7 days and 7
        // hours later; set at 1:30, 7 days and 2 hours later; set at 10:30, exactly 7 days later.
        int[][] hourAndShift = {{21, 7}, {1, 2}, {10, 0}};
        for (int[] c : hourAndShift) {
            setLocalTime(c[0]);
            long now = System.currentTimeMillis();
            setCycle("contact", 7);
            ScheduledAlarm alarm = alarms(host.app).get("contact");
            // The one-minute tolerance covers the clock moving between now and the moment the
            // service reads it.
            assertEquals("set at " + c[0] + ":30", 7 * DAY + c[1] * HOUR, alarm.triggerAtTime - now, 60000);
            assertEquals(7 * DAY, alarm.interval);
        }
        // A cycle of 0 days removes the alarm, so none is left.
        setCycle("contact", 0);
        assertTrue(alarms(host.app).isEmpty());
    }

    @Test
    public void wifiOnlyModeSkipsTheRunWithoutWifi() throws Exception {
        addContact(host.app, "홍길동");
        setCycle("contact", 7);
        // With the network off, the fired alarm must stop before the service asks the host app to
        // sign in, so no sign-in request is recorded.
        HostPhone.setNetwork(host.app, false);
        fire(alarms(host.app).get("contact"));
        assertTrue(host.signIn.requests.isEmpty());
    }

    @Test
    public void aCallAtTheAlarmFailsTheRun() throws Exception {
        addContact(host.app, "홍길동");
        setCycle("contact", 7);
        // OFFHOOK means a call is in progress when the alarm fires.
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        fire(alarms(host.app).get("contact"));
        // The failure notice is posted asynchronously, so the test waits for it before reading its
        // text.
        assertTrue(Host.waitFor(() -> lastNotification(host.app) != null, 10000));
        assertEquals("전화 수신(발신)으로 주소록 정기백업이 실패하였습니다", lastNotification(host.app));
        // The failed run uploaded nothing for the user.
        assertTrue(host.server.backup.backups(Host.IMORY_ID).isEmpty());
    }

    @Test
    public void bootRearmsEveryCycleFromItsFirstTime() throws Exception {
        BackupSettingManager settings = BackupSettingManager.getInstance(host.app);
        long now = System.currentTimeMillis();
        // Cycles are stored as an index; the inline comments give 1 as 7 days and 3 as 30 days.
        settings.setBackupCycle("contact", 1);  // 7 days, first set 10 days ago
        settings.setBackupFirstTime("contact", now - 10 * DAY);
        settings.setBackupCycle("message", 3);  // 30 days, first set 1 day ago
        settings.setBackupFirstTime("message", now - DAY);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot receiver; the services it starts are then run by runStartedServices.
        shadowOf(Looper.getMainLooper()).idle();
        host.runStartedServices();

        Map<String, ScheduledAlarm> alarms = alarms(host.app);
        assertEquals(2, alarms.size());
        // The first time was 10 days ago, and two 7-day cycles later is 4 days from now.
        assertEquals(now + 4 * DAY, alarms.get("contact").triggerAtTime, 60000);
        assertEquals(7 * DAY, alarms.get("contact").interval);
        // Each type has its own request code: 0 for contact, 2 for message.
        assertEquals(0, shadowOf(alarms.get("contact").operation).getRequestCode());
        // The first time was 1 day ago, and one 30-day cycle later is 29 days from now.
        assertEquals(now + 29 * DAY, alarms.get("message").triggerAtTime, 60000);
        assertEquals(30 * DAY, alarms.get("message").interval);
        assertEquals(2, shadowOf(alarms.get("message").operation).getRequestCode());
    }

    // a longer server cycle sets the alarm for the rest of it counted from now
    @Test
    public void longerServerCycleCountsFromNow() {
        BackupSettingManager settings = BackupSettingManager.getInstance(host.app);
        long now = System.currentTimeMillis();
        settings.setBackupCycle("contact", 1);  // 7 days, first set 10 days ago: 3 days spent
        settings.setBackupFirstTime("contact", now - 10 * DAY);
        // SEVER_CYCLE_BIGGER marks the server's 30-day cycle as longer than the stored 7-day one.
        Robolectric.buildService(RegularBackupService.class, new Intent(host.app, RegularBackupService.class)
                .putExtra(RegularBackupService.Regular_Backup_Data_Type, "contact")
                .putExtra(RegularBackupService.Regular_Backup_Time, 30)
                .putExtra(RegularBackupService.Regular_Backup_State, RegularBackupService.SEVER_CYCLE_BIGGER)).create().startCommand(0, 1);

        ScheduledAlarm alarm = alarms(host.app).get("contact");
        // 30 days minus the 3 already spent in the current 7-day cycle gives 27 days from now; the
        // interval becomes the new 30 days.
        assertEquals(now + 27 * DAY, alarm.triggerAtTime, 60000);
        assertEquals(30 * DAY, alarm.interval);
    }
}
