/*
 * Host stand-in (test and start class path only, not part of the app): the phone's calendar
 * provider (authority com.android.calendar) for calendars[/#], events[/#] and reminders[/#].
 * Events carry their calendar's account_name and account_type, as the phone's events view does;
 * deleting a calendar deletes its events, and deleting an event deletes its reminders.
 */
package lg.uboxtools.host.phone;

import android.net.Uri;

public class CalendarProvider extends PhoneProvider {
	@Override
	protected String[] schema() {
		return new String[]{
			"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
					+ " name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
					+ " ownerAccount TEXT, visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
					+ " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
					+ " eventTimezone TEXT, allDay INTEGER DEFAULT 0, rrule TEXT, hasAlarm INTEGER DEFAULT 0,"
					+ " deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)",
			"CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
					+ " method INTEGER DEFAULT 0)",
			"CREATE TRIGGER event_added AFTER INSERT ON events BEGIN UPDATE events SET"
					+ " account_name = (SELECT account_name FROM calendars WHERE _id = NEW.calendar_id),"
					+ " account_type = (SELECT account_type FROM calendars WHERE _id = NEW.calendar_id)"
					+ " WHERE _id = NEW._id; END",
			"CREATE TRIGGER calendar_deleted AFTER DELETE ON calendars BEGIN"
					+ " DELETE FROM events WHERE calendar_id = OLD._id; END",
			"CREATE TRIGGER event_deleted AFTER DELETE ON events BEGIN"
					+ " DELETE FROM reminders WHERE event_id = OLD._id; END"
		};
	}

	@Override
	protected String[] route(Uri uri) {
		String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		return first.matches("calendars|events|reminders") ? table(first, uri, "_id") : null;
	}
}
