/*
 * Reply to a memo update; it adds the memo text sent back in the reply.
 */
package lg.uboxtools.docviewer.server.response;

import lg.uboxtools.docviewer.server.response.base.Response;

public class SetMemoResponse extends Response {

	public String memo;
}
