/*
 * Builds the endpoint URL for a command. It picks a base URL from a stored server-mode preference
 * and passes that URL's host through PrefSetting.getServerHost. It then appends one of three paths
 * according to the command's group.
 */
package lg.uboxtools.docviewer.server.request.constant;

import android.content.Context;

import lg.uboxtools.docviewer.settings.PrefSetting;

public class RequestUrl {
	
	/**
	 * Passed as the default to getPrefValue for PREF_DOC_HIDDEN_SERVER; 0 equals
	 * ServerURL.COMMERCIAL.
	 */
	public static int serverMode = 0;

	public static String get(Context context, int cmdMode)
	{
		// This base is kept if the stored mode matches none of the six ServerURL codes.
		String domain = ServerURL.URL_COMMERCIAL;
		String category = "";
		
		int serverMode = PrefSetting.getPrefValue(context, "PREF_DOC_HIDDEN_SERVER", RequestUrl.serverMode);
		
		if(serverMode == ServerURL.COMMERCIAL) {
			domain = ServerURL.URL_COMMERCIAL;
			
		} else if(serverMode == ServerURL.ALPHA) {
			domain = ServerURL.URL_ALPHA;
			
		} else if(serverMode == ServerURL.IMWAS1) {
			domain = ServerURL.URL_IMWAS1;
			
		} else if(serverMode == ServerURL.IMWAST1) {
			domain = ServerURL.URL_IMWAST1;
			
		} else if(serverMode == ServerURL.IMWAS5) {
			domain = ServerURL.URL_IMWAS5;
			
		} else if(serverMode == ServerURL.DEVELOP) {
			domain = ServerURL.URL_DEVELOP;
		}
		domain = "http://" + PrefSetting.getServerHost(context, domain.substring("http://".length()));
		
		switch(cmdMode)
		{
		case Command.SCRAP_REG:
		case Command.SCRAP_DEL:
		case Command.SCRAP_LIST:
		case Command.SCRAP_UPDATE:
		case Command.SET_FAVORITE:
			
			category = domain + "/scrap.im"; 
			break;
			
		case Command.SET_BOOKMARK:
		case Command.SET_MEMO:
		case Command.DOC_PAGE_LIST:
		case Command.RECORD_DOC_LIST:
		case Command.RECENT_LIST:
		case Command.DEL_RECENT_LIST:
		case Command.VIEW_DOC:
		case Command.SET_LAST_READ_DATE:
		// Every case from SET_BOOKMARK through SCRAP_TAG_DELETE falls through to the shared
		// dtserver.im path.
		case Command.SCRAP_UP_SVR_INFO:	
			
		// user_tag
		case Command.USER_TAG_LIST:
		case Command.USER_TAG_REG:
		case Command.USER_TAG_UPDATE:
		case Command.USER_TAG_DELETE:
		
		// NoteList
		case Command.NOTE_LIST:
		
		// Scrap Tag
		case Command.SCRAP_TAG_REGIST:
		case Command.SCRAP_TAG_DELETE:
			
			category = domain + "/dtserver.im"; 
			break;
			
		case Command.CUT_DOC_UP_SVR_INFO:			
			
			category = domain + "/vserver.im"; 
			break;
		}

		// This is still the empty string for any command that has no case above.
		return category;
	}
}
