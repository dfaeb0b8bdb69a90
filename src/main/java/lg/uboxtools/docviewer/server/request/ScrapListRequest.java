package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ScrapListRequest extends Request {
	/**
	*   •io  호출 시점	: Scrap 전체 최신화 시점( 1. 스크랩 진입 / 네이티브로 부터 할당값 들어왔을때, / 2. 편집모드 넘어갔을때. / 3. 체크박스가 true 되었을때, )
	*   •호출화면	             : 스크랩 카테고리 리스트 전체 최신화시점 1. 스크랩 진입 / 네이티브로 부터 할당값 들어왔을때, / 2. 편집모드 넘어갔을때. / 3. 체크박스가 true 되었을때,)
	                       4. 사이드 메뉴 클릭시 호출 (User Tag 별 조회,이 키가 없이 호출 되었을경우 전체보기),  5. 스크랩 휴지통(end_no=-2 )
	*/
	public ScrapListRequest(String start_no, String end_no, String list_order, String scrap_id)
	{
		super("scrapList");
		
		// start_no and end_no are each omitted when null, while list_order is always added.
		if(start_no != null){
			mNameValuePairs.add(new BasicNameValuePair("start_no", start_no));//D2B 관리기준 0
		}
		if(end_no != null){
			mNameValuePairs.add(new BasicNameValuePair("end_no", end_no));//D2B 관리기준  -1 전체에 대한 처리, -2 휴지통에 대한 관리.
		}
		mNameValuePairs.add(new BasicNameValuePair("list_order", list_order));//최신 순 (글 대표 시간 : 없을 시 기본 목록 생성 시간이 표시 되도록 ) 최신순-SCRAP_MOD_DATETIME_DESC / 과거순-  SCRAP_MOD_DATETIME_ASC
	
		// scrap_id is omitted when null, so the key only appears for a specific scrap.
		if(scrap_id != null){
			mNameValuePairs.add(new BasicNameValuePair("scrap_id", scrap_id));//스크랩 아이디, 만약 값이 없는경우 전체 리스트 처리(default), 값이 있는경우 해당 값만 상태 저장
		}
	}
}
