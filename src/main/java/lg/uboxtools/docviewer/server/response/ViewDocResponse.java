/*
 * Gson model for opening a document. It holds the folder, page count, conversion status with its
 * error message, the last read page, and per-page image entries shaped like those in
 * DocPageListResponse.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lg.uboxtools.docviewer.server.response.base.Response;

public class ViewDocResponse extends Response {

	/**
	 * These are the codes for trans_status. The error code is 9, not 4, so any range check must
	 * allow 9 as well as 0 to 3.
	 */
	public static final int TRANS_REQUEST = 0;
	public static final int TRANS_RETRY = 1;
	public static final int TRANS_PROGRESSING = 2;
	public static final int TRANS_COMPLETE = 3;
	public static final int TRANS_ERROR = 9;

	public String folder_id;
	public int total_count;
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
