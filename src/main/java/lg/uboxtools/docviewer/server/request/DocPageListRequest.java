package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class DocPageListRequest extends Request {
	/**
	 *   •io  호출 시점	: 문서 뷰잉 및 문서 뼘렬(개별) 화면 Open시점 , 문서 뷰잉 스크롤링 중간에.
	*   •호출화면	             : 문서 뷰잉 및 문서 뼘열
	*/
	public DocPageListRequest(	String file_id, //등록된 문서 ID
			String start_no, //[수신로직]
			String end_no, //아래 설명
			String list_option, // 우선, ALL 호출 구조 사용 필요
			String page_no) //온디맨드 기능 사용시 활용
	{
		// Of the five parameters, only page_no is optional. The other four are always added.
		super("docPageList");
		
		mNameValuePairs.add(new BasicNameValuePair("file_id", file_id));//등록된 문서 ID
		
		mNameValuePairs.add(new BasicNameValuePair("start_no", start_no));//[수신로직]
		
		//start_no: 0, end_no ALL리 경우 All페이지 읽음 (프로토콜 호환성 안되므로 왠만하면 사용하지 않도록 한다.)
		//start_no: 1, end_no 10리 경우 1~10페이지 읽음
		
		mNameValuePairs.add(new BasicNameValuePair("end_no", end_no));//[수신로직]
		mNameValuePairs.add(new BasicNameValuePair("list_option", list_option));// 우선, ALL 호출 구조 사용 필요
		// page_no is omitted when null, so a request without it carries only the range and
		// list_option.
		if(page_no != null){
			mNameValuePairs.add(new BasicNameValuePair("page_no", page_no));//온디맨드 기능 사용시 활용
		}
	}
}
