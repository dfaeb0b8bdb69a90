package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ScrapUpSvrInfoRequest extends Request {
	/**
	*   •io  호출 시점	: 스크랩  등록시 호출(이미지 업로드함)
	*   •호출화면	             : 스크랩 이미지 등록
	*/
	public ScrapUpSvrInfoRequest(String contents_type, String upload_size)
	{
		// Unlike CutDocUpSvrInfoRequest, this sends contents_type and carries no networkType or
		// fixed flags.
		super("reqUpSvrInfo");
		
		mNameValuePairs.add(new BasicNameValuePair("contents_type", contents_type));
		mNameValuePairs.add(new BasicNameValuePair("upload_size", upload_size));
	}
}
