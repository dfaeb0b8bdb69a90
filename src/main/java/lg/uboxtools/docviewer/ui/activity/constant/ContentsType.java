/*
 * Shared constants for content type codes, fixed screen dimensions and density, the start page,
 * and fully qualified class names of screens.
 */
package lg.uboxtools.docviewer.ui.activity.constant;

public class ContentsType {
	public static final String CONTENTS_TYPE_DOC = "2";
	public static final String CONTENTS_TYPE_KAKAOTALK_MSG = "KAKAOMSG";

	/**
	 * Width and height pairs in pixels, with 320 being the standard xhdpi density value.
	 */
	public static final int GALAXY_NOTE1_WIDTH = 800;
	public static final int GALAXY_NOTE1_HEIGHT = 1280;
	public static final int OPTIMUS_VU3_WIDTH = 960;
	public static final int OPTIMUS_VU3_HEIGHT = 1280;
	public static final int XHDPI = 320;
	
	public static final String START_PAGE = "1";
	
	/**
	 * Class names are stored as plain strings, so renaming or moving these classes will not update
	 * them.
	 */
	public static final String SCRAP_LIST      = "lg.uboxtools.docviewer.ui.fragment.ScrapListFragment";
	public static final String SCRAP_TAG_LIST      = "lg.uboxtools.docviewer.ui.fragment.ScrapTagListFragment";
	public static final String OLD_SCRAPVIEWER_ACTIVITY_NAME       = "lg.uboxtools.docviewer.ui.activity.OldScrapViewerActivity";
	public static final String SCRAP_TITLE_EDIT_DIALOG_ACTIVITY_NAME       = "lg.uboxtools.docviewer.ui.activity.ScrapTitleEditDialogActivity";
		   
	
	public static final String CONTENTS_TYPE_SCRAP 		= "1";
	
	/**
	 * These list codes reuse the values "2" and "1" of the document and scrap codes, so a value is
	 * only meaningful when compared within its own group.
	 */
	public static final String CONTENTS_TYPE_OLD_LIST = "2";
	public static final String CONTENTS_TYPE_LAST_LIST = "1";
	
}
