/*
 * Gson model for an upload-server info reply. It has a photohard object holding a storage quota
 * and a list whose entries each wrap one server's address, host, id and volume name.
 */
package lg.uboxtools.docviewer.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lg.uboxtools.docviewer.server.response.base.Response;

public class CutDocUpSvrInfoResponse extends Response {

	@SerializedName("photohard")
	public PhotoHard photohard;

	public static class PhotoHard {
		
		@SerializedName("quota")
		public Quota quota;
		
		@SerializedName("server_list")
		public List<ServerList> serverlist;
	}

	public static class Quota {

		/**
		 * Both sizes are long, so values beyond the int range still parse.
		 */
		public long max_size;
		public long use_size;
	}
	
	public static class ServerList {
		@SerializedName("server")
		public Server server;

	}

	public static class Server {

		public String address;
		public String host;
		public String svr_id;
		public String volumename;
	}
}
