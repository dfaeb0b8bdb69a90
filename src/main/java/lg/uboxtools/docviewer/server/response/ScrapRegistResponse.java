/*
 * Reply to a scrap registration; it carries the new scrap id.
 */
package lg.uboxtools.docviewer.server.response;

import lg.uboxtools.docviewer.server.response.base.Response;

public class ScrapRegistResponse extends Response {

	public String scrap_id;
}
