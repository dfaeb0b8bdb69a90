/*
 * Robolectric tests that run BackupRestoreManager backups and restores end to end through listener
 * callbacks, covering contacts, call log, calendar, messages and browser bookmarks. Each test
 * fills the providers and backs up, with a listener that encrypts the file the way a caller would.
 * It then changes the data, decrypts, restores with delete-first, and compares sorted row strings
 * before and after. Completions from both listener kinds go into one blocking queue, which the
 * tests poll to check each result.
 */
package com.valdafen.BRService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony.Sms;
import android.telephony.TelephonyManager;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Interface.onBRSDataBackupListener;
import com.valdafen.BRService.Interface.onBRSDataRestoreListener;
import com.valdafen.BRService.Meta.MetaDataWithCryptoInfo;
import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lg.uboxtools.host.phone.PhoneData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The data engine backs up the phone's data into an encrypted file and restores it, as DeviceInfoProcessManager drives it. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreManagerTest {
	private static final String ACCOUNT = "user@gmail.com";

	private ContentResolver resolver;
	private BackupRestoreManager manager;
	/**
	 * Shared by both listener kinds: backup entries hold uri, result and meta, restore entries
	 * hold uri and result.
	 */
	private final LinkedBlockingQueue<Object[]> done = new LinkedBlockingQueue<Object[]>();

	@Before
	public void setUp() {
		PhoneData.install();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		manager = new BackupRestoreManager(RuntimeEnvironment.getApplication());
	}

	private final onBRSDataBackupListener backupListener = new onBRSDataBackupListener() {
		public void onProgress(String uri, long total, long current) {
		}

		// as DeviceInfoProcessManager: encrypt the open file, keep the crypto name in the meta, drop the plain file
		public void onAppendToMeta(String uri, BRSDatabaseManager db, BRSMetaDataInterface meta) {
			ContentValues value = meta.getMetaData();
			String path = value.getAsString("brsMetaFilePath");
			// The restore side later reads this key back from the meta passed to onComplete.
			value.put("brsMetaCryptoFileName", manager.encryptAes(path));
			BRSUtil.removeFile(path);
		}

		public void onComplete(String uri, int result, BRSMetaDataInterface meta) {
			done.add(new Object[]{uri, result, meta});
		}
	};

	private Object[] backup(String uri) throws Exception {
		manager.getBackupCount(uri);
		manager.setMetaData(uri, new MetaDataWithCryptoInfo());
		// Expects 0 from the async call, then waits up to 30 seconds for its completion.
		assertEquals(0, manager.dataBackupAsync(uri, true, backupListener));
		Object[] result = done.poll(30, TimeUnit.SECONDS);
		assertNotNull(result);
		assertEquals(uri, result[0]);
		return result;
	}

	/** Backs up, lets change alter the phone, restores with delete-first; returns the last delete progress. */
	private String backupAndRestore(String uri, Runnable change) throws Exception {
		Object[] backup = backup(uri);
		assertEquals(0, backup[1]);
		String crypto = (String) ((BRSMetaDataInterface) backup[2]).get("brsMetaCryptoFileName");
		change.run();

		final String[] deleteProgress = {null};
		onBRSDataRestoreListener restoreListener = new onBRSDataRestoreListener() {
			public void onProgress(String u, long total, long current) {
			}

			public void onProgressForFileDelete(String u, long total, long current) {
				// Keeps only the last delete callback, as current/total, which the tests compare
				// with strings such as "3/3".
				deleteProgress[0] = current + "/" + total;
			}

			public void onComplete(String u, int result) {
				done.add(new Object[]{u, result});
			}
		};
		String path = manager.decryptAes(crypto);
		// Retries every 10 ms while the call returns 11, then requires exactly one completion with
		// result 0.
		while (manager.dataRestoreAsync(uri, path, true, restoreListener) == 11) {
			Thread.sleep(10);
		}
		assertArrayEquals(new Object[]{uri, 0}, done.poll(30, TimeUnit.SECONDS));
		// A second completion within 200 ms fails the test, so each restore must report only once.
		assertNull(done.poll(200, TimeUnit.MILLISECONDS));
		return deleteProgress[0];
	}

	private final onBRSDataRestoreListener restoreListener = new onBRSDataRestoreListener() {
		public void onProgress(String u, long total, long current) {
		}

		public void onProgressForFileDelete(String u, long total, long current) {
		}

		public void onComplete(String u, int result) {
			done.add(new Object[]{u, result});
		}
	};

	private Uri insert(Uri uri, Object... keyValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			// byte[] values go in as blobs; everything else, numbers included, goes in as a string
			// or null.
			if (v instanceof byte[]) {
				values.put((String) keyValues[i], (byte[]) v);
			} else {
				values.put((String) keyValues[i], v == null ? null : String.valueOf(v));
			}
		}
		return resolver.insert(uri, values);
	}

	/** Rows as sorted strings of the given columns (bytes shown as numbers). */
	private List<String> rows(Uri uri, String selection, String... columns) {
		List<String> list = new ArrayList<String>();
		Cursor c = resolver.query(uri, columns, selection, null, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				// Each column is followed by '|' and blobs print as their byte numbers, so a row
				// such as "a|b|" compares as plain text.
				row.append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? Arrays.toString(c.getBlob(i)) : c.getString(i)).append('|');
			}
			list.add(row.toString());
		}
		c.close();
		// Sorting makes the comparisons ignore row order, which a restore need not keep.
		Collections.sort(list);
		return list;
	}

	private long addContact(String name, String phone) {
		long raw = ContentUris.parseId(insert(RawContacts.CONTENT_URI));
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE, Phone.TYPE_MOBILE);
		return raw;
	}

	private List<String> contacts() {
		List<String> list = new ArrayList<String>();
		// Only non-deleted raw contacts are listed. The replace strips rows()'s trailing '|' from
		// the id, and each contact becomes its data rows as one string, so new ids after a restore
		// do not matter.
		for (String id : rows(RawContacts.CONTENT_URI, RawContacts.DELETED + " = 0", BaseColumns._ID)) {
			list.add(rows(Data.CONTENT_URI, Data.RAW_CONTACT_ID + " = " + id.replace("|", ""), Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA15).toString());
		}
		Collections.sort(list);
		return list;
	}

	@Test
	public void contactsComeBackUnderTheChosenAccount() throws Exception {
		long hong = addContact("홍길동", "010-1234-5678");
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, hong, Data.MIMETYPE, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "hong@example.com");
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, hong, Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, new byte[]{1, 2, 0});
		addContact("김철수", "02-987-6543");
		List<String> before = contacts();
		// a data kind the engine does not back up
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, hong, Data.MIMETYPE, "vnd.android.cursor.item/vnd.other.profile", Data.DATA1, "x");

		// The extra data kind is added after before was taken, so the final equality shows it does
		// not come back.
		manager.setAccountName(ACCOUNT);
		// Three raw contacts exist when the restore deletes: the two originals and the one added
		// by change, hence "3/3".
		assertEquals("3/3", backupAndRestore("BRS_CONTACT", () -> addContact("지울 사람", "010-0000-0000")));

		assertEquals(before, contacts());
		// Both restored raw contacts must carry the account set through setAccountName.
		assertEquals(Arrays.asList(ACCOUNT + "|com.google|", ACCOUNT + "|com.google|"),
				rows(RawContacts.CONTENT_URI, null, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE));
	}

	@Test
	public void callLogComesBack() throws Exception {
		insert(Calls.CONTENT_URI, Calls.NUMBER, "010-1234-5678", Calls.DATE, 1700000000000L, Calls.DURATION, 65,
				Calls.TYPE, Calls.INCOMING_TYPE, Calls.NEW, 0, Calls.CACHED_NAME, "홍길동", Calls.CACHED_NUMBER_TYPE, 2);
		insert(Calls.CONTENT_URI, Calls.NUMBER, "02-987-6543", Calls.DATE, 1700000100000L, Calls.DURATION, 0,
				Calls.TYPE, Calls.MISSED_TYPE, Calls.NEW, 1, Calls.CACHED_NAME, "김철수", Calls.CACHED_NUMBER_LABEL, "회사");
		String[] columns = {Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.NEW, Calls.CACHED_NAME,
				Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL};
		List<String> before = rows(Calls.CONTENT_URI, null, columns);

		// Two backed-up calls plus the one inserted by change give "3/3".
		assertEquals("3/3", backupAndRestore("BRS_CALL_HISTORY", () -> insert(Calls.CONTENT_URI, Calls.NUMBER, "112")));

		assertEquals(before, rows(Calls.CONTENT_URI, null, columns));
	}

	private List<String> events() {
		List<String> list = new ArrayList<String>();
		Cursor c = resolver.query(Events.CONTENT_URI, new String[]{Events._ID}, null, null, null);
		while (c.moveToNext()) {
			// Each event's columns are joined with its reminder rows, so a wrong reminder shows up
			// in that event's entry.
			list.add(rows(Events.CONTENT_URI, Events._ID + " = " + c.getLong(0), Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION,
					Events.DTSTART, Events.DTEND, Events.DURATION, Events.EVENT_TIMEZONE, Events.ALL_DAY, Events.RRULE)
					+ "" + rows(Reminders.CONTENT_URI, Reminders.EVENT_ID + " = " + c.getLong(0), Reminders.MINUTES, Reminders.METHOD));
		}
		c.close();
		Collections.sort(list);
		return list;
	}

	@Test
	public void calendarComesBackIntoTheAccountsCalendarOrALocalOne() throws Exception {
		final long kept = ContentUris.parseId(insert(Calendars.CONTENT_URI, Calendars.ACCOUNT_NAME, ACCOUNT, Calendars.ACCOUNT_TYPE, "com.google"));
		final long gone = ContentUris.parseId(insert(Calendars.CONTENT_URI, Calendars.ACCOUNT_NAME, "old@gmail.com", Calendars.ACCOUNT_TYPE, "com.google"));
		long meeting = ContentUris.parseId(insert(Events.CONTENT_URI, Events.CALENDAR_ID, kept, Events.TITLE, "팀 회의",
				Events.DESCRIPTION, "주간 보고", Events.EVENT_LOCATION, "3층 회의실", Events.DTSTART, 1700000000000L,
				Events.DTEND, 1700003600000L, Events.EVENT_TIMEZONE, "Asia/Seoul", Events.HAS_ALARM, 1));
		insert(Reminders.CONTENT_URI, Reminders.EVENT_ID, meeting, Reminders.MINUTES, 10, Reminders.METHOD, Reminders.METHOD_ALERT);
		insert(Reminders.CONTENT_URI, Reminders.EVENT_ID, meeting, Reminders.MINUTES, 60, Reminders.METHOD, Reminders.METHOD_EMAIL);
		insert(Events.CONTENT_URI, Events.CALENDAR_ID, gone, Events.TITLE, "어머니 생신", Events.DTSTART, 1700006400000L,
				Events.DURATION, "P1D", Events.EVENT_TIMEZONE, "UTC", Events.ALL_DAY, 1, Events.RRULE, "FREQ=YEARLY");
		List<String> before = events();

		// the restoring phone has one more event and no longer the old account
		assertEquals("2/2", backupAndRestore("BRS_CALENDAR", () -> {
			insert(Events.CONTENT_URI, Events.CALENDAR_ID, kept, Events.TITLE, "지울 일정", Events.DTSTART, 1L, Events.EVENT_TIMEZONE, "UTC");
			resolver.delete(ContentUris.withAppendedId(Calendars.CONTENT_URI, gone), null, null);
		}));

		assertEquals(before, events());
		// The event from the deleted calendar comes back under a local account named
		// BackupService; the other keeps its account.
		assertEquals(Arrays.asList("어머니 생신|BackupService|" + CalendarContract.ACCOUNT_TYPE_LOCAL + "|", "팀 회의|" + ACCOUNT + "|com.google|"),
				rows(Events.CONTENT_URI, null, Events.TITLE, Events.ACCOUNT_NAME, Events.ACCOUNT_TYPE));
	}

	@Test
	public void messagesAndBookmarksComeBackInPlaceOfThePhones() throws Exception {
		insert(Sms.CONTENT_URI, Sms.ADDRESS, "010-1234-5678", Sms.DATE, 1700000000000L, Sms.TYPE, Sms.MESSAGE_TYPE_INBOX, Sms.BODY, "안녕하세요");
		insert(Sms.CONTENT_URI, Sms.ADDRESS, "010-1234-5678", Sms.DATE, 1700000100000L, Sms.TYPE, Sms.MESSAGE_TYPE_SENT, Sms.BODY, "네, 반갑습니다");
		insert(Sms.CONTENT_URI, Sms.ADDRESS, "02-987-6543", Sms.DATE, 1700000200000L, Sms.TYPE, Sms.MESSAGE_TYPE_DRAFT, Sms.BODY, "보내지 않은 글");
		String[] columns = {Sms.ADDRESS, Sms.DATE, Sms.TYPE, Sms.BODY};
		List<String> before = rows(Sms.CONTENT_URI, null, columns);
		// No change and no progress check here: only the SMS rows must match.
		backupAndRestore("BRS_MESSAGE", () -> { });
		assertEquals(before, rows(Sms.CONTENT_URI, null, columns));

		final Uri bookmarks = Uri.parse("content://com.android.browser/bookmarks");
		insert(bookmarks, "title", "네이버", "url", "http://www.naver.com");
		insert(bookmarks, "title", "다음", "url", "http://www.daum.net");
		before = rows(bookmarks, null, "title", "url");
		assertEquals("3/3", backupAndRestore("BRS_WEBBOOKMARK", () -> insert(bookmarks, "title", "지울 북마크", "url", "http://a.kr")));
		assertEquals(before, rows(bookmarks, null, "title", "url"));
	}

	// local bookmarks behind fifty account bookmarks are still replaced by the backup's
	@Test
	public void localBookmarksBehindFiftyAccountBookmarksAreReplaced() throws Exception {
		final Uri bookmarks = Uri.parse("content://com.android.browser/bookmarks");
		for (int i = 0; i < 50; i++) {
			insert(bookmarks, "title", "동기화 " + i, "url", "http://sync.example/" + i, "account_type", "com.google");
		}
		insert(bookmarks, "title", "네이버", "url", "http://www.naver.com");
		List<String> before = rows(bookmarks, null, "title", "url", "account_type");
		// 52 bookmarks exist at restore time and only two lack account_type, so the expected
		// progress is "2/52" and the fifty account rows must survive.
		assertEquals("2/52", backupAndRestore("BRS_WEBBOOKMARK", () -> insert(bookmarks, "title", "지울 북마크", "url", "http://a.kr")));
		assertEquals(before, rows(bookmarks, null, "title", "url", "account_type"));
	}

	// restoring messages needs the phone's own number and the file's; without either the phone's messages stay
	@Test
	public void mmsRestoreWithoutANumberKeepsThePhonesMessages() throws Exception {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		// The phone's own number is set before the backup so the backup itself succeeds.
		phone.setLine1Number("01012345678");
		Uri mms = insert(Uri.parse("content://mms"), "date", 1700000000, "msg_box", 1, "m_type", 132, "sub", "사진");
		insert(Uri.parse(mms + "/addr"), "address", "01098765432", "type", 137, "charset", 106);
		Object[] backup = backup("BRS_MMS");
		assertEquals(0, backup[1]);
		String path = manager.decryptAes((String) ((BRSMetaDataInterface) backup[2]).get("brsMetaCryptoFileName"));
		List<String> before = rows(Uri.parse("content://mms"), null, "sub");

		// With the number cleared, the restore must complete with 7 and leave the existing MMS
		// subjects as they were.
		phone.setLine1Number(null);
		while (manager.dataRestoreAsync("BRS_MMS", path, true, restoreListener) == 11) {
			Thread.sleep(10);
		}
		assertArrayEquals(new Object[]{"BRS_MMS", 7}, done.poll(30, TimeUnit.SECONDS));
		assertEquals(before, rows(Uri.parse("content://mms"), null, "sub"));

		phone.setLine1Number("01012345678");
		// Opens the decrypted backup directly as SQLite to remove its recipient table before
		// restoring again with the number set back.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		file.execSQL("DROP TABLE recipient"); // a file that holds no number
		file.close();
		while (manager.dataRestoreAsync("BRS_MMS", path, true, restoreListener) == 11) {
			Thread.sleep(10);
		}
		assertArrayEquals(new Object[]{"BRS_MMS", 7}, done.poll(30, TimeUnit.SECONDS));
		assertEquals(before, rows(Uri.parse("content://mms"), null, "sub"));
	}

	// in batch mode a restore queued behind a backup runs as a restore, and each job's thread ends with it
	@Test
	public void queuedRestoreRunsAsARestoreAndTheThreadsEnd() throws Exception {
		manager.setBatchMode(true);
		synchronized (manager) { // the backup cannot finish before the restore is queued
			manager.setMetaData("BRS_CALL_HISTORY", new MetaDataWithCryptoInfo());
			assertEquals(0, manager.dataBackupAsync("BRS_CALL_HISTORY", true, backupListener));
			// A restore with a null path and delete-first off, queued behind the backup; the test
			// expects it to complete with 15.
			assertEquals(0, manager.dataRestoreAsync("BRS_CALENDAR", null, false, restoreListener));
		}
		assertEquals("BRS_CALL_HISTORY", done.poll(30, TimeUnit.SECONDS)[0]);
		assertArrayEquals(new Object[]{"BRS_CALENDAR", 15}, done.poll(30, TimeUnit.SECONDS));
		long deadline = System.currentTimeMillis() + 5000;
		boolean running = true;
		// Polls for up to five seconds for any thread named with the handler prefix plus either
		// uri; all such threads must have ended.
		while (running && System.currentTimeMillis() < deadline) {
			running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				running |= t.getName().matches(BackupRestoreHandler.BACKUP_MANAGER_HANDLER_THREAD + "\\.(BRS_CALL_HISTORY|BRS_CALENDAR)");
			}
			Thread.sleep(10);
		}
		assertFalse(running);
	}

	@Test
	public void eachTypeWithoutDataCompletesOnceWith15() throws Exception {
		// Runs every entry of uriArray with nothing inserted; each must report 15, and the empty
		// queue afterwards shows no type completed twice.
		for (String uri : manager.uriArray) {
			assertEquals(15, backup(uri)[1]);
		}
		assertNull(done.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void backupCountsWhatThePhoneHolds() {
		addContact("홍길동", "010-1234-5678");
		addContact("김철수", "02-987-6543");
		// A raw contact marked deleted, which the expected contact count of 2 leaves out.
		insert(RawContacts.CONTENT_URI, RawContacts.DELETED, 1);
		insert(Calls.CONTENT_URI, Calls.NUMBER, "010-1234-5678");
		insert(Sms.CONTENT_URI, Sms.ADDRESS, "010-1234-5678", Sms.TYPE, Sms.MESSAGE_TYPE_INBOX, Sms.BODY, "안녕");
		insert(Sms.CONTENT_URI, Sms.ADDRESS, "010-1234-5678", Sms.TYPE, Sms.MESSAGE_TYPE_SENT, Sms.BODY, "네");
		insert(Uri.parse("content://mms"), "msg_box", 1, "m_type", 132);
		long calendar = ContentUris.parseId(insert(Calendars.CONTENT_URI, Calendars.ACCOUNT_NAME, ACCOUNT, Calendars.ACCOUNT_TYPE, "com.google"));
		insert(Events.CONTENT_URI, Events.CALENDAR_ID, calendar, Events.TITLE, "팀 회의", Events.DTSTART, 1L, Events.EVENT_TIMEZONE, "UTC");
		insert(Uri.parse("content://com.android.browser/bookmarks"), "title", "네이버", "url", "http://www.naver.com");
		insert(Uri.parse("content://com.android.browser/bookmarks"), "title", "폴더", "folder", 1);

		// Paired with uris below: 2 of 3 raw contacts, one call, two SMS, one MMS, 3 messages for
		// both together, one event, and one bookmark with the folder row left out.
		long[] expected = {2, 1, 2, 1, 3, 1, 1};
		String[] uris = {"BRS_CONTACT", "BRS_CALL_HISTORY", "BRS_SMS", "BRS_MMS", "BRS_MESSAGE", "BRS_CALENDAR", "BRS_WEBBOOKMARK"};
		for (int i = 0; i < uris.length; i++) {
			assertEquals(uris[i], expected[i], manager.getBackupCount(uris[i]));
		}
	}
}
