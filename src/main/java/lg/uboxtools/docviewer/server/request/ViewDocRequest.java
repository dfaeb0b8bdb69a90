package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ViewDocRequest extends Request {
	/**
	 *   •io  호출 시점	: 문서 뷰잉 화면 Open시점
	*   •호출화면	             : 문서 뷰잉 화면
	*/
	public ViewDocRequest(String file_id, String imoryId)
	{
		super("viewDoc");
		mNameValuePairs.add(new BasicNameValuePair("file_id", file_id)); 
		// imoryId is optional and omitted when null. file_id is always sent.
		if(imoryId != null){
			mNameValuePairs.add(new BasicNameValuePair("imoryId", imoryId));
		}
	}
}
