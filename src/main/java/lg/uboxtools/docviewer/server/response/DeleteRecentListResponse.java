/*
 * Reply to a recent-list deletion; it adds only the count of deleted entries.
 */
package lg.uboxtools.docviewer.server.response;

import lg.uboxtools.docviewer.server.response.base.Response;

public class DeleteRecentListResponse extends Response {

	public int del_cnt;
}
