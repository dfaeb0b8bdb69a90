/*
 * Reply to a scrap image upload; it holds the new scrap id and image URL.
 */
package lg.uboxtools.docviewer.server.response;

import lg.uboxtools.docviewer.server.response.base.Response;

public class ScrapImageUploadResponse extends Response {

	public String scrap_id;
	public String img_url;
}
