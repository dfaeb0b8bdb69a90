/*
 * Stand-in for the cloud API as UBoxServerManager and DataTransferServerManager call it: vserver.im usageM,
 * folder4editM, createFolderM, files4editM / video5List / musicListM, updown.im uploadServerInfo, the
 * upload address it hands out (/cloud/upload) and the download paths of the listed files (/file/c<id>).
 * Part of HostServer. Usage is counted from the files each user holds; vserver.im and updown.im answer an
 * unknown or ended session with 20006.
 */
package lg.uboxtools.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lg.uboxtools.host.HostServer.Reply;
import lg.uboxtools.host.HostServer.Req;
import lg.uboxtools.host.HostServer.User;

import static lg.uboxtools.host.HostServer.tag;

public class CloudHost {
	/** The list command per file type, as the app asks for them. */
	private static final String[][] LIST_COMMANDS = {{"files4editM", "photo"}, {"video5List", "movie"}, {"musicListM", "music"}};
	/** The app's fileType numbers: 1 photo, 2 movie, 3 music, others 5. */
	private static final String[] FILE_TYPES = {"", "photo", "movie", "music"};

	private final HostServer host;
	private final Map<String, String[]> uploads = new HashMap<String, String[]>(); // upload_id -> user id, folder id, name

	public static class Folder {
		public final String id, name;
		public final Folder parent;
		public final List<Folder> children = new ArrayList<Folder>();

		Folder(String id, String name, Folder parent) {
			this.id = id;
			this.name = name;
			this.parent = parent;
			if (parent != null)
				parent.children.add(this);
		}
	}

	/** A file in the cloud; its bytes are served at /file/c<id>. */
	public static class CloudFile {
		public final String id, name, type;
		public final Folder folder;
		public int width, height;
		public String regDate = HostServer.now("yyyy-MM-dd HH:mm");
		byte[] data = new byte[0];

		CloudFile(String id, Folder folder, String name, String type) {
			this.id = id;
			this.folder = folder;
			this.name = name;
			this.type = type;
		}

		public byte[] data() {
			return data;
		}
	}

	CloudHost(HostServer host) {
		this.host = host;
	}

	/** The folder at path ("a/b", "" for the root), made if missing. */
	public Folder folder(String userId, String path) {
		synchronized (host) {
			Folder f = host.user(userId).root;
			for (String name : path.split("/")) {
				if (name.length() == 0)
					continue;
				Folder child = child(f, name);
				f = child != null ? child : new Folder(host.newId(), name, f);
			}
			return f;
		}
	}

	/** Puts a file (type photo, movie, music, document or other) into the folder at path. */
	public CloudFile addFile(String userId, String path, String type, String name, byte[] data) {
		Folder folder = folder(userId, path);
		synchronized (host) {
			CloudFile f = new CloudFile(host.newId(), folder, name, type);
			host.user(userId).cloudFiles.add(f);
			store(f, data);
			return f;
		}
	}

	public List<CloudFile> files(String userId) {
		synchronized (host) {
			return new ArrayList<CloudFile>(host.user(userId).cloudFiles);
		}
	}

	long used(User u, String type) {
		long sum = 0;
		for (CloudFile f : u.cloudFiles)
			if (type == null || type.equals(f.type))
				sum += f.data.length;
		return sum;
	}

	Reply handle(Req r) {
		if (r.path.equals("/cloud/upload"))
			return upload(r);
		User u = host.userOf(r);
		if (u == null)
			return result(HostServer.INVALID_SESSION, "INVALID SESSION", "");
		String cmd = r.p("cmd");
		if ("usageM".equals(cmd)) {
			StringBuilder usage = new StringBuilder(tag("total", u.quota) + tag("available", u.quota - used(u, null)));
			for (String type : new String[] {"photo", "music", "movie", "document", "trash"})
				usage.append("<" + type + ">" + tag("quota", used(u, type)) + "</" + type + ">");
			return result("10000", "OK", "<usage>" + usage + "</usage>");
		}
		if ("folder4editM".equals(cmd))
			return result("10000", "OK", tree(u.root));
		if ("createFolderM".equals(cmd)) {
			Folder parent = find(u.root, r.p("folderId"));
			String name = HostServer.decode(r.p("folderName"), "UTF-8"); // the app encodes the name twice
			if (parent == null)
				return result("99999", "NO FOLDER", "");
			if (child(parent, name) != null)
				return result("2002", "EXISTS", "");
			return result("10000", "OK", tag("id", new Folder(host.newId(), name, parent).id));
		}
		if ("uploadServerInfo".equals(cmd))
			return uploadServerInfo(u, r);
		for (String[] list : LIST_COMMANDS) {
			if (list[0].equals(cmd))
				return fileList(u, r.p("folderId"), list[1]);
		}
		return result("99999", "UNKNOWN CMD", "");
	}

	private Reply fileList(User u, String folderId, String type) {
		StringBuilder list = new StringBuilder();
		for (CloudFile f : u.cloudFiles) {
			if (!f.folder.id.equals(folderId) || !f.type.equals(type))
				continue;
			String url = host.url("/file/c" + f.id);
			list.append("<file>").append(tag("id", f.id)).append(tag("size", f.data.length)).append(tag("filename", f.name))
					.append(tag("reg_dt", f.regDate)).append(tag("width", f.width)).append(tag("height", f.height))
					.append(tag("download_path", url)).append(tag("thume_path1", url)).append(tag("thume_path2", url))
					.append(tag("img_path", url)).append(tag("source_path", url)).append(tag("bitrate", 0))
					.append(tag("playtime", 0)).append(tag("file_path", url)).append("</file>");
		}
		return result("10000", "OK", list.toString());
	}

	/** Where to upload: a new file gets an upload id; one already there (whole or in part) its size. */
	private Reply uploadServerInfo(User u, Req r) {
		Folder folder = find(u.root, r.p("folder_id"));
		String name = HostServer.decode(r.p("srcName"), "UTF-8"); // the app encodes the name once more
		if (folder == null)
			return result("99999", "NO FOLDER", "");
		CloudFile existing = null;
		for (CloudFile f : u.cloudFiles)
			if (f.folder == folder && f.name.equals(name))
				existing = f;
		long held = existing == null ? 0 : existing.data.length;
		if (used(u, null) - held + Long.parseLong(r.p("upload_size")) > u.quota)
			return result("40004", "EXCEED CAPACITY", "");
		String uploadId = host.newId();
		uploads.put(uploadId, new String[] {u.userId, folder.id, name});
		return result(existing == null ? "10000" : "40002", "OK", tag("host", host.address()) + tag("address", "/cloud/upload")
				+ tag("upload_id", uploadId) + tag("traceId", "t" + uploadId) + tag("cur_file_size", held));
	}

	/** The multipart upload (fields URL-encoded by the app); upload_mode 1 appends to the bytes held. */
	private Reply upload(Req r) {
		String[] ticket = uploads.remove(HostServer.decode(r.p("upload_id"), "UTF-8"));
		byte[] data = r.files.get("upload_file");
		if (ticket == null || data == null)
			return result("9999", "FAIL", "");
		User u = host.user(ticket[0]);
		CloudFile file = null;
		for (CloudFile f : u.cloudFiles)
			if (f.folder.id.equals(ticket[1]) && f.name.equals(ticket[2]))
				file = f;
		if (file == null) {
			int type = HostServer.toInt(r.p("fileType"), 5);
			file = new CloudFile(host.newId(), find(u.root, ticket[1]), ticket[2], type < FILE_TYPES.length ? FILE_TYPES[type] : "other");
			u.cloudFiles.add(file);
		}
		if ("1".equals(r.p("upload_mode"))) {
			byte[] joined = java.util.Arrays.copyOf(file.data, file.data.length + data.length);
			System.arraycopy(data, 0, joined, file.data.length, data.length);
			data = joined;
		}
		file.width = HostServer.toInt(r.p("upload_width"), 0);
		file.height = HostServer.toInt(r.p("upload_height"), 0);
		store(file, data);
		return result("0000", "SUCCESS", "");
	}

	void store(CloudFile f, byte[] data) {
		f.data = data;
		host.files.put("c" + f.id, data);
	}

	static Folder find(Folder f, String id) {
		if (f.id.equals(id))
			return f;
		for (Folder c : f.children) {
			Folder found = find(c, id);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Folder child(Folder f, String name) {
		for (Folder c : f.children)
			if (c.name.equals(name))
				return c;
		return null;
	}

	private static String tree(Folder f) {
		StringBuilder s = new StringBuilder("<folder>" + tag("id", f.id) + tag("name", f.name));
		for (Folder c : f.children)
			s.append(tree(c));
		return s.append("</folder>").toString();
	}

	static Reply result(String code, String msg, String body) {
		return Reply.xml("<result>" + tag("code", code) + tag("msg", msg) + body + "</result>");
	}
}
