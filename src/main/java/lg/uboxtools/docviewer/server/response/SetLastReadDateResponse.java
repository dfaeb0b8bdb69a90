/*
 * Reply to a last-read-date update; it declares no fields of its own.
 */
package lg.uboxtools.docviewer.server.response;

import lg.uboxtools.docviewer.server.response.base.Response;

public class SetLastReadDateResponse extends Response {

}
