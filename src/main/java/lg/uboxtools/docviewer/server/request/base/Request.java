/*
 * Carries the parameters of one server call as name/value pairs; every request starts with a cmd
 * pair taken from the constructor argument.
 */
package lg.uboxtools.docviewer.server.request.base;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Request {

	public String mHostName;
	public String mAddress;

	public List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();

	public Request(String cmd)
	{
		mNameValuePairs.add(new BasicNameValuePair("cmd", cmd));
	}

}
