/*
 * Reply to a scrap deletion; it carries only the deleted count.
 */
package lg.uboxtools.docviewer.server.response;

import lg.uboxtools.docviewer.server.response.base.Response;

public class ScrapDeleteResponse extends Response {

	public int del_cnt;
}
