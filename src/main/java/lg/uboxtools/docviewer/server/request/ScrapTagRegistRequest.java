package lg.uboxtools.docviewer.server.request;

import java.util.ArrayList;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ScrapTagRegistRequest extends Request {
	/**
	 *   •io  호출 시점	: 스크랩 태그 중 체크 처리 시
	*   •호출화면	             : 스크랩 상세 태그 편집 화면중 태그 선택 처리 시 및 Tag 갯수 최신화 시점
	*/
	public ScrapTagRegistRequest(String contents_type, String contents_id, ArrayList<String> user_tag_ids)
	{
		super("tagRegist");
		
		mNameValuePairs.add(new BasicNameValuePair("contents_type", contents_type));//스크랩 처리
		mNameValuePairs.add(new BasicNameValuePair("contents_id", contents_id));
		// Each tag id becomes a separate user_tag_ids pair in list order. A null or empty list
		// sends no tag ids.
		if(user_tag_ids != null)
		{
			for(String item : user_tag_ids)
			{
				mNameValuePairs.add(new BasicNameValuePair("user_tag_ids", item));
			}
		}
	}
}
