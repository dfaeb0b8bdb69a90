/*
 * Gson model for a note list: a total count and a contents array mapped to noteList. Each entry
 * describes one item with its thumbnail, memo, bookmark and attached user tag ids.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lg.uboxtools.docviewer.server.response.base.Response;

public class NoteListResponse extends Response {

	public int total_count;

	@SerializedName("contents")
	public List<NoteList> noteList;

	public static class NoteList {

		public int type;
		public String scrap_url;
		public String scrap_url_detail;
		public int contents_id;
		public String title;
		public int page_no;
		public String read_date;
		public String tumb_url;
		public String tumb_name;
		public int tumb_width;
		public int tumb_height;
		public int tumb_size;
		public String doc_size;
		public String memo;
		public int bookmark;
		
		/**
		 * Tag ids arrive nested under a user_tags object rather than as a flat array on the entry.
		 */
		@SerializedName("user_tags")
		public UserTags userTags;
	}

	public static class UserTags {

		@SerializedName("user_tag_id")
		public List<String> user_tag_ids;
	}
}
