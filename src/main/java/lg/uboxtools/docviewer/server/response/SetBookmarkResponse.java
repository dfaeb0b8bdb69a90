/*
 * Reply to a bookmark update; it adds no fields beyond Response.
 */
package lg.uboxtools.docviewer.server.response;

import lg.uboxtools.docviewer.server.response.base.Response;

public class SetBookmarkResponse extends Response {}
