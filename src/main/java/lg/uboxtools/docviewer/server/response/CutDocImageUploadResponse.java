/*
 * Gson target for a cut-document image upload reply; it holds the uploaded file's id, name, paths
 * and completion flag, all as strings.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import lg.uboxtools.docviewer.server.response.base.Response;

public class CutDocImageUploadResponse extends Response {

	@SerializedName("uploaded")
	public Uploaded uploaded;

	public static class Uploaded {

		public String id;
		public String file_name;
		public String file_path;
		public String thumb_path;
		public String complete_flag;
	}
}
