package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class NoteListRequest extends Request {
	/**
	*   •io  호출 시점	: 메모 최신화 시점 ( 1. U+여백보기 / 2. 문서 상세 보기 / 3. 편집모드 , 삭제진행후 UI갱신시 )
	*   •호출화면	             : 메모 카테고리 리스트 전체
	*/
	public NoteListRequest(String start_no, String end_no, String contents_type, String list_order, String user_tag_id)
	{
		// All five values are added unconditionally, so a null list_order or user_tag_id is still
		// sent as a pair.
		super("noteList");
		mNameValuePairs.add(new BasicNameValuePair("start_no", start_no));
		mNameValuePairs.add(new BasicNameValuePair("end_no", end_no));
		mNameValuePairs.add(new BasicNameValuePair("contents_type", contents_type));
		mNameValuePairs.add(new BasicNameValuePair("list_order", list_order));
		mNameValuePairs.add(new BasicNameValuePair("user_tag_id", user_tag_id));
	}
}
