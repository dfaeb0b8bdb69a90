/*
 * Gson model for the user tag list: total_count and user_tags entries with id, name, color, date,
 * count and thumbnail data. Every field from the reply is kept as a string, including sizes and
 * counts.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lg.uboxtools.docviewer.server.response.base.Response;

public class UserTagListResponse extends Response {

	public int total_count;

	@SerializedName("user_tags")
	public List<UserTagList> userTagList;
	
	public static class UserTagList {

		public String user_tag_id;
		public String user_tag_name;
		public String user_tag_color;
		public String user_tag_reg_date;
		public String tag_count;
		public String tumb_url;
		public String tumb_name;
		public String tumb_width;
		public String tumb_height;
		public String tumb_size;
		/**
		 * Gson leaves the initializer's 0 in place when the reply has no isSelected key.
		 */
		public int isSelected = 0;			
	}
}
