package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class RecentListRequest extends Request {
	/**
	 *   •io  호출 시점	: 최근 문서 최신화 시점  1. U+여백보기 로그인 시점 / 2. 메모탭 진입 시점 / 3. 최근문서 진입 시점 / 4. 최근문서 리스트 안에서의 최신화
	*   •호출화면	             : 최근문서 전체 리스트 (메모,문서 둘 다 가져옴)
	*/
	public RecentListRequest(String start_no, String end_no, String list_order)
	{
		super("recentList");
		
		mNameValuePairs.add(new BasicNameValuePair("start_no", start_no));
		mNameValuePairs.add(new BasicNameValuePair("end_no", end_no));
		// list_order is omitted when null, while start_no and end_no are always sent.
		if(list_order!=null){
			mNameValuePairs.add(new BasicNameValuePair("list_order", list_order));//생성순으로 정렬(IMORY_NUM_ASC|생성순, IMORY_NUM_DESC|생성순 역순)
		}
	}
}
