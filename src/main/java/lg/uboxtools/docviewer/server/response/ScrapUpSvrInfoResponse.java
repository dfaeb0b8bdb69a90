/*
 * Gson model for the scrap upload-server reply: one dtserver object with an address, host, server
 * id and volume name.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import lg.uboxtools.docviewer.server.response.base.Response;

public class ScrapUpSvrInfoResponse extends Response {

	@SerializedName("dtserver")
	public DtServer dtserver;

	public static class DtServer {
		
		public String address;
		public String host;
		public String svr_id;
		public String volumename;
	}
}
