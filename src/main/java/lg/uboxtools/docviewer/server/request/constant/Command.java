/*
 * Integer command codes, one per server operation, numbered 0 to 23 with no value repeated.
 * RequestUrl.get switches on them to pick the endpoint path, so a new code also needs a case
 * there.
 */
package lg.uboxtools.docviewer.server.request.constant;

public class Command {

	// Scrap
	public static final int SCRAP_REG = 0;
	public static final int SCRAP_DEL = 1;
	public static final int SCRAP_LIST = 2;

	// Doc
	public static final int SET_BOOKMARK = 3;
	public static final int DOC_PAGE_LIST = 4;
	
	// Recent
	public static final int RECORD_DOC_LIST = 5;
	public static final int RECENT_LIST = 6;
	public static final int DEL_RECENT_LIST = 7;
	
	public static final int VIEW_DOC = 8;
    public static final int SET_LAST_READ_DATE = 9;
	
    // Scrap - photohard
	public static final int SCRAP_UP_SVR_INFO = 10;
	/**
	 * RequestUrl.get has no case for this code or for CUT_DOC_IMAGE_UPLOAD, so it returns an empty
	 * string for both.
	 */
	public static final int SCRAP_IMAGE_UPLOAD = 11;
	
	// CutDoc 
	public static final int CUT_DOC_UP_SVR_INFO = 12;
	public static final int CUT_DOC_IMAGE_UPLOAD = 13;
	public static final int SET_MEMO = 14;
	public static final int SET_FAVORITE = 15;
	
	// UserTag
	public static final int USER_TAG_LIST  = 16;
	public static final int USER_TAG_REG = 17;
	public static final int USER_TAG_UPDATE = 18;
	public static final int USER_TAG_DELETE = 19;
	
	// NoteList
	public static final int NOTE_LIST = 20;

	// Scrap
	public static final int SCRAP_UPDATE = 21;
	/**
	 * These are grouped with the tag commands and resolve to dtserver.im, while SCRAP_UPDATE
	 * resolves to scrap.im.
	 */
	public static final int SCRAP_TAG_REGIST = 22;
	public static final int SCRAP_TAG_DELETE = 23;
}
