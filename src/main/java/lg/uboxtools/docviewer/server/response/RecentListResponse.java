/*
 * Gson model for the recent list: total_cnt plus contents entries carrying type, id, title, read
 * date and thumbnail data. RecordDocListResponse has the same shape without read_date.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lg.uboxtools.docviewer.server.response.base.Response;

public class RecentListResponse extends Response {

	public int total_cnt;

	@SerializedName("contents")
	public List<Content> contents;

	public static class Content {

		public int type;
		public String content_id;
		public String title;
		public String read_date;
		public String thumb_url;
		public String thumb_name;
		public int thumb_width;
		public int thumb_height;
		public int thumb_size;
	}
}
