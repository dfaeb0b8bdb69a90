package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class RecordDocListRequest extends Request {

	/**
	*   •io  호출 시점	: 기록 문서 최신화 시점( 1. 기록문서 진입 / 네이티브로 부터 할당값 들어왔을때, / 2. 편집모드 넘어갔을때. / 3. 체크박스가 true 되었을때, / )
	*   •호출화면	             : 1. 기록문서 최신화시점( 1. 기록문서 진입 / 네이티브로 부터 할당값 들어왔을때, / 2. 편집모드 넘어갔을때. / 3. 체크박스가 true 되었을때, / 4.액션 바 아이템 클릭시 정렬 변경.)
							- 2. (리스트 인덱싱 처리 과정)
							                         1. 페이지로딩이 들어가면서 2. 편집모드 돌입, 3. 체크박스 클린으로 전체 선택 취소, 4. 전체선택 클릭, 5. 카테고리 편집으로 인한 뷰갱신, 6. 삭제 완료(Native -> JavaScript언급)
	*/
	public RecordDocListRequest(String start_no, String end_no, String list_order)
	{
		// Same parameter layout as RecentListRequest. Only the name passed to Request differs.
		super("recordDocList");
		
		mNameValuePairs.add(new BasicNameValuePair("start_no", start_no));//0	0이면 전체 리스트
		mNameValuePairs.add(new BasicNameValuePair("end_no", end_no));
		
		// A null list_order leaves the key out rather than sending a pair with no value.
		if(list_order!=null){
			mNameValuePairs.add(new BasicNameValuePair("list_order", list_order));//생성순으로 정렬(IMORY_NUM_ASC|생성순, IMORY_NUM_DESC|생성순 역순)
		}
	}

}
