/*
 * Holds string constants for Android intents: three action names, each built by appending a suffix
 * to one private base action, and extra keys whose values are the same text as their own names. A
 * sender and a receiver must use the same constants for an intent or extra to match. The class has
 * no state and no methods, only these compile-time strings.
 */
package lg.uboxtools.docviewer.service.constant;

public class ServiceIntent {
	/**
	 * Every ACTION_ constant starts with this prefix, so changing it renames all three actions at
	 * once, and any receiver that filters on the old strings stops matching.
	 */
	private static final String BASE_ACTION = "lg.uplusbox.docviewer.action";
	
	/**
	 * SCDS 등록을 위한 서비스 시작
	 */
	public static final String ACTION_START_SERVICE = ServiceIntent.BASE_ACTION
			+ ".UPLOAD_SCRAP_SERVICE";
	/**
	 * 이미지 업로드 결과를 보내기 위한 인텐트 엑션
	 */
	public static final String ACTION_SCRAP_IMG_UPLOAD_RESULT = ServiceIntent.BASE_ACTION
			+ ".SCRAP_IMG_UPLOAD_RESULT";
	/**
	 * 뷰어에서 보낸 등록요청을 처리한 결과를 보내기 위한 인텐트 엑션
	 */
	public static final String ACTION_SCRAP_REGISTER_RESULT = ServiceIntent.BASE_ACTION
			+ ".SCRAP_REGISTER_RESULT";

	/********************************************
	 * EXTRA
	 ********************************************/
	

	public static final String EXTRA_IS_IMAGE_UPLOAD = "EXTRA_IS_IMAGE_UPLOAD";
	
	public static final String EXTRA_IS_CALLED_VIEWER = "EXTRA_IS_CALLED_VIEWER";
	
	public static final String EXTRA_SCRAP_ID = "EXTRA_SCRAP_ID";
	public static final String EXTRA_IMG_URL = "EXTRA_IMG_URL";
	
	public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
	public static final String EXTRA_ERROR_MSG = "EXTRA_ERROR_MSG";
	public static final String EXTRA_FULL_IMG_PATH = "EXTRA_FULL_IMG_PATH";
	public static final String EXTRA_FULL_IMG_WIDTH = "EXTRA_FULL_IMG_WIDTH";
	public static final String EXTRA_FULL_IMG_HEIGHT = "EXTRA_FULL_IMG_HEIGHT";
	public static final String EXTRA_THUMB_IMG_PATH = "EXTRA_THUMB_IMG_PATH";
	public static final String EXTRA_THUMB_IMG_WIDTH = "EXTRA_THUMB_IMG_WIDTH";
	public static final String EXTRA_THUMB_IMG_HEIGHT = "EXTRA_THUMB_IMG_HEIGHT";
	
	public static final String EXTRA_DETAIL_URL = "EXTRA_DETAIL_URL";
	
	
	public static final String EXTRA_GET_NETWORK_STATE = "EXTRA_GET_NETWORK_STATE";
}
