package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class UserTagRegistRequest extends Request {
	/**
	 *   •io  호출 시점	: 사용자  태그 신규 등록시 호출
	*   •호출화면	             : 태그 모달 팝업 진입시 Ajax 텍스트 입력받기 , 사용자 태그 화면
	*/
	public UserTagRegistRequest(String user_tag_name, String user_tag_color)	// tag명, tag의 color
	{
		// Name and color are both added as given. UserTagUpdateRequest reuses these two keys and
		// adds user_tag_id.
		super("userTagRegist");
		mNameValuePairs.add(new BasicNameValuePair("user_tag_name", user_tag_name));
		mNameValuePairs.add(new BasicNameValuePair("user_tag_color", user_tag_color));
	}
}
