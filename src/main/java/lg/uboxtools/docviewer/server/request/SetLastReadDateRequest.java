package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class SetLastReadDateRequest extends Request {
	/**
	*   •io  화면변경 시점	: 메모 TEXT 읽는 최초 페이지 변경시 / 메모 이미지 읽는 최초 페이지 변경시 / 문서 읽는 최초 페이지 변경시 / 스크랩 최초페이지 변경 시
	*   •호출화면	             : 문서 유형 변경시 / 메모 TEXT 읽는 최초 페이지 변경시 / 메모 이미지 읽는 최초 페이지 변경시 / 문서 읽는 최초 페이지 변경시 / 스크랩 최초페이지 변경 시
	*/
	public SetLastReadDateRequest(	String contents_id, String contents_type, String page_no)
	{
		// page_no is always added with no null check, unlike the optional page_no in
		// DocPageListRequest.
		super("setLastReadDate");
		
		mNameValuePairs.add(new BasicNameValuePair("contents_id", contents_id)); // file_id / note_id / scrap_id  디비 조회 key
		mNameValuePairs.add(new BasicNameValuePair("contents_type", contents_type));// D: 문서, N: 메모, C: 스크랩  DB 테이블 선택적용 key
		mNameValuePairs.add(new BasicNameValuePair("page_no", page_no));
	}
}
