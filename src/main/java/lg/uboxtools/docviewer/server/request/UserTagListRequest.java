package lg.uboxtools.docviewer.server.request;

import lg.uboxtools.docviewer.server.request.base.Request;

public class UserTagListRequest extends Request {
	/**
	*   •io  호출 시점	: 사용자 태그 리스트 최신화 시점( 1. 메뉴 진입 / 2. 첫 초기 진입시,/ 3. 메뉴 들어왔을시 (카테고리 안 + 메모 READ 부분도 고려해야함) 실제 목록 조회)
	*   •호출화면	             : 사용자 태그 설정, 사용자 태그 등록화면( 1. 메뉴 진입 / 2. 첫 초기 진입시,/ 3. 메뉴 들어왔을시 (카테고리 안 + 메모 READ)
	*/
	public UserTagListRequest()
	{
		// Takes no parameters. Only the name passed to Request is set.
		super("userTagList");
	}
}
