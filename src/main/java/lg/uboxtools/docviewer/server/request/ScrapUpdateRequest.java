package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ScrapUpdateRequest extends Request {
	/**
	 *   •io  호출 시점	: 스크랩 상세보기에서 타이틀 변경시
	*   •호출화면	             : 스크랩 상세보기이서 문서 타이틀 변경시
	*/
	public ScrapUpdateRequest(String scrap_id, String scrap_title)
	{
		super("scrapUpdate");
		
		mNameValuePairs.add(new BasicNameValuePair("scrap_id", scrap_id));
		// scrap_title is sent under a plain key, without the EUC-KR@ prefix that
		// ScrapRegistRequest uses.
		mNameValuePairs.add(new BasicNameValuePair("scrap_title", scrap_title));
	}
}
