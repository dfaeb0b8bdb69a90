/*
 * Base server reply holding a numeric code and a message, which callbacks cast to specific reply
 * types.
 */
package lg.uboxtools.docviewer.server.response.base;

public class Response {

    public int code;
    public String msg;

}
