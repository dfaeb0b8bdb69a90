/*
 * Holds shared static state for the scrap viewer: a display lock flag, whether the web view is
 * current, the note-list origin and delete flags, the active dialog code and the scrap ID. All
 * fields are public and static, so every caller reads and writes one copy, and each value lasts
 * until it is overwritten. The setters and getters only assign or return the field, with no
 * checks.
 */
package lg.uboxtools.docviewer.data;

public class ScrapViewerData {

	public static final int CONTINUOUS_PAGE_DIALOG = 0;
    public static final int MEMO_DELETE_DIALOG = 1;
    public static final int SCRAP_DELETE_DIALOG = 2;
    public static final int SCRAP_TAG_DELETE_DIALOG = 3;
    public static final int DOC_TRANS_DIALOG = 4;

    public static boolean mIsDisplayLock = false;
    public static boolean mIsCurrentWebView = true;
    public static boolean mIsScrapFromNoteList = false;
    public static boolean mIsDeleteScrap = false;
    /**
     * Holds one of the *_DIALOG codes above; its starting value 0 is the same as
     * CONTINUOUS_PAGE_DIALOG.
     */
    public static int mDialog = 0;
    public static String mScrapID = null;

    public static void setDisplayLock(boolean isDisplayLock) {
        mIsDisplayLock = isDisplayLock;
    }

    public static boolean getDisplayLock() {
        return mIsDisplayLock;
    }

    public static void setCurrentWebView(boolean isCurrentWebView)  {
        mIsCurrentWebView = isCurrentWebView;
    }

    public static boolean getCurrentWebView() {
        return mIsCurrentWebView;
    }

    public static void setDialog(int Dialog) {
        mDialog = Dialog;
    }

    public static int getDialog() {
        return mDialog;
    }

    public static void isScrapFromNoteList(boolean fromNoteList) {
        mIsScrapFromNoteList = fromNoteList;
    }

    public static void isDeleteScrap(boolean isDeleteScrap) {
        mIsDeleteScrap = isDeleteScrap;
    }

    public static void setScrapID(String scrapID) {
        mScrapID = scrapID;
    }

    public static String getScrapID() {
        return mScrapID;
    }
}
