package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class UserTagUpdateRequest extends Request {
	/**
	 *   •io  호출 시점	: 사용자 태그 변경시
	*   •호출화면	             : 사용자 태그 모달 팝업 진입시(Edit)  Ajax 텍스트 입력 받기 , 사용자 태그 화면
	*/
	public UserTagUpdateRequest(String user_tag_id, String tag_name, String tag_color)	// 등록된 태그의 id, tag명, tag의 color
	{
		// tag_name and tag_color go under the same user_tag_name and user_tag_color keys that
		// UserTagRegistRequest uses.
		super("userTagUpdate");
		
		mNameValuePairs.add(new BasicNameValuePair("user_tag_id", user_tag_id));
		mNameValuePairs.add(new BasicNameValuePair("user_tag_name", tag_name));
		mNameValuePairs.add(new BasicNameValuePair("user_tag_color", tag_color));
	}
}
