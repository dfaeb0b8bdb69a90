package lg.uboxtools.docviewer.server.request;

import java.util.ArrayList;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ScrapDeleteRequest extends Request {
	/**
	 *   •io  호출 시점	: 스크랩 삭제 처리시 호출, 스크랩 액티비티 편집모드 액션바 삭제버튼 클릭시 호출
	*   •호출화면	             : 스크랩 카테고리 -> 편집모드 -> 삭제 처리시
	*/
	public ScrapDeleteRequest(ArrayList<String> scrap_ids)
	{
		super("scrapDelete");
		
		// Each id becomes its own repeated scrap_id pair in list order. A null or empty list sends
		// no ids.
		if(scrap_ids != null)
		{
			for(String scrap_id : scrap_ids)
			{
				mNameValuePairs.add(new BasicNameValuePair("scrap_id", scrap_id));
			}
		}
	}
}
