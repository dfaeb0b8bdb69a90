/*
 * Gson model for a document's page list. It holds the folder, page total, conversion status and
 * previously read page, plus one DocPage entry per page with its image data, memo and bookmark.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lg.uboxtools.docviewer.server.response.base.Response;

public class DocPageListResponse extends Response {

	public String folder_id;
	public int total_cnt;
	public int trans_status;
	public String trans_error_msg;
	public int prev_read_page;

	@SerializedName("doc_page")
	public List<DocPage> docPages;

	public static class DocPage {

		public int page_no;
		public String reg_date;
		public String img_name;
		public String img_url;
		public int img_width;
		public int img_height;
		public int img_size;
		public String memo;
		public int bookmark;
	}
}
