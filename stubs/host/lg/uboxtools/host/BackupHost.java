/*
 * Stand-in for the backup server (/backup/notice.xml, support.xml, server.jsp LIST and BACKUP,
 * ConfigSave.jsp select and update) and for the transfer host it names in UPDD_ID (/backup/up.jsp,
 * down.jsp, del.jsp), as BackupServerManager and DataTransferServerManager call them. Part of HostServer;
 * it names its own address as the transfer host. Backups are kept per imory id with their bytes.
 */
package lg.uboxtools.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lg.uboxtools.host.HostServer.Reply;
import lg.uboxtools.host.HostServer.Req;
import lg.uboxtools.host.HostServer.User;

import static lg.uboxtools.host.HostServer.tag;

public class BackupHost {
	private static final String[] SUPPORT_ITEMS = {"ADDR", "HISTORY", "MSG", "CALENDAR", "BOOKMARK", "APP"};
	/** Fields a backup row carries in the LIST answer (data rows use MODEL, DATA_CNT; app rows the rest). */
	private static final String[] ROW_FIELDS = {"FILE_ID", "UPDD_ID", "FILE_NAME", "FILE_SIZE", "BACKUP_DATE", "BACKUP_TYPE",
			"CATEGORY", "SUB_CATEGORY", "MODEL", "DATA_CNT", "APP_NAME", "AUTH_TYPE", "AUTH_DATA", "INSTALL_DATE", "VERSION", "PACKAGE"};

	private final HostServer host;
	private final Map<String, String> supported = new LinkedHashMap<String, String>(); // model -> SUPPORT_ITEMS flags
	private String[] notice;
	/** While set, the transfer host refuses uploads (up.jsp) with this ERROR_CODE and keeps nothing. */
	public volatile String refuseUploads;

	/** One stored backup: the fields sent with it and its file. */
	public static class Backup {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public byte[] data;

		public String get(String name) {
			return fields.get(name);
		}
	}

	BackupHost(HostServer host) {
		this.host = host;
	}

	/** Puts a model in the support list; the named items (ADDR, HISTORY, MSG, CALENDAR, BOOKMARK, APP) as not supported. */
	public void addSupportedModel(String model, String... unsupported) {
		StringBuilder flags = new StringBuilder();
		for (String item : SUPPORT_ITEMS)
			flags.append(Arrays.asList(unsupported).contains(item) ? '0' : '1');
		synchronized (host) {
			supported.put(model, flags.toString());
		}
	}

	/** The server notice: begin and end as yyyyMMddHHmm. */
	public void setNotice(String begin, String end, String title, String msg) {
		synchronized (host) {
			notice = new String[] {begin, end, title, msg};
		}
	}

	/**
	 * Stores a backup as an upload would: category 1 data (subCategory 1005..1011) with MODEL and DATA_CNT,
	 * 2 app (1012) with APP_NAME, AUTH_TYPE, AUTH_DATA, INSTALL_DATE, VERSION and PACKAGE, given as name, value.
	 */
	public Backup addBackup(String imoryId, String category, String subCategory, String fileName, byte[] data, String... nameValues) {
		synchronized (host) {
			Backup b = newBackup(host.userByImoryId(imoryId));
			b.fields.put("CATEGORY", category);
			b.fields.put("SVC_GUBUN", subCategory);
			b.fields.put("FILE_NAME", fileName);
			for (int i = 0; i + 1 < nameValues.length; i += 2)
				b.fields.put(nameValues[i], nameValues[i + 1]);
			store(b, data, b.get("SVC_DETAIL2"));
			return b;
		}
	}

	public List<Backup> backups(String imoryId) {
		synchronized (host) {
			return new ArrayList<Backup>(host.userByImoryId(imoryId).backups);
		}
	}

	/** The regular-backup settings: ADDR, HISTORY, MSG, CALENDAR, BOOKMARK cycle indexes and WIFI. */
	public int[] regularBackup(String imoryId) {
		synchronized (host) {
			return host.userByImoryId(imoryId).regularBackup.clone();
		}
	}

	Reply handle(Req r) {
		String page = r.path.substring("/backup/".length());
		if (page.equals("notice.xml")) {
			if (notice == null)
				return error("1", "NO NOTICE");
			return ok(tag("BEGIN", notice[0]) + tag("END", notice[1]) + tag("TITLE", notice[2]) + tag("MSG", notice[3]));
		}
		if (page.equals("support.xml")) {
			StringBuilder rows = new StringBuilder();
			for (Map.Entry<String, String> e : supported.entrySet()) {
				rows.append("<ROW>").append(tag("MODEL", e.getKey()));
				for (int i = 0; i < SUPPORT_ITEMS.length; i++)
					rows.append(tag(SUPPORT_ITEMS[i], e.getValue().charAt(i)));
				rows.append("</ROW>");
			}
			return ok(rows.toString());
		}
		String imoryId = r.p(r.p("IMORY_ID") != null ? "IMORY_ID" : "p1");
		User u = host.userByImoryId(imoryId);
		if (u == null)
			return error(HostServer.INVALID_SESSION, "UNKNOWN USER");
		if (page.equals("server.jsp") && "LIST".equals(r.p("p0"))) {
			StringBuilder rows = new StringBuilder();
			for (Backup b : u.backups) {
				if (b.data == null || !b.get("CATEGORY").equals(r.p("p2")))
					continue;
				rows.append("<ROW>");
				for (String f : ROW_FIELDS)
					if (b.fields.containsKey(f))
						rows.append(tag(f, b.get(f)));
				rows.append("</ROW>");
			}
			return ok(rows.toString());
		}
		if (page.equals("server.jsp") && "BACKUP".equals(r.p("p0"))) {
			Backup b = newBackup(u);
			return ok(tag("ERROR_CODE", "0") + tag("FILE_ID", b.get("FILE_ID")) + tag("UPDD_ID", b.get("UPDD_ID")));
		}
		if (page.equals("ConfigSave.jsp") && "select".equals(r.p("p0"))) {
			StringBuilder values = new StringBuilder();
			String[] names = {"ADDR", "HISTORY", "MSG", "CALENDAR", "BOOKMARK", "WIFI"};
			for (int i = 0; i < names.length; i++)
				values.append(tag(names[i], u.regularBackup[i]));
			return ok(values.toString());
		}
		if (page.equals("ConfigSave.jsp") && "update".equals(r.p("p0"))) {
			int item = HostServer.toInt(r.p("p2"), 0);
			if (item < 1 || item > 6)
				return error("9999", "BAD ITEM");
			u.regularBackup[item - 1] = HostServer.toInt(r.p("p3"), 0);
			return ok(tag("ERROR_CODE", "0"));
		}
		Backup b = find(u, r.p("FILE_ID"));
		if (page.equals("up.jsp")) {
			if (refuseUploads != null)
				return error(refuseUploads, "UPLOAD REFUSED");
			byte[] data = r.files.get("FILE");
			if (b == null || data == null)
				return error("9999", "NO FILE");
			for (Map.Entry<String, List<String>> e : r.params.entrySet())
				b.fields.put(e.getKey(), HostServer.decode(e.getValue().get(0), "UTF-8")); // the app URL-encodes each field
			store(b, data, b.get("SVC_DETAIL2"));
			return ok(tag("ERROR_CODE", "0"));
		}
		if (b == null || b.data == null)
			return error("9999", "NO FILE");
		if (page.equals("down.jsp"))
			return new Reply(200, "application/octet-stream", b.data);
		if (page.equals("del.jsp")) {
			u.backups.remove(b);
			return ok(tag("ERROR_CODE", "0"));
		}
		return new Reply(404, "text/plain", "not found");
	}

	/** Hands out a file id and this server as transfer host; the backup is listed once its file is up. */
	private Backup newBackup(User u) {
		Backup b = new Backup();
		b.fields.put("FILE_ID", host.newId());
		b.fields.put("UPDD_ID", host.address());
		u.backups.add(b);
		return b;
	}

	private void store(Backup b, byte[] data, String backupType) {
		b.data = data;
		b.fields.put("FILE_SIZE", String.valueOf(data.length));
		b.fields.put("BACKUP_DATE", String.valueOf(System.currentTimeMillis()));
		b.fields.put("BACKUP_TYPE", backupType == null ? "20030002" : backupType);
		b.fields.put("SUB_CATEGORY", b.get("SVC_GUBUN"));
	}

	private static Backup find(User u, String fileId) {
		for (Backup b : u.backups) {
			if (b.get("FILE_ID").equals(fileId))
				return b;
		}
		return null;
	}

	private static Reply ok(String body) {
		return Reply.xml("<RESULT>" + body + "</RESULT>");
	}

	private static Reply error(String code, String msg) {
		return ok(tag("ERROR_CODE", code) + tag("ERROR_MSG", msg));
	}
}
