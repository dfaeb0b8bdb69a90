package com.valdafen.BRService;

/*
 * 비동기 함수 실해시, 완료에 대해서 채크 할 수 있도록 콜백 인터페이스 함수 정의
 */
public interface onBackupRestorerListener {
	/**
	 * Called on the worker thread after each job with the uri, MODE_BACKUP or MODE_RESTORE, and
	 * the data object's result code.
	 */
	public void onComplete(String uri, int mode, int result);
}
