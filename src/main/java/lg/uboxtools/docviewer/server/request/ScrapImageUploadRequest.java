package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

import org.apache.http.message.BasicNameValuePair;

public class ScrapImageUploadRequest extends Request {
	/**
	 *   •io  호출 시점	: 이미지 파일 바이너리 업로드하는 것
	*   •호출화면	             : 스크랩 이미지 등록(Upload) 처리 호출
	*/
	public ScrapImageUploadRequest(	String hostName, String address, String svr_id, //D2B Host명
								String scrap_id, //스크랩 아이디. 스크랩 상세 보기 , 등록 결과에서 리턴된 값
								String img_type, //1. 스크랩 이미지 유형. Encoding. 웹뷰만 지정
								String upload_name, //업로드할 파일위치(imgName : fileName) Encoding. 웹뷰만 지정
								String upload_size, //업로드할 파일 사이즈
								String upload_width, //이미지 원본에 태그가 있을 경우에는 그 설정을 따름 (ThumbUrl 로 스케일 작업된 최종 이미지 크기)
								String upload_height, //이미지 원본에 태그가 있을 경우에는 그 설정을 따름
								String upload_file, //업로드할 파일 (imgFile : File 객체 )
								String networkType)
	{
		super("scrapUpload");
		// hostName and address are stored in the base fields besides being sent. Unlike
		// CutDocImageUploadRequest, svr_id here is added even when null.
		mHostName = hostName;
		mAddress = address;
		mNameValuePairs.add(new BasicNameValuePair("hostName", hostName));//EBaaS 공유기 NAT사설 inner IP 값
		mNameValuePairs.add(new BasicNameValuePair("svr_id", svr_id));//D2B Host명
		mNameValuePairs.add(new BasicNameValuePair("networkType", networkType));
		
		mNameValuePairs.add(new BasicNameValuePair("scrap_id", scrap_id));//스크랩 아이디
		mNameValuePairs.add(new BasicNameValuePair("img_type", img_type));//1. 스크랩 이미지 유형. Encoding. 웹뷰만 지정
		// upload_name and upload_file are plain strings. No file is opened or read in this
		// constructor.
		mNameValuePairs.add(new BasicNameValuePair("upload_name", upload_name));//업로드할 파일위치(imgName)
		// Size, width and height arrive as strings and are sent as given, with no parsing or range
		// check here.
		mNameValuePairs.add(new BasicNameValuePair("upload_size", upload_size));//업로드할 파일 사이즈
		mNameValuePairs.add(new BasicNameValuePair("upload_width", upload_width));//이미지 원본에 태그가 있을 경우에는 그 설정을 따름 (ThumbUrl 로 스케일 작업된 최종 이미지 크기)
		mNameValuePairs.add(new BasicNameValuePair("upload_height", upload_height));//이미지 원본에 태그가 있을 경우에는 그 설정을 따름
		mNameValuePairs.add(new BasicNameValuePair("upload_file", upload_file));//업로드할 파일 (imgFile)
	}
}
