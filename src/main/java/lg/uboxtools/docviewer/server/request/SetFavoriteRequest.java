package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class SetFavoriteRequest extends Request {
	/**
	*   •io  화면변경 시점	: 스크랩 색상 지정시 / 스크랩 색 변경시
	*   •호출화면	             : 스크랩 상세보기에서 색상 지정시 / 스크랩 색 변경시
	*/
	public SetFavoriteRequest(String scrap_id, int favorite)
	{
		super("setFavorite");
		mNameValuePairs.add(new BasicNameValuePair("scrap_id", scrap_id));//스크랩 아이디
		
		// The int is sent in decimal, e.g. 3 becomes "3" and -1 becomes "-1". No range check is
		// done.
		mNameValuePairs.add(new BasicNameValuePair("favorite", Integer.toString(favorite)));
	}
}
