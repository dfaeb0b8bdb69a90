package lg.uboxtools.docviewer.server.request;

import java.util.ArrayList;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ScrapTagDeleteRequest extends Request {
	/**
	*   •io  호출 시점	: 스크랩 태그 중 체크 해제 처리 시
	*   •호출화면	             : 스크랩 상세 태그 편집 화면중 태그 삭제 처리 시
	*/
	public ScrapTagDeleteRequest(String contents_type, String contents_id, ArrayList<String> user_tag_ids)
	{
		// Same key layout as ScrapTagRegistRequest. Only the name passed to Request differs.
		super("tagDelete");
		
		mNameValuePairs.add(new BasicNameValuePair("contents_type", contents_type));
		mNameValuePairs.add(new BasicNameValuePair("contents_id", contents_id));
		
		// Each tag id is added as a repeated user_tag_ids pair. A null list sends only the
		// contents pair.
		if(user_tag_ids != null)
		{
			for(String item : user_tag_ids)
			{
				mNameValuePairs.add(new BasicNameValuePair("user_tag_ids", item));
			}
		}
	}
}
