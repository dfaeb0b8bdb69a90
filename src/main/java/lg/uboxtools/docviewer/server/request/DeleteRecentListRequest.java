/*
 * Builds a "deleteRecentList" request for one recent-list entry, identified by contents_id plus
 * contents_type. Both pairs are added unconditionally, even when an argument is null.
 */
package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class DeleteRecentListRequest extends Request {
	/**
	*   •호출화면	             : 최근문서 편집모드 -> 삭제버튼 클릭 시점 호출
	*/
	public DeleteRecentListRequest(String contents_id, String contents_type)
	{
		super("deleteRecentList");
		
		mNameValuePairs.add(new BasicNameValuePair("contents_id", contents_id));
		mNameValuePairs.add(new BasicNameValuePair("contents_type", contents_type));
	}
}
