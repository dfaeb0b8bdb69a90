/*
 * Stand-in for the document API as docviewer's Server.request calls it: scrap.im, dtserver.im and
 * vserver.im (serverM) commands 0-23 as form posts, the multipart uploads to the address it hands out
 * (/doc/upload: scrapUpload, photohard) and the page-image resize URL (/resize.php). Part of HostServer.
 * It keeps scraps with their images, tags, memos, favourites, documents with page images, bookmarks
 * and last-read pages; an unknown or ended session gets code 20006.
 */
package lg.uboxtools.host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import lg.uboxtools.host.HostServer.Reply;
import lg.uboxtools.host.HostServer.Req;
import lg.uboxtools.host.HostServer.User;

import static lg.uboxtools.host.HostServer.tag;

public class DocHost {
	private final HostServer host;
	private final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();

	public static class Scrap {
		public final String id;
		public String title, url, urlDetail, memo = "", readDate = "", uploadDate = "";
		public final String regDate = HostServer.now("yyyy-MM-dd HH:mm:ss");
		public int favorite;
		/** Full image (index 0) and thumbnail (1): url, name, size, width, height. */
		public final String[][] images = {{"", "", "0", "0", "0"}, {"", "", "0", "0", "0"}};
		public final Set<String> tags = new LinkedHashSet<String>();

		Scrap(String id) {
			this.id = id;
		}
	}

	public static class Tag {
		public final String id, regDate = HostServer.now("yyyy-MM-dd HH:mm:ss");
		public String name, color;

		Tag(String id) {
			this.id = id;
		}
	}

	/** A converted document: its page images, bookmarks and memos per page, the last page read. */
	public static class Doc {
		public final String fileId, title, folderId;
		public final User owner;
		public int transStatus = 3, lastReadPage;
		public String readDate, transErrorMsg = "";
		public final List<int[]> pages = new ArrayList<int[]>(); // width, height, size, bookmark
		public final List<String> memos = new ArrayList<String>();

		Doc(String fileId, String title, String folderId, User owner) {
			this.fileId = fileId;
			this.title = title;
			this.folderId = folderId;
			this.owner = owner;
		}
	}

	DocHost(HostServer host) {
		this.host = host;
	}

	/** Adds a converted document with pages of plain page images (each a different band). */
	public Doc addDocument(String userId, String title, int pageCount, int width, int height) throws IOException {
		synchronized (host) {
			User u = host.user(userId);
			Doc d = new Doc(host.newId(), title, u.root.id, u);
			for (int i = 1; i <= pageCount; i++) {
				BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, width, height);
				g.setColor(new Color(40, 60, 120));
				g.fillRect(width / 10, height * i / (pageCount + 1) - height / 20, width * 8 / 10, height / 10);
				g.dispose();
				byte[] jpg = jpeg(img);
				host.files.put("d" + d.fileId + "_" + i + ".jpg", jpg);
				d.pages.add(new int[] {width, height, jpg.length, 0});
				d.memos.add("");
			}
			docs.put(d.fileId, d);
			return d;
		}
	}

	public Doc document(String fileId) {
		synchronized (host) {
			return docs.get(fileId);
		}
	}

	/** Adds a saved web page to the user's scrap book. */
	public Scrap addScrap(String userId, String title, String urlDetail) {
		synchronized (host) {
			return newScrap(host.user(userId), title, urlDetail);
		}
	}

	public List<Scrap> scraps(String userId) {
		synchronized (host) {
			return new ArrayList<Scrap>(host.user(userId).scraps.values());
		}
	}

	public Tag addTag(String userId, String name, String color) {
		synchronized (host) {
			User u = host.user(userId);
			Tag t = new Tag(host.newId());
			t.name = name;
			t.color = color;
			u.tags.put(t.id, t);
			return t;
		}
	}

	public List<Tag> tags(String userId) {
		synchronized (host) {
			return new ArrayList<Tag>(host.user(userId).tags.values());
		}
	}

	Reply handle(Req r) {
		User u = host.userOf(r);
		String cmd = String.valueOf(r.p("cmd"));
		if (u == null)
			return result(HostServer.INVALID_SESSION, "세션이 유효하지 않습니다.", "");
		if (r.path.equals("/doc/upload"))
			return cmd.equals("photohard") ? photohard(u, r) : scrapUpload(u, r);
		Scrap s = u.scraps.get(r.p(r.p("scrap_id") != null ? "scrap_id" : "contents_id"));
		Doc d = docs.get(r.p(r.p("file_id") != null ? "file_id" : "contents_id"));
		if ("scrapRegist".equals(cmd)) {
			Scrap added = newScrap(u, HostServer.decode(r.p("EUC-KR@scrap_title"), "EUC-KR"), r.p("scrap_url_detail"));
			if (r.p("scrap_url") != null)
				added.url = r.p("scrap_url");
			return ok(tag("scrap_id", added.id));
		}
		if ("scrapDelete".equals(cmd)) {
			int count = 0;
			for (String id : r.all("scrap_id"))
				count += u.scraps.remove(id) != null ? 1 : 0;
			return ok(tag("del_cnt", count));
		}
		if ("scrapList".equals(cmd) || "noteList".equals(cmd))
			return scrapList(u, r, "noteList".equals(cmd));
		if ("userTagList".equals(cmd)) {
			StringBuilder list = new StringBuilder(tag("total_count", u.tags.size()));
			for (Tag t : u.tags.values()) {
				String[] thumb = {"", "", "0", "0", "0"};
				int count = 0;
				for (Scrap tagged : u.scraps.values()) {
					if (tagged.tags.contains(t.id)) {
						count++;
						if (tagged.images[1][0].length() > 0)
							thumb = tagged.images[1];
					}
				}
				list.append("<user_tags>").append(tagFields(t)).append(tag("tag_count", count)).append(tag("tumb_url", thumb[0]))
						.append(tag("tumb_name", thumb[1])).append(tag("tumb_size", thumb[2])).append(tag("tumb_width", thumb[3]))
						.append(tag("tumb_height", thumb[4])).append("</user_tags>");
			}
			return ok(list.toString());
		}
		if ("userTagRegist".equals(cmd) || "userTagUpdate".equals(cmd)) {
			Tag t = "userTagRegist".equals(cmd) ? new Tag(host.newId()) : u.tags.get(r.p("user_tag_id"));
			if (t == null)
				return result("9999", "태그가 없습니다.", "");
			t.name = HostServer.decode(r.p("user_tag_name"), "UTF-8"); // the app sends the name URL-encoded
			t.color = HostServer.decode(r.p("user_tag_color"), "UTF-8");
			u.tags.put(t.id, t);
			return ok(tagFields(t));
		}
		if ("userTagDelete".equals(cmd)) {
			for (String id : r.all("user_tag_ids")) {
				u.tags.remove(id);
				for (Scrap tagged : u.scraps.values())
					tagged.tags.remove(id);
			}
			return ok("");
		}
		if ("reqUpSvrInfo".equals(cmd))
			return ok("<dtserver>" + serverFields() + "</dtserver>");
		if ("serverM".equals(cmd)) {
			return result("10000", "OK", "<photohard><quota>" + tag("max_size", u.quota) + tag("use_size", host.cloud.used(u, null))
					+ "</quota><server_list><server>" + serverFields() + "</server></server_list></photohard>");
		}
		if ("recordDocList".equals(cmd) || "recentList".equals(cmd)) {
			StringBuilder list = new StringBuilder();
			int count = 0;
			for (Doc read : docs.values()) {
				if (read.owner != u || read.readDate == null)
					continue;
				count++;
				list.append("<contents>").append(tag("type", 2)).append(tag("content_id", read.fileId)).append(tag("title", read.title))
						.append(tag("read_date", read.readDate)).append(tag("thumb_url", pageUrl(read, 1)))
						.append(tag("thumb_name", read.fileId + "_1.jpg")).append(tag("thumb_width", read.pages.get(0)[0]))
						.append(tag("thumb_height", read.pages.get(0)[1])).append(tag("thumb_size", read.pages.get(0)[2])).append("</contents>");
			}
			return ok(tag("total_cnt", count) + list);
		}
		if (s == null && ("setMemo".equals(cmd) && "1".equals(r.p("contents_type")) || cmd.startsWith("scrap") || cmd.startsWith("tag")
				|| "setFavorite".equals(cmd) || "setLastReadDate".equals(cmd) && "1".equals(r.p("contents_type"))))
			return result("9999", "스크랩이 없습니다.", "");
		if (s == null && d == null)
			return result("9999", "문서가 없습니다.", "");
		if ("scrapUpdate".equals(cmd)) {
			s.title = HostServer.decode(r.p("scrap_title"), "UTF-8");
			return ok("");
		}
		if ("setFavorite".equals(cmd)) {
			s.favorite = HostServer.toInt(r.p("favorite"), 0);
			return ok("");
		}
		if ("tagRegist".equals(cmd) || "tagDelete".equals(cmd)) {
			for (String id : r.all("user_tag_ids")) {
				if ("tagDelete".equals(cmd))
					s.tags.remove(id);
				else if (u.tags.containsKey(id))
					s.tags.add(id);
			}
			return ok("");
		}
		if ("setMemo".equals(cmd)) {
			String memo = "";
			List<String> pages = r.all("page_no");
			for (int i = 0; i < r.all("EUC-KR@memo").size(); i++) {
				memo = HostServer.decode(r.all("EUC-KR@memo").get(i), "UTF-8");
				if (s != null)
					s.memo = memo;
				else
					d.memos.set(page(d, pages.get(i)), memo);
			}
			return ok(tag("memo", memo));
		}
		if ("setLastReadDate".equals(cmd)) {
			if (s != null) {
				s.readDate = HostServer.now("yyyy-MM-dd HH:mm:ss");
			} else {
				d.lastReadPage = page(d, r.p("page_no")) + 1;
				d.readDate = HostServer.now("yyyy-MM-dd HH:mm:ss");
			}
			return ok("");
		}
		if ("deleteRecentList".equals(cmd)) {
			d.readDate = null;
			return ok(tag("del_cnt", 1));
		}
		if ("setBookmark".equals(cmd)) {
			List<String> marks = r.all("bookmark");
			for (int i = 0; i < marks.size(); i++)
				d.pages.get(page(d, r.all("page_no").get(i)))[3] = HostServer.toInt(marks.get(i), 0);
			return ok("");
		}
		if ("viewDoc".equals(cmd) || "docPageList".equals(cmd)) {
			boolean view = "viewDoc".equals(cmd);
			int from = view ? 1 : Math.max(1, HostServer.toInt(r.p("start_no"), 1));
			int to = view ? d.pages.size() : Math.min(d.pages.size(), HostServer.toInt(r.p("end_no"), d.pages.size()));
			StringBuilder pages = new StringBuilder();
			for (int i = from; i <= to; i++) {
				int[] p = d.pages.get(i - 1);
				pages.append("<doc_page>").append(tag("page_no", i)).append(tag("reg_date", "")).append(tag("img_name", d.fileId + "_" + i + ".jpg"))
						.append(tag("img_url", pageUrl(d, i))).append(tag("img_width", p[0])).append(tag("img_height", p[1]))
						.append(tag("img_size", p[2])).append(tag("memo", d.memos.get(i - 1))).append(tag("bookmark", p[3])).append("</doc_page>");
			}
			return ok(tag("folder_id", d.folderId) + tag(view ? "total_count" : "total_cnt", d.pages.size()) + tag("trans_status", d.transStatus)
					+ tag("trans_error_msg", d.transErrorMsg) + tag("prev_read_page", d.lastReadPage) + pages);
		}
		return result("9999", "알 수 없는 명령입니다.", "");
	}

	/** scrapList (all, one scrap_id, or favourites with list_order 4) and noteList (scraps with user_tag_id), 1-based pages. */
	private Reply scrapList(User u, Req r, boolean notes) {
		List<Scrap> list = new ArrayList<Scrap>();
		for (Scrap s : u.scraps.values()) {
			if (notes ? s.tags.contains(r.p("user_tag_id")) : (r.p("scrap_id") == null || s.id.equals(r.p("scrap_id")))
					&& (!"4".equals(r.p("list_order")) || s.favorite == 1))
				list.add(s);
		}
		if (!"2".equals(r.p("list_order")))
			Collections.reverse(list); // newest first
		int from = Math.max(1, HostServer.toInt(r.p("start_no"), 1));
		int to = HostServer.toInt(r.p("end_no"), -1);
		if (to < 0 || to > list.size())
			to = list.size();
		StringBuilder xml = new StringBuilder(tag("total_count", list.size()));
		for (Scrap s : list.subList(Math.min(from - 1, to), to)) {
			StringBuilder tags = new StringBuilder();
			for (String id : s.tags)
				tags.append(tag("user_tag_id", id));
			String userTags = tags.length() == 0 ? "" : "<user_tags>" + tags + "</user_tags>";
			if (notes) {
				xml.append("<contents>").append(tag("type", 1)).append(tag("scrap_url", s.url)).append(tag("scrap_url_detail", s.urlDetail))
						.append(tag("contents_id", s.id)).append(tag("title", s.title)).append(tag("page_no", 0)).append(tag("read_date", s.readDate))
						.append(tag("tumb_url", s.images[1][0])).append(tag("tumb_name", s.images[1][1])).append(tag("tumb_size", s.images[1][2]))
						.append(tag("tumb_width", s.images[1][3])).append(tag("tumb_height", s.images[1][4])).append(tag("doc_size", "0"))
						.append(tag("memo", s.memo)).append(tag("bookmark", 0)).append(userTags).append("</contents>");
			} else {
				xml.append("<scrap>").append(tag("scrap_id", s.id)).append(tag("title", s.title)).append(tag("url", s.url))
						.append(tag("url_detail", s.urlDetail)).append(tag("memo", s.memo)).append(tag("favorite", s.favorite))
						.append(tag("reg_date", s.regDate)).append(tag("upload_date", s.uploadDate)).append(tag("img_url", s.images[0][0]))
						.append(tag("img_name", s.images[0][1])).append(tag("img_size", s.images[0][2])).append(tag("img_width", s.images[0][3]))
						.append(tag("img_height", s.images[0][4])).append(tag("tumb_url", s.images[1][0])).append(tag("thumb_name", s.images[1][1]))
						.append(tag("thumb_size", s.images[1][2])).append(tag("thumb_width", s.images[1][3]))
						.append(tag("thumb_height", s.images[1][4])).append(userTags).append("</scrap>");
			}
		}
		return ok(xml.toString());
	}

	/** cmd 11: a scrap's full image (img_type 1) or thumbnail (2). */
	private Reply scrapUpload(User u, Req r) {
		Scrap s = u.scraps.get(r.p("scrap_id"));
		byte[] data = r.files.get("upload_file");
		if (s == null || data == null)
			return result("9999", "업로드 실패", "");
		int type = "2".equals(r.p("img_type")) ? 2 : 1;
		String key = "s" + s.id + "_" + type + ".jpg";
		host.files.put(key, data);
		s.images[type - 1] = new String[] {host.url("/file/" + key), r.p("upload_name"), String.valueOf(data.length),
				String.valueOf(HostServer.toInt(r.p("upload_width"), 0)), String.valueOf(HostServer.toInt(r.p("upload_height"), 0))};
		s.uploadDate = HostServer.now("yyyy-MM-dd HH:mm:ss");
		return ok(tag("scrap_id", s.id) + tag("img_url", s.images[type - 1][0]));
	}

	/** cmd 13: a cropped page saved into the user's cloud folder. */
	private Reply photohard(User u, Req r) {
		CloudHost.Folder folder = CloudHost.find(u.root, r.p("folder_id"));
		byte[] data = r.files.get("upload_file");
		if (folder == null || data == null)
			return result("9999", "업로드 실패", "");
		CloudHost.CloudFile f = new CloudHost.CloudFile(host.newId(), folder, HostServer.decode(r.p("srcName"), "UTF-8"), r.p("fileType"));
		f.width = HostServer.toInt(r.p("upload_width"), 0);
		f.height = HostServer.toInt(r.p("upload_height"), 0);
		u.cloudFiles.add(f);
		host.cloud.store(f, data);
		String url = host.url("/file/c" + f.id);
		return result("10000", "OK", "<uploaded>" + tag("id", f.id) + tag("file_name", f.name) + tag("file_path", url)
				+ tag("thumb_path", url) + tag("complete_flag", "Y") + "</uploaded>");
	}

	/** resize.php?w=&h=&url=: the image at url, scaled to w x h, as JPEG. */
	Reply resize(Req r) throws IOException {
		String url = r.p("url");
		byte[] source;
		String own = host.url("/file/");
		if (url.startsWith(own)) {
			synchronized (host) {
				source = host.files.get(url.substring(own.length()));
			}
		} else {
			source = HostServer.readAll(new URL(url).openStream());
		}
		BufferedImage img = source == null ? null : ImageIO.read(new ByteArrayInputStream(source));
		if (img == null)
			return new Reply(404, "text/plain", "no image");
		int w = HostServer.toInt(r.p("w"), img.getWidth()), h = HostServer.toInt(r.p("h"), img.getHeight());
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return new Reply(200, "image/jpeg", jpeg(out));
	}

	private Scrap newScrap(User u, String title, String urlDetail) {
		Scrap s = new Scrap(host.newId());
		s.title = title;
		s.urlDetail = urlDetail;
		try {
			s.url = new URL(urlDetail).getHost();
		} catch (IOException e) {
			s.url = urlDetail;
		}
		u.scraps.put(s.id, s);
		return s;
	}

	private String serverFields() {
		return tag("address", "/doc/upload") + tag("host", host.address()) + tag("svr_id", "1") + tag("volumename", "vol1");
	}

	private String pageUrl(Doc d, int page) {
		return host.url("/file/d" + d.fileId + "_" + page + ".jpg");
	}

	/** 0-based index of a 1-based page number, kept inside the document. */
	private static int page(Doc d, String pageNo) {
		return Math.max(0, Math.min(d.pages.size() - 1, HostServer.toInt(pageNo, 1) - 1));
	}

	private static String tagFields(Tag t) {
		return tag("user_tag_id", t.id) + tag("user_tag_name", t.name) + tag("user_tag_color", t.color) + tag("user_tag_reg_date", t.regDate);
	}

	private static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static Reply ok(String body) {
		return result("0", "", body);
	}

	private static Reply result(String code, String msg, String body) {
		return CloudHost.result(code, msg, body);
	}
}
