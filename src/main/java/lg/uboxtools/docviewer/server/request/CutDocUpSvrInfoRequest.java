package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class CutDocUpSvrInfoRequest extends Request {
	/**
	*   •io  호출 시점	: UserThread 로그인 성공 후 
	*   •호출화면	            : 디바이스 자르기 문서 탭, 자르기 문서 데이터 넘버 인덱싱 (자르기 문서 탭 리스트 최신화 작업)
	*/
	public CutDocUpSvrInfoRequest(String upload_size, String networkType)
	{
		// Only upload_size and networkType come from the caller. autoBakYn and callType are fixed
		// values.
		super("serverM");
		mNameValuePairs.add(new BasicNameValuePair("upload_size", upload_size));	//업로드할 파일 사이즈
		mNameValuePairs.add(new BasicNameValuePair("autoBakYn", "N"));
		mNameValuePairs.add(new BasicNameValuePair("callType", "UU"));
		mNameValuePairs.add(new BasicNameValuePair("networkType", networkType));
	}
}
