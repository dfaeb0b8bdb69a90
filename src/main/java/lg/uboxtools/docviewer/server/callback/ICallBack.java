package lg.uboxtools.docviewer.server.callback;

import lg.uboxtools.docviewer.server.response.base.Response;

/**
 * Server.request 의 결과를 메인 스레드에서 받는다.
 */
public interface ICallBack {
	/** 응답 code 가 성공(0, serverM/photohard 는 10000)일 때 */
	void onSuccess(int cmdType, Response response);

	/** 응답 code 가 성공이 아니거나 응답을 읽지 못했을 때(-1) */
	void onError(int cmdType, int errorCode, String errorMsg);

	/** 전송 중 예외(연결 실패, 시간 초과, 취소) */
	void onException(int cmdType, Exception e);

	void onProgress(int cmdType, int progress, int total);
}
