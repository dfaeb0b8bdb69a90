/*
 * Base for server clients: it keeps the Context and BackupSettingManager and chooses the host for
 * two servers from stored settings. Each choice is passed to PrefSetting.getServerHost, which
 * gives the final value. Responses reach callers through UBoxServerInterface.onResponseData as a
 * code and a result string.
 */
package lg.uboxtools.backup.network;

import android.content.Context;

import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.docviewer.settings.PrefSetting;

public class ServerManager {
	protected Context mContext;

	private final String SERVER_UBOX_DOMAIN = "api.cloudstore.example";
	private final String SERVER_UBOX_DOMAIN_DEV = "203.0.113.10";
	private final String SERVER_UBOX_DOMAIN_CHECK = "203.0.113.11";

	private final String SERVER_BACKUP_DOMAIN = "backup.cloudstore.example";
	private final String SERVER_BACKUP_DOMAIN_DEV = "203.0.113.10";
	private final String SERVER_BACKUP_DOMAIN_CHECK = "203.0.113.12";
	private final String SERVER_DOMAIN_ALPHA = "203.0.113.13";

	private final String SERVER_DOMAIN_IMWAS1 = "203.0.113.14";

	private final String SERVER_DOMAIN_IMWAS5 = "203.0.113.11";

	private final String SERVER_DOMAIN_IMWAST1 = "203.0.113.15";

	/**
	 * Response callback; it starts as null.
	 */
	protected UBoxServerInterface mInterface = null;

	private BackupSettingManager mSettingManager;

	public ServerManager(Context context) {
		mContext = context;
		mSettingManager = BackupSettingManager.getInstance(mContext);
	}

	protected String getUBoxServerDomain() {
		// Preference values 0 to 5 each pick a host, so 3 gives SERVER_DOMAIN_IMWAST1. Any other
		// value keeps the initial string, which equals SERVER_UBOX_DOMAIN.
		int value = PrefSetting.getPrefValue(mContext,
				"PREF_DOC_HIDDEN_SERVER", 0); // default
												// 0
		String domain = "api.cloudstore.example";
		if (value == 0) {
			domain = SERVER_UBOX_DOMAIN;
		} else if (value == 1) {
			domain = SERVER_DOMAIN_ALPHA;
		} else if (value == 2) {
			domain = SERVER_DOMAIN_IMWAS1;
		} else if (value == 4) {
			domain = SERVER_UBOX_DOMAIN_CHECK;
		} else if (value == 5) {
			domain = SERVER_UBOX_DOMAIN_DEV;
		} else if (value == 3) {
			domain = SERVER_DOMAIN_IMWAST1;
		}
		return PrefSetting.getServerHost(mContext, domain);
	}

	protected String getBackupServerDomain() {
		// The test-server flag takes precedence over the check-server flag. With both off, the
		// production backup domain is used.
		return PrefSetting.getServerHost(mContext, mSettingManager.getTestServer("testserver") ? SERVER_BACKUP_DOMAIN_DEV
				: (mSettingManager.getCheckServer("checkserver") ? SERVER_BACKUP_DOMAIN_CHECK
						: SERVER_BACKUP_DOMAIN));
	}

	public interface UBoxServerInterface {
		public void onResponseData(String code, String result);
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing ServerManager instance.
	 */
	public class ServerResult {
		public String code;
		public String msg;
	}
}
