/*
 * Host stand-in (test and start class path only, not part of the app): registers the phone's
 * content providers that Robolectric does not have. Call PhoneData.install() once per test (or
 * once in the start command) before the app touches the phone's data; every call starts them
 * empty. The Samsung browser's bookmark provider stays unregistered, as on a phone without it.
 */
package lg.uboxtools.host.phone;

import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public final class PhoneData {
	private PhoneData() {
	}

	public static void install() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(TelephonyProvider.class, "sms;mms;mms-sms");
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		Robolectric.setupContentProvider(BrowserProvider.class, "com.android.browser");
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}
}
