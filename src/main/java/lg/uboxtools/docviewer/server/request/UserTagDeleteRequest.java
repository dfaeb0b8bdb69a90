package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class UserTagDeleteRequest extends Request {
	/**
	 *   •io  호출 시점	: 사용자 태그 삭제 처리시
	*   •호출화면	             : 사용자 태그 설정에서 삭제 처리시
	*/
	public UserTagDeleteRequest(String user_tag_id)
	{
		super("userTagDelete");
		// A single id is sent under the plural key user_tag_ids.
		mNameValuePairs.add(new BasicNameValuePair("user_tag_ids", user_tag_id));
	}
}
