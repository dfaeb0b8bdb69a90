package lg.uboxtools.docviewer.server.request;

import java.util.ArrayList;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class SetMemoRequest extends Request {
	/**
	 * One memo entry. contents_type determines which kind of id contents_id holds.
	 */
	public static class MemoItem {
		public String contents_id;
		public String contents_type;
		public String page_no;
		public String memo;
	}
	/**
	*   •io  화면변경 시점	: 메모 텍스트 최초 시점 및 변경시
	*   •호출화면	             : 문서 편집 최종모드 나가기 처리시 / 문서 상세보기에서 메모 온디멘드 호출 시점 /  추가하기 처리 시
	*/
	public SetMemoRequest(	ArrayList<MemoItem> memoItem)
	{
		super("setMemo");
		if(memoItem != null)
		{
			// Each item adds four consecutive pairs, and only the memo key carries the EUC-KR@
			// prefix. A null element throws NullPointerException.
			for(MemoItem item : memoItem)
			{
				mNameValuePairs.add(new BasicNameValuePair("contents_id", item.contents_id));//contents_id : contents_type 가 [D]인경우 : file_id, [N] : note_id, [C] : scrap_id
				mNameValuePairs.add(new BasicNameValuePair("contents_type", item.contents_type));//[N] : 메모, [C] : 스크랩,
				mNameValuePairs.add(new BasicNameValuePair("page_no", item.page_no));
				mNameValuePairs.add(new BasicNameValuePair("EUC-KR@"+"memo", item.memo));
			}
		}
	}
}
