/*
 * Gson model for a scrap list: total_count and a scrap array mapped to scraps. Each entry holds
 * the title, image and thumbnail data, source URLs, memo, favorite flag, dates and user tag ids.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lg.uboxtools.docviewer.server.response.base.Response;

public class ScrapListResponse extends Response {

	public int total_count;

	@SerializedName("scrap")
	public List<Scrap> scraps;

	public static class Scrap {

		public String scrap_id;
		public String title;
		public String img_name;
		/**
		 * Both the tumb_ and thumb_ spellings appear in this class, and each field matches only a
		 * JSON key spelled exactly the same.
		 */
		public String tumb_url;
		public String img_url;
		public String url;
		public String url_detail;
		public String memo;
		public int favorite;
		public int img_size;
		public int img_width;
		public int img_height;
		public String reg_date;
		public String upload_date;
		public String thumb_name;
		public int thumb_size;
		public int thumb_width;
		public int thumb_height;

		@SerializedName("user_tags")
		public UserTags userTags;
	}

	public static class UserTags {

		@SerializedName("user_tag_id")
		public List<String> user_tag_ids;
	}
}
