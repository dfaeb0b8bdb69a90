package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ScrapRegistRequest extends Request {
	/**
	*   •io  호출 시점	: 최초 스크랩 등록시 호출
	*   •호출화면	             : 1. 실행모드 진입시, / 2. 스크랩 모달 팝업 진입시 Ajax 텍스트 입력받기 , / 3. 엔틀 스크랩 액션 바 / 4. 최초 U+여백 보기 스크랩 실행
	*/
	public ScrapRegistRequest(String scrap_title, // String형태로 입력을하는 텍스트, 빈값은 ""으로 진행
								String scrap_url,
								String scrap_url_detail)
	{
		super("scrapRegist");
		
        // No null-to-empty conversion happens here, so callers must pass "" for an empty title.
        // The key carries the EUC-KR@ prefix.
        mNameValuePairs.add(new BasicNameValuePair("EUC-KR@scrap_title", scrap_title));// String형태로 입력을하는 텍스트, 빈값은 ""으로 진행
		
		mNameValuePairs.add(new BasicNameValuePair("scrap_url", scrap_url));
		mNameValuePairs.add(new BasicNameValuePair("scrap_url_detail", scrap_url_detail));
	}
}
