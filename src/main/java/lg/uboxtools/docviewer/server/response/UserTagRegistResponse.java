/*
 * Reply to a user tag registration; it echoes the new tag's id, name, color and registration date.
 */
package lg.uboxtools.docviewer.server.response;

import lg.uboxtools.docviewer.server.response.base.Response;

public class UserTagRegistResponse extends Response {

	public String user_tag_id;
	public String user_tag_name;
	public String user_tag_color;
	public String user_tag_reg_date;	
}
