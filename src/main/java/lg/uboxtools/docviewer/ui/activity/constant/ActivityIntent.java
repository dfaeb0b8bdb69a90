/*
 * Shared intent action strings, extra keys and request codes used when the doc viewer screens
 * start one another. Each action is built by appending a suffix to one private prefix, so senders
 * and receivers must both use these constants.
 */
package lg.uboxtools.docviewer.ui.activity.constant;

public class ActivityIntent {
	private static final String BASE_ACTION 		= "lg.uplusbox.docviewer.action";
	
	public static final String ACTION_VIEW_BOOK_MARK = BASE_ACTION + ".VIEW_BOOK_MARK";
	public static final String ACTION_VIEW_DOC 		 = BASE_ACTION + ".VIEW_DOC";
	public static final String ACTION_VIEW_SCRAP	= BASE_ACTION + ".VIEW_SCRAP";
	public static final String ACTION_UPLOAD_SCRAP	= BASE_ACTION + ".UPLOAD_SCRAP";
	
	/**
	 * The string values are the keys actually placed on an intent; some differ from their constant
	 * names, for example the is-call-from-tag-list key has no EXTRA_ prefix.
	 */
	public static final String EXTRA_DOC_IMORYID = "EXTRA_DOC_IMORYID";
	public static final String EXTRA_DOC_ID = "EXTRA_DOC_ID";
	public static final String EXTRA_DOC_TITLE = "EXTRA_DOC_TITLE";
	
	public static final String EXTRA_BOOK_MARK_LIST = "EXTRA_BOOK_MARK_LIST";
	public static final String EXTRA_BOOK_MARK_PAGE_NO = "EXTRA_BOOK_MARK_PAGE_NO";
	public static final String EXTRA_BOOLEAN_IS_CALL_FROM_TAG_LIST = "IS_CALL_FROM_TAG_LIST";
	public static final String EXTRA_BOOLEAN_IS_NOTE_LIST = "IS_NOTE_LIST";
	
	public static final String EXTRA_STRING_USER_TAG_ID = "USER_TAG_ID";
	public static final String EXTRA_STRING_USER_TAG_IMAGE = "USER_TAG_IMAGE";
	
	public static final String EXTRA_SCRAP_URL = "EXTRA_SCRAP_URL";
	public static final String EXTRA_SCRAP_TITLE = "EXTRA_SCRAP_TITLE";
	public static final String EXTRA_SCRAP_TITLE_UPDATE = "EXTRA_SCRAP_TITLE_UPDATE";
	public static final String EXTRA_SCRAP_ADD_USER_TAGS = "EXTRA_SCRAP_ADD_USER_TAGS";
	public static final String EXTRA_SCRAP_ID = "EXTRA_SCRAP_ID";
	public static final String EXTRA_SCRAP_NOTE_LIST = "EXTRA_SCRAP_NOTE_LIST";
	
	/**
	 * Request codes 1001 to 1006 are all distinct so onActivityResult can tell them apart; a new
	 * code must avoid this range.
	 */
	public static final int REQUEST_SCRAP_TITLE_UPDATE = 1004;
	public static final int REQUEST_SCRAP_VIEWER = 1005;
	public static final int REQUEST_SCRAP_KAKAO_SHARE = 1006;
	
	public static final int REQUEST_BOOK_MARK_CODE = 1001;
	public static final int REQUEST_KAKAOTALK_CODE = 1002;
	public static final int REQUEST_COACHING_GUIDE = 1003;
	
}
