package lg.uboxtools.docviewer.server.request;

import java.util.ArrayList;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class SetBookmarkRequest extends Request {
	/**
	 * One page's bookmark state. Both fields are strings sent as is.
	 */
	public static class BookMarkItem {
		public String page_no;
		public String bookmark;
	}
	/**
	 *   •io  호출 시점	: 1. 문서 뷰잉 및 문서 분열 북마크 설정/해제시. / 2. 문서 뷰잉 스크롤링 중간에. / 3. 나가기 버튼 클릭시
 		  북마크를 설정하게 되면 북마크는 무조건 1로 설정이 되며, 북마크를 해제하는 경우에는 0값을 주어서 동기화를 해주어야 한다.
	*   •호출화면	             : 문서 뷰잉 및 문서 뼘열 북마크 설정 및  아웃 시점에 처리
	*/
	public SetBookmarkRequest(	String file_id, //등록된 문서 ID
			ArrayList<BookMarkItem> bookmark_items)
	{
		super("setBookmark");
		mNameValuePairs.add(new BasicNameValuePair("file_id", file_id));//등록된 문서 ID
		
		if(bookmark_items != null)
		{
			// Each item adds its page_no and bookmark as two adjacent pairs. A null element throws
			// NullPointerException.
			for(BookMarkItem item : bookmark_items)
			{
				mNameValuePairs.add(new BasicNameValuePair("page_no", item.page_no));
				mNameValuePairs.add(new BasicNameValuePair("bookmark", item.bookmark));
			}
		}
	}
}
